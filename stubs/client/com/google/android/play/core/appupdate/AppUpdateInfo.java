/*
 * Stand-in for Play Core's AppUpdateInfo (the Play Store is not on this host): whether an update
 * is available (UpdateAvailability: 1 none, 2 available) and which flow types it allows
 * (AppUpdateType: 0 flexible, 1 immediate; both when available).
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final boolean available;

    AppUpdateInfo(boolean available) {
        this.available = available;
    }

    public int updateAvailability() {
        return available ? 2 : 1;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return available;
    }
}
