/*
 * Takes a card holder name and card details, confirms them with Stripe as a setup intent, and then
 * stores the resulting payment method on the app's server. The toolbar done icon validates the
 * input, and createSetupIntent then fetches a client secret from the server. Stripe confirms the
 * card against that secret, and onActivityResult receives Stripe's outcome. Only a Succeeded
 * status leads to savePaymentMethod. The progress indicator shown at the start stays up across
 * these asynchronous steps and is dismissed at each point where the flow ends. A server-confirmed
 * save finishes the activity with RESULT_OK.
 */
package com.easy.customer;

import app.util.AppUtils;
import app.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.api.ApiService;
import app.api.NetworkHelper;

import retrofit2.Call;
import retrofit2.Response;

import retrofit2.Callback;

import com.easy.customer.components.MessageDialog;
import com.easy.customer.models.responsemodels.CardsResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;
import androidx.appcompat.content.res.AppCompatResources;


public class AddCardActivity extends BaseActivity {

    /**
     * Stripe card entry view: validateInputs checks its fields, and its card data builds the
     * payment method params.
     */
    private CardMultilineWidget cardWidget;
    private EditText cardHolderInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_cards));
        cardHolderInput = findViewById(R.id.etCardHolderName);
        cardWidget = findViewById(R.id.stripeCard);
        // Nothing is sent unless validateInputs passes. After that, a null stripe shows an error
        // dialog that OK dismisses, instead of starting the setup intent.
        setToolbarRightSideIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                   if(stripe != null) {
                       createSetupIntent();
                   }else {
                       new MessageDialog(AddCardActivity.this, getString(R.string.msg_error_stripe)) {
                           @Override
                           public void onOkClick() {
                               dismiss();
                           }
                       }.show();
                   }
                }
            }
        });

        // TextUtils.isEmpty also covers null, so Stripe is not set up when there is no payment
        // key.
        if (!TextUtils.isEmpty(userSession.getPaymentKey())){
            initStripe();
        }
    }

    /**
     * Checks the name before the card fields, so a single toast reports only the first problem
     * found. An empty name also moves focus to its field.
     */
    protected boolean validateInputs() {
        String errorMessage = null;
        if (cardHolderInput.getText().toString().isEmpty()) {
            errorMessage = getString(R.string.msg_please_enter_valid_name);
            cardHolderInput.requestFocus();
        } else if (!cardWidget.validateAllFields()) {
            errorMessage = getString(R.string.msg_card_invalid);
        }

        if (errorMessage != null) {
            AppUtils.showToast(errorMessage,this);
            return false;
        }
        return true;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * The base activity's status callbacks need no action on this screen.
     */
    @Override
    public void onStatusDeclined() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        // Listeners are registered again on every resume, so this screen gets connectivity and
        // status callbacks while it is in front.
        super.onResume();
        setConnectivityListener(this);
        setStatusListener(this);
    }

    /**
     * Posts the Stripe payment method id to the server together with the session token, the user
     * id and the fixed type value 10. The progress indicator is shown and is dismissed when the
     * call returns by either path.
     */
    private void savePaymentMethod(String paymentMethodId) {
        AppUtils.showProgress(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", 10);
            obj.put("payment_method", paymentMethodId);
            obj.put("token", userSession.getSessionToken());
            obj.put("user_id", userSession.getUserId());
            ApiService service = NetworkHelper.getRetrofit().create(ApiService.class);
            service.addCard(NetworkHelper.toJsonBody(obj)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    // Only a valid response whose body reports success closes the screen with
                    // RESULT_OK. A valid but unsuccessful body shows the server's error code
                    // instead.
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), AddCardActivity.this);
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
            // No request is sent when building the JSON body fails.
            Logger.logException("AddCardActivity", e);
        }
    }

    /**
     * Requests a setup intent from the server with an empty body. The returned client secret ties
     * the Stripe confirmation to that intent.
     */
    private void createSetupIntent() {
        AppUtils.showProgress(this);
        ApiService service = NetworkHelper.getRetrofit().create(ApiService.class);
        service.getStripeAddCardIntent(new HashMap<>()).enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                // On success the progress stays visible, because the flow continues in Stripe's
                // confirmation and onActivityResult. It is dismissed here only for an unsuccessful
                // response.
                if (response.isSuccessful() && response.body().isSuccess()) {
                    if (cardWidget != null) {
                        // Billing details come from the session. The name is first + space + last,
                        // so "First" and "Last" give "First Last". The phone is the country code
                        // directly followed by the number, so "+44" and "7000" give "+447000".
                        PaymentMethodCreateParams params = PaymentMethodCreateParams.create(cardWidget.getPaymentMethodCard(),
                                new PaymentMethod.BillingDetails.Builder()
                                        .setName(userSession.getFirstName() + " " + userSession.getLastName())
                                        .setEmail(userSession.getEmail())
                                        .setPhone(userSession.getCountryPhoneCode() + userSession.getPhoneNumber())
                                        .build());
                        // Stripe confirms the setup intent with this activity as host and delivers
                        // the outcome back through onActivityResult.
                        stripe.confirmSetupIntent(AddCardActivity.this, ConfirmSetupIntentParams.create(params, response.body().getClientSecret()));

                    }
                } else {
                    AppUtils.dismissProgress();
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                AppUtils.dismissProgress();
                Logger.logException(PaymentActivity.class.getSimpleName(), t);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to stripe.onSetupResult, which reports a setup confirmation
        // through the callback below.
        if (stripe != null) {
            stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(SetupIntentResult result) {
                    SetupIntent setupIntent = result.getIntent();
                    StripeIntent.Status status = setupIntent.getStatus();
                    // Succeeded moves on to the server save and keeps the progress visible.
                    // Canceled, Processing and RequiresPaymentMethod each dismiss it and show
                    // their own toast.
                    if (status == StripeIntent.Status.Succeeded) {
                        savePaymentMethod(setupIntent.getPaymentMethodId());
                    } else if (status == StripeIntent.Status.Canceled) {
                        AppUtils.dismissProgress();
                        AppUtils.showToast(getString(R.string.error_payment_cancel), AddCardActivity.this);
                    } else if (status == StripeIntent.Status.Processing) {
                        AppUtils.dismissProgress();
                        AppUtils.showToast(getString(R.string.error_payment_processing), AddCardActivity.this);
                    } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                        AppUtils.dismissProgress();
                        AppUtils.showToast(getString(R.string.error_payment_auth), AddCardActivity.this);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.dismissProgress();
                    AppUtils.showToast(e.getMessage(),AddCardActivity.this);
                }
            });
        }
    }
}
