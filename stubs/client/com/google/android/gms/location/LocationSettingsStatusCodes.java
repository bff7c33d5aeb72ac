/*
 * Stand-in for Google Play services Location's LocationSettingsStatusCodes (Play services are not
 * on this host): the settings check's own status code, with its real value.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
