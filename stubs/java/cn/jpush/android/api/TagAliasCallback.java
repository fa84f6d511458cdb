// Stand-in for the JPush SDK (cn.jpush.android.api, push service that cannot be had): the callback
// that answers setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 on success. */
	void gotResult(int code, String alias, Set<String> tags);
}
