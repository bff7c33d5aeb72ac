/*
 * Exercises the document screen against the backend's document types. The list waits for one row
 * per type, a row tap opens the upload dialog, and that dialog's code, expiry date and gallery
 * picture end up in the backend user's documents list. The tests also check that submitting the
 * screen is refused until the required document is uploaded, and that an expiry of today is
 * accepted and stored as the end of that day. Other checks cover resubmitting after a cancelled
 * dialog and the settings prompt after a camera refusal. Rows are tapped with real touch events
 * through tap.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppConfig;
import production.easy.customer.R;

/** The documents screen lists the documents and uploads one with its picture, code and expiry date; the required ones let the rider in. */
public class DocumentActivityTest extends ScreenTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requiredDocumentUploadedWithPictureCodeAndExpiryIsStoredShownAndLetsTheRiderIn() throws Exception {
        startSignedIn("+251", "921410001");
        // As sign-in stores the backend's answer for a rider without documents; the home screen the splash screen opened is gone.
        session.setIsDocumentUploaded(0);
        // Activities started so far are dropped, so the null check and the MainDrawerActivity
        // check below see only what this screen starts.
        shadowOf(app).clearNextStartedActivities();
        // Both camera and image permissions are granted up front, so choosing the gallery goes
        // straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, AppConfig.IMAGE_PERMISSION);
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(app, DocumentActivity.class).putExtra("is_click_inside_drawer", false)).setup().get();
        networkAvailable();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        assertTrue(idleUntil(() -> list.getChildCount() == backend.documentTypes.size()));
        // Row 1's tvOption view is visible; the test uploads only the document in row 0.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tvOption).getVisibility());
        // Submitting before anything is uploaded shows the upload-all message and starts no
        // activity.
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(activity.getString(R.string.msg_upload_all_document), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(list, list.getChildAt(0));
        Dialog upload = ShadowDialog.getLatestDialog();
        assertEquals(backend.documentTypes.get(0).getString("name"), ((TextView) upload.findViewById(R.id.tvDocumentTitle)).getText().toString());

        ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText("ID-778");
        upload.findViewById(R.id.etExpireDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The expiry is six months from now. It is set on the picker and confirmed with the
        // positive button.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, 6);
        picker.updateDate(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery result is a file URI to a red test picture, which showsRed then detects in
        // the dialog's image view.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ProfileActivityTest.redPicture(app.getCacheDir()))));
        assertTrue(idleUntil(() -> ProfileActivityTest.showsRed(upload.findViewById(R.id.ivDocumentImage))));
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();

        List<Backend.JsonMap> stored = backend.user("921410001").getList("documents");
        assertTrue(idleUntil(() -> !stored.isEmpty()));
        assertEquals(1, stored.get(0).getInt("is_uploaded"));
        assertEquals("ID-778", stored.get(0).getString("unique_code"));
        // The stored expiry carries a time part, so only its yyyy-MM-dd prefix is compared with
        // the chosen date.
        assertTrue(stored.get(0).getString("expired_date").startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expiry.getTime())));
        assertTrue(idleUntil(() -> ProfileActivityTest.showsRed(list.getChildAt(0).findViewById(R.id.ivDocumentImage))));
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        // With the required document uploaded, submitting now opens MainDrawerActivity.
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The documents screen as the sign-in opens it, once it lists the documents. */
    private DocumentActivity openDocuments() {
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(app, DocumentActivity.class).putExtra("is_click_inside_drawer", false)).setup().get();
        networkAvailable();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        // The screen counts as ready once one row per document type is laid out.
        assertTrue(idleUntil(() -> list.getChildCount() == backend.documentTypes.size()));
        return activity;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureOfACancelledDialogStaysThereAndAnExpiryOfTodayIsAccepted() throws Exception {
        startSignedIn("+251", "921410002");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, AppConfig.IMAGE_PERMISSION);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<Backend.JsonMap> stored = backend.user("921410002").getList("documents");
        // The first type already has a stored document with code ID-1, a picture path and an
        // expiry at the start of today, marked as uploaded.
        stored.add(new Backend.JsonMap("_id", backend.documentTypes.get(0).getString("_id"), "document_picture", "uploads/id.png",
                "unique_code", "ID-1", "expired_date", today + "T00:00:00.000Z", "is_uploaded", 1));
        DocumentActivity activity = openDocuments();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);

        tap(list, list.getChildAt(0));
        Dialog identity = ShadowDialog.getLatestDialog();
        identity.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ProfileActivityTest.redPicture(app.getCacheDir()))));
        assertTrue(idleUntil(() -> ProfileActivityTest.showsRed(identity.findViewById(R.id.ivDocumentImage))));
        // The identity dialog is cancelled after a picture was picked in it.
        identity.findViewById(R.id.btnDialogDocumentCancel).performClick();
        tap(list, list.getChildAt(1));
        Dialog address = ShadowDialog.getLatestDialog();
        address.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // Row 1's dialog has no picture, so submitting shows the select-image message and stores
        // nothing: the list still holds one document.
        assertEquals(activity.getString(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored.size());

        address.findViewById(R.id.btnDialogDocumentCancel).performClick();
        tap(list, list.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // Resubmitting row 0 stores the expiry as today at 23:59:59, while the picture path stays
        // uploads/id.png.
        assertTrue(idleUntil(() -> stored.get(0).getString("expired_date").startsWith(today + "T23:59:59")));
        assertEquals("uploads/id.png", stored.get(0).getString("document_picture"));
    }

    @Test
    public void cameraDeniedForGoodWithImagesAllowedOffersTheSettings() {
        startSignedIn("+251", "921410003");
        // Only the image permission is granted, so tapping the picture asks for the camera.
        shadowOf(app).grantPermissions(AppConfig.IMAGE_PERMISSION);
        DocumentActivity activity = openDocuments();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        tap(list, list.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDocumentImage).performClick();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The answer is delivered by hand with request code 3, denying the first requested
        // permission and granting the second.
        activity.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The dialog that follows must carry the permission-notification message.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.msg_permission_notification)));
    }

    /** A finger taps the view, a row of the list. */
    private static void tap(RecyclerView list, View row) {
        // A second tap soon after the first would make a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A down and an up event at the row's centre, 50 ms apart, are dispatched to the list so
        // that its touch handling sees one tap.
        long now = SystemClock.uptimeMillis();
        // The centre is the row's position within the list plus half of its width and height.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
