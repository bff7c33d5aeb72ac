/*
 * Drives the profile screen under Robolectric against the shared test backend: each test signs a
 * user in with startSignedIn, opens the screen with open(), taps views and dialog buttons, then
 * checks the views, the session or the backend's stored user. Edits follow an order. A first tap
 * on the toolbar icon comes before any field is changed. A later tap checks the fields and, if
 * they pass, raises a confirmation dialog whose yes button saves and closes the screen. The photo
 * test writes a red PNG, answers the pick and crop requests with it, and checks the red pixel in
 * both the profile image and the drawer avatar.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AppConfig;
import production.easy.customer.R;

/** The profile screen shows, checks and saves the user's details and deletes the account. */
public class ProfileActivityTest extends ScreenTestBase {

    private ProfileActivity open() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The network comes up only after setup, so the callbacks the screen registered hear it.
        // The wait then lasts until country codes are loaded into CurrentTrip, so later checks see
        // the fetched data.
        networkAvailable();
        idleUntil(() -> CurrentTrip.getInstance().getCountryCodes() != null);
        return activity;
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps the toolbar's done icon and says yes to the confirmation; waits until the screen closes. */
    private static void saveAndConfirm(ProfileActivity activity) {
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        // The toolbar tap above is the later one that validates, so the latest dialog is the
        // confirmation and its yes button saves.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Fails if the screen has not finished within idleUntil's 400 rounds.
        assertTrue(idleUntil(activity::isFinishing));
    }

    @Test
    public void changedFirstNameAndCityAreSavedAndShownWhenReopenedWithTheCountryCode() {
        // Saves twice. The second edit changes only the first name, so the city and country code
        // the backend holds afterwards must come from values reloaded into the fields on
        // reopening.
        startSignedIn("+251", "921400001");
        ProfileActivity activity = open();
        assertEquals("+251", ((TextView) activity.findViewById(R.id.tvProfileCountryCode)).getText().toString());
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        field(activity, R.id.etProfileFirstName).setText("Meron");
        field(activity, R.id.etProfileCity).setText("Addis Ababa");
        saveAndConfirm(activity);

        assertEquals("Meron", backend.user("921400001").getString("first_name"));
        // A freshly built screen reads the profile back from the backend rather than reusing the
        // first activity.
        ProfileActivity again = open();
        assertEquals("Meron", field(again, R.id.etProfileFirstName).getText().toString());
        assertEquals("Addis Ababa", field(again, R.id.etProfileCity).getText().toString());
        assertEquals("+251", ((TextView) again.findViewById(R.id.tvProfileCountryCode)).getText().toString());
        again.findViewById(R.id.ivToolbarIcon).performClick();
        field(again, R.id.etProfileFirstName).setText("Meron A.");
        saveAndConfirm(again);
        assertEquals("+251", backend.user("921400001").getString("country_phone_code"));
        assertEquals("Addis Ababa", backend.user("921400001").getString("city"));
    }

    @Test
    public void cameraAllowedButAccountsDeniedForGoodOffersTheSettings() {
        startSignedIn("+251", "921400005");
        ProfileActivity activity = open();
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        activity.findViewById(R.id.ivProfileImage).performClick();

        // Tapping the image while editing requests permissions. The handler is then called
        // directly with request code 3, the first requested permission granted and the second
        // denied.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The expected outcome is a dialog whose visible text includes the permission notification
        // message.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.msg_permission_notification)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAndCroppedPhotoIsUploadedAndShownInTheDrawerHeader() throws Exception {
        startSignedIn("+251", "921400002");
        // Both permissions are granted before opening, and the image tap is then followed by the
        // dialog that holds the gallery option.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, AppConfig.PERMISSION_GET_ACCOUNTS);
        ProfileActivity activity = open();
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        activity.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with a file Uri of the red picture leads the screen to start the crop
        // request read next.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(redPicture(app.getCacheDir()))));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop activity really runs on the intent the screen built, and its own result code
        // and intent are handed back, so the profile image receives the cropped bitmap.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(idleUntil(() -> showsRed(activity.findViewById(R.id.ivProfileImage))));
        saveAndConfirm(activity);

        String picture = backend.user("921400002").getString("picture");
        // The backend keeps a relative path. The session stores imageBaseUrl followed by it, e.g.
        // "uploads/a.jpg" becomes imageBaseUrl + "uploads/a.jpg".
        assertTrue(picture, picture.startsWith("uploads/"));
        assertEquals(AppConfig.imageBaseUrl + picture, session.getProfilePicture());
        // A newly built drawer reads that session picture into the first header view's avatar.
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        CircularImageView avatar = ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.avatar);
        assertTrue(idleUntil(() -> showsRed(avatar)));
    }

    /** A red picture in the gallery, wider than high (needs GraphicsMode NATIVE). */
    static File redPicture(File dir) throws Exception {
        // The name is fixed, so each call overwrites the same file in the given directory.
        File photo = new File(dir, "gallery.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The view shows that red picture (JPEG keeps it nearly pure red). */
    static boolean showsRed(ImageView view) {
        // Returns false until a bitmap drawable is set, which lets idleUntil keep polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is sampled. The thresholds allow lossy rounding, e.g. (253, 2, 5)
        // passes while (230, 0, 0) does not.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
    }

    @Test
    public void deletedAccountIsRemovedAndTheAppSignsOut() {
        startSignedIn("+251", "921400003");
        ProfileActivity activity = open();
        activity.findViewById(R.id.tvDeleteAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        // A next started activity marks that the delete call has been answered and the screen has
        // moved on.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertNull(backend.user("921400003"));
        // Signing out leaves the token as an empty string rather than removing it.
        assertEquals("", session.getSessionToken());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneShowsTheMessageOfTheFirstFaultyField() {
        startSignedIn("+251", "921400004");
        ProfileActivity activity = open();
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        EditText firstName = field(activity, R.id.etProfileFirstName);
        EditText phone = field(activity, R.id.etProfileContactNumber);
        EditText email = field(activity, R.id.etProfileEmail);

        // A name of only a space is rejected like an empty one.
        firstName.setText(" ");
        assertEquals(activity.getString(R.string.msg_enter_name), errorAfterDone(activity, firstName));
        firstName.setText("Test");
        // For +251, 5 digits and 11 digits are both rejected, while the 9-digit number set below
        // passes.
        phone.setText("92140");
        assertEquals(activity.getString(R.string.msg_enter_valid_number), errorAfterDone(activity, phone));
        phone.setText("92140000412");
        assertEquals(activity.getString(R.string.msg_enter_valid_number), errorAfterDone(activity, phone));
        phone.setText("921400004");
        email.setText("not-an-address");
        assertEquals(activity.getString(R.string.msg_enter_valid_email), errorAfterDone(activity, email));
        // While any field fails, no confirmation dialog is shown.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ConfirmDialog));

        // An empty email is accepted, so every field now passes and the confirmation text appears.
        email.setText("");
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.msg_are_you_sure_to_update_account_detail)));
    }

    private static String errorAfterDone(ProfileActivity activity, EditText field) {
        // The error is cleared first, so a stale error from an earlier tap is not read back. A
        // null result means this field passed.
        field.setError(null);
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        return field.getError() == null ? null : field.getError().toString();
    }
}

