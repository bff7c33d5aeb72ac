/*
 * Stand-in for Play Core's AppUpdateType (the Play Store is not on this host): the update flow
 * types, with the real library's values.
 */
package com.google.android.play.core.install.model;

public @interface AppUpdateType {
    int IMMEDIATE = 1;
}
