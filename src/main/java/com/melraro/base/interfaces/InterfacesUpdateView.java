/*
 * A callback that asks its implementer to refresh a view for an int type.
 */
package com.melraro.base.interfaces;

public interface InterfacesUpdateView {
	void updateView(int type);
}
