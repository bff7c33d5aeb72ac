/*
 * Manages the users who share a trip's payment: the list shows any latest search result at the
 * top, followed by the split users stored in CurrentTrip. Searching by email or phone adds a
 * result row whose action sends a split request, while the action on a stored user removes that
 * user. Each successful send or remove reloads the trip status, saves it and rebuilds the list,
 * and a trip-updated event on the trip's socket room triggers the same reload without a loader.
 * The search box hides once the stored user count equals the session's maximum. The socket
 * listener is attached on every resume and taken off at destroy.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;
import app.ui.adapters.SplitPaymentRequestAdapter;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SocketManager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.SplitPaymentRequest;
import com.easy.customer.models.datamodels.TripDetailOnSocket;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.SearchUseForPaymentSplitResponse;
import com.easy.customer.models.responsemodels.TripResponse;
import com.easy.customer.models.singleton.CurrentTrip;

import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class SplitPaymentActivity extends BaseActivity {

    /**
     * The adapter is given this same list, so each update clears and refills it in place and then
     * notifies the adapter rather than replacing the list.
     */
    private final ArrayList<SplitPaymentRequest> splitPaymentUsers = new ArrayList<>();

    private TextView noUserText;
    private EditText searchInput;
    private View searchLayout;
    private MyFontTextView noteText;
    private SplitPaymentRequestAdapter splitPaymentAdapter;
    private RecyclerView usersRecyclerView;
    /** The one listener this screen puts on its trip's room, and that room; taken off at destroy. */
    private final Emitter.Listener tripListener = this::onSocketEvent;
    private String tripRoom;

    /**
     * showLoader is false for socket-driven refreshes, so those happen without a progress
     * indicator; the list is rebuilt only when saveTripDetails reports success.
     */
    private void loadTripDetails(boolean showLoader) {
        if (showLoader) {
            AppUtils.showProgress(this);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userSession.getUserId());
            params.put("token", userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .getTripStatus(NetworkHelper.toJsonBody(params)).enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<TripResponse> call,
                                       Response<TripResponse> response) {
                    AppUtils.dismissProgress();
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        TripResponse tripResponse = response.body();
                        // Rebuilding with null drops any search result row, leaving only the
                        // stored users.
                        if (tripResponse != null && tripHelper.saveTripDetails(tripResponse))
                            updateUserList(null);
                    }
                }

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    AppUtils.dismissProgress();
                    Logger.logException(TAG, t);
                }
            });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    @SuppressLint({"NotifyDataSetChanged", "StringFormatInvalid"})
    private void updateUserList(SplitPaymentRequest searchUserDetail) {
        splitPaymentUsers.clear();
        if (searchUserDetail != null) {
            splitPaymentUsers.add(0, searchUserDetail);
        }
        // With no users in CurrentTrip (none yet, or all removed) search shows.
        if (CurrentTrip.getInstance().getSplitPaymentUsers() != null &&
                !CurrentTrip.getInstance().getSplitPaymentUsers().isEmpty()) {
            splitPaymentUsers.addAll(CurrentTrip.getInstance().getSplitPaymentUsers());
            // The check is strict equality: with a maximum of 3 and 3 stored users the search
            // hides and the note shows the limit, while a count above the maximum keeps the search
            // visible.
            if (userSession.getMaxSplitPaymentUsers() ==
                    CurrentTrip.getInstance().getSplitPaymentUsers().size()) {
                searchLayout.setVisibility(View.GONE);
                noteText.setText(String.format(getString(
                        R.string.text_note_you_can_add_maximum_users), userSession.getMaxSplitPaymentUsers()));
            } else {
                searchLayout.setVisibility(View.VISIBLE);
                noteText.setText(getString(
                        R.string.text_note_search_user_by_email_or_phone_number_exclude_country_code));
            }
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            noteText.setText(getString(
                    R.string.text_note_search_user_by_email_or_phone_number_exclude_country_code));
        }
        // The adapter is built once, on the first call from onCreate, around splitPaymentUsers;
        // every later call only notifies it.
        if (splitPaymentAdapter == null) {
            usersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            splitPaymentAdapter = new SplitPaymentRequestAdapter(this, splitPaymentUsers) {
                @Override
                public void onActionClick(int position) {
                    // Positions index splitPaymentUsers, including a search result at row 0. A
                    // negative status (a search result) sends the request, by getId(); any other
                    // removes the user, by getUserId().
                    if (splitPaymentUsers.get(position).getStatus() >= 0) {
                        removeSplitUser(splitPaymentUsers.get(position).getUserId());
                    } else {
                        requestSplitPayment(splitPaymentUsers.get(position).getId());
                    }
                }

                @Override
                public void onStatusClick(int position) {
                    // Only status 2 reacts to a status tap, and it sends a request again by
                    // getUserId(); any other status does nothing.
                    if (splitPaymentUsers.get(position).getStatus() == 2) {
                        requestSplitPayment(splitPaymentUsers.get(position).getUserId());
                    }
                }
            };
            usersRecyclerView.setAdapter(splitPaymentAdapter);
        } else {
            splitPaymentAdapter.notifyDataSetChanged();
        }
        // The empty text shows when there is neither a search result nor a stored user.
        if (splitPaymentUsers.isEmpty()) {
            noUserText.setVisibility(View.VISIBLE);
        } else {
            noUserText.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard's search action runs the same search as the button and returns true to consume
     * it; any other action is left to the default handling.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchUser(searchInput.getText().toString().trim());
            return true;
        }
        return false;
    }

    /**
     * args[0] is expected to be a JSONObject and is parsed with Gson; only an event flagged as a
     * trip update reloads the trip, without a loader.
     */
    private void handleTripSocketUpdate(Object[] args) {
        TripDetailOnSocket tripDetailOnSocket = NetworkHelper.getGson()
                .fromJson(((JSONObject) args[0]).toString(), TripDetailOnSocket.class);
        if (tripDetailOnSocket.isTripUpdated()) {
            loadTripDetails(false);
        }
    }

    /**
     * Socket callbacks arrive off the main thread, so handling is moved to the UI thread, where
     * the reload and the list update touch views.
     */
    private void onSocketEvent(final Object[] args) {
        runOnUiThread(() -> handleTripSocketUpdate(args));
    }

    /**
     * Connects the shared socket when needed, then listens on the trip's room, named by the trip
     * id in single quotes, e.g. trip abc becomes 'abc'.
     */
    private void subscribeTripSocket() {
        SocketManager socketManager = SocketManager.getInstance();
        if (!socketManager.isConnected()) {
            socketManager.connect();
        }
        // With no trip id nothing is subscribed and tripRoom stays null, so onDestroy takes
        // nothing off.
        if (!TextUtils.isEmpty(userSession.getTripId())) {
            String room = String.format("'%s'", userSession.getTripId());
            // Off first, so resuming again does not add the same listener a second time.
            socketManager.getSocket().off(room, tripListener);
            socketManager.getSocket().on(room, tripListener);
            tripRoom = room;
        }
    }

    /**
     * Sends the stored user's id as split_request_user_id along with the trip id; success reloads
     * the trip with a loader, and a refusal shows the server's error code.
     */
    private void removeSplitUser(String id) {
        AppUtils.showProgress(this);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userSession.getUserId());
            params.put("token", userSession.getSessionToken());
            params.put("split_request_user_id", id);
            params.put("trip_id", userSession.getTripId());
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .respondSplitPaymentRequest(NetworkHelper.toJsonBody(params)).enqueue
                    (new Callback<>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response) && response.body() != null) {
                                if (response.body().isSuccess()) {
                                    loadTripDetails(true);
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),
                                            SplitPaymentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call,
                                              Throwable t) {
                            Logger.logException(TAG, t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * A blank search sends nothing and shows no loader; on success the input is cleared and the
     * found user becomes row 0 of the list.
     */
    private void searchUser(String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }
        AppUtils.showProgress(this);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userSession.getUserId());
            params.put("token", userSession.getSessionToken());
            params.put("search_user", search);
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .searchUserForSplitPayment(NetworkHelper.toJsonBody(params))
                    .enqueue(new Callback<>() {
                        @Override
                        public void onResponse(Call<SearchUseForPaymentSplitResponse> call,
                                               Response<SearchUseForPaymentSplitResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response) && response.body() != null) {
                                if (response.body().isSuccess()) {
                                    searchInput.setText("");
                                    updateUserList(
                                            response.body().getSearchUserDetail());
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),
                                            SplitPaymentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SearchUseForPaymentSplitResponse> call,
                                              Throwable t) {
                            Logger.logException(TAG, t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * id is the search result's getId() from the action button, or a stored user's getUserId()
     * from a status tap; success reloads the trip, which also clears the search row.
     */
    private void requestSplitPayment(String id) {
        AppUtils.showProgress(this);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userSession.getUserId());
            params.put("token", userSession.getSessionToken());
            params.put("split_request_user_id", id);
            params.put("trip_id", userSession.getTripId());
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .sendSplitPaymentRequest(NetworkHelper.toJsonBody(params)).enqueue
                    (new Callback<>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response) && response.body() != null) {
                                if (response.body().isSuccess()) {
                                    loadTripDetails(true);
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),
                                            SplitPaymentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(TAG, t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onToolbarNavigationClick() {
        // Toolbar navigation goes through onBackPressed so the slide animation applies too.
        onBackPressed();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // A reconnect only hides the dialog; the list is not reloaded here.
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onStatusDeclined() {

    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back animation after the activity finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // The search button is the only view registered with this listener here.
        if (view.getId() == R.id.btnSearchUser) {
            searchUser(searchInput.getText().toString().trim());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_payment);
        initToolbar();
        setToolbarTitle(getString(R.string.text_split_payment));
        noUserText = findViewById(R.id.tvNoUser);
        searchInput = findViewById(R.id.etSearchUser);
        usersRecyclerView = findViewById(R.id.rcvUser);
        searchLayout = findViewById(R.id.llSearch);
        noteText = findViewById(R.id.tvNote);
        Button searchBtn = findViewById(R.id.btnSearchUser);
        searchBtn.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this::onSearchEditorAction);
        // The first build uses whatever CurrentTrip already holds; the server is asked again only
        // after an action or a socket event.
        updateUserList(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(SplitPaymentActivity.this);
        setStatusListener(SplitPaymentActivity.this);
        // Subscribing on every resume is safe because subscribeTripSocket removes the listener
        // before adding it.
        subscribeTripSocket();
    }

    @Override
    protected void onDestroy() {
        // The same listener instance and stored room are used, so exactly the listener added on
        // resume is removed, before super.onDestroy.
        if (tripRoom != null) {
            SocketManager.getInstance().getSocket().off(tripRoom, tripListener);
        }
        super.onDestroy();
    }
}
