/*
 * Stand-in for Google Play services Location's LocationCallback (Play services are not on this
 * host): receives location updates requested from the fused client.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
