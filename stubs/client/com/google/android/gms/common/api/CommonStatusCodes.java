/*
 * Stand-in for Google Play services' CommonStatusCodes (Play services are not on this host): the
 * status codes with the real values.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int ERROR = 13;
    public static final int TIMEOUT = 15;
}
