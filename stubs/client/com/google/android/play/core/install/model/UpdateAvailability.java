/*
 * Stand-in for Play Core's UpdateAvailability (the Play Store is not on this host): the values
 * AppUpdateInfo.updateAvailability() answers, as in the real library.
 */
package com.google.android.play.core.install.model;

public @interface UpdateAvailability {
    int UPDATE_NOT_AVAILABLE = 1;
    int UPDATE_AVAILABLE = 2;
}
