/*
 * Checks that the contact screen shows the e-mail and phone read from the backend's settings.
 * Tapping each field must start an intent aimed at exactly that value: SENDTO with a mailto
 * address, or DIAL with a tel number.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import production.easy.customer.R;

/** Contact us shows the admin's e-mail and phone from the settings and opens mail and dialer. */
public class ContactUsActivityTest extends ScreenTestBase {

    @Test
    public void adminAddressAndPhoneOpenMailAndDialer() {
        startSignedIn("+251", "921430001");
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Expected values come from the backend settings rather than literals, so the test follows
        // whatever those settings hold.
        String email = backend.settings.getString("contact_us_email"), phone = backend.settings.getString("admin_phone");
        String texts = visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains(email) && texts.contains(phone));

        activity.findViewById(R.id.etAdminEmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + email, mail.getDataString());

        activity.findViewById(R.id.etAdminPhoneNo).performClick();
        // The phone tap starts an intent that wraps the ACTION_DIAL intent in its EXTRA_INTENT
        // extra, while the mail tap starts ACTION_SENDTO directly.
        Intent dial = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }
}
