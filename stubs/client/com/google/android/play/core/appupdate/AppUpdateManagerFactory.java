/*
 * Stand-in for Play Core's AppUpdateManagerFactory (the Play Store is not on this host): its
 * manager answers "no update available" unless a test has called setUpdateAvailable(true) (a test
 * hook, not in the real library). Starting the update flow opens the app's store page for the
 * caller's request code.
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

    private AppUpdateManagerFactory() {
    }

    /** Test hook: whether the managers created from now on report an update. */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    public static AppUpdateManager create(Context context) {
        boolean available = updateAvailable;
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
                source.setResult(new AppUpdateInfo(available));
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
