/*
 * Drives a payment settings screen where the user manages saved cards, tops up a wallet and views
 * its balance, sees a loyalty balance and switches wallet use on or off. onCreate binds the views
 * and builds the shared cards and paymentGateways lists with their adapters. loadCards then fills
 * both lists and the balances from one server response, and later requests such as setDefaultCard
 * and deleteCard read and change those same lists and the selectedCard and selectedCardIndex
 * fields. A wallet top-up starts in validateAndSubmitWallet, which picks a branch from the first
 * gateway's id and calls submitWalletAmount. That request credits the wallet at once, confirms
 * through Stripe and finishes in onActivityResult and addWalletByPaymentIntent, opens a web form
 * in another activity, or asks for extra details through a verify dialog that leads to
 * addWalletWithParams. Most requests show the shared progress indicator and dismiss it from their
 * callbacks.
 */
package com.easy.customer;

import app.ui.adapters.PaymentCardAdapter;
import app.ui.adapters.PaymentScreenGatewayAdapter;
import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;
import app.util.AppUtils;
import app.util.Logger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.components.MessageDialog;
import com.easy.customer.components.MyAppTitleFontTextView;
import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.components.MyTitleFontTextView;
import com.easy.customer.components.VerifyPaymentDialog;
import com.easy.customer.models.datamodels.Card;
import com.easy.customer.models.datamodels.PaymentGateway;
import com.easy.customer.models.responsemodels.AddWalletResponse;
import com.easy.customer.models.responsemodels.CardsResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.TripResponse;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import feedback.FeedbackFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class PaymentActivity extends BaseActivity {

    private MyFontButton skipPaymentButton;
    private MyAppTitleFontTextView creditCardTitleText;
    private MyTitleFontTextView noItemText;
    private MyFontButton addCardButton;
    private RecyclerView cardRecyclerView;
    private PaymentCardAdapter cardAdapter;
    private LinearLayoutManager cardLayoutManager;
    /**
     * The same list instance is handed to PaymentCardAdapter in setupCardList, so loadCards and
     * deleteCard change it in place and then notify the adapter instead of replacing it.
     */
    private ArrayList<Card> cards;
    /**
     * The card the screen treats as chosen. It is null until loadCards finds a card flagged
     * default, and setNoCardState sets it back to null when the list empties;
     * validateAndSubmitWallet uses null to decide whether a card must be added first.
     */
    private Card selectedCard;
    /**
     * Index of the card that setDefaultCard marks as default once its request succeeds. Callers
     * set it before calling setDefaultCard, because the success callback reads this index rather
     * than the card id it sent.
     */
    private int selectedCardIndex = 0;
    private MyFontTextView walletAmountText;
    private MyFontTextView addWalletButtonText;
    private LinearLayout walletAmountLayout;
    private MyFontEdittextView walletAmountInput;
    private MyFontButton walletHistoryButton;
    private Spinner gatewaySpinner;
    /**
     * Filled from the cards response. Only element 0 is consulted when picking a top-up branch or
     * adding payment_gateway_type to requests, while the add-card click scans the whole list.
     */
    private ArrayList<PaymentGateway> paymentGateways;
    private PaymentScreenGatewayAdapter gatewayAdapter;
    /**
     * Both flags come from intent extras in onCreate. Either one hides the skip button, titles the
     * toolbar and lets back navigation finish the screen instead of showing the exit dialog;
     * isOpenedFromInvoice also makes a successful default-card change leave the screen.
     */
    private boolean isOpenedFromDrawer;
    private boolean isOpenedFromInvoice = false;

    /**
     * Clicks reach onClick after the switch has already toggled, so its checked state is the value
     * the user just picked.
     */
    private SwitchCompat walletUsedSwitch;


    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    /**
     * Shows the no-internet dialog while offline and hides it once the connection returns; the
     * listener is registered in onResume.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected)
            hideNoInternetDialog();
        else
            showNoInternetDialog();
    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onStatusDeclined() {

    }

    /**
     * Final step of the Stripe top-up. After onActivityResult reports a succeeded payment intent,
     * this sends the intent id so the server credits the wallet, then shows the returned balance
     * and closes the amount input. It opens its own progress indicator and dismisses it in both
     * callbacks.
     */
    private void addWalletByPaymentIntent(String paymentId) {
        AppUtils.showProgress(PaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("payment_intent_id", paymentId);
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());

            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .addWalletAmount(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<AddWalletResponse>() {
                        @Override
                        public void onResponse(Call<AddWalletResponse> call, Response<AddWalletResponse> response) {
                            AppUtils.dismissProgress();
                            if (tripHelper.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // The balance text is the formatted amount, a space, then the
                                    // currency code, the same layout that loadCards uses.
                                    walletAmountText.setText(String.format("%s %s", tripHelper.priceFormat.format(response.body().getWallet()), response.body().getWalletCurrencyCode()));
                                    toggleWalletInput(false);
                                    AppUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AddWalletResponse> call, Throwable t) {
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("PaymentActivity", e);
        }
    }

    /**
     * Asks the server to start a top-up of amount through the gateway with id gatewayType, then
     * branches on that same id. For 10 the response's payment method and client secret are
     * confirmed with Stripe. For 11 the response already carries the new balance. For 12 the
     * returned HTML form is opened in PaystackPaymentActivity under request code 334.
     */
    private void submitWalletAmount(double amount, int gatewayType) {
        AppUtils.showProgress(PaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("amount", amount);
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());
            jsonObject.put("payment_gateway_type", gatewayType);
            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .getStripePaymentIntent(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            if (tripHelper.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // The branch follows the gatewayType argument, not any field
                                    // of the response, so the caller's choice decides how the
                                    // result is finished.
                                    if (gatewayType == 10) {
                                        ConfirmPaymentIntentParams confirmParams =
                                                ConfirmPaymentIntentParams.createWithPaymentMethodId(response.body().getPaymentMethod(), response.body().getClientSecret());
                                        // No dismissProgress here: the indicator stays up across
                                        // the Stripe confirmation and is closed from the result
                                        // callback in onActivityResult or by
                                        // addWalletByPaymentIntent.
                                        stripe.confirmPayment(PaymentActivity.this, confirmParams);
                                    } else if (gatewayType == 11) {
                                        AppUtils.dismissProgress();
                                        walletAmountText.setText(String.format("%s %s", tripHelper.priceFormat.format(response.body().getWallet()), response.body().getWalletCurrencyCode()));
                                        toggleWalletInput(false);
                                        AppUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                                    } else if (gatewayType == 12) {
                                        if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                                            AppUtils.dismissProgress();
                                            Intent webIntent = new Intent(PaymentActivity.this, PaystackPaymentActivity.class);
                                            webIntent.putExtra("payu_html", response.body().getHtmlForm());
                                            // Request code 334 is matched in onActivityResult,
                                            // which reloads cards on RESULT_OK and shows a cancel
                                            // message otherwise.
                                            startActivityForResult(webIntent, 334);
                                        } else {
                                            AppUtils.dismissProgress();
                                            AppUtils.showToast(getString(R.string.something_went_wrong), PaymentActivity.this);
                                        }
                                    } else {
                                        // Any other gateway id ends with a generic error toast, as
                                        // does 12 with an empty form.
                                        AppUtils.dismissProgress();
                                        AppUtils.showToast(getString(R.string.something_went_wrong), PaymentActivity.this);
                                    }
                                } else {
                                    // On failure the server may name a required parameter, which
                                    // the verify dialog collects so addWalletWithParams can retry
                                    // with the reference. Otherwise a text error takes precedence
                                    // over the error code.
                                    AppUtils.dismissProgress();
                                    if (!TextUtils.isEmpty(response.body().getRequiredParam())) {
                                        showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                                    } else {
                                        if (TextUtils.isEmpty(response.body().getError()))
                                            AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                        else
                                            AppUtils.showToast(response.body().getError(), PaymentActivity.this);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("PaymentActivity", e);
        }
    }

    /**
     * Deletes the card at index in cards after the user confirms. index is captured when the
     * dialog opens and read again in the success callback, so cards must not be reordered in
     * between. If the removed card was the default and others remain, the first card becomes
     * default: with cards [A default, B, C] and index 0, A is removed, the list becomes [B, C],
     * selectedCardIndex is set to 0 and setDefaultCard runs with B's id.
     */
    private void deleteCard(final int index) {
        AppUtils.showProgress(PaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("card_id", cards.get(index).getId());
            jsonObject.put("token", userSession.getSessionToken());
            jsonObject.put("user_id", userSession.getUserId());
            // payment_gateway_type is sent only when a gateway is known, and it is taken from the
            // first entry.
            if (!paymentGateways.isEmpty()) {
                jsonObject.put("payment_gateway_type", paymentGateways.get(0).getId());
            }


            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .deleteCard(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (tripHelper.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // The default flag is read before removal, because afterwards
                                    // index points at a different card or past the end of the
                                    // list.
                                    boolean isDefault = cards.get(index).getIsDefault() == 1;
                                    cards.remove(index);
                                    // notifyItemRemoved updates just that row.
                                    // toggleCardListVisibility then shows the empty text and
                                    // clears selectedCard if this was the last card.
                                    cardAdapter.notifyItemRemoved(index);
                                    toggleCardListVisibility(!cards.isEmpty());
                                    if (isDefault && !cards.isEmpty()) {
                                        selectedCardIndex = 0;
                                        setDefaultCard(cards.get(selectedCardIndex).getId());
                                    }
                                } else {
                                    // Error 464 gets its own dialog, whose positive button leads
                                    // to contactUsWithEmail; every other code goes to the generic
                                    // error display.
                                    if (response.body().getErrorCode() == 464) {
                                        showPaymentPendingDialog();
                                    } else {
                                        AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                    }
                                }
                            }
                            // Placed after the branches so that every response reaching onResponse
                            // closes the indicator, whether or not it was valid.
                            AppUtils.dismissProgress();
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("PaymentActivity", e);
        }
    }

    /**
     * Fetches cards, gateways, the wallet and loyalty balances and the use-wallet flag in one
     * request, and rebuilds the screen from them. It runs from onCreate and again after an
     * add-card or web top-up returns RESULT_OK. Both lists are cleared and refilled in place, so
     * both adapters keep their references.
     */
    private void loadCards() {
        AppUtils.showProgress(PaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());

            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .getCards(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            if (tripHelper.isResponseValid(response)) {
                                CardsResponse cardsResponse = response.body();
                                if (cardsResponse.isSuccess()) {
                                    cards.clear();
                                    cards.addAll(cardsResponse.getCard());
                                    paymentGateways.clear();
                                    paymentGateways.addAll(cardsResponse.getPaymentGateway());
                                    gatewayAdapter.notifyDataSetChanged();
                                    walletAmountText.setText(tripHelper.priceFormat.format(cardsResponse.getWallet()) + " " + cardsResponse.getWalletCurrencyCode());
                                    loyaltyAmountText.setText(String.valueOf(cardsResponse.getLoyalty_balance()));
                                    // The server's use-wallet flag sets both the switch and the
                                    // stored session value; 1 means checked and any other value
                                    // means unchecked.
                                    walletUsedSwitch.setChecked(cardsResponse.getIsUseWallet() == 1);
                                    userSession.setIsUseWallet(cardsResponse.getIsUseWallet());
                                    int size = cards.size();
                                    if (size > 0) {
                                        toggleCardListVisibility(true);
                                        // The first card flagged 1 becomes selectedCard: with
                                        // flags [0, 1, 0], selectCard(1) runs. If no card is
                                        // flagged, selectCard is not called and selectedCard keeps
                                        // its earlier value.
                                        for (int i = 0; i < size; i++) {
                                            if (1 == cards.get(i).getIsDefault()) {
                                                selectCard(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        toggleCardListVisibility(false);
                                    }

                                    // When the response's gateway type is 12, the add-card button
                                    // and the credit-card title are hidden, and nothing in this
                                    // activity shows them again.
                                    if (cardsResponse.getPaymentGatewayType() == 12) {
                                        addCardButton.setVisibility(View.GONE);
                                        creditCardTitleText.setVisibility(View.GONE);
                                    }
                                }
                            }
                            AppUtils.dismissProgress();
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("PaymentActivity", e);
        }
    }

    /**
     * Opens wallet history with a right-to-left slide; back from there returns to this screen.
     */
    private void openWalletHistory() {
        Intent walletIntent = new Intent(PaymentActivity.this, WalletHistoryActivity.class);
        startActivity(walletIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The same button opens the amount input on the first tap and validates and submits it on the
     * next. With no selected card, only a first gateway of 12 allows a top-up. With a card, the
     * amount must be non-empty and not exactly "0", and the first gateway picks the branch: 10
     * needs a Stripe instance and 11 submits directly. For example, "25" is sent as 25.0, while
     * "12a" makes Double.parseDouble throw and ends in the invalid-amount toast.
     */
    private void validateAndSubmitWallet() {
        if (walletAmountLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            try {
                if (selectedCard == null) {
                    if (!paymentGateways.isEmpty()) {
                        if (paymentGateways.get(0).getId() == 12) {
                            // This path skips the empty and "0" checks, so an empty input reaches
                            // parseDouble and ends in the NumberFormatException handler below.
                            submitWalletAmount(Double.parseDouble(walletAmountInput.getText().toString()), 12);
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), PaymentActivity.this);
                        }
                    } else {
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), PaymentActivity.this);
                    }
                } else {
                    if (TextUtils.isEmpty(walletAmountInput.getText().toString()) || TextUtils.equals(walletAmountInput.getText().toString(), "0")) {
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), PaymentActivity.this);
                    } else {
                        if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 10) {
                            // Without a stripe instance, a message dialog is shown in place of any
                            // request.
                            if (stripe != null) {
                                submitWalletAmount(Double.parseDouble(walletAmountInput.getText().toString()), 10);
                            } else {
                                new MessageDialog(PaymentActivity.this, getString(R.string.msg_error_stripe)) {
                                    @Override
                                    public void onOkClick() {
                                        dismiss();
                                    }
                                }.show();
                            }
                        } else {
                            if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 11) {
                                submitWalletAmount(Double.parseDouble(walletAmountInput.getText().toString()), 11);
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), PaymentActivity.this);
            }
        } else {
            toggleWalletInput(true);
        }
    }

    /**
     * Handles results from the child screens started here. Code 33, used by AddCardActivity and by
     * the Paystack authorization page, reloads cards only on RESULT_OK. Code 334, used by the web
     * form top-up, reloads on RESULT_OK and otherwise reports a cancelled payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 33 && resultCode == RESULT_OK) {
            loadCards();
        } else if (requestCode == 334) {
            if (resultCode == RESULT_OK) {
                AppUtils.showToast(getString(R.string.message_code_91), PaymentActivity.this);
                toggleWalletInput(false);
                loadCards();
            } else {
                AppUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
            }
        }
        // Every result, whatever its request code, is also passed to Stripe when it exists; this
        // callback completes the flow that stripe.confirmPayment began in submitWalletAmount.
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(PaymentIntentResult paymentIntentResult) {
                    PaymentIntent intent = paymentIntentResult.getIntent();
                    StripeIntent.Status status = intent.getStatus();
                    // Succeeded leaves the progress indicator up, because addWalletByPaymentIntent
                    // shows and dismisses its own. The other listed statuses close it and show a
                    // matching message.
                    if (status == StripeIntent.Status.Succeeded) {
                        addWalletByPaymentIntent(intent.getId());
                    } else if (status == StripeIntent.Status.Canceled) {
                        AppUtils.dismissProgress();
                        AppUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
                    } else if (status == StripeIntent.Status.Processing) {
                        AppUtils.dismissProgress();
                        AppUtils.showToast(getString(R.string.error_payment_processing), PaymentActivity.this);
                    } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                        AppUtils.dismissProgress();
                        AppUtils.showToast(getString(R.string.error_payment_auth), PaymentActivity.this);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.dismissProgress();
                    AppUtils.showToast(e.getMessage(), PaymentActivity.this);
                }
            });
        }
    }

    /**
     * Back first collapses an open amount input. Otherwise a screen opened from the drawer or the
     * invoice finishes with a left-to-right slide, and any other entry shows the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (walletAmountLayout.getVisibility() == View.VISIBLE) {
            toggleWalletInput(false);
        } else {
            if (isOpenedFromDrawer || isOpenedFromInvoice) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                showExitDialog(PaymentActivity.this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnWalletHistory) {
            openWalletHistory();
        } else if (id == R.id.btnSkipPayment) {
            // An approval value of 1 goes to the main screen. Anything else goes to the documents
            // screen.
            if (userSession.getIsApproved() == 1) goToHomeScreen();
            else openDocuments(false);
        } else if (id == R.id.tvSubmitWalletAmount) {
            validateAndSubmitWallet();
        } else if (id == R.id.switchWalletUsed) {
            // setUseWallet copies the value into the session only when the server accepts it; the
            // switch keeps its new position either way.
            if (walletUsedSwitch.isChecked()) {
                setUseWallet(1);
            } else {
                setUseWallet(0);
            }
        } else if (id == R.id.btnAddCard) {
            // Gateways are scanned in order and the first with id 10 or 11 decides. 10 opens
            // AddCardActivity and 11 starts the Paystack authorization, both ending under request
            // code 33, so a successful return reloads cards. Other ids are skipped, and if none
            // matches the tap does nothing.
            if (!paymentGateways.isEmpty()) {
                for (PaymentGateway gateway : paymentGateways) {
                    if (gateway.getId() == 10) {
                        Intent intent = new Intent(PaymentActivity.this, AddCardActivity.class);
                        startActivityForResult(intent, 33);
                        return;
                    } else if (gateway.getId() == 11) {
                        addPaystackCard();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds the card list over the shared cards list; the adapter's delete and select callbacks
     * route back into this activity.
     */
    private void setupCardList() {
        cardLayoutManager = new LinearLayoutManager(PaymentActivity.this);
        cardRecyclerView = findViewById(R.id.card_recycler_view);
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setLayoutManager(cardLayoutManager);
        cardAdapter = new PaymentCardAdapter(this, cards) {
            @Override
            public void onDeleteCard(int index) {
                // A card cannot be deleted while currentTrip has a trip number;
                // startTripStatusCheck refreshes that trip when a trip id is stored.
                if (currentTrip.getTripNumber() != null) {
                    AppUtils.showToast(getResources().getString(R.string.error_delete_card), PaymentActivity.this);
                } else {
                    confirmDeleteCard(index);
                }
            }

            @Override
            public void onSelectCard(int index) {
                // selectedCardIndex must be set first, because setDefaultCard's success callback
                // marks the card at that index rather than looking it up by id.
                selectedCardIndex = index;
                setDefaultCard(cards.get(index).getId());
            }
        };
        cardRecyclerView.setAdapter(cardAdapter);
    }

    /**
     * Must run before loadCards, whose callback clears and refills paymentGateways and notifies
     * gatewayAdapter.
     */
    private void setupGatewayList() {
        paymentGateways = new ArrayList<>();
        gatewayAdapter = new PaymentScreenGatewayAdapter(this, paymentGateways);
        gatewaySpinner.setAdapter(gatewayAdapter);
    }

    /**
     * The delete request is sent only from the positive button; cancel just closes the dialog.
     */
    private void confirmDeleteCard(final int index) {
        new ConfirmDialog(PaymentActivity.this, getResources().getString(R.string.text_delete_card),
                getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.text_ok),
                getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                deleteCard(index);
                dismiss();
            }
        }.show();
    }

    /**
     * Shown when deleteCard gets error 464. The positive button is labelled email and calls
     * contactUsWithEmail after closing the dialog.
     */
    private void showPaymentPendingDialog() {
        new ConfirmDialog(PaymentActivity.this, getResources().getString(R.string.text_payment_pending),
                getResources().getString(R.string.error_code_464),
                getResources().getString(R.string.text_email),
                getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                dismiss();
                contactUsWithEmail();
            }
        }.show();
    }

    /**
     * The dialog gathers the value the server named in requiredParam. The map it returns goes to
     * addWalletWithParams, which adds the credentials and gateway fields.
     */
    private void showRequiredParamDialog(String requiredParam, String reference) {
        new VerifyPaymentDialog(PaymentActivity.this, requiredParam, reference) {
            @Override
            public void onVerify(HashMap<String, Object> hashMap) {
                dismiss();
                addWalletWithParams(hashMap);
            }
        }.show();
    }

    /**
     * Requests an authorization URL and opens it in PaystackPaymentActivity under request code 33,
     * so a RESULT_OK return reloads the card list. The body is a plain map with the gateway type
     * fixed at 11. Success is judged by response.isSuccessful rather than tripHelper, and when the
     * body reports failure nothing is shown.
     */
    private void addPaystackCard() {
        AppUtils.showProgress(PaymentActivity.this);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("user_id", userSession.getUserId());
        hashMap.put("token", userSession.getSessionToken());
        hashMap.put("payment_gateway_type", 11);
        hashMap.put("type", 10);

        NetworkHelper.getRetrofit()
                .create(ApiService.class)
                .getPaystackAuthorizationUrl(hashMap)
                .enqueue(new Callback<CardsResponse>() {
                    @Override
                    public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                        AppUtils.dismissProgress();
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                Intent intent = new Intent(PaymentActivity.this, PaystackPaymentActivity.class);
                                intent.putExtra("authorization_url", response.body().getAuthorizationUrl());
                                startActivityForResult(intent, 33);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call, Throwable t) {
                        Logger.logException(PaymentActivity.class.getSimpleName(), t);
                        AppUtils.dismissProgress();
                    }
                });
    }

    /**
     * Marks a card as default on the server, then mirrors that locally by clearing every card's
     * flag and setting it on the card at selectedCardIndex. The server sees cardId while the
     * screen updates selectedCardIndex, so callers point both at the same card. When the screen
     * was opened from an invoice, a successful change also runs onBackPressed to leave it.
     */
    private void setDefaultCard(final String cardId) {
        AppUtils.showProgress(PaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);

            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("card_id", cardId);
            if (!paymentGateways.isEmpty()) {
                jsonObject.put("payment_gateway_type", paymentGateways.get(0).getId());
            }
            jsonObject.put("token", userSession.getSessionToken());

            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .selectCard(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (tripHelper.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    for (Card card : cards) {
                                        card.setIsDefault(0);
                                    }
                                    cards.get(selectedCardIndex).setIsDefault(1);
                                    selectCard(selectedCardIndex);
                                    if (isOpenedFromInvoice) {
                                        onBackPressed();
                                    }
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                }
                            }
                            AppUtils.dismissProgress();
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("PaymentActivity", e);
        }
    }

    /**
     * Stores the card as selectedCard and redraws every row rather than a single item, so the
     * previously selected row is refreshed too.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void selectCard(int i) {
        selectedCard = cards.get(i);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the details collected by the verify dialog. User id, token, type and gateway type 11
     * are written into the dialog's map, which keeps its own keys while these four overwrite any
     * existing values. On success the balance and input update as in the other top-up paths. On
     * failure, a further required parameter reopens the dialog, so the exchange can repeat until
     * the server stops asking; otherwise error, then error message, then error code is shown, and
     * the first non-empty one wins.
     */
    private void addWalletWithParams(HashMap<String, Object> hashMap) {
        AppUtils.showProgress(PaymentActivity.this);
        hashMap.put("user_id", userSession.getUserId());
        hashMap.put("token", userSession.getSessionToken());
        hashMap.put("type", 10);
        hashMap.put("payment_gateway_type", 11);
        NetworkHelper.getRetrofit()
                .create(ApiService.class)
                .sendPaystackDetail(hashMap)
                .enqueue(new Callback<CardsResponse>() {
                    @Override
                    public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                        AppUtils.dismissProgress();
                        if (TripHelper.getInstance().isResponseValid(response)) {
                            if (response.body().isSuccess()) {
                                walletAmountText.setText(String.format("%s %s", tripHelper.priceFormat.format(response.body().getWallet()), response.body().getWalletCurrencyCode()));
                                toggleWalletInput(false);
                                AppUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                            } else {
                                if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                    if (TextUtils.isEmpty(response.body().getError())) {
                                        if (!TextUtils.isEmpty(response.body().getErrorMessage()))
                                            AppUtils.showToast(response.body().getErrorMessage(), PaymentActivity.this);
                                        else
                                            AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                    } else {
                                        AppUtils.showToast(response.body().getError(), PaymentActivity.this);
                                    }
                                } else {
                                    showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call, Throwable t) {
                        Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                        AppUtils.dismissProgress();
                    }
                });
    }

    /**
     * Sends 1 or 0 from the switch to the server. The session value changes only after the server
     * accepts it, so a rejected change leaves the session as it was.
     */
    private void setUseWallet(int isUseWallet) {
        AppUtils.showProgress(PaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());
            jsonObject.put("is_use_wallet", isUseWallet);
            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .changeWalletStatus(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (tripHelper.isResponseValid(response)) {
                                if (!response.body().isSuccess()) {
                                    AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                } else {
                                    userSession.setIsUseWallet(isUseWallet);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("PaymentActivity", e);
        }
    }

    /**
     * Swaps between the card list and the empty text and sets the bottom button label: continue
     * when cards exist, and skip otherwise through setNoCardState.
     */
    private void toggleCardListVisibility(boolean isVisible) {
        if (isVisible) {
            noItemText.setVisibility(View.GONE);
            cardRecyclerView.setVisibility(View.VISIBLE);
            skipPaymentButton.setText(getResources().getString(R.string.text_continue_or_next));
            setNoCardState(false);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            cardRecyclerView.setVisibility(View.GONE);
            setNoCardState(true);
        }
    }

    /**
     * With no card left nothing stays selected, so a top-up asks for a card again, and the bottom
     * button offers to skip.
     */
    private void setNoCardState(boolean isNoCard) {
        if (isNoCard) {
            selectedCard = null;
            skipPaymentButton.setText(getResources().getString(R.string.text_skip));
        }
    }

    /**
     * The stored trip is read again from the server, so currentTrip's trip number, which blocks
     * deleting a card, is current.
     */
    private void startTripStatusCheck() {
        // No progress indicator is shown and failures are only logged, so this runs quietly
        // alongside loadCards while the screen loads.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());
            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .getTripStatus(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<TripResponse>() {
                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            if (tripHelper.isResponseValid(response)) {
                                tripHelper.saveTripDetails(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable t) {
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("PaymentActivity", e);
        }
    }

    /**
     * Enabling shows an empty, focused amount field in place of the balance and relabels the
     * button submit; disabling restores the balance and the add label. validateAndSubmitWallet and
     * onBackPressed read walletAmountLayout's visibility to tell which state is active.
     */
    private void toggleWalletInput(boolean isEnabled) {
        if (isEnabled) {
            walletAmountLayout.setVisibility(View.VISIBLE);
            walletAmountInput.getText().clear();
            walletAmountInput.requestFocus();
            walletAmountText.setVisibility(View.GONE);
            addWalletButtonText.setText(R.string.text_submit);
        } else {
            walletAmountLayout.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            addWalletButtonText.setText(R.string.text_add);
        }
    }

    /**
     * Shows the loyalty balance, set from the cards response in loadCards.
     */
    TextView loyaltyAmountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolbar();
        setToolbarStyle(false, R.color.color_white, R.dimen.toolbar_elevation);

        skipPaymentButton = findViewById(R.id.btnSkipPayment);
        skipPaymentButton.setOnClickListener(this);
        noItemText = findViewById(R.id.tvNoItem);
        creditCardTitleText = findViewById(R.id.tvCreditCard);
        addCardButton = findViewById(R.id.btnAddCard);
        addCardButton.setOnClickListener(this);
        walletAmountText = findViewById(R.id.tvWalletAmount);
        addWalletButtonText = findViewById(R.id.tvSubmitWalletAmount);
        addWalletButtonText.setOnClickListener(this);
        walletAmountLayout = findViewById(R.id.llSubmitWalletAmount);
        walletAmountInput = findViewById(R.id.etWalletAmount);
        walletUsedSwitch = findViewById(R.id.switchWalletUsed);
        gatewaySpinner = findViewById(R.id.spinnerPaymentGateWay);
        walletHistoryButton = findViewById(R.id.btnWalletHistory);
        loyaltyAmountText = findViewById(R.id.tvLoyaltyAmount);
        walletHistoryButton.setOnClickListener(this);
        walletUsedSwitch.setOnClickListener(this);

        // Created before setupCardList, because the adapter is given this list.
        cards = new ArrayList<>();
        if (getIntent() != null) {
            // Missing boolean extras read as false, so a plain launch keeps the skip button and
            // shows the exit dialog on back.
            isOpenedFromDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
            isOpenedFromInvoice = getIntent().getExtras().getBoolean("is_from_invoice");
            if (isOpenedFromDrawer || isOpenedFromInvoice) {
                setToolbarTitle(getResources().getString(R.string.text_payments));
                skipPaymentButton.setVisibility(View.GONE);
            }
        }
        // Order matters: both lists and adapters must exist before loadCards' callback fills them.
        setupCardList();
        setupGatewayList();
        loadCards();
        // The trip is refreshed only when the session holds a trip id, since that trip decides
        // whether cards may be deleted.
        if (!TextUtils.isEmpty(userSession.getTripId())) {
            startTripStatusCheck();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered on every resume, so connection and status callbacks reach this
        // activity whenever it is in front.
        setConnectivityListener(PaymentActivity.this);
        setStatusListener(this);
    }
}
