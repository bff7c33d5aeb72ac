/*
 * Stand-in for Play Core's AppUpdateManagerFactory (the Play Store is not on this host): its
 * manager answers "no update available" unless a test has called setUpdateAvailable(true) (a test
 * hook, not in the real library); after setLookupFails(true) the lookup fails, as on a device
 * without the Play Store. Starting the update flow opens the app's store page for the caller's
 * request code.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AppUpdateManagerFactory {

    private static volatile boolean updateAvailable;
    private static volatile boolean lookupFails;

    private AppUpdateManagerFactory() {
    }

    /** Test hook: whether the managers created from now on report an update. */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    /** Test hook: whether the managers created from now on fail to look up the update. */
    public static void setLookupFails(boolean fails) {
        lookupFails = fails;
    }

    public static AppUpdateManager create(Context context) {
        boolean available = updateAvailable, fails = lookupFails;
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
                if (fails) source.setException(new IllegalStateException("The Play Store is not installed"));
                else source.setResult(new AppUpdateInfo(available));
                return source.getTask();
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                if (!info.isUpdateTypeAllowed(appUpdateType)) {
                    return false;
                }
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
                return true;
            }
        };
    }
}
