/*
 * Shows the invoice for the finished trip, lets the rider rate the driver, and pushes a card
 * payment through to the end when it is still pending or has failed. onCreate registers the
 * fragment for trip socket updates. onCreateView starts fetchInvoice, and its callback hands the
 * trip to bindTripDetails and then, by payment status, shows a wait dialog or starts
 * startCardPayment. Card attempts branch into a Paystack form activity, a Stripe confirmation or a
 * failure dialog, and their results come back through onActivityResult. The trip and cityType
 * fields, the shared current trip and the CurrentTrip singleton carry invoice data between these
 * methods. Rating, the submit button or the toolbar's done icon end in completeFeedback, which
 * leaves for the map.
 */
package feedback;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;
import app.ui.adapters.InvoiceItemAdapter;
import app.ui.adapters.ProgressListener;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.Logger;
import app.util.SocketManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.BaseActivity;
import com.easy.customer.MainDrawerActivity;
import com.easy.customer.PaymentActivity;
import com.easy.customer.PaystackPaymentActivity;
import com.easy.customer.components.CustomCircularProgressView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.components.MyFontTextViewMedium;
import com.easy.customer.components.PaymentFailedDialog;
import com.easy.customer.components.VerifyPaymentDialog;
import com.easy.customer.models.datamodels.CityType;
import com.easy.customer.models.datamodels.Trip;
import com.easy.customer.models.datamodels.TripDetailOnSocket;
import com.easy.customer.models.responsemodels.CardsResponse;
import com.easy.customer.models.responsemodels.InvoiceResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

/**
 * Receives trip updates through onSocketUpdate once onCreate registers it. It also serves as the
 * click listener for the tip labels, since showTipOptions passes this to setOnClickListener.
 */
public class InvoiceFragment extends BaseFragment implements MainDrawerActivity.TripSocketListener {

    /**
     * The total and its label stay hidden from onViewCreated until bindTripDetails fills them from
     * the fetched invoice.
     */
    private TextView tvTotal, tvTotalText, tvLoyaltyPoint;
    private RatingBar ratingBar;
    /**
     * Set by bindTripDetails from the trip's unit. showInvoiceDialog works out its own local copy
     * rather than reading this field.
     */
    private String unitName;
    private AppCompatButton btnSubmit, btn_invoice_dialog;
    private TextView tvDriverFullName, tvGiveTipYourDriver, tvFive, tvTen, tvFifteen, tvTwenty, tvTwentyFive;
    /**
     * Null until the first successful invoice response. showInvoiceDialog dereferences it without
     * checking, so onInvoiceButtonClick guards against null.
     */
    private Trip trip;
    private ImageView ivDriverImage;
    /**
     * Currency format built in onViewCreated from the current trip's currency code. It formats the
     * totals and the minimum fare, and supplies the symbol for the tip labels.
     */
    private NumberFormat format;
    /**
     * The trip service returned with the invoice. It is used for the minimum-fare text and the
     * invoice item list.
     */
    private CityType cityType;
    /**
     * Created by showProgressDialog. hideProgressDialog dismisses it only when the progress view
     * was also found.
     */
    private Dialog progressDialog;
    private CustomCircularProgressView progressView;
    private LinearLayout llTip;
    /**
     * At most one failed-payment dialog is shown at a time. dismissPaymentFailedDialog resets this
     * field to null so that the next failure builds a fresh dialog.
     */
    private PaymentFailedDialog paymentFailedDialog;
    /**
     * Non-cancelable wait dialog shown while a card payment is still processing. A later
     * fetchInvoice removes it once the status moves on.
     */
    private Dialog paymentProcessDialog;

    /**
     * Posts the star rating for the session's trip. It is called only from completeFeedback when
     * the rating is not zero, and on success it leaves for the map.
     */
    private void submitFeedback() {
        AppUtils.showProgress(activity);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("trip_id", activity.userSession.getTripId());
            // No review text is collected on this screen, so an empty review goes with the rating.
            object.put("review", "");
            // The bar's value is sent as a float, for example 4.0 for four stars.
            object.put("rating", ratingBar.getRating());
            object.put("token", activity.userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).giveRating(NetworkHelper.toJsonBody(object)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    // Only responses that pass isResponseValid are read. A body with success false
                    // shows the server's error code and keeps the fragment open so the rating can
                    // be sent again.
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // Same exit as completeFeedback's no-rating path: mark the state,
                            // return to the map, then clear the current trip.
                            activity.currentTrip.setIsProviderAccepted(2);
                            // The reply can arrive after the fragment is detached. The map is
                            // shown, and the trip cleared, only while it is still attached.
                            if (isAdded()) {
                                activity.showMapFragment();
                                activity.currentTrip.clear();
                            }
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.dismissProgress();
                    // On a network failure the call is only logged, and the rider stays on the
                    // invoice screen.
                    Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            Logger.logException("InvoiceFragment", e);
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so fetchInvoice can
     * call it on every non-pending response.
     */
    private void hidePaymentProcessDialog() {
        if (paymentProcessDialog != null && paymentProcessDialog.isShowing()) {
            paymentProcessDialog.dismiss();
        }
    }

    /**
     * The toolbar's done icon and the submit button both end in completeFeedback, so they behave
     * the same way.
     */
    private void onToolbarDoneClick(View view) {
        completeFeedback();
    }

    private void onSubmitButtonClick(View view) {
        completeFeedback();
    }

    private void onInvoiceButtonClick(View view) {
        // Until the invoice has loaded there is no trip to show.
        if (trip == null) return;
        showInvoiceDialog();
    }

    /**
     * Fills the tip row when the current trip allows tips. It reads the tip flag as it stands when
     * the view is created; bindTripDetails updates the flag later but does not call this method
     * again.
     */
    private void showTipOptions() {
        if (CurrentTrip.getInstance().isTip()) {
            // When no currency is known, the tip row keeps its layout state: it is neither filled
            // nor hidden.
            if (format.getCurrency() != null) {
                // Each label joins the currency symbol with a whole amount, and the tag holds the
                // bare amount. With a symbol of "$", for example, tvFifteen reads "$15" and
                // carries the tag 15.
                tvFive.setText(String.format(Locale.ENGLISH, "%s%d", format.getCurrency().getSymbol(), (5)));
                tvFive.setTag(5);
                tvTen.setText(String.format(Locale.getDefault(), "%s%d", format.getCurrency().getSymbol(), (10)));
                tvTen.setTag(10);
                tvFifteen.setText(String.format(Locale.getDefault(), "%s%d", format.getCurrency().getSymbol(), (15)));
                tvFifteen.setTag(15);
                tvTwenty.setText(String.format(Locale.getDefault(), "%s%d", format.getCurrency().getSymbol(), (20)));
                tvTwenty.setTag(20);
                tvTwentyFive.setText(String.format(Locale.getDefault(), "%s%d", format.getCurrency().getSymbol(), (25)));
                tvTwentyFive.setTag(25);
                tvFive.setOnClickListener(this);
                tvTen.setOnClickListener(this);
                tvFifteen.setOnClickListener(this);
                tvTwenty.setOnClickListener(this);
                tvTwentyFive.setOnClickListener(this);
                llTip.setVisibility(View.VISIBLE);
            }
        } else {
            // With tips off, the heading and the row of amounts are both removed from the layout.
            tvGiveTipYourDriver.setVisibility(View.GONE);
            llTip.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void showInvoiceDialog() {
        Dialog invoiceDetailDialog = new Dialog(activity);
        invoiceDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        invoiceDetailDialog.setContentView(R.layout.dialog_invoice_detail);
        invoiceDetailDialog.setCancelable(true);
        // The window attributes are copied and widened to fill the screen here, but they are
        // applied only after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(invoiceDetailDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        TextView tvInvoiceNumber = (TextView) invoiceDetailDialog.findViewById(R.id.tvInvoiceNumber);
        MyFontTextViewMedium tvInvoiceTripType = (MyFontTextViewMedium) invoiceDetailDialog.findViewById(R.id.tvInvoiceTripType);
        MyFontTextView tvInvoiceMinFareApplied = (MyFontTextView) invoiceDetailDialog.findViewById(R.id.tvInvoiceMinFareApplied);
        TextView tvInvoiceDistanceTime = (TextView) invoiceDetailDialog.findViewById(R.id.tvInvoiceDistance_time);
        TextView tvInvoiceTotal = (TextView) invoiceDetailDialog.findViewById(R.id.tvInvoiceTotal);
        MyFontTextView tvLoyaltyPoint = (MyFontTextView) invoiceDetailDialog.findViewById(R.id.tvLoyaltyPoint_Invoice);
        RecyclerView rcvInvoice = (RecyclerView) invoiceDetailDialog.findViewById(R.id.rcvInvoice);

        TextView tv_dropoff_date = invoiceDetailDialog.findViewById(R.id.trip_date);
        TextView tv_drop_off_time = invoiceDetailDialog.findViewById(R.id.drop_off_time_tv);
        TextView tv_dropoff_location = invoiceDetailDialog.findViewById(R.id.tv_dropoff_location);
        TextView tv_pickuplocation = invoiceDetailDialog.findViewById(R.id.tv_pickup_location);
        TextView tv_pick_up_time = invoiceDetailDialog.findViewById(R.id.pick_up_time_tv);
        TextView tv_drivername = invoiceDetailDialog.findViewById(R.id.driver_name_tv);

        // Times are parsed as ISO zoned date-time strings. "hh:mm a" gives a 12-hour time with an
        // AM/PM marker, and "dd MM yyyy" gives day, month and year separated by spaces. A parse
        // failure only prints a stack trace and leaves the layout's own text in place.
        try {
            tv_pick_up_time.setText(ZonedDateTime.parse(trip.getProviderTripStartTime())
                    .format(DateTimeFormatter.ofPattern("hh:mm a"))
            );
            tv_drop_off_time.setText(ZonedDateTime.parse(trip.getProviderTripEndTime())
                    .format(DateTimeFormatter.ofPattern("hh:mm a"))
            );
            tv_dropoff_date.setText(ZonedDateTime.parse(trip.getProviderTripEndTime())
                    .format(DateTimeFormatter.ofPattern("dd MM yyyy"))
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_dropoff_location.setText(trip.getDestinationAddress());
        tv_pickuplocation.setText(trip.getSourceAddress());
        // The driver name is read from the shared current trip, where bindTripDetails copied it.
        tv_drivername.setText(activity.currentTrip.getProviderFirstName() + " " + activity.currentTrip.getProviderLastName());

        // Local value that hides the unitName field. It is worked out again from this trip's unit.
        String unitName = AppUtils.getUnitName(activity, trip.getUnit());
        ImageButton btn_close_dialog = invoiceDetailDialog.findViewById(R.id.bt_close);
        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceDetailDialog.dismiss();

            }
        });
        Button btn_done_dialog = invoiceDetailDialog.findViewById(R.id.bt_done);
        btn_done_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceDetailDialog.dismiss();

            }
        });
        // The total is hidden while the dialog is built and shown again once its text is set.
        tvInvoiceTotal.setVisibility(View.GONE);
        rcvInvoice.setLayoutManager(new LinearLayoutManager(activity));
        rcvInvoice.setNestedScrollingEnabled(false);
        // The minimum-fare line appears only when the trip used the minimum fare and its trip type
        // is 0. The fare amount comes from cityType, formatted in the trip's currency.
        if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
            tvInvoiceMinFareApplied.setVisibility(View.VISIBLE);
            tvInvoiceMinFareApplied.setText(String.format("%s %s %s", activity.getResources().getString(R.string.start_min_fare), format.format(cityType.getMinFare()), activity.getResources().getString(R.string.text_applied))
            );
        }
        tvInvoiceNumber.setText(trip.getInvoiceNumber());
        // Builds the distance and time line: distance and unit name, a slash, then the total time
        // followed by the minutes text. Both numbers go through the helper's priceFormat.
        tvInvoiceDistanceTime.setText(String.format("%s %s", TripHelper.getInstance().priceFormat.format(trip.getTotalDistance()), unitName) + "/" + String.format("%s %s", TripHelper.getInstance().priceFormat.format(trip.getTotalTime()), activity.getResources().getString(R.string.text_unit_mins)));
        tvInvoiceTotal.setText(format.format(trip.getTotal()));
        tvInvoiceTotal.setVisibility(View.VISIBLE);
        tvLoyaltyPoint.setVisibility(View.VISIBLE);

        // The same totals and tip flag that bindTripDetails stores are written to the singleton
        // again, with the time truncated to an int.
        CurrentTrip.getInstance().setTotalTime((int) trip.getTotalTime());
        CurrentTrip.getInstance().setTotalDistance(trip.getTotalDistance());
        CurrentTrip.getInstance().setUnit(trip.getUnit());
        CurrentTrip.getInstance().setTip(trip.isIsTip());
        // Trip types 11, 12 and 13 each show their own label; type 12, for example, shows the zone
        // trip text. Any other type shows the fixed-price label when the fare is fixed, and
        // otherwise hides the label.
        switch (trip.getTripType()) {
            case 11:
                tvInvoiceTripType.setVisibility(View.VISIBLE);
                tvInvoiceTripType.setText(activity.getResources().getString(R.string.text_airport_trip));
                break;
            case 12:
                tvInvoiceTripType.setVisibility(View.VISIBLE);
                tvInvoiceTripType.setText(activity.getResources().getString(R.string.text_zone_trip));
                break;
            case 13:
                tvInvoiceTripType.setVisibility(View.VISIBLE);
                tvInvoiceTripType.setText(activity.getResources().getString(R.string.text_city_trip));
                break;
            default:
                if (trip.isFixedFare()) {
                    tvInvoiceTripType.setVisibility(View.VISIBLE);
                    tvInvoiceTripType.setText(activity.getResources().getString(R.string.text_fixed_price));
                } else {
                    tvInvoiceTripType.setVisibility(View.GONE);
                }
                break;
        }

        // The invoice rows are built by the trip helper from the trip, the city type and the
        // currency format.
        rcvInvoice.setAdapter(new InvoiceItemAdapter(activity.tripHelper.createInvoiceList(activity, trip, cityType,format)));
        invoiceDetailDialog.show();
        invoiceDetailDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * isStripePayment picks the failure message and decides whether an add-card button is offered;
     * a null label is passed otherwise. The last button is labelled for wallet when the session
     * payment type is 0 and for cash otherwise. In both cases it calls confirmCashPayment.
     */
    private void showPaymentFailedDialog(boolean isStripePayment) {
        // Returns early when a failed dialog is already showing, so repeated failures do not stack
        // dialogs.
        if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) return;
        paymentFailedDialog = new PaymentFailedDialog(activity,
                getResources().getString(R.string.text_payment_failed),
                getResources().getString(isStripePayment ? R.string.msg_payment_failed : R.string.msg_payment_failed_for_payu),
                activity.getResources().getString(R.string.text_pay_agin),
                isStripePayment ? activity.getResources().getString(R.string.text_add_new_card) : null,
                activity.userSession.getPaymentType() == 0 ? activity.getString(R.string.text_pay_by_wallet) : activity.getResources().getString(R.string.text_pay_by_cash)
        ) {
            @Override
            public void onAddCard() {
                dismissPaymentFailedDialog();
                Intent intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra("is_from_invoice", true);
                // Request code 1001 is picked up in onActivityResult, which reopens this dialog
                // whatever the result.
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onPayByCash() {
                dismissPaymentFailedDialog();
                confirmCashPayment();
            }

            @Override
            public void onRetryPayment() {
                dismissPaymentFailedDialog();
                // A retry runs the whole card flow again, starting with a new payment-intent
                // request.
                startCardPayment();
            }
        };


        if (!activity.isFinishing()) {
            paymentFailedDialog.show();
        }
    }

    /**
     * Asks the rider for an extra value the gateway requires, identified by requiredParam and ref.
     * The collected map is forwarded to submitPaymentParams.
     */
    private void showRequiredParamDialog(String requiredParam, String ref) {
        new VerifyPaymentDialog(requireContext(), requiredParam, ref) {
            @Override
            public void onVerify(HashMap<String, Object> map) {
                dismiss();
                submitPaymentParams(map);
            }
        }.show();
    }

    /**
     * Reports to the server that the trip will be settled by another mode. On success it shows the
     * server's message code and leaves the screen as it is.
     */
    private void confirmCashPayment() {
        AppUtils.showProgress(activity);

        JSONObject object = new JSONObject();
        try {
            object.put("type", 10);
            object.put("trip_id", activity.userSession.getTripId());
            object.put("user_id", activity.userSession.getUserId());

            NetworkHelper.getRetrofit().create(ApiService.class).payByOtherMode(NetworkHelper.toJsonBody(object)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    if (activity.tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.showMessageCode(response.body().getMessage(), activity);
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.dismissProgress();
                    Logger.logException(PaymentActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            Logger.logException("InvoiceFragment", e);
        }
    }

    /**
     * Tells the server that Stripe reported the payment intent as succeeded, so the trip payment
     * can be recorded. Only a failure reply is surfaced to the rider.
     */
    private void confirmStripePayment() {
        AppUtils.showProgress(activity);

        JSONObject object = new JSONObject();
        try {
            object.put("type", 10);
            object.put("trip_id", activity.userSession.getTripId());
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).payStripeIntentPayment(NetworkHelper.toJsonBody(object)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (activity.tripHelper.isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        if (!response.body().isSuccess()) {
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.dismissProgress();
                    Logger.logException(PaymentActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            Logger.logException("InvoiceFragment", e);
        }
    }


    // Sends the rating if one was given, otherwise returns straight to the map.
    private void completeFeedback() {
        if (ratingBar.getRating() != 0) {
            submitFeedback();
        } else {
            // The accepted state is set before the isAdded check, so it changes even if the
            // fragment has been detached. The current trip is cleared only after the map is shown.
            activity.currentTrip.setIsProviderAccepted(2);
            if (isAdded()) {
                activity.showMapFragment();
                activity.currentTrip.clear();
            }
        }
    }

    /**
     * Completes a gateway payment with the values from VerifyPaymentDialog. The map is changed in
     * place, with the session user, token, trip and the fixed type 10 and gateway type 11 added to
     * it.
     */
    private void submitPaymentParams(HashMap<String, Object> map) {
        AppUtils.showProgress(activity);
        map.put("user_id", activity.userSession.getUserId());
        map.put("token", activity.userSession.getSessionToken());
        map.put("type", 10);
        map.put("payment_gateway_type", 11);
        map.put("trip_id", activity.userSession.getTripId());
        NetworkHelper.getRetrofit().create(ApiService.class).sendPaystackDetail(map).enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                AppUtils.dismissProgress();
                if (TripHelper.getInstance().isResponseValid(response)) {
                    if (!response.body().isSuccess()) {
                        // When the server asks for no further parameter, the failure is reported
                        // and the failed dialog opens. When it names another required parameter, a
                        // new verify dialog opens, and this loop repeats until the server stops
                        // asking.
                        if (TextUtils.isEmpty(response.body().getRequiredParam())) {

                            // Error text takes priority, then the error code when no error message
                            // is present, then the error message. For example, an empty error with
                            // a message of "declined" toasts "declined".
                            if (!TextUtils.isEmpty(response.body().getError())) {
                                AppUtils.showToast(response.body().getError(), activity);
                            } else if (TextUtils.isEmpty(response.body().getErrorMessage())) {
                                AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                            } else {
                                AppUtils.showToast(response.body().getErrorMessage(), activity);
                            }
                            showPaymentFailedDialog(true);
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


    @SuppressLint("SetTextI18n")
    private void bindTripDetails(Trip trip, CityType type) {
        this.trip = trip;
        this.cityType = type;
        unitName = AppUtils.getUnitName(activity, trip.getUnit());
        // The provider name is copied into the shared current trip first, because the name shown
        // below is read back from there.
        activity.currentTrip.setProviderFirstName(trip.getProviderFirstName());
        activity.currentTrip.setProviderLastName(trip.getProviderLastName());
        activity.currentTrip.setFavouriteProvider(trip.isFavouriteProvider());
        tvTotal.setText(format.format(trip.getTotal()));
        Log.e("InvoiceFragment", "--invoice loyalty-" + trip.getUser_loyalty_point());
        // Loyalty points are shown with a leading plus sign, so 12 points reads "+12".
        tvLoyaltyPoint.setText("+" + trip.getUser_loyalty_point());
        tvTotal.setVisibility(View.VISIBLE);
        tvLoyaltyPoint.setVisibility(View.VISIBLE);
        tvTotalText.setVisibility(View.VISIBLE);

        // The totals and tip flag go to the CurrentTrip singleton, with the total time truncated
        // to whole units by the int cast.
        CurrentTrip.getInstance().setTotalTime((int) trip.getTotalTime());
        CurrentTrip.getInstance().setTotalDistance(trip.getTotalDistance());
        CurrentTrip.getInstance().setUnit(trip.getUnit());
        CurrentTrip.getInstance().setTip(trip.isIsTip());


        // The driver photo comes from the shared current trip, not from this trip object. It is
        // scaled to 200 by 200, cropped to a circle, and shows the placeholder while loading or on
        // error.
        Glide.with(activity)
                .load(activity.currentTrip.getProviderProfileImage())
                .override(200, 200)
                .placeholder(R.drawable.ic_profile_place_holder)
                .error(R.drawable.ic_profile_place_holder)
                .circleCrop()
                .into(ivDriverImage);
        tvDriverFullName.setText(activity.currentTrip.getProviderFirstName() + " " + activity.currentTrip.getProviderLastName());
    }

    /**
     * Shows a transparent, non-cancelable, full-height dialog while a card payment is still
     * processing. It stays up until a later fetchInvoice, for example one triggered by
     * onSocketUpdate, sees a different status.
     */
    private void showPaymentProcessDialog(Context mContext) {
        if (paymentProcessDialog != null && paymentProcessDialog.isShowing()) return;
        paymentProcessDialog = new Dialog(mContext);
        paymentProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentProcessDialog.setContentView(R.layout.payment_process);
        paymentProcessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentProcessDialog.setCancelable(false);
        final WindowManager.LayoutParams lp = paymentProcessDialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        paymentProcessDialog.getWindow().setAttributes(lp);
        paymentProcessDialog.show();
    }

    /**
     * Sends the trip id to the server each time the view is created, so that the invoice is
     * submitted while this screen is shown. A failure reply shows the error code.
     */
    private void submitInvoiceRequest() {
        AppUtils.showProgress(activity);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getSessionToken());
            object.put("trip_id", activity.userSession.getTripId());
            NetworkHelper.getRetrofit().create(ApiService.class).submitInvoice(NetworkHelper.toJsonBody(object)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            isAdded();
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logException(InvoiceFragment.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("InvoiceFragment", e);
        }
    }

    /**
     * The field is cleared only when the dialog was actually dismissed. While the activity is
     * finishing, the dialog and the field are left as they are.
     */
    private void dismissPaymentFailedDialog() {
        if (paymentFailedDialog != null && paymentFailedDialog.isShowing() && !activity.isFinishing()) {
            paymentFailedDialog.dismiss();
            paymentFailedDialog = null;
        }
    }

    /**
     * Asks the server for a card payment and acts on the reply. An HTML form opens
     * PaystackPaymentActivity with request code 334, and a payment method is confirmed through
     * Stripe. Other replies close the failed dialog, show a verify dialog, or open the failed
     * dialog.
     */
    private void startCardPayment() {
        AppUtils.showProgress(activity);
        JSONObject object = new JSONObject();
        try {
            object.put("type", 10);
            object.put("trip_id", activity.userSession.getTripId());
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getSessionToken());

            NetworkHelper.getRetrofit().create(ApiService.class).getStripePaymentIntent(NetworkHelper.toJsonBody(object)).enqueue(new Callback<CardsResponse>() {
                @Override
                public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                    if (activity.tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // A branch is chosen only when the reply has no error text; an error
                            // is handled after the branches.
                            if (TextUtils.isEmpty(response.body().getError())) {
                                if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                                    AppUtils.dismissProgress();
                                    Intent intent = new Intent(activity, PaystackPaymentActivity.class);
                                    intent.putExtra("payu_html", response.body().getHtmlForm());
                                    startActivityForResult(intent, 334);
                                } else if (response.body().getMessage() != null && response.body().getMessage().equals("109")) {
                                    dismissPaymentFailedDialog();
                                    AppUtils.showMessageCode(response.body().getMessage(), activity);
                                    AppUtils.dismissProgress();
                                } else if (!TextUtils.isEmpty(response.body().getPaymentMethod())) {
                                    if (BaseActivity.stripe != null) {
                                        ConfirmPaymentIntentParams confirmPaymentIntentParams = ConfirmPaymentIntentParams
                                                .createWithPaymentMethodId(response.body().getPaymentMethod(), response.body().getClientSecret());
                                        // Progress stays visible here. Stripe's outcome arrives
                                        // through onActivityResult, where onPaymentResult either
                                        // confirms with the server or opens the failed dialog.
                                        BaseActivity.stripe.confirmPayment(InvoiceFragment.this, confirmPaymentIntentParams);
                                    } else  {
                                        AppUtils.dismissProgress();
                                        AppUtils.showToast(getString(R.string.msg_stripe_not_added), requireContext());
                                    }
                                } else {
                                    AppUtils.dismissProgress();
                                    showPaymentFailedDialog(true);
                                }
                            }
                        } else {
                            // With success false, a named required parameter opens the verify
                            // dialog; otherwise the failed dialog opens.
                            AppUtils.dismissProgress();
                            if (!TextUtils.isEmpty(response.body().getRequiredParam())) {
                                showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                            } else {
                                showPaymentFailedDialog(true);
                            }
                        }
                        // Checked after either branch. With success true and error text "x", no
                        // branch above runs and only this toast appears. With success false and an
                        // error, the failed dialog opens and the toast follows.
                        if (!TextUtils.isEmpty(response.body().getError())) {
                            AppUtils.dismissProgress();
                            AppUtils.showToast(response.body().getError(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CardsResponse> call, Throwable t) {
                    AppUtils.dismissProgress();
                    Logger.logException(PaymentActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            Logger.logException("InvoiceFragment", e);
        }
    }

    /**
     * Loads the invoice for the session trip behind this fragment's own circular progress dialog.
     * It runs from onCreateView and again on each socket update that reports the trip changed.
     */
    private void fetchInvoice() {
        // Any progress from AppUtils is closed first, so that only the circular dialog is on
        // screen.
        AppUtils.dismissProgress();
        showProgressDialog(activity);
        JSONObject object = new JSONObject();
        try {
            object.put("trip_id", activity.userSession.getTripId());
            object.put("token", activity.userSession.getSessionToken());
            object.put("user_id", activity.userSession.getUserId());
            NetworkHelper.getRetrofit().create(ApiService.class).getUserInvoice(NetworkHelper.toJsonBody(object)).enqueue(new Callback<InvoiceResponse>() {
                @Override
                public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                    hideProgressDialog();
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            Trip trip = response.body().getTrip();
                            // Payment mode is stored on the shared current trip before binding,
                            // for code that reads it later.
                            activity.currentTrip.setPaymentMode(trip.getPaymentMode());
                            bindTripDetails(trip, response.body().getTripService());
                            // Card payments: status 0 is still being processed, status 2 needs a new attempt.
                            if (trip.getPaymentStatus() == 0 && trip.getPaymentMode() == 0) {
                                // For example, status 2 with mode 0 closes any wait dialog and
                                // starts a new card payment straight away.
                                showPaymentProcessDialog(activity);
                            } else if (trip.getPaymentStatus() == 2 && trip.getPaymentMode() == 0) {
                                hidePaymentProcessDialog();
                                startCardPayment();
                            } else {
                                hidePaymentProcessDialog();
                            }
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                    Logger.logException(InvoiceFragment.class.getSimpleName(), t);
                    hideProgressDialog();
                }
            });
        } catch (JSONException e) {
            Logger.logException("InvoiceFragment", e);
        }
    }

    /**
     * Dismisses the progress dialog only when both the dialog and its progress view were created.
     * Any exception is logged rather than thrown.
     */
    public void hideProgressDialog() {
        try {
            if (null != progressDialog && null != progressView)
                progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The context must be an AppCompatActivity, or the cast throws. Nothing is shown when that
     * activity is finishing or a progress dialog is already up, so repeated fetches reuse the open
     * one.
     */
    public void showProgressDialog(final Context mContext) {
        if (!((AppCompatActivity) mContext).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) return;
            progressDialog = new Dialog(mContext);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            progressView = (CustomCircularProgressView) progressDialog.findViewById(R.id.ivProgressBarTwo);
            // The progress callbacks are all left empty; the view only animates.
            progressView.addListener(new ProgressListener() {
                @Override
                public void onProgressComplete(float progress) {
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onIndeterminateChanged(boolean indeterminate) {
                }
            });
            progressView.restart();
            progressDialog.setCancelable(false);
            final WindowManager.LayoutParams attributes = progressDialog.getWindow().getAttributes();
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.getWindow().setAttributes(attributes);
            // A transparent background and zero dim keep the screen behind unchanged while the
            // spinner shows.
            progressDialog.getWindow().setDimAmount(0);
            progressDialog.show();
        }
    }


    @Override
    public void onSocketUpdate(TripDetailOnSocket response) {
        if (response.isTripUpdated() && isVisible()) {
            fetchInvoice();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the card screen, requested with 1001, always reopens the failed dialog so
        // that the rider can retry or choose another mode.
        if (requestCode == 1001) {
            showPaymentFailedDialog(true);
        } else if (requestCode == 334) {
            // Leaving the Paystack form without RESULT_OK opens the non-Stripe failed dialog and a
            // cancel toast. RESULT_OK does nothing here.
            if (resultCode != Activity.RESULT_OK) {
                showPaymentFailedDialog(false);
                AppUtils.showToast(getString(R.string.error_payment_cancel), activity);
            }
        }

        // Every result is also offered to Stripe's onPaymentResult, which reports through the
        // callback for payments confirmed by startCardPayment.
        Stripe stripe = BaseActivity.stripe;
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull PaymentIntentResult result) {
                    StripeIntent stripeIntent = result.getIntent();
                    // Only a Succeeded intent is confirmed with the server. Any other status
                    // closes progress and opens the failed dialog.
                    if (stripeIntent.getStatus() == StripeIntent.Status.Succeeded) {
                        confirmStripePayment();
                    } else {
                        AppUtils.dismissProgress();
                        showPaymentFailedDialog(true);
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    AppUtils.dismissProgress();
                    AppUtils.showToast(e.getMessage(), activity);
                    showPaymentFailedDialog(true);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with the activity so that trip socket updates reach
        // onSocketUpdate.
        activity.setTripSocketListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fetchInvoice();
        View view = inflater.inflate(R.layout.fragment_invoice_and_feed_back, container, false);
        tvTotal = view.findViewById(R.id.tvInvoiceTotal);
        tvTotalText = view.findViewById(R.id.tvTotalText);
        tvLoyaltyPoint = view.findViewById(R.id.tvLoyaltyPoint_Invoice);
        btnSubmit = view.findViewById(R.id.btn_submit);
        btn_invoice_dialog = view.findViewById(R.id.show_invoice_dialog);
        tvGiveTipYourDriver = view.findViewById(R.id.tvGiveTipYourDriver);
        ivDriverImage = view.findViewById(R.id.ivDriverImage);
        ratingBar = view.findViewById(R.id.ratingBar);
        tvDriverFullName = view.findViewById(R.id.tvDriverFullName);
        llTip = view.findViewById(R.id.llTip);
        tvFive = view.findViewById(R.id.tvFive);
        tvTen = view.findViewById(R.id.tvTen);
        tvFifteen = view.findViewById(R.id.tvFifteen);
        tvTwenty = view.findViewById(R.id.tvTwenty);
        tvTwentyFive = view.findViewById(R.id.tvTwentyFive);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The socket is connected on every start so trip updates reach onSocketUpdate.
        SocketManager.getInstance().connect();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The currency format is set here, before the invoice callback needs it in
        // bindTripDetails.
        format = activity.currencyHelper.getCurrencyFormat(CurrentTrip.getInstance().getCurrencyCode());
        tvTotalText.setVisibility(View.GONE);
        tvTotal.setVisibility(View.GONE);
        // The toolbar style is set again below with the rounded background and elevation, and that
        // later call is the one that stays.
        activity.setToolbarStyle(false, R.color.color_white, 0);
        activity.dismissProgressDialog();
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_invoice));
        activity.setNavigationIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_done_black_24dp), this::onToolbarDoneClick);
        btnSubmit.setOnClickListener(this::onSubmitButtonClick);
        btn_invoice_dialog.setOnClickListener(this::onInvoiceButtonClick);

        activity.toolbar.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_round_rect_shape_blue, null));
        activity.setToolbarStyle(true, R.drawable.toolbar_bg_rounded, R.dimen.toolbar_elevation);
        activity.dismissProgressDialog();
        // Marks in the session that the invoice screen is showing.
        activity.userSession.setInvoiceShowing(true);
        // The tip row is set up from the current trip's tip flag, then the invoice is submitted to
        // the server.
        showTipOptions();
        submitInvoiceRequest();
    }


}
