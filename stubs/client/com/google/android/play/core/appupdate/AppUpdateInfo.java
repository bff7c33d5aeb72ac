/*
 * Stand-in for Play Core's AppUpdateInfo (the Play Store is not on this host): whether an update
 * is available (UpdateAvailability) and which flow types (AppUpdateType) it allows: all of them when
 * one is available.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    private final boolean available;

    AppUpdateInfo(boolean available) {
        this.available = available;
    }

    public int updateAvailability() {
        return available ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return available;
    }
}
