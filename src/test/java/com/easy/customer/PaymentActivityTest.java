/*
 * Robolectric tests of PaymentActivity and the screens it opens: the card list, adding a card
 * through Stripe or a gateway's web page, wallet top-up, the use-wallet switch, and wallet history
 * with its detail. @Before restores the process state the app expects: the base URL, no progress
 * dialog, no cached Stripe object, and the backend's publishable key in the session. Helpers
 * locate list rows, wait for activities started for a result, and run Stripe confirmation with
 * frames paused. Another helper plays a person submitting the gateway's HTML form over HTTP and
 * then reports the next page to the WebView client. Tests that replace backend.gateways restore
 * the list in finally, so later tests see the original.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.backend.Backend.JsonMap;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ApiConfig;
import app.util.AppUtils;
import production.easy.customer.R;

/** Cards, adding a card (Stripe and the gateway's page), wallet top-up, use-wallet, wallet history. */
public class PaymentActivityTest extends ScreenTestBase {

    @Before
    public void serverKeyStored() {
        // As the splash screen leaves the process: the backend's address and Stripe's key in use.
        ApiConfig.updateBaseUrl(app);
        // A progress dialog left open by an earlier test would stay up and keep the looper busy,
        // so it is dismissed first.
        AppUtils.dismissProgress();
        // The Stripe object is static and outlives tests, so it is cleared to be rebuilt from the
        // key stored on the next line.
        BaseActivity.stripe = null;
        session.setStripePublishableKey(backend.settings.getString("stripe_publishable_key"));
    }

    private PaymentActivity openPayments() {
        Intent intent = new Intent(app, PaymentActivity.class).putExtra("is_click_inside_drawer", true);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // The balance text is filled from the backend's reply, so once it is non-empty the screen
        // has loaded.
        assertTrue(idleUntil(() -> text(payment, R.id.tvWalletAmount).length() > 0));
        return payment;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Rows are bound after layout, so the helper idles up to 40 rounds for the holder at that
        // position.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 40);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isDefaultRow(PaymentActivity payment, int position, String lastFour) {
        View row = row(payment, R.id.card_recycler_view, position);
        // A default row shows "**** " plus the last four digits and has its selected marker
        // visible.
        return visibleTexts(row).contains("**** " + lastFour) && row.findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE;
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // peek waits without removing the intent, and the following get takes it, so each call
        // returns one started activity.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The click leads to Stripe's confirmation screen, which returns as the stand-in ends it. The
     * app's progress spinner stays up meanwhile; its endless animation would keep idle() busy, so
     * frames are drawn only as the clock moves on.
     */
    private static void confirmedByStripe(Activity activity, Runnable click) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        try {
            click.run();
            // The loop runs at most 400 rounds, each advancing the main looper 20 ms and sleeping
            // 25 ms of real time. The sleep lets the background network work progress while frames
            // stay paused.
            for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(25);
            }
            ShadowActivity.IntentForResult relay = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(relay);
            // The started intent is returned as the result data with RESULT_OK, as Stripe's screen
            // would.
            shadowOf(activity).receiveResult(relay.intent, Activity.RESULT_OK, relay.intent);
        } finally {
            // Frames are unpaused in finally, even when an assertion fails, so later tests can
            // draw.
            ShadowChoreographer.setPaused(false);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // the frame held last
        }
    }

    /** Add opens the amount field; the same button then submits. */
    private static void topUp(PaymentActivity payment, String amount) {
        View button = payment.findViewById(R.id.tvSubmitWalletAmount);
        assertTrue(button.isShown());
        // The first click only reveals the amount field; if an earlier top-up left it showing, one
        // click is enough to submit.
        if (!payment.findViewById(R.id.etWalletAmount).isShown()) {
            button.performClick();
        }
        ((EditText) payment.findViewById(R.id.etWalletAmount)).setText(amount);
        button.performClick();
    }

    private static void assertToast(String expected) {
        // The test waits for the toast first, so a failure reports the toast that was actually
        // shown.
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** A person on the gateway's page (in the WebView) types a card number and submits; returns the page that follows. */
    private static String payOnGatewayPage(PaystackPaymentActivity page, String html, String cardNumber) throws Exception {
        // The first form's action attribute is the URL the form posts to; the page's HTML is the
        // failure message if there is none.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Only card_number is sent, URL-encoded, as the body of a POST.
            out.write(("card_number=" + URLEncoder.encode(cardNumber, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The following page is taken from a url= value ending in a quote in the reply. When there
        // is none, the form's own URL is reported, which is what a rejected card gives.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(reply);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow WebView loads nothing, so its client is told directly that the next page
        // finished. The activity reacts to that URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, next.find() ? next.group(1) : action.group(1));
        return reply;
    }

    private static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void addCardWithStripeListsItAsDefault() throws Exception {
        signIn("+1", "9120000001");
        PaymentActivity payment = openPayments();
        // A new user has no cards, so the empty-list text is visible.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tvNoItem).getVisibility());

        payment.findViewById(R.id.btnAddCard).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), toAdd.intent.getComponent().getClassName());
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, toAdd.intent).setup().get();
        add.findViewById(R.id.ivToolbarIcon).performClick();
        // Submitting with no holder name is stopped by a toast before Stripe is reached.
        assertEquals(add.getString(R.string.msg_please_enter_valid_name), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etCardHolderName)).setText("Test Rider");
        CardMultilineWidget cardWidget = add.findViewById(R.id.stripeCard);
        cardWidget.setCardNumber("4242 4242 4242 4242");
        cardWidget.setExpiryDate(12, 2040);
        cardWidget.setCvcCode("123");
        // The confirmation status is set before the click, so the Stripe confirmation screen
        // reports success.
        Stripe.setNextConfirmationStatus(StripeIntent.Status.Succeeded);
        confirmedByStripe(add, () -> add.findViewById(R.id.ivToolbarIcon).performClick());
        assertTrue(idleUntil(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The payment screen gets RESULT_OK with no data and reloads its cards from the backend.
        shadowOf(payment).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> isDefaultRow(payment, 0, "4242")));
        List<JsonMap> cards = backend.user("9120000001").getList("cards");
        assertEquals(1, cards.size());
        assertEquals("4242", cards.get(0).getString("last_four"));
    }

    @Test
    public void secondCardMadeDefaultThenFirstDeleted() {
        signIn("+1", "9120000002");
        backend.addCard("9120000002", "4242");
        JsonMap second = backend.addCard("9120000002", "4444");
        PaymentActivity payment = openPayments();
        // The first card added to the backend is the default one listed at the top.
        assertTrue(isDefaultRow(payment, 0, "4242"));

        // Tapping a row's card area makes that card the default, both on screen and in the
        // backend's is_default flag.
        row(payment, R.id.card_recycler_view, 1).findViewById(R.id.llCreditCard).performClick();
        assertTrue(idleUntil(() -> isDefaultRow(payment, 1, "4444") && !isDefaultRow(payment, 0, "4242")));
        assertEquals(1, second.getInt("is_default"));

        // While the current trip has a trip number, deleting a card is refused with
        // error_delete_card. Clearing the number to null allows the delete.
        payment.currentTrip.setTripNumber("7");
        row(payment, R.id.card_recycler_view, 0).findViewById(R.id.ivDelete).performClick();
        assertEquals(payment.getString(R.string.error_delete_card), ShadowToast.getTextOfLatestToast());
        payment.currentTrip.setTripNumber(null);
        row(payment, R.id.card_recycler_view, 0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        RecyclerView list = payment.findViewById(R.id.card_recycler_view);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(isDefaultRow(payment, 0, "4444"));
        // Deleting the first card leaves only the second, which is still the default.
        assertEquals(List.of(second), backend.user("9120000002").getList("cards"));
    }

    @Test
    public void aCardRemovedOnAnotherDeviceIsNotMadeDefault() {
        signIn("+1", "9120000009");
        backend.addCard("9120000009", "4242");
        JsonMap gone = backend.addCard("9120000009", "4444");
        PaymentActivity payment = openPayments();
        // The card is removed in the backend after the screen has loaded, so the list still shows
        // it.
        backend.user("9120000009").getList("cards").remove(gone);

        row(payment, R.id.card_recycler_view, 1).findViewById(R.id.llCreditCard).performClick();
        // Making the removed card default fails with error_code_609, and the existing default
        // stays marked.
        assertToast(payment.getString(R.string.error_code_609));
        assertTrue(isDefaultRow(payment, 0, "4242"));
    }

    @Test
    public void addCardThroughTheGatewaysAuthorizationPage() throws Exception {
        // An unmodifiable copy keeps the original gateways; the first entry is then replaced with
        // gateway 11.
        List<JsonMap> gateways = List.copyOf(backend.gateways);
        backend.gateways.set(0, new JsonMap("id", 11, "name", "Paystack"));
        try {
            signIn("+1", "9120000003");
            PaymentActivity payment = openPayments();
            payment.findViewById(R.id.btnAddCard).performClick();
            ShadowActivity.IntentForResult toPage = nextForResult(payment);
            assertEquals(33, toPage.requestCode);
            PaystackPaymentActivity page = Robolectric.buildActivity(PaystackPaymentActivity.class, toPage.intent).setup().get();
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf(webView).getLastLoadedUrl();
            // The gateway page opens the authorization_url it was given in the intent.
            assertEquals(toPage.intent.getStringExtra("authorization_url"), url);

            String again = payOnGatewayPage(page, get(url), "1234");
            // A four-digit card number is rejected: the page stays open and its reply contains a
            // form again.
            assertTrue(again, !page.isFinishing() && again.contains("<form"));
            payOnGatewayPage(page, again, "4000 0566 5566 5556");
            // A valid number ends the page with RESULT_OK.
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

            shadowOf(payment).receiveResult(toPage.intent, Activity.RESULT_OK, null);
            assertTrue(idleUntil(() -> isDefaultRow(payment, 0, "5556")));
            // The backend records the new card as Visa, with last four digits 5556, and it becomes
            // the default.
            assertEquals("Visa", backend.user("9120000003").<JsonMap>getList("cards").get(0).getString("card_type"));
        } finally {
            backend.gateways.clear();
            backend.gateways.addAll(gateways);
        }
    }

    @Test
    public void topUpOf50WithStripeRaisesBalanceAndShowsInHistoryAndItsDetail() throws Exception {
        signIn("+1", "9120000004");
        backend.addCard("9120000004", "4242");
        PaymentActivity payment = openPayments();
        // Balances are shown with two decimals followed by the currency code.
        assertEquals("0.00 USD", text(payment, R.id.tvWalletAmount));

        Stripe.setNextConfirmationStatus(StripeIntent.Status.Succeeded);
        confirmedByStripe(payment, () -> topUp(payment, "50"));
        assertTrue(idleUntil(() -> text(payment, R.id.tvWalletAmount).equals("50.00 USD")));
        assertEquals(50.0, backend.user("9120000004").getDouble("wallet"), 0.001);

        payment.findViewById(R.id.btnWalletHistory).performClick();
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class,
                shadowOf(payment).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.rcvWalletData);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1));
        View entry = row(history, R.id.rcvWalletData, 0);
        assertTrue(visibleTexts(entry).contains("+50.00 USD"));
        // The row is tapped with raw down and up touch events at its centre, sent through the
        // list.
        float x = entry.getX() + entry.getWidth() / 2f, y = entry.getY() + entry.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        WalletDetailActivity detail = Robolectric.buildActivity(WalletDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        String shown = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains(detail.getString(R.string.text_wallet_status_added_by_card)));
        assertEquals("+50.00 USD", text(detail, R.id.tvAmount));
        // The detail screen shows the entry's signed amount and the total balance after it: +50.00
        // and 50.00.
        assertEquals("50.00 USD", text(detail, R.id.tvTotalWalletAmount));
    }

    @Test
    public void useWalletSwitchIsStoredBothWays() {
        signIn("+1", "9120000005");
        PaymentActivity payment = openPayments();
        SwitchCompat useWallet = payment.findViewById(R.id.switchWalletUsed);
        assertTrue(!useWallet.isChecked());

        useWallet.performClick();
        // Each switch change is stored in the backend's is_use_wallet flag, and a newly opened
        // screen shows the stored value.
        assertTrue(idleUntil(() -> backend.user("9120000005").getInt("is_use_wallet") == 1));
        SwitchCompat shownAgain = openPayments().findViewById(R.id.switchWalletUsed);
        assertTrue(shownAgain.isChecked());
        shownAgain.performClick();
        assertTrue(idleUntil(() -> backend.user("9120000005").getInt("is_use_wallet") == 0));
    }

    @Test
    public void amountRules() throws Exception {
        signIn("+1", "9120000006");
        backend.addCard("9120000006", "4242");
        PaymentActivity payment = openPayments();
        String invalid = payment.getString(R.string.msg_plz_enter_valid);
        for (String amount : new String[]{"", "0", "."}) {
            // The toast record is reset for each amount, so a toast from the previous amount
            // cannot satisfy the check.
            ShadowToast.reset();
            topUp(payment, amount);
            // The amount is the assertion message: an empty string, zero and a lone dot must each
            // be refused with the same toast.
            assertEquals(amount, invalid, ShadowToast.getTextOfLatestToast());
        }
        // None of the refused amounts started the Stripe confirmation screen.
        assertTrue(shadowOf(payment).peekNextStartedActivityForResult() == null);

        // Stripe left unpaid: the balance stays.
        confirmedByStripe(payment, () -> topUp(payment, "50"));
        assertToast(payment.getString(R.string.error_payment_auth));
        assertEquals("0.00 USD", text(payment, R.id.tvWalletAmount));
        assertEquals(0.0, backend.user("9120000006").getDouble("wallet"), 0.001);
        // The failed payment adds no wallet history entry.
        assertTrue(backend.user("9120000006").getList("wallet_history").isEmpty());
    }

    @Test
    public void gatewayRules() throws Exception {
        List<JsonMap> gateways = List.copyOf(backend.gateways);
        try {
            // No card: a Stripe top-up asks for a card first.
            signIn("+1", "9120000007");
            PaymentActivity payment = openPayments();
            topUp(payment, "20");
            // With no saved card, the Stripe top-up stops at a toast asking for one.
            assertToast(payment.getString(R.string.msg_plz_add_credit_card));

            // No Stripe key from the server: card payments are not available.
            backend.addCard("9120000007", "4242");
            BaseActivity.stripe = null;
            // An empty publishable key with no cached Stripe object makes the top-up show the
            // msg_error_stripe dialog.
            session.setStripePublishableKey("");
            payment = openPayments();
            topUp(payment, "20");
            Dialog message = ShadowDialog.getLatestDialog();
            assertTrue(visibleTexts(message.getWindow().getDecorView()).contains(payment.getString(R.string.msg_error_stripe)));

            // Gateway 11 charges the saved card; an unverified card asks for the code sent to the phone.
            backend.gateways.set(0, new JsonMap("id", 11, "name", "Paystack"));
            PaymentActivity direct = openPayments();
            topUp(direct, "30");
            // The test waits for a new dialog, not the Stripe error dialog kept in message, that
            // has a verify button.
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != message && ShadowDialog.getLatestDialog().findViewById(R.id.btnVerify) != null));
            Dialog verify = ShadowDialog.getLatestDialog();
            ((EditText) verify.findViewById(R.id.etVerifyValue)).setText(backend.lastOtp("9120000007"));
            verify.findViewById(R.id.btnVerify).performClick();
            assertTrue(idleUntil(() -> text(direct, R.id.tvWalletAmount).equals("30.00 USD")));
            assertToast(direct.getString(R.string.message_code_91));

            // Gateway 12 takes no saved card: its web form pays, and the screen reloads on return.
            backend.gateways.set(0, new JsonMap("id", 12, "name", "PayU"));
            // A second user is signed in, so gateway 12 starts from an empty wallet and no cards.
            signIn("+1", "9120000008");
            PaymentActivity web = openPayments();
            // The add-card button is hidden because this gateway takes no saved card.
            assertEquals(View.GONE, web.findViewById(R.id.btnAddCard).getVisibility());
            topUp(web, "20");
            ShadowActivity.IntentForResult toForm = nextForResult(web);
            assertEquals(334, toForm.requestCode);
            PaystackPaymentActivity page = Robolectric.buildActivity(PaystackPaymentActivity.class, toForm.intent).setup().get();
            // The form's HTML comes in the payu_html extra rather than from a URL.
            payOnGatewayPage(page, toForm.intent.getStringExtra("payu_html"), "5555555555554444");
            // The toast record is reset so that only a toast shown after the return can satisfy
            // the check.
            ShadowToast.reset();
            // The page's own result code is handed back to the payment screen. The screen reloads
            // and shows the 20.00 USD balance.
            shadowOf(web).receiveResult(toForm.intent, shadowOf(page).getResultCode(), null);
            assertToast(web.getString(R.string.message_code_91));
            assertTrue(idleUntil(() -> text(web, R.id.tvWalletAmount).equals("20.00 USD")));
        } finally {
            backend.gateways.clear();
            backend.gateways.addAll(gateways);
        }
    }
}
