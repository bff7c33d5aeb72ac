/*
 * Shows the end-of-trip screen where the rider rates the driver, writes a review, toggles the
 * driver as a favourite and may add a tip. The done button decides whether to pay a tip first or
 * send the rating straight away. payTip creates the payment, which then goes one of three ways: a
 * Paystack web form returned through onActivityResult, a Stripe confirmation whose result is
 * reported with confirmTipPayment, or a verification dialog that can loop through
 * submitPaymentParams. The successful end of every route calls submitFeedback, which sends the
 * rating and returns to the map. Provider, currency, tip permission and favourite state come from
 * the CurrentTrip singleton, and ids and the session token come from the host activity's session.
 */
package feedback;

import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.Logger;
import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.BaseActivity;
import com.easy.customer.PaymentActivity;
import com.easy.customer.PaystackPaymentActivity;
import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.components.VerifyPaymentDialog;
import com.easy.customer.models.responsemodels.CardsResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

/**
 * One onClick serves the done and cancel buttons and the five tip presets. The favourite row uses
 * its own listener set in onViewCreated.
 */
public class FeedbackFragment extends BaseFragment {
    private MyFontTextView tripDistanceView;
    private MyFontTextView tripTimeView;
    private MyFontTextView giveTipLabel;
    private ImageView driverImage;
    private MyFontEdittextView commentEdit;
    private RatingBar ratingBar;
    private MyFontTextView driverNameView;
    private MyFontButton doneButton;
    private MyFontButton cancelButton;
    private ImageView favouriteIcon;
    private LinearLayout favouriteLayout;
    private LinearLayout tipLayout;
    private TextView tipFive;
    private TextView tipTen;
    private TextView tipFifteen;
    private TextView tipTwenty;
    private TextView tipTwentyFive;
    private EditText tipEdit;
    /**
     * Built in onViewCreated from the trip's currency code. setupTipViews reads only its currency
     * symbol, so this field must be assigned before that call.
     */
    private NumberFormat currencyFormat;

    /**
     * Updates the Ui by checking if
     * provider is in favourite
     */
    private void updateFavouriteIcon() {
        // The icon follows the local favourite flag in CurrentTrip, not a server query. That is
        // why addFavourite and removeFavourite change the flag first and then call this method to
        // redraw.
        favouriteIcon.setImageDrawable(AppCompatResources.getDrawable(activity, CurrentTrip.getInstance().isFavouriteProvider()
                ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_strock));
    }

    /**
     * checks if the entered tip is more than
     * zero.
     */
    private boolean isTipValid(String tip) {
        try {
            // The tip field is read and parsed as a double at call time. For example, "10" gives
            // 10.0 and returns true. "0" and "-5" parse but fail the check and reach the final
            // return false. An empty field or "abc" throws NumberFormatException and returns false
            // from the catch.
            if (Double.parseDouble(tipEdit.getText().toString()) > 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /**
     * Requests the tip payment and continues with
     * Paystack, Stripe or the feedback submission.
     */
    private void payTip(double amount) {
        // The progress indicator stays up while the request runs. On the Paystack and Stripe
        // routes it stays up until onActivityResult handles the outcome.
        AppUtils.showProgress(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries the trip, the user and the session token, with type 10 and the tip
            // flag sent as given. submitPaymentParams sends the same type value when the gateway
            // needs verification.
            jsonObject.put("type", 10);
            jsonObject.put("amount", amount);
            jsonObject.put("trip_id", activity.userSession.getTripId());
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getSessionToken());
            jsonObject.put("is_payment_for_tip", true);

            NetworkHelper.getRetrofit().create(ApiService.class)
                    .createPaymentIntent(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            if (!activity.tripHelper.isResponseValid(response))
                                return;
                            // A successful reply picks the route from what it carries. An HTML
                            // form means the Paystack page. An empty payment method, or no Stripe
                            // instance, means there is nothing to confirm, so the rating is sent.
                            // Otherwise the returned payment method and client secret are
                            // confirmed with Stripe.
                            if (response.body().isSuccess()) {
                                if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                                    Intent intent = new Intent(activity, PaystackPaymentActivity.class);
                                    intent.putExtra("payu_html", response.body().getHtmlForm());
                                    // Request code 334 ties this launch to the first branch of
                                    // onActivityResult. There RESULT_OK clears the tip and sends
                                    // the rating, and any other result shows a cancel message.
                                    startActivityForResult(intent, 334);
                                } else if (TextUtils.isEmpty(response.body().getPaymentMethod()) || BaseActivity.stripe == null) {
                                    submitFeedback();
                                } else {
                                    ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams.createWithPaymentMethodId(
                                            response.body().getPaymentMethod(), response.body().getClientSecret());
                                    // Stripe reports the outcome of this confirmation back through
                                    // onActivityResult, where onPaymentResult reads it and passes
                                    // the intent status to the callback.
                                    BaseActivity.stripe.confirmPayment(FeedbackFragment.this, params);
                                }
                            } else {
                                AppUtils.dismissProgress();
                                // Without a required parameter the failure is final. A server
                                // error text is shown as a toast; when there is none, the error
                                // code is turned into a message instead.
                                if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                    AppUtils.dismissProgress();
                                    if (TextUtils.isEmpty(response.body().getError())) {
                                        AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                                    } else {
                                        AppUtils.showToast(response.body().getError(), activity);
                                    }
                                } else {
                                    // The gateway wants one more value from the user. The dialog
                                    // collects it and resubmits through submitPaymentParams, which may ask
                                    // again, so a payment can take several dialog rounds.
                                    showVerificationDialog(response.body().getRequiredParam(), response.body().getReference());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            // A network failure is only logged. The rider stays on this screen and
                            // can press done again, which retries the whole tip.
                            AppUtils.dismissProgress();
                            Logger.logException(PaymentActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            // A JSON failure happens before enqueue, so no request is sent for this attempt.
            Logger.logException("FeedbackFragment", e);
        }
    }

    /**
     * Filling amount when
     * particular tip amount clicked
     */
    private void fillTipAmount(View view) {
        // Views without a tag leave the tip field alone. In this class tags are set only on the
        // five preset views, by setupTipViews.
        if(view.getTag()==null)
            return;

        int amount=(int) view.getTag();
        if(amount==0)
            return;
        // The tag is copied into the field only when the trip allows tips. For example, tapping
        // the ten preset (tag 10) writes "10", which isTipValid later parses to 10.0.
        if(CurrentTrip.getInstance().isTip())
            tipEdit.setText(String.valueOf(view.getTag()));
    }

    /**
     * This method shows Verification
     * dialog to take the required paramerter to make payment.
     *
     */
    private void showVerificationDialog(String requiredParameter, String reference) {
        // The anonymous subclass supplies onVerify. The dialog closes itself, and the values it
        // collected are sent by submitPaymentParams with the session and trip fields added.
        VerifyPaymentDialog verifyPaymentDialog = new VerifyPaymentDialog(requireContext(), requiredParameter, reference) {
            @Override
            public void onVerify(HashMap<String, Object> param) {
                dismiss();
                submitPaymentParams(param);
            }
        };
        verifyPaymentDialog.show();
    }

    /**
     * Submits the rating and review
     * for the driver.
     */
    private void submitFeedback() {
        // The review text and star count are read when the request is built. After a payment round
        // they are whatever the field and bar show at that moment.
        AppUtils.showProgress(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("trip_id", activity.userSession.getTripId());
            jsonObject.put("review", commentEdit.getText().toString());
            jsonObject.put("rating", ratingBar.getRating());
            jsonObject.put("token", activity.userSession.getSessionToken());

            NetworkHelper.getRetrofit().create(ApiService.class)
                    .giveRating(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (!TripHelper.getInstance().isResponseValid(response))
                                return;
                            if (response.body().isSuccess()) {
                                // On success the trip state is set to 2. Only while the fragment
                                // is still attached is the map shown and the trip data cleared,
                                // and clearing comes after showMapFragment, so the switch still
                                // sees the trip data.
                                activity.currentTrip.setIsProviderAccepted(2);
                                if (isAdded()) {
                                    activity.showMapFragment();
                                    activity.currentTrip.clear();
                                }
                                return;
                            }

                            // A rejected rating keeps the rider on this screen to try again.
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("FeedbackFragment", e);
        }
    }

    /**
     * Fills all the tip views with
     * tip amounts and adds click
     * listeners
     */
    private void setupTipViews() {
        // The label, the preset row and the field are hidden together when the trip does not allow
        // tips or its payment mode is 1. In that case no preset gets a tag or listener, so
        // fillTipAmount never fills the field.
        if (!CurrentTrip.getInstance().isTip() || CurrentTrip.getInstance().getPaymentMode() == 1) {
            giveTipLabel.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            tipEdit.setVisibility(View.GONE);
            return;
        }
        // Presets are set up only when the format has a currency. Each label is the symbol
        // followed by the amount, for example "$" and 5 give "$5". The same amount is stored as an
        // Integer tag, which fillTipAmount casts back to int.
        if (currencyFormat.getCurrency() != null) {
            tipFive.setText(String.format(Locale.ENGLISH, "%s%d", currencyFormat.getCurrency().getSymbol(), 5));
            tipFive.setTag(5);
            tipTen.setText(String.format(Locale.getDefault(), "%s%d", currencyFormat.getCurrency().getSymbol(), 10));
            tipTen.setTag(10);
            tipFifteen.setText(String.format(Locale.getDefault(), "%s%d", currencyFormat.getCurrency().getSymbol(), 15));
            tipFifteen.setTag(15);
            tipTwenty.setText(String.format(Locale.getDefault(), "%s%d", currencyFormat.getCurrency().getSymbol(), 20));
            tipTwenty.setTag(20);
            tipTwentyFive.setText(String.format(Locale.getDefault(), "%s%d", currencyFormat.getCurrency().getSymbol(), 25));
            tipTwentyFive.setTag(25);

            // The fragment itself listens, so a preset tap runs onClick, falls to the default
            // case, and then reaches fillTipAmount.
            tipFive.setOnClickListener(this);
            tipTen.setOnClickListener(this);
            tipFifteen.setOnClickListener(this);
            tipTwenty.setOnClickListener(this);
            tipTwentyFive.setOnClickListener(this);

            tipLayout.setVisibility(View.VISIBLE);
            tipEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls API to confirm the
     * tip payment
     */
    private void confirmTipPayment() {
        // Called only after Stripe reports the intent as succeeded. It tells the server about the
        // tip, and the rating follows from the callback.
        AppUtils.showProgress(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("trip_id", activity.userSession.getTripId());
            jsonObject.put("token", activity.userSession.getSessionToken());

            NetworkHelper.getRetrofit().create(ApiService.class)
                    .payTip(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (!TripHelper.getInstance().isResponseValid(response))
                                return;
                            if (response.body().isSuccess()) {
                                // The server's message is shown before the rating request starts.
                                AppUtils.showMessageCode(response.body().getMessage(), activity);
                                submitFeedback();
                                return;
                            }
                            // If the server refuses, the rating is not sent. The tip field was
                            // already emptied before this call, so pressing done again sends the
                            // rating without charging the tip a second time.
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            // Stripe has taken the tip already, so the rating is still sent.
                            Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                            submitFeedback();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("FeedbackFragment", e);
        }
    }

    /**
     * API call to add the provider
     * to favourites.
     */
    private void addFavourite(String id) {
        // The provider id comes from CurrentTrip. The local flag and icon change only after the
        // server confirms, so a failure leaves both as they were.
        AppUtils.showProgress(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getSessionToken());
            jsonObject.put("provider_id",id);

            NetworkHelper.getRetrofit().create(ApiService.class)
                    .addFavouriteDriver(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (!TripHelper.getInstance().isResponseValid(response))
                                return;
                            if (response.body().isSuccess()) {
                                CurrentTrip.getInstance().setFavouriteProvider(true);
                                updateFavouriteIcon();
                                AppUtils.showMessageCode(response.body().getMessage(), activity);

                                return;
                            }
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            // The same JSON rule holds here as in payTip: a failure is logged and nothing is sent.
            Logger.logException("FeedbackFragment", e);
        }
    }

    /**
     * API call to remove the provider
     * from favourites.
     */
    private void removeFavourite(String id) {
        // Mirrors addFavourite with the opposite flag. On success no message is shown, only the
        // icon is redrawn.
        AppUtils.showProgress(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getSessionToken());
            jsonObject.put("provider_id",id);

            NetworkHelper.getRetrofit().create(ApiService.class)
                    .removeFavouriteDriver(NetworkHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (!TripHelper.getInstance().isResponseValid(response))
                                return;

                            if (response.body().isSuccess()) {
                                CurrentTrip.getInstance().setFavouriteProvider(false);
                                updateFavouriteIcon();
                                return;
                            }
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("FeedbackFragment", e);
        }
    }

    /**
     * The dialog's values are sent as a plain map rather than a JSON body. Session, trip, type 10
     * and gateway type 11 are added here, and any dialog entry under one of those keys is
     * replaced, since HashMap.put overwrites.
     */
    private void submitPaymentParams(HashMap<String, Object> param) {
        param.put("user_id", activity.userSession.getUserId());
        param.put("token", activity.userSession.getSessionToken());
        param.put("type", 10);
        param.put("payment_gateway_type", 11);
        param.put("trip_id", activity.userSession.getTripId());

        // The progress indicator covers only this request. Unlike payTip, it is dismissed as soon
        // as any reply arrives.
        AppUtils.showProgress(activity);
        NetworkHelper.getRetrofit().create(ApiService.class).
                sendPaystackDetail(param).
                enqueue(new Callback<CardsResponse>() {
                    @Override
                    public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                        AppUtils.dismissProgress();
                        if (!TripHelper.getInstance().isResponseValid(response))
                            return;
                        if (response.body().isSuccess()) {
                            // Once the verified payment succeeds, the flow moves straight to the
                            // rating, the same as the Paystack RESULT_OK path, and the paid tip
                            // leaves the field.
                            tipEdit.setText("");
                            submitFeedback();
                        } else {
                            // Error text is chosen in order: the error field, then the error
                            // message, then a message for the error code. A non-empty required
                            // parameter instead opens the dialog again, the same as in payTip.
                            if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                if (!TextUtils.isEmpty(response.body().getError())) {
                                    AppUtils.showToast(response.body().getError(), activity);
                                    return;
                                } else if (!TextUtils.isEmpty(response.body().getErrorMessage())) {
                                    AppUtils.showToast(response.body().getErrorMessage(), activity);
                                    return;

                                }
                                AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                            } else {
                                showVerificationDialog(response.body().getRequiredParam(), response.body().getReference());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call, Throwable t) {
                        // A network failure leaves the tip in the field, so done starts a new
                        // payment from payTip.
                        Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                        AppUtils.dismissProgress();
                    }
                });

    }

    /**
     * Handles two kinds of result: the Paystack activity launched with request code 334, and
     * whatever Stripe recognises through onPaymentResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK from the Paystack page, including backing out, is
        // treated as cancelled, and the tip stays in the field for another try.
        if (requestCode == 334) {
            if (resultCode == Activity.RESULT_OK) {
                tipEdit.setText("");
                submitFeedback();
            } else {
                AppUtils.dismissProgress();
                AppUtils.showToast(getString(R.string.error_payment_cancel), activity);
            }
        }
        // Every result, including 334, is offered to Stripe when an instance exists.
        // onPaymentResult checks the request code itself and calls back only for its own payments.
        Stripe stripe = BaseActivity.stripe;
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data,
                    new ApiResultCallback<PaymentIntentResult>() {
                        @Override
                        public void onSuccess(@NonNull PaymentIntentResult result) {
                            PaymentIntent paymentIntent = result.getIntent();
                            StripeIntent.Status status = paymentIntent.getStatus();
                            // A succeeded intent is not the end of the tip. The server is told
                            // through confirmTipPayment, and the rating is submitted once that
                            // call succeeds or cannot reach the server. The tip field is cleared,
                            // so pressing done again does not pay the tip twice.
                            if (status == StripeIntent.Status.Succeeded) {
                                tipEdit.setText("");
                                confirmTipPayment();
                            } else if (status == StripeIntent.Status.Canceled) {
                                AppUtils.dismissProgress();
                                AppUtils.showToast(getString(R.string.error_payment_cancel), activity);
                            } else if (status == StripeIntent.Status.Processing) {
                                AppUtils.dismissProgress();
                                AppUtils.showToast(getString(R.string.error_payment_processing), activity);
                            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                                AppUtils.dismissProgress();
                                AppUtils.showToast(getString(R.string.error_payment_auth), activity);
                            }
                        }

                        @Override
                        public void onError(@NonNull Exception e) {
                            // A Stripe error shows the exception's message, and the tip stays in
                            // the field.
                            AppUtils.dismissProgress();
                            AppUtils.showToast(e.getMessage(), activity);
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        // The switch handles the two buttons. After it, fillTipAmount runs for every click and
        // acts only on tagged views.
        switch (v.getId()) {
            case R.id.btnFeedBackDone:
                // A rating of zero blocks both the tip and the rating. With a rating set, a
                // positive tip such as "10" goes to payTip(10.0), and an empty, zero, negative or
                // unreadable tip sends the rating alone.
                if (ratingBar.getRating() != 0) {
                    if (isTipValid(tipEdit.getText().toString()))
                        payTip(Double.parseDouble(tipEdit.getText().toString()));
                    else
                        submitFeedback();
                } else {
                    AppUtils.showToast(activity.getResources().getString(R.string.msg_give_ratting), activity);

                }
                break;
            case R.id.btnFeedBackCancel:
                // Cancel leaves without sending anything. It uses the same state value, attached
                // check and clear order as a successful submitFeedback.
                activity.currentTrip.setIsProviderAccepted(2);
                if (isAdded()) {
                    activity.showMapFragment();
                    activity.currentTrip.clear();
                }
                break;
            default:
        }
        fillTipAmount(v);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields. onViewCreated and every handler read
        // them through these fields.
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        tripDistanceView = rootView.findViewById(R.id.tvTripDistance);
        tripTimeView = rootView.findViewById(R.id.tvTripTime);
        giveTipLabel = rootView.findViewById(R.id.tvGiveTipYourDriver);
        driverImage = rootView.findViewById(R.id.ivDriverImage);
        commentEdit = rootView.findViewById(R.id.etComment);
        ratingBar = rootView.findViewById(R.id.ratingBar);
        driverNameView = rootView.findViewById(R.id.tvDriverFullName);
        doneButton = rootView.findViewById(R.id.btnFeedBackDone);
        cancelButton = rootView.findViewById(R.id.btnFeedBackCancel);
        favouriteIcon = rootView.findViewById(R.id.ivFavourites);
        favouriteLayout = rootView.findViewById(R.id.llFavourite);
        tipLayout = rootView.findViewById(R.id.llTip);
        tipFive = rootView.findViewById(R.id.tvFive);
        tipTen = rootView.findViewById(R.id.tvTen);
        tipFifteen = rootView.findViewById(R.id.tvFifteen);
        tipTwenty = rootView.findViewById(R.id.tvTwenty);
        tipTwentyFive = rootView.findViewById(R.id.tvTwentyFive);
        tipEdit = rootView.findViewById(R.id.etTip);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The currency format is resolved first because setupTipViews, at the end of this method,
        // needs its symbol.
        currencyFormat = activity.currencyHelper.getCurrencyFormat(CurrentTrip.getInstance().getCurrencyCode());
        activity.setToolbarStyle(true, R.drawable.toolbar_bg_rounded, R.dimen.toolbar_elevation);
        activity.dismissProgressDialog();
        activity.userSession.setSessionActive(true);
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_feed_back));

        // Time and distance go through the trip helper's number format. Time is followed by a
        // fixed minutes string, and distance by the unit name for the trip's unit.
        tripTimeView.setText(activity.tripHelper.priceFormat.format(CurrentTrip.getInstance().getTotalTime()) + " " + activity.getResources().getString(R.string.text_unit_mins));
        tripDistanceView.setText(activity.tripHelper.priceFormat.format(CurrentTrip.getInstance().getTotalDistance()) + " " + AppUtils.getUnitName(activity, CurrentTrip.getInstance().getUnit()));


        // Only the two buttons are wired here. The presets get this listener in setupTipViews, and
        // only when tips are shown.
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Glide loads the driver photo at 200 by 200 and crops it to a circle. The placeholder
        // shows while loading and again if the load fails.
        Glide.with(activity).load(activity.currentTrip.getProviderProfileImage()).
                override(200, 200).
                placeholder(R.drawable.ic_profile_place_holder).
                error(R.drawable.ic_profile_place_holder).
                circleCrop().
                into(driverImage);
        // The name, the favourite state and the provider id all come from the CurrentTrip
        // singleton.
        driverNameView.setText(activity.currentTrip.getProviderFirstName() + " " + activity.currentTrip.getProviderLastName());

        //Updating the Favourite icon
        updateFavouriteIcon();
        // The request is chosen by the local favourite flag at tap time. A favourite provider is
        // removed, and any other provider is added.
        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CurrentTrip.getInstance().isFavouriteProvider())
                    removeFavourite(CurrentTrip.getInstance().getProviderId());
                else
                    addFavourite(CurrentTrip.getInstance().getProviderId());
            }
        });
        // Tip views are configured last, once currencyFormat is set and the click handler is in
        // place.
        setupTipViews();

    }




}
