/*
 * Fetches the signed-in user's trip history once, when the screen is created, and shows it in a
 * vertical list. loadTripHistory posts the session's user id and token with empty date bounds and
 * page 0. On a successful reply it builds a TripHistoryAdapter over the returned trips and an
 * empty TreeSet, then shows or hides the empty-list label. Back navigation, from the toolbar or
 * from the system, plays a slide-out animation.
 */
package com.easy.customer;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.ui.adapters.TripHistoryAdapter;
import app.util.AppUtils;
import app.util.Logger;

import com.easy.customer.models.responsemodels.TripHistoryResponse;

import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's past trips; a completed one opens TripHistoryDetailActivity (TripHistoryAdapter).
 */
public class TripHistoryActivity extends BaseActivity {

    private RecyclerView historyList;

    @Override
    public void onToolbarNavigationClick() {
        // Toolbar back goes through onBackPressed so that it gets the same exit animation as the
        // system back.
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

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        setToolbarTitle(getString(R.string.text_trip_history));
        historyList = findViewById(R.id.rcvTripHistory);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // The list is loaded only in onCreate, so coming back to this screen does not refresh it.
        loadTripHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume so that connectivity changes toggle the no-internet dialog
        // while this screen is shown.
        setConnectivityListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the slide-out pair
        // applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void loadTripHistory() {
        AppUtils.showProgress(this);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("user_id", userSession.getUserId());
            jsonParam.put("token", userSession.getSessionToken());
            // The date bounds are sent empty and the page is fixed at 0; this screen never asks
            // for a later page.
            jsonParam.put("start_date", "");
            jsonParam.put("end_date", "");
            jsonParam.put("page", 0);
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .getUserHistory(NetworkHelper.toJsonBody(jsonParam))
                    .enqueue(new Callback<TripHistoryResponse>() {
                        @Override
                        public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                            AppUtils.dismissProgress();
                            if (tripHelper.isResponseValid(response)) {
                                // If success is false or trips is null, the list gets no adapter
                                // and the empty label keeps the visibility from its layout.
                                if (response.body().isSuccess() && response.body().getTrips() != null) {
                                    TripHistoryAdapter adapter = new TripHistoryAdapter(TripHistoryActivity.this,
                                            response.body().getTrips(), new TreeSet<>());
                                    historyList.setAdapter(adapter);
                                    // For example, an empty trips list gives zero items and the
                                    // "no history" label shows; one or more trips hide it.
                                    findViewById(R.id.tvNoItemHistory).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                            Logger.logException(TripHistoryActivity.class.getSimpleName(), t);
                            // A failure is only logged and the progress indicator dismissed, so
                            // the list stays empty with no message.
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(TripHistoryActivity.class.getSimpleName(), e);
        }
    }
}
