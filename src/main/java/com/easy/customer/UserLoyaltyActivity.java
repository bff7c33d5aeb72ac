/*
 * Shows the user's loyalty balance and lets them convert points to a mobile card, transfer points
 * to another phone number, or list earlier mobile cards. onCreate binds the views, caches
 * SessionManager and fetches fresh user data. Each action builds a JSON body with the session's
 * user_id and token, enqueues a Retrofit call and shows the shared progress indicator first. On
 * success the returned balance is written both to SessionManager and to loyaltyBalanceText, so the
 * session and the screen agree. Conversion goes through a package bottom sheet and a confirmation
 * dialog, and transfer goes through a validated input dialog.
 */
package com.easy.customer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;

import app.util.AppUtils;
import app.util.Logger;
import app.util.SessionManager;
import app.util.StatusBarUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.models.datamodels.MobileCard;
import com.easy.customer.models.datamodels.UserData;
import com.easy.customer.models.responsemodels.ConvertLoyaltyToMobileCardResponse;
import com.easy.customer.models.responsemodels.MobileCardsResponse;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import com.easy.customer.components.DialogDismissListener;
import com.easy.customer.components.LoyaltyDialog;
import com.easy.customer.components.MobileCardsDialog;

public class UserLoyaltyActivity extends AppCompatActivity {

    /**
     * Used as the log tag when building the JSON fails; network failures log under
     * UserLoyaltyActivity's simple name, which is the same value unless the class is subclassed.
     */
    public String tag = getClass().getSimpleName();
    private TextView loyaltyBalanceText,pendingBalanceText,referralBonusText;
    private SessionManager sessionManager;
    /**
     * Holds the airtime package sheet while it is open. showAirtimePackageSheet sets it and the
     * sheet's dismiss listener resets it to null, so onConvertConfirmed can tell whether a sheet
     * is still there to close.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View pendingBalanceLayout,bottomSheetView,referralTripLayout;
    /**
     * Behavior of the bottom_sheet view inside the activity layout, separate from
     * bottomSheetDialog; it is only used to collapse that view before the package sheet opens.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Asks the server to convert amount loyalty points into a mobile card; amount comes from
     * onAirtimePackageClick, so it is 50 or 100.
     */
    private void convertToMobileCard(int amount) {
        AppUtils.showProgress(UserLoyaltyActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("token", sessionManager.getSessionToken());
            jsonObject.put("amount", amount);
            ApiService service = NetworkHelper.getRetrofit()
                    .create(ApiService.class);
            Call<ConvertLoyaltyToMobileCardResponse> call = service.convertLoyaltyToMobileCard(NetworkHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<ConvertLoyaltyToMobileCardResponse>() {
                @Override
                public void onResponse(Call<ConvertLoyaltyToMobileCardResponse> call, Response<ConvertLoyaltyToMobileCardResponse> response) {
                    // The body is read only after TripHelper.isResponseValid accepts the response.
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        if (response.body().isSuccess()) {
                            MobileCard mobileCard = response.body().getMobileCard();
                            // The remaining balance is taken from the server after conversion
                            // rather than computed locally, so the session and the display match
                            // the server's figure.
                            int loyaltyBalance = response.body().getCurrentLoyaltyBalance();
                            sessionManager.setLoyaltyBalance(loyaltyBalance);
                            loyaltyBalanceText.setText(String.valueOf(loyaltyBalance));

                            // The dialog shows the new card's amount and code, and its close
                            // callback only dismisses the dialog.
                            LoyaltyDialog loyaltyDialog = new LoyaltyDialog(UserLoyaltyActivity.this, new DialogDismissListener() {
                                @Override
                                public void onClose(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            loyaltyDialog.setAmountText(getString(R.string.birr_mobile_card, mobileCard.getAmount()));
                            loyaltyDialog.setCardCode(mobileCard.getCardCode());
                            loyaltyDialog.show();
                        } else {
                            // 707: not enough bonus balance
                            AppUtils.showErrorDialog(
                                    UserLoyaltyActivity.this,
                                    response.body().getErrorCode() == 707
                                    ? getString(R.string.insufficient_easy_bonus_balance)
                                    : getResources().getString(R.string.something_went_wrong),
                                    getString(R.string.text_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ConvertLoyaltyToMobileCardResponse> call, Throwable t) {
                    // On a network failure the exception is logged and the progress hidden; no
                    // message is shown to the user.
                    Logger.logException(UserLoyaltyActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            // If the JSON cannot be built, the request is never enqueued.
            Logger.logException(tag, e);
        }
    }

    /**
     * Refreshes the balance, the referral progress and the pending referral balance from the
     * server; onCreate calls it once, after initViews.
     */
    private void loadUserData() {
        AppUtils.showProgress(UserLoyaltyActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("token", sessionManager.getSessionToken());
            ApiService service = NetworkHelper.getRetrofit()
                    .create(ApiService.class);
            Call<UserDataResponse> call = service.getLoyaltyPoints(NetworkHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        if (response.body().isSuccess()) {
                            int loyaltyBalance = response.body().getUserData().getLoyaltyBalance();
                            sessionManager.setLoyaltyBalance(loyaltyBalance);
                            loyaltyBalanceText.setText(String.valueOf(loyaltyBalance));
                            UserData user=response.body().getUserData();
                            // Until the referral reward is awarded, this row shows how many trips
                            // remain and the bonus they earn; once it is awarded, GONE removes the
                            // row from the layout.
                            if (!user.isReferralAwarded()){
                                referralTripLayout.setVisibility(View.VISIBLE);
                                String linkMsg =
                                        getString(R.string.remaining_trip_text, user.getRemainingTripForReferral() + "",user.getReferralBonusToUser()+"");
                                CharSequence textHtml=linkMsg;
                                // Html.fromHtml with FROM_HTML_MODE_LEGACY needs API 24, so on
                                // older versions the formatted string is set without being parsed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    textHtml = Html.fromHtml(linkMsg, Html.FROM_HTML_MODE_LEGACY);
                                }
                                referralBonusText.setText(textHtml);
                            } else {
                                referralTripLayout.setVisibility(View.GONE);
                            }
                            // The pending row is shown only for a positive pending referral
                            // balance; zero hides it.
                            if (user.getPendingReferralBalance()>0){
                                pendingBalanceLayout.setVisibility(View.VISIBLE);
                                pendingBalanceText.setText(String.valueOf(user.getPendingReferralBalance()));
                            }else {
                                pendingBalanceLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    Logger.logException(UserLoyaltyActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(tag, e);
        }
    }

    /**
     * Fetches the user's mobile cards and shows them in MobileCardsDialog. It runs on every tap of
     * the history card, so each tap sends a new request and opens a new dialog.
     */
    private void loadMobileCards() {
        AppUtils.showProgress(UserLoyaltyActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("token", sessionManager.getSessionToken());
            ApiService service = NetworkHelper.getRetrofit()
                    .create(ApiService.class);
            Call<MobileCardsResponse> call = service.getMobileCards(NetworkHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<MobileCardsResponse>() {
                @Override
                public void onResponse(Call<MobileCardsResponse> call, Response<MobileCardsResponse> response) {
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        if (response.body().isSuccess()) {
                            List<MobileCard> mobileCards = response.body().getMobileCards();
                            MobileCardsDialog dialog = new MobileCardsDialog(UserLoyaltyActivity.this, new DialogDismissListener() {
                                @Override
                                public void onClose(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }, mobileCards);
                            dialog.show();

                        } else {
                            AppUtils.showErrorDialog(
                                    UserLoyaltyActivity.this,
                                    getResources().getString(R.string.something_went_wrong),
                                    "Error");
                        }
                    }
                }

                @Override
                public void onFailure(Call<MobileCardsResponse> call, Throwable t) {
                    Logger.logException(UserLoyaltyActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(tag, e);
        }
    }


    /**
     * Must run before any network method, because sessionManager is assigned here. The balance
     * cached in the session is shown at once and replaced when loadUserData returns.
     */
    private void initViews() {
        loyaltyBalanceText = findViewById(R.id.tv_loyalty_balance);
        sessionManager=SessionManager.getInstance(this);
        loyaltyBalanceText.setText(String.valueOf(sessionManager.getLoyaltyBalance()));
        pendingBalanceText= findViewById(R.id.tv_loyalty_pending_balance);
        pendingBalanceLayout= findViewById(R.id.lyt_pending_balance);
        referralBonusText=findViewById(R.id.tv_referral_bonus);
        referralTripLayout=findViewById(R.id.lyt_referral_trip_remains);

        bottomSheetView = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from requires bottom_sheet to be a child of a CoordinatorLayout with
        // a BottomSheetBehavior, and throws otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        findViewById(R.id.card_transfer_point).setOnClickListener(
                view -> onTransferClick(view)
        );

        findViewById(R.id.card_convert_to_top_up).setOnClickListener(
                view -> onConvertClick(view)
        );

        findViewById(R.id.mobile_card_history_card).setOnClickListener(
                view -> onMobileCardHistoryClick(view)
        );
    }

    /**
     * The title is cleared so only the up arrow shows; taps on that arrow are handled in
     * onOptionsItemSelected.
     */
    private void setupToolbar(){
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue_500));
    }

    private void onTransferClick(View view) {
        showTransferDialog();
    }

    private void onConvertClick(View view) {
        showAirtimePackageSheet();
    }

    private void onMobileCardHistoryClick(View view) {
        loadMobileCards();
    }

    /**
     * The AlertDialog closes itself on its button, so only the sheet behind it needs dismissing
     * here. The null check covers a sheet that is already closed and whose listener has cleared
     * the field.
     */
    private void onConvertConfirmed(int amount,DialogInterface dialog, int which) {
        if (bottomSheetDialog!=null){
            bottomSheetDialog.dismiss();
        }
        convertToMobileCard(amount);

    }

    private void onAirtimePackageClick(View view) {
        // Any view other than c50_card counts as the 100 package. For example, tapping c100_card
        // gives amount 100 and the message "convert 100 easy bonus to 100 Birr mobile card."
        int amount= view.getId() == R.id.c50_card ? 50 : 100;
        AlertDialog.Builder builder = new AlertDialog.Builder(UserLoyaltyActivity.this);
        builder.setTitle(getString(R.string.text_confirm));
        builder.setMessage("convert "+amount+" easy bonus to " + amount + " Birr mobile card. \n ");
        // Conversion starts only from the positive button; cancel closes the confirmation and
        // leaves the sheet open.
        builder.setPositiveButton(R.string.text_confirm, (dialog, which) -> onConvertConfirmed(amount, dialog, which));
        builder.setNegativeButton(R.string.text_cancel, null);
        builder.show();
    }

    /**
     * Collapses the in-layout sheet if it is expanded, then opens a new BottomSheetDialog with the
     * two package cards. Each call builds a fresh dialog and stores it in bottomSheetDialog.
     */
    private void showAirtimePackageSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }


        View contentView = getLayoutInflater().inflate(R.layout.select_airtime_package, null);

        bottomSheetDialog = new BottomSheetDialog(UserLoyaltyActivity.this);
        bottomSheetDialog.setContentView(contentView);
        // The translucent status flag lets the sheet's window draw under the status bar, and
        // SOFT_INPUT_ADJUST_RESIZE resizes the window when a keyboard opens.
        bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bottomSheetDialog.show();

        // One listener serves both cards, and onAirtimePackageClick tells them apart by view id.
        View.OnClickListener onClickListener =
                view -> onAirtimePackageClick(view);


        contentView.findViewById(R.id.c50_card).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.c100_card).setOnClickListener(onClickListener);

        // The field is cleared on every kind of dismissal, including a swipe or an outside tap, so
        // onConvertConfirmed never dismisses a sheet that has already closed.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bottomSheetDialog = null;
            }
        });
    }


    /**
     * Builds a full-width dialog with no title for transferring points. On submit it validates the
     * phone number and the point count; if both pass, it closes and calls transferPoints.
     * Emptiness is checked on trimmed text, but the length check and transferPoints get the text
     * as typed.
     */
    private void showTransferDialog(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_transfer_loyalty);
        dialog.setCancelable(true);
        // lp copies the window's current attributes so that only width and height change; it is
        // applied after show() at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        EditText contactNumber = dialog.findViewById(R.id.etContactNumber);
        EditText loyaltyPoints = dialog.findViewById(R.id.edit_text_loyalty_points);
        contactNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView countryCode = dialog.findViewById(R.id.tvCountryCode);
        // The country code comes from the session; it is shown beside the number and sent with it.
        countryCode.setText(sessionManager.getCountryPhoneCode());

        AppCompatButton btCancel = dialog.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        AppCompatButton btSubmit = dialog.findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String errorMessage=null;
                EditText focusedView=null;
                // Checks run in order and the first failure wins: empty number, number length
                // outside the session's min and max, empty points, points below 10. Only the
                // failing field gets the error and the focus.
                // The points field takes at most nine digits (its layout), so they fit an int.
                if (TextUtils.isEmpty(contactNumber.getText().toString().trim())) {
                    errorMessage = getString(R.string.msg_enter_number);
                    focusedView = contactNumber;
                }else if (AppUtils.isLengthOutOfRange(contactNumber.getText().toString(),sessionManager.getMinimumPhoneNumberLength(), sessionManager.getMaximumPhoneNumberLength())) {
                    errorMessage = getString(R.string.msg_enter_valid_number);
                    focusedView = contactNumber;
                } else if (TextUtils.isEmpty(loyaltyPoints.getText().toString().trim())) {
                    errorMessage = getString(R.string.msg_enter_loyalty_point);
                    focusedView = loyaltyPoints;
                }else if (Integer.parseInt(loyaltyPoints.getText().toString()) < 10) {
                    errorMessage=getString(R.string.msg_enter_loyalty_point_greater_than)+" 10";
                    focusedView = loyaltyPoints;
                }

                // errorMessage is only ever set together with focusedView, so a non-empty message
                // always has a field to mark.
                if (!TextUtils.isEmpty(errorMessage)){
                    focusedView.setError(errorMessage);
                    focusedView.requestFocus();
                }else {
                    dialog.dismiss();
                    transferPoints(countryCode.getText().toString(),contactNumber.getText().toString(),loyaltyPoints.getText().toString());
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }
    /**
     * Sends points to the account given by countryCode plus phoneNumber. On success the loyalty
     * balance in the returned user data replaces the cached and displayed balance.
     */
    private void transferPoints(String countryCode,String phoneNumber,String points) {
        AppUtils.showProgress(UserLoyaltyActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("token", sessionManager.getSessionToken());
            jsonObject.put("phone", phoneNumber);
            jsonObject.put("country_phone_code", countryCode);
            // points must be a decimal integer string. showTransferDialog checks this first; a
            // NumberFormatException here would not be caught by the JSONException handler.
            jsonObject.put("loyalty_point_amount_to_transfer", Integer.parseInt(points));
            ApiService service = NetworkHelper.getRetrofit()
                    .create(ApiService.class);
            Call<UserDataResponse> call = service.transferLoyaltyPoints(NetworkHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        if (response.body().isSuccess()) {
                            int loyaltyBalance = response.body().getUserData().getLoyaltyBalance();
                            sessionManager.setLoyaltyBalance(loyaltyBalance);
                            loyaltyBalanceText.setText(String.valueOf(loyaltyBalance));
                            // The success message echoes the values as they were typed, for
                            // example points "25" along with the dialog's country code and number.
                            AppUtils.showInfoDialog(
                                    UserLoyaltyActivity.this,
                                    getResources().getString(R.string.msg_loyalty_transfered_successfully,points,countryCode,phoneNumber),
                                    getString(R.string.transfer_easy_bonus));
                        } else {
                            // 707: not enough bonus balance, 1109: receiving customer not found
                            AppUtils.showErrorDialog(
                                    UserLoyaltyActivity.this,
                                    response.body().getErrorCode() == 707
                                            ? getString(R.string.insufficient_easy_bonus_balance)
                                            : response.body().getErrorCode() == 1109
                                            ? getString(R.string.customer_not_found)
                                            : getResources().getString(R.string.something_went_wrong),
                                    getString(R.string.text_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    Logger.logException(UserLoyaltyActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(tag, e);

        }

    }

    /**
     * The order matters: the layout must be set before any view lookup, and initViews assigns
     * sessionManager, which loadUserData needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_loyalty);
        setupToolbar();
        initViews();
        loadUserData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and any other item shows a toast with its title.
        // Both paths then fall through to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    item.getTitle() + " clicked",
                    Toast.LENGTH_SHORT)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }
}
