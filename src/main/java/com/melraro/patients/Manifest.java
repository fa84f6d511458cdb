/*
 * Declares one permission name string as a compile-time constant inside a nested permission class.
 */
package com.melraro.patients;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.melraro.patients.permission.JPUSH_MESSAGE";
	}
}
