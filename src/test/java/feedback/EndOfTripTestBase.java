package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.easy.customer.MainDrawerActivity;
import com.easy.customer.ScreenTestBase;
import com.easy.customer.SplashScreenActivity;
import com.easy.customer.backend.Backend;
import com.stripe.android.view.PaymentRelayActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** A rider's trip driven by the driver's side on the backend, and the app reopened on it. */
abstract class EndOfTripTestBase extends ScreenTestBase {

    /** The app's progress spinner animates without end: frames are held so idling the looper ends. */
    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The calls end while frames are still held: a spinner left up keeps unheld frames running. */
    @After
    @Override
    public void endCalls() {
        super.endCalls();
        ShadowChoreographer.setPaused(false);
    }

    /** A signed-in rider with a trip (0 card, 1 cash) that the driver has accepted and started. */
    protected String startedTrip(String phone, int paymentMode) {
        String userId = signIn("+251", phone);
        if (paymentMode == 0) {
            backend.addCard(phone, "4242");
        }
        String driverId = backend.registerDriver("Dawit", "Alemu", "+251", "92" + phone.substring(2), "Toyota Yaris", "AA 1-" + phone.substring(5), 9.0120, 38.7600);
        String typeId = backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
        String tripId = backend.bookTrip(userId, typeId, 9.0108, 38.7613, "Bole Road", 9.0300, 38.7500, "Piazza", paymentMode);
        backend.acceptTrip(tripId, driverId);
        backend.arrive(tripId);
        backend.startTrip(tripId);
        return tripId;
    }

    /** The app started again: the splash screen loads the settings and opens home on the trip. */
    protected MainDrawerActivity openApp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, splash()).setup().get();
        networkAvailable();
        return home;
    }

    /** The splash screen loads the settings (server address, Stripe key, trip state); returns where it goes. */
    protected Intent splash() {
        session.setGdprAccepted(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        networkAvailable();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).clearNextStartedActivities();
        return next;
    }

    /** Stripe's confirmation screen, started for a result, hands its answer back to the app. */
    protected static void stripeAnswers(Activity activity) {
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentRelayActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
    }
}
