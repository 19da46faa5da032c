/*
 * Exposes one permission name string as the constant Manifest.permission.C2D_MESSAGE.
 */
package com.telsavo.limdesk;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.amazonaws.androidtest.permission.C2D_MESSAGE";
	}
}
