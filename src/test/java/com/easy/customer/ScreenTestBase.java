package com.easy.customer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easy.customer.backend.Backend;
import com.easy.customer.models.singleton.AddressUtilsEasy;
import com.easy.customer.models.singleton.CurrentTrip;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.api.NetworkHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.util.ApiConfig;
import app.util.AppConfig;
import app.util.NetworkMonitor;
import app.util.SessionManager;
import app.util.SocketManager;
import production.easy.customer.R;

/**
 * Runs the app's screens against the backend replacement, as on a device (surefire names the VM
 * Dalvik, so Retrofit calls back on the main looper): one backend for the
 * whole run, the app's settings pointed at it, and the process-wide singletons the app keeps
 * (which Robolectric does not reset between tests, the trip socket among them) started afresh
 * for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected static Backend backend;
    protected Application app;
    protected SessionManager session;

    @Before
    public void startApp() throws Exception {
        if (backend == null) {
            backend = new Backend();
            backend.start();
        }
        ShadowChoreographer.setPaused(false);
        ReflectionHelpers.setStaticField(SessionManager.class, "instance", null);
        ReflectionHelpers.setField(NetworkMonitor.getInstance(), "connectivityManager", null);
        if (ReflectionHelpers.getStaticField(SocketManager.class, "instance") != null) {
            SocketManager.getInstance().getSocket().close();
            ReflectionHelpers.setStaticField(SocketManager.class, "instance", null);
        }
        CurrentTrip.getInstance().clear();
        app = RuntimeEnvironment.getApplication();
        session = SessionManager.getInstance(app);
        session.setBaseUrl(backend.baseUrl());
        AppConfig.MAPS_BASE_URL = backend.baseUrl();
        // As the splash screen does at every start of the app's process.
        ApiConfig.updateBaseUrl(app);
    }

    /**
     * The test's screens stay open after it, and one may still be calling the backend: the calls
     * fail from here on, as with no connection, and those under way are answered within this test,
     * not in the next one, whose session they would write to.
     */
    @After
    public void endCalls() {
        serverUnreachable();
        OkHttpClient client = (OkHttpClient) NetworkHelper.getRetrofit().callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The device's network comes up: every callback the app registered hears it. */
    protected void networkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's calls to the backend complete, for at most 10 s. */
    protected static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 400);
    }

    protected static boolean idleUntil(BooleanSupplier condition, int rounds) {
        return waitUntil(condition, rounds, ScreenTestBase::idle);
    }

    /**
     * The same for screens that show the app's progress spinner, which animates without end: with
     * Choreographer frames held, the clock runs a frame at a time.
     */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 400);
    }

    protected static boolean waitFor(BooleanSupplier condition, int rounds) {
        return waitUntil(condition, rounds, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)));
    }

    private static boolean waitUntil(BooleanSupplier condition, int rounds, Runnable step) {
        for (int i = 0; i < rounds; i++) {
            step.run();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The app's calls to its server fail from now on, as with no connection (the next test's start points them back). */
    protected static void serverUnreachable() {
        NetworkHelper.setBaseUrl("http://127.0.0.1:1/");
    }

    /** Whether the app's progress spinner (a dialog that blocks the screen) is up. */
    protected static boolean spinnerShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ivProgressBarTwo) != null) return true;
        }
        return false;
    }

    /** A signed-in user as the login screen leaves it: returns the backend's user id. */
    protected String signIn(String countryCode, String phone) {
        String userId = backend.addUser(countryCode, phone, "secret12", "Test", "Rider", phone + "@mail.example");
        backend.user(phone).put("is_referral", 1);
        session.setUserId(userId);
        session.setSessionToken(backend.session(userId));
        session.setCountryPhoneCode(countryCode);
        session.setIsDocumentUploaded(1);
        session.setIsReferral(1);
        return userId;
    }

    /** A call that another person's copy of the app makes to the backend (key, value, ...); returns the JSON answer. */
    protected static JSONObject otherDevice(String method, Object... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(backend.baseUrl() + method).post(NetworkHelper.toJsonBody(body)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** A signed-in user starts the app: the splash screen stores the backend's settings and moves on. */
    protected String startSignedIn(String countryCode, String phone) {
        session.setGdprAccepted(true);
        String userId = signIn(countryCode, phone);
        session.setPhone(phone);
        session.setFirstName(backend.user(phone).getString("first_name"));
        session.setLastName(backend.user(phone).getString("last_name"));
        session.setEmail(backend.user(phone).getString("email"));
        splash();
        return userId;
    }

    /** The app opened with the consent given and the location allowed: the splash screen, then the home screen it opens. */
    protected MainDrawerActivity openHome() {
        session.setGdprAccepted(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        splash();
        return Robolectric.buildActivity(MainDrawerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void splash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        networkAvailable();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    /** The app's process ends and the app starts again: singletons as a new process has them, then the splash screen. */
    protected void restartApp() throws Exception {
        startApp();
        AddressUtilsEasy.getInstance().resetAddress();
        AddressUtilsEasy.getInstance().clearHomeAddress();
        AddressUtilsEasy.getInstance().clearWorkAddress();
        shadowOf(app).clearNextStartedActivities();
        splash();
    }

    /** The texts a person sees in a view tree. */
    protected static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
