package app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    @Test
    public void retrievedSmsGivesItsCodeAndATimeoutIsReported() {
        final List<String> events = new ArrayList<>();
        SmsReceiver receiver = new SmsReceiver();
        receiver.setListener(new SmsReceiver.Listener() {
            @Override
            public void onSmsReceived(String message) {
                events.add("code " + message);
            }

            @Override
            public void onSmsError(String message) {
                events.add("error");
            }

            @Override
            public void onTimeout() {
                events.add("timeout");
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(receiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));

        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is 4821\nFA+9qCX9VSu")
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS)));
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        assertEquals("code 4821", events.get(0));
        assertTrue(events.contains("timeout"));
    }
}
