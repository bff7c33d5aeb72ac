/*
 * Stand-in for Google Play services Location's LocationSettingsResponse (Play services are not on
 * this host): the answer of a settings check that passed.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
