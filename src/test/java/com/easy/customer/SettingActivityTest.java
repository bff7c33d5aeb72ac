/*
 * Drives the settings screen with Robolectric against the backend replacement that ScreenTestBase
 * keeps for the whole run. One test flips the trip sound and switches the language, then reopens
 * the screen to see its texts in the new language. The other adds an emergency contact from the
 * phone book, turns off its ride sharing and removes it, checking the backend's stored list after
 * each step. PhoneBook is registered under the contacts authority, so the picker's result resolves
 * to its single row. Each test signs in with its own number, because users added to the shared
 * backend stay there for later tests.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import production.easy.customer.R;

/** The settings screen switches the language and sounds and keeps the emergency contacts. */
public class SettingActivityTest extends ScreenTestBase {

    /**
     * Builds the screen through setup, then delivers onAvailable to every network callback the app
     * registered and idles the main looper, so anything waiting for the network runs before the
     * test looks at the screen.
     */
    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        networkAvailable();
        return activity;
    }

    @Test
    public void chosenLanguageRestartsTheAppAndTheScreenShowsIt() {
        startSignedIn("+251", "921420001");
        SettingActivity activity = open();
        String english = visibleTexts(activity.getWindow().getDecorView());
        assertTrue(english, english.contains("Settings\n") && english.contains("English"));
        // From Android 8 the sounds are set per notification channel, so the switches are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llNotification).getVisibility());
        // The row is hidden, yet performClick still toggles the switch, and its handler writes the
        // flipped value to the session.
        boolean soundOn = session.getIsTripStatusSoundOn();
        activity.findViewById(R.id.switchTripStatusSound).performClick();
        assertEquals(!soundOn, session.getIsTripStatusSoundOn());

        activity.findViewById(R.id.llLanguage).performClick();
        // Position 1 of the language dialog's list is the entry stored as the code am, as the next
        // assertion checks.
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage);
        shadowOf(languages).performItemClick(1);

        assertEquals("am", session.getLanguageCode());
        // Picking a language finishes the screen and starts the splash screen, so the app's flow
        // begins again under the new language.
        assertTrue(activity.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A freshly built screen reads the stored code, so its title and its language label come
        // out in Amharic, and the language row names Amharic.
        String amharic = visibleTexts(open().getWindow().getDecorView());
        assertTrue(amharic, amharic.contains("ቅንብሮች\n") && amharic.contains("ቋንቋ\n") && amharic.contains("Amharic"));
    }

    @Test
    public void contactPickedFromThePhoneBookIsAddedUpdatedAndDeleted() {
        startSignedIn("+251", "921420002");
        // Granted beforehand so that no permission request comes between the confirmation dialog
        // and the contact picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Any query on the contacts authority now reaches PhoneBook, which answers with its one
        // row whatever the URI.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        SettingActivity activity = open();
        RecyclerView contacts = activity.findViewById(R.id.rcvEmergencyContact);

        activity.findViewById(R.id.btnAddContact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.getType());
        // The id at the end of the returned URI makes no difference, since PhoneBook answers every
        // query with the same row.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));

        // Taken once; the checks below read this same list after the screen's later calls.
        List<Backend.JsonMap> stored = backend.user("921420002").getList("contacts");
        assertTrue(idleUntil(() -> contacts.getChildCount() == 1));
        // The picked number +251 91-123 4567 is stored with its spaces and dash removed.
        assertEquals("+251911234567", stored.get(0).getString("phone"));
        assertTrue(visibleTexts(contacts).contains("Hanna Bekele\n+251911234567"));

        contacts.getChildAt(0).findViewById(R.id.switchShareRide).performClick();
        // Polled because the switch's change reaches the backend through an asynchronous call;
        // turning it off stores 0.
        assertTrue(idleUntil(() -> stored.get(0).getInt("is_always_share_ride_detail") == 0));
        contacts.getChildAt(0).findViewById(R.id.ivRemoveContact).performClick();
        assertTrue(idleUntil(() -> contacts.getChildCount() == 0));
        assertTrue(stored.isEmpty());
    }

    /** The phone book: the picker hands back a phone row of one contact. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores its URI, projection, selection and sort order and always returns this one
            // row: a display name, a has-phone flag of 1 and a formatted number.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Hanna Bekele", "1", "+251 91-123 4567"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
