// Stand-in for Google Play services' ConnectionResult, written for this app; not the real library.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
