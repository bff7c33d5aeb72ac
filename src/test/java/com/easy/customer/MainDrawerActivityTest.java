/*
 * Robolectric tests that drive MainDrawerActivity against the in-process backend and check what it
 * chooses to show. Each test signs a user in and sets the device's location permission and last
 * fix. Some also book an accepted trip and copy its state into the session and the CurrentTrip
 * singleton. The test then launches the activity and checks the fragment, dialog, started
 * activity, socket listener or backend record that results. The @Before method grants permission,
 * and the permission tests call deviceAt(false) again before launching, because the activity asks
 * for location as soon as it is set up.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.easy.customer.backend.Backend;
import com.easy.customer.models.singleton.AddressUtilsEasy;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.SocketManager;
import production.easy.customer.R;

/** The home shell, log out, and cancelling the trip with a reason. */
@Config(shadows = ShadowPlacesGeocoder.class)
public class MainDrawerActivityTest extends ScreenTestBase {

    /**
     * One point is used as the device's fix, the trip pickup and the geocoder's registered
     * address, so reverse geocoding the fix gives "Bole Road 12, Addis Ababa".
     */
    public static final double LAT = 9.0108, LNG = 38.7613;

    /** The device: location permission as given, location on at a street of Addis Ababa; no booking in progress. */
    public static void deviceAt(boolean permitted) {
        Application app = RuntimeEnvironment.getApplication();
        // Fine and coarse location are granted or denied together; the permission tests expect
        // fine location to be the first one the activity requests.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (permitted) shadowOf(app).grantPermissions(location);
        else shadowOf(app).denyPermissions(location);
        // The fix is set whether or not permission is granted, so with permission denied the only
        // thing missing is access.
        locationAt(LAT, LNG);
        ShadowPlacesGeocoder.register("Bole Road 12, Addis Ababa", "Ethiopia", "ET", LAT, LNG);
        // The singleton lives for the whole process, so its address is reset here; otherwise an
        // address from an earlier test would still be present when the activity launches.
        AddressUtilsEasy.getInstance().resetAddress();
    }

    /** The device's location is on, at the given place. */
    public static void locationAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned on before its last known location is set; the activity reads
        // the fix from the same provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix is stamped with the current time rather than left at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A trip of the user that the given driver accepted (the driver's app); returns its id. */
    public static String acceptedTrip(String userId, String driverPhone) {
        // This needs at least one city with at least one vehicle type in the backend, because the
        // first type's _id is what gets booked.
        Backend.JsonMap city = backend.cities.get(0);
        // Pickup is at LAT/LNG and the destination is a second fixed point.
        String tripId = backend.bookTrip(userId, city.<Backend.JsonMap>getList("types").get(0).getString("_id"), LAT, LNG, "Bole Road 12",
                9.0300, 38.7500, "Piazza", 1);
        // A new driver is registered at the pickup point and accepts the trip at once. Each test
        // passes its own driver phone.
        backend.acceptTrip(tripId, backend.registerDriver("Dawit", "Alemu", "+251", driverPhone, "Vitz", "AA 1-1", LAT, LNG));
        return tripId;
    }

    private MainDrawerActivity launch() {
        // setup() runs the activity through create, start and resume, so it has already checked
        // permissions and trip state when this returns.
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        networkAvailable();
        return activity;
    }

    private static boolean shows(MainDrawerActivity activity, String tag) {
        // A screen counts as shown when the fragment manager holds a fragment with that tag. The
        // tests use MapFragmentApp, tripFragment and InvoiceFragment.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /** The current trip as the splash screen stores it from the user's data. */
    private static void tripState(int providerAccepted, int tripEnd) {
        // (1, 0) means a driver has accepted and the trip is running, and (1, 1) means the trip
        // has ended; the activity reads these at launch.
        CurrentTrip.getInstance().setIsProviderAccepted(providerAccepted);
        CurrentTrip.getInstance().setIsTripEnd(tripEnd);
    }

    @Before
    public void device() {
        deviceAt(true);
    }

    @Test
    public void homeShowsPickupAddressAndTheDrawerOpensEachScreen() {
        signIn("+251", "930000001");
        // The names are stored before launch because the drawer header is filled when the activity
        // is created.
        session.setFirstName("Test");
        session.setLastName("Rider");
        MainDrawerActivity activity = launch();

        TextView pickup = activity.findViewById(R.id.tvPickupAddress);
        // The pickup address appears only after the asynchronous reverse geocode, so the test
        // idles until the text matches.
        assertTrue(idleUntil(() -> pickup.getText().toString().equals("Bole Road 12, Addis Ababa")));
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Test Rider", ((TextView) drawer.getHeaderView(0).findViewById(R.id.name)).getText().toString());
        // items and screens are parallel arrays: menu item i must start screens[i], so an entry
        // added to one needs a matching entry in the other.
        int[] items = {R.id.nav_profile, R.id.nav_history, R.id.nav_bookings, R.id.nav_document, R.id.nav_fav_driver,
                R.id.nav_loyalty, R.id.nav_referal, R.id.nav_settings, R.id.nav_contact_us};
        Class<?>[] screens = {ProfileActivity.class, TripHistoryActivity.class, BookingActivity.class, DocumentActivity.class,
                FavouriteDriverActivity.class, UserLoyaltyActivity.class, ReferralDisplayActivity.class, SettingActivity.class,
                ContactUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity that its own item started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.getHeaderView(0).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkTripStatusChoosesTheScreenFromTheCurrentTrip() {
        String userId = signIn("+251", "930000002");
        MainDrawerActivity noTrip = launch();
        // With no trip id in the session, the map fragment is the only one added.
        assertTrue(shows(noTrip, "MapFragmentApp") && !shows(noTrip, "tripFragment"));

        String tripId = acceptedTrip(userId, "930900002");
        session.setTripId(tripId);
        tripState(1, 0);
        MainDrawerActivity onTrip = launch();
        assertTrue(shows(onTrip, "tripFragment") && !shows(onTrip, "MapFragmentApp"));
        // An accepted, unfinished trip makes the activity listen on a socket event named by the
        // trip id in single quotes.
        assertTrue(SocketManager.getInstance().getSocket().hasListeners("'" + tripId + "'"));

        tripState(1, 1);
        // Only the trip-end flag changes, and a fresh launch is needed because the choice is made
        // while the activity is being set up.
        assertTrue(shows(launch(), "InvoiceFragment"));
    }

    @Test
    public void deniedLocationShowsRationaleThenSettingsDialog() {
        // This overrides the grant from @Before, so the launch below triggers a permission
        // request.
        deviceAt(false);
        signIn("+251", "930000003");
        MainDrawerActivity activity = launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // When a rationale should be shown, a denial leads to the explanation dialog rather than
        // the settings dialog.
        for (String permission : asked) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(rationale.getWindow().getDecorView()).contains(activity.getString(R.string.msg_reason_for_permission_location)));
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        rationale.findViewById(R.id.btnEnable).performClick();
        assertTrue(!rationale.isShowing());
        // Pressing enable in the rationale dialog closes it and requests the permission again, so
        // the last request becomes a new object.
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());

        // A false rationale flag after a denial is how Android reports that it will not ask again,
        // so the activity offers app settings instead.
        for (String permission : asked) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).contains(activity.getString(R.string.msg_permission_notification)));
        settings.findViewById(R.id.btnEnable).performClick();
        // Enable in this dialog opens the system page with this app's details, where the user can
        // grant the permission by hand.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationAllowedInThePromptStartsTheLocationUpdates() {
        deviceAt(false);
        signIn("+251", "930000006");
        MainDrawerActivity activity = launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The shadow grants the permissions before the result is delivered, so the activity's own
        // permission check passes when it starts updates.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A one-element array lets the lambda store the fix it receives.
        Location[] heard = {null};
        activity.setLocationListener(location -> heard[0] = location);

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(9.0300);
        moved.setLongitude(38.7500);
        moved.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered on the manager. The
        // activity passes it on only if it started updates after the grant.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        idle();
        assertEquals(9.0300, heard[0].getLatitude(), 1e-9);
    }

    @Test
    public void closedHomeNoLongerListensToTheTripSocket() {
        String userId = signIn("+251", "930000007");
        String tripId = acceptedTrip(userId, "930900007");
        session.setTripId(tripId);
        tripState(1, 0);
        // The controller is kept, instead of the activity alone, so the test can run pause, stop
        // and destroy itself.
        ActivityController<MainDrawerActivity> home = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        assertTrue(SocketManager.getInstance().getSocket().hasListeners("'" + tripId + "'"));
        home.pause().stop().destroy();
        // Destroying the activity must remove the trip's socket listener that the launch added.
        assertFalse(SocketManager.getInstance().getSocket().hasListeners("'" + tripId + "'"));
    }

    @Test
    public void cancellingTheTripAsksForAReasonAndReturnsToTheMap() {
        String userId = signIn("+251", "930000004");
        String tripId = acceptedTrip(userId, "930900004");
        session.setTripId(tripId);
        tripState(1, 0);
        MainDrawerActivity activity = launch();
        // The cancel button belongs to the trip fragment, which appears after the launch, so the
        // test waits for it.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.btnTripCancel) != null));

        activity.findViewById(R.id.btnTripCancel).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.rbReasonOther).performClick();
        reasons.findViewById(R.id.btnIamSure).performClick();
        // "Other" with no reason typed is rejected by a toast, and the backend trip stays
        // uncancelled.
        assertEquals(activity.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.trip(tripId).getInt("is_trip_cancelled"));

        reasons.findViewById(R.id.rbReasonTwo).performClick();
        // The same dialog stays open, so a fixed reason can be picked and confirmed on it.
        reasons.findViewById(R.id.btnIamSure).performClick();
        assertTrue(idleUntil(() -> shows(activity, "MapFragmentApp")));
        assertEquals(1, backend.trip(tripId).getInt("is_trip_cancelled"));
        // The backend stores the label of the chosen radio button as the cancel reason, and the
        // activity goes back to the map fragment.
        assertEquals(((TextView) reasons.findViewById(R.id.rbReasonTwo)).getText().toString(), backend.trip(tripId).getString("cancel_reason"));
    }

    @Test
    public void logOutAsksThenOpensSignInWithTheSessionCleared() {
        signIn("+251", "930000005");
        MainDrawerActivity activity = launch();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.log_out, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnNo).performClick();
        // Choosing No starts nothing and leaves the session token equal to the backend's.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(backend.user("930000005").getString("token"), session.getSessionToken());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.log_out, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Choosing Yes opens sign-in with CLEAR_TASK, so the home screen is not left in the back
        // stack, and empties both the token and the user id.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", session.getSessionToken());
        assertEquals("", session.getUserId());
    }
}
