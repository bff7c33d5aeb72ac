/*
 * Drives the splash screen under Robolectric against the test backend and checks where it routes
 * from the loaded settings. A fresh install gets a consent dialog: accepting opens MainActivity
 * and records consent, and declining finishes the activity. A stored session with consent opens
 * MainDrawerActivity and reports the app version to the backend. Tests that change backend
 * settings or the update-lookup flag put them back in finally, so later tests see the defaults
 * whichever way the assertions end.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import app.util.ApiConfig;
import app.util.NetworkMonitor;

import production.easy.customer.R;

/** The app starts on the splash screen, loads the settings and routes from them. */
public class SplashScreenActivityTest extends ScreenTestBase {

    /**
     * The network is reported only after setup(), so the screen is already resumed when it hears
     * of it; the settings load starts from that report.
     */
    private SplashScreenActivity launch() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        networkAvailable();
        return activity;
    }

    /**
     * Polls the looper until the most recent dialog exists and is showing, then returns it. The
     * consent and update dialogs are both fetched this way.
     */
    private static Dialog waitForDialog() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freshInstallAsksForConsentAndAcceptOpensSignIn() {
        SplashScreenActivity activity = launch();
        Dialog consent = waitForDialog();
        consent.findViewById(R.id.bt_accept).performClick();

        // getNextStartedActivity consumes the intent, so each started activity can be read only
        // once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(session.isGdprAccepted());
    }

    @Test
    public void declineClosesTheApp() {
        SplashScreenActivity activity = launch();
        waitForDialog().findViewById(R.id.bt_decline).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedSessionOpensHome() {
        session.setGdprAccepted(true);
        signIn("+251", "911000001");
        SplashScreenActivity activity = launch();

        // peek leaves the intent queued, so the get on the next line still finds it.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The backend keeps the version the app sent for this user; 3.0.4 is also the version code
        // the settings are reset to in the finally blocks below.
        assertEquals("3.0.4", backend.user("911000001").getString("app_version"));
    }

    @Test
    public void networkReportedBeforeTheScreenResumesStillLoadsTheSettings() {
        session.setGdprAccepted(true);
        signIn("+251", "911000002");
        // A new process: no network reported yet.
        ReflectionHelpers.setField(NetworkMonitor.getInstance(), "connected", false);
        // Only create() runs here, so the network report on the next line lands between creation
        // and resume; the test checks that the settings still load from a report that came that
        // early.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).create();
        networkAvailable();
        SplashScreenActivity activity = controller.start().resume().get();

        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("3.0.4", backend.user("911000002").getString("app_version"));
    }

    @Test
    public void newerForcedVersionShowsUpdateDialogWhoseNegativeButtonExits() {
        // The app reports 3.0.4 (see storedSessionOpensHome), so 3.0.5 is newer, and the force
        // flag makes the update dialog appear in place of consent.
        backend.settings.put("android_user_app_version_code", "3.0.5");
        backend.settings.put("android_user_app_force_update", true);
        try {
            SplashScreenActivity activity = launch();
            Dialog update = waitForDialog();
            assertTrue(ScreenTestBase.visibleTexts(update.getWindow().getDecorView())
                    .contains(activity.getString(R.string.text_update_app)));
            update.findViewById(R.id.btnNo).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            backend.settings.put("android_user_app_version_code", "3.0.4");
            backend.settings.put("android_user_app_force_update", false);
        }
    }

    @Test
    public void installNewerThanItsFirstVersionIsNotAskedToUpdateToTheVersionItHas() {
        // The installed versionName now equals the backend's version code, so no update is due
        // even though the force flag is on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.0.5";
        backend.settings.put("android_user_app_version_code", "3.0.5");
        backend.settings.put("android_user_app_force_update", true);
        try {
            launch();
            // Finding the consent dialog's accept button shows that the update dialog was skipped.
            assertTrue(waitForDialog().findViewById(R.id.bt_accept) != null);
        } finally {
            backend.settings.put("android_user_app_version_code", "3.0.4");
            backend.settings.put("android_user_app_force_update", false);
        }
    }

    @Test
    public void failedUpdateLookupStillAsksForConsent() {
        AppUpdateManagerFactory.setLookupFails(true);
        try {
            launch();
            assertTrue(waitForDialog().findViewById(R.id.bt_accept) != null);
        } finally {
            AppUpdateManagerFactory.setLookupFails(false);
        }
    }

    @Test
    public void failedSettingsCallStaysOnSplashAndIsSentAgainWhenTheNetworkComesBack() {
        // Port 1 on the loopback address refuses connections, so the settings call fails.
        session.setBaseUrl("http://127.0.0.1:1/");
        SplashScreenActivity activity = launch();
        // The condition never holds; the looper just runs so the failed call and any retry have
        // time to happen before the checks.
        idleUntil(() -> false, 40);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
        session.setBaseUrl(backend.baseUrl());
        // Makes the API configuration pick up the restored address before the network report on
        // the next line triggers the resend.
        ApiConfig.updateBaseUrl(app);
        networkAvailable();
        assertTrue(waitForDialog().findViewById(R.id.bt_accept) != null);
    }
}
