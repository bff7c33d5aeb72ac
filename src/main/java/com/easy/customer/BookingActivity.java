/*
 * Lists the signed-in user's scheduled trips, lets the user cancel one with a reason, and shows a
 * card for the current trip when it is accepted, not ended and not canceled. onCreate finds the
 * views, starts the scheduled-trip request and decides the ongoing card from the inherited
 * currentTrip. The request's reply fills the shared trips list and builds an adapter whose tap
 * callbacks record selectedTripIndex. A cancel tap opens showCancelDialog, which fills
 * cancelReason and calls cancelTrip. On success, cancelTrip removes the row at selectedTripIndex,
 * so that index must still name the trip whose id was sent.
 */
package com.easy.customer;

import app.ui.adapters.BookingTripAdapter;
import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.AppUtils;
import app.util.Logger;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.components.MyTitleFontTextView;
import com.easy.customer.models.datamodels.Trip;
import com.easy.customer.models.responsemodels.CancelTripResponse;
import com.easy.customer.models.responsemodels.SchedulesTripResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class BookingActivity extends BaseActivity  {
    /**
     * Card for the current trip; onCreate registers the activity as its click listener, and
     * onClick goes back when it is tapped.
     */
    private CardView ongoingTripCard;
    /**
     * Backing list handed to the adapter and read by both adapter callbacks by position;
     * cancelTrip removes from it, so list positions and adapter positions must stay in step.
     */
    private ArrayList<Trip> trips;
    private RecyclerView tripsRecyclerView;
    /**
     * Position of the row last tapped for cancel or details; cancelTrip's success branch removes
     * exactly this index.
     */
    private int selectedTripIndex;
    /**
     * Created only when a scheduled-trip reply succeeds; cancelTrip calls notifyDataSetChanged on
     * it after removing a row.
     */
    private BookingTripAdapter tripAdapter;
    /**
     * Shown in place of the list whenever setTripListVisible(false) runs.
     */
    private MyTitleFontTextView emptyStateText;
    private MyFontTextView ongoingTripTitle;
    private MyFontTextView ongoingTripAddress;
    private MyFontTextView ongoingTripStatus;
    /**
     * Holds the reason picked in the cancel dialog. Each dialog starts it empty, and a successful
     * cancellation empties it again.
     */
    private String cancelReason = "";

    /**
     * Sends the user id, trip id, reason and session token to the cancel endpoint, showing the
     * progress indicator first. Only a valid reply whose body reports success changes local state:
     * the selected row goes, the reason is cleared, and an emptied list gives way to the
     * empty-state text.
     */
    private void cancelTrip(String tripId, String cancelReason) {
        AppUtils.showProgress(BookingActivity.this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", userSession.getUserId());
            jsonBody.put("trip_id", tripId);
            jsonBody.put("cancel_reason", cancelReason);
            jsonBody.put("token", userSession.getSessionToken());
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            // Retrofit runs the call in the background and delivers onResponse or onFailure later,
            // so nothing after enqueue may rely on the result.
            apiService.cancelTrip(NetworkHelper.toJsonBody(jsonBody)).enqueue(new Callback<CancelTripResponse>() {
                @Override
                public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                    // The progress indicator is dismissed in this branch, or by isResponseValid.
                    if (tripHelper.isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        if (response.body().isSuccess()) {
                            // Removal is by position, not by id: with trips [A, B, C] and a cancel
                            // tapped on B, selectedTripIndex is 1 and remove(1) leaves [A, C].
                            trips.remove(selectedTripIndex);
                            // Redraws the whole list so the rows after the removed one shift up.
                            tripAdapter.notifyDataSetChanged();
                            BookingActivity.this.cancelReason = "";
                            if (trips.isEmpty()) {
                                setTripListVisible(false);
                            }
                        } else {
                            // A reply with isSuccess false leaves the list untouched and keeps
                            // cancelReason, and the server's error code is shown to the user.
                            AppUtils.showErrorCode(response.body().getErrorCode(), BookingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                    // On a network failure the list stays as it was; only the log and the progress
                    // indicator are handled.
                    Logger.logException(BookingActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            // If building the body throws, no request is sent at all.
            Logger.logException("BookingActivity", e);
        }
    }

    /**
     * Fetches the user's scheduled trips with the user id and session token. A valid, successful
     * reply appends them to trips and installs a new adapter, and every valid reply then switches
     * between the list and the empty-state text.
     */
    private void loadScheduledTrips() {
        AppUtils.showProgress(BookingActivity.this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", userSession.getUserId());
            jsonBody.put("token", userSession.getSessionToken());
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.getFutureTrip(NetworkHelper.toJsonBody(jsonBody)).enqueue(new Callback<SchedulesTripResponse>() {
                @Override
                public void onResponse(Call<SchedulesTripResponse> call, Response<SchedulesTripResponse> response) {
                    if (tripHelper.isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        boolean hasTrips = false;
                        if (response.body().isSuccess()) {
                            // addAll appends to whatever trips already holds instead of replacing
                            // it.
                            trips.addAll(response.body().getScheduledTrips());
                            // Stays false for an unsuccessful reply, so that case shows the
                            // empty-state text.
                            hasTrips = !trips.isEmpty();
                            // The anonymous adapter subclass supplies the two row callbacks; both
                            // record the tapped position before acting on it.
                            tripAdapter = new BookingTripAdapter(trips) {
                                @Override
                                public void onCancel(int pos) {
                                    // Recorded before the dialog opens so a later successful
                                    // cancel removes this same row.
                                    selectedTripIndex = pos;
                                    showCancelDialog(trips.get(pos).getId());
                                }

                                @Override
                                public void onDetails(int pos) {
                                    selectedTripIndex = pos;
                                    Intent i = new Intent(BookingActivity.this, BookingDetailActivity.class);
                                    // The Trip object itself travels under the key "trip_id";
                                    // BookingDetailActivity reads it back with getParcelable under
                                    // that key.
                                    i.putExtra("trip_id", trips.get(pos));
                                    startActivity(i);
                                }
                            };
                            tripsRecyclerView.setAdapter(tripAdapter);
                        }
                        // The list shows when trips came back, else the empty-state text.
                        BookingActivity.this.setTripListVisible(hasTrips);
                    }
                }

                @Override
                public void onFailure(Call<SchedulesTripResponse> call, Throwable t) {
                    // After a failed fetch the visibility set in onCreate remains, with the list
                    // hidden and the empty-state text shown.
                    Logger.logException(BookingActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("BookingActivity", e);
        }
    }

    /**
     * Builds a reason dialog for one trip. The radio group writes a preset reason into
     * cancelReason as soon as it is checked, while the "Other" text is read only on confirm; the
     * confirm button sends the request only when the resulting reason is not empty.
     */
    private void showCancelDialog(final String tripId) {
        // A reason picked in an earlier dialog that was closed is not this trip's reason.
        cancelReason = "";
        final Dialog dialog = new Dialog(BookingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancle_trip_reason);
        final MyFontEdittextView otherReasonEdit = (MyFontEdittextView) dialog
                .findViewById(R.id.etOtherReason);
        final RadioButton reasonOneButton = (RadioButton) dialog.findViewById(R.id.rbReasonOne);
        final RadioButton reasonTwoButton = (RadioButton) dialog.findViewById(R.id.rbReasonTwo);
        final RadioButton reasonThreeButton = (RadioButton) dialog.findViewById(R.id.rbReasonThree);
        final RadioButton reasonOtherButton = (RadioButton) dialog.findViewById(R.id.rbReasonOther);
        final RadioGroup reasonGroup = (RadioGroup) dialog.findViewById(R.id.dialogRadioGroup);
        dialog.findViewById(R.id.btnIamSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is read at confirm time, so edits made after picking "Other"
                // count. If reason one was picked and then "Other" with "late", cancelReason goes
                // from reason one's label to "late" here.
                if (reasonOtherButton.isChecked()) {
                    cancelReason = otherReasonEdit.getText().toString();
                }
                // An empty reason, from no choice or from "Other" with a blank field, keeps the
                // dialog open and shows a toast.
                if (!cancelReason.isEmpty()) {
                    cancelTrip(tripId, cancelReason);
                    // The dialog closes only once the request has been started.
                    dialog.dismiss();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason),
                            BookingActivity.this);
                }

            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard that the "Other" field may have opened before closing.
                hideKeyboard();
                dialog.dismiss();
            }
        });
        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking a preset hides the "Other" field and stores that button's label.
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        cancelReason = reasonOneButton.getText().toString();
                        otherReasonEdit.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonTwo:
                        cancelReason = reasonTwoButton.getText().toString();
                        otherReasonEdit.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonThree:
                        cancelReason = reasonThreeButton.getText().toString();
                        otherReasonEdit.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonOther:
                        // Choosing "Other" only reveals the field and leaves cancelReason as the
                        // earlier pick, or empty, until confirm overwrites it.
                        otherReasonEdit.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Stretches the dialog window to full width and clears its background so only the layout's
        // own drawing shows.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog; only its two buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Status codes 1, 2, 4, 6 and 9 each select a string resource for the status line; any other
     * code leaves the text as it was.
     */
    private void showTripStatus(int status) {
        switch (status) {
            case 1: {
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_accepted));
            }
            break;
            case 2: {
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_started));
            }
            break;
            case 4: {
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_arrvied));
            }
            break;
            case 6: {
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_started));
            }
            break;
            case 9: {
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_completed));
            }
            break;
        }
    }

    /**
     * Shows either the list or the empty-state text, never both.
     */
    private void setTripListVisible(boolean isVisible) {
        if (isVisible) {
            tripsRecyclerView.setVisibility(View.VISIBLE);
            emptyStateText.setVisibility(View.GONE);
        } else {
            tripsRecyclerView.setVisibility(View.GONE);
            emptyStateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the ongoing-trip title together with its card.
     */
    private void setOngoingTripVisible(boolean isVisible) {
        if (isVisible) {
            ongoingTripTitle.setVisibility(View.VISIBLE);
            ongoingTripCard.setVisibility(View.VISIBLE);
        } else {
            ongoingTripTitle.setVisibility(View.GONE);
            ongoingTripCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onStatusApproved() {
    }

    @Override
    public void onStatusDeclined() {
    }

    /**
     * Adds a left-to-right slide to the usual back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View rootView) {
        if (rootView.getId() == R.id.cvOngoingTrip) {
            onBackPressed();
        }
    }

    /**
     * Views and the empty trips list must exist before loadScheduledTrips runs, because its
     * callback appends to trips and sets the adapter on tripsRecyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_my_booking));
        tripsRecyclerView = (RecyclerView) findViewById(R.id.rcvBooking);
        ongoingTripCard = (CardView) findViewById(R.id.cvOngoingTrip);
        ongoingTripCard.setOnClickListener(this);
        ongoingTripTitle = (MyFontTextView) findViewById(R.id.tvOngoingTrip);
        ongoingTripAddress = (MyFontTextView) findViewById(R.id.tvOngoingTripAddress);
        ongoingTripStatus = (MyFontTextView) findViewById(R.id.tvOngoingTripStatus);
        ongoingTripTitle = (MyFontTextView) findViewById(R.id.tvOngoingTrip);
        emptyStateText = (MyTitleFontTextView) findViewById(R.id.tvNoItemBooking);
        trips = new ArrayList<>();
        tripsRecyclerView.setLayoutManager(new LinearLayoutManager(BookingActivity.this));
        loadScheduledTrips();
        // The list stays hidden, with the empty-state text showing, until a valid reply sets its
        // visibility.
        setTripListVisible(false);
        // The card appears only when getIsProviderAccepted is 1 and both the end flag and the
        // cancel flag are 0; the address and status then come from the same currentTrip.
        if ((currentTrip.getIsProviderAccepted() == 1)
                && (currentTrip.getIsTripEnd() == 0)
                && (currentTrip.getIsTripCanceled() == 0)) {
            setOngoingTripVisible(true);
            int status = currentTrip.getIsProviderStatus();
            ongoingTripAddress.setText(currentTrip.getSrcAddress());
            showTripStatus(status);
        } else {
            setOngoingTripVisible(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status and connectivity listeners are registered again on every resume.
        setStatusListener(this);
		setConnectivityListener(this);
    }
}
