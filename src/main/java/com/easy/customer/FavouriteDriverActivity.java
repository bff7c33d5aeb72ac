/*
 * Shows the signed-in user's favourite drivers in a list and lets the user add or remove them.
 * onCreate wires the add button and the RecyclerView, whose adapter gets the activity's own
 * driverList, and then fetches the list from the server. Each successful reply changes driverList
 * in place, notifies the adapter and switches between the list and the empty-state text. A removal
 * asks the server first and drops the row only when the server reports success. Coming back from
 * the add screen with RESULT_OK under request code 31 starts a fresh fetch.
 */
package com.easy.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.FavouriteDriverAdapter;
import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;
import app.util.AppUtils;
import app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.models.datamodels.FavouriteDriver;
import com.easy.customer.models.responsemodels.FavouriteDriverResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;

import feedback.FeedbackFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class FavouriteDriverActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private FavouriteDriverAdapter adapter;
    private TextView emptyView;

    /**
     * The list is final and is only cleared, filled or trimmed in place, so the reference given to
     * the adapter in setupRecyclerView stays the one that the callbacks update.
     */
    private final ArrayList<FavouriteDriver> driverList = new ArrayList<>();

    /**
     * Posts user_id and the session token as a JSON body. The progress indicator is shown before
     * the call and dismissed in both callbacks. If a JSONException is thrown while the body is
     * built, it is logged and no request is sent.
     */
    private void loadFavouriteDrivers() {
        AppUtils.showProgress(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.getFavouriteDrivers(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<FavouriteDriverResponse>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<FavouriteDriverResponse> call, Response<FavouriteDriverResponse> response) {
                    AppUtils.dismissProgress();
                    // If isResponseValid rejects the reply, nothing further happens here, and the
                    // list and views keep their previous state.
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // The list is cleared before addAll so that a reload replaces the
                            // contents instead of appending. For example, 3 shown drivers and a
                            // reply of 2 leave exactly 2.
                            driverList.clear();
                            driverList.addAll(response.body().getProviderList());
                            adapter.notifyDataSetChanged();

                            // An empty list shows the tvNoFavourite text and hides the
                            // RecyclerView; any entry reverses this.
                            if (driverList.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a server-side failure, its error code goes to showErrorCode and
                            // driverList is left untouched.
                            AppUtils.showErrorCode(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                // A network or parse failure is only logged and the progress is dismissed; the
                // list keeps what it had.
                @Override
                public void onFailure(Call<FavouriteDriverResponse> call, Throwable t) {
                    Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    /**
     * The adapter is an anonymous subclass, so a remove action on a row calls back into
     * removeFavouriteDriver with that row's position. This must run before loadFavouriteDrivers,
     * because its callback calls adapter.notifyDataSetChanged.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rcvFavouriteDriver);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavouriteDriverAdapter(driverList) {
            @Override
            public void onRemoveDriver(int position) {
                removeFavouriteDriver(position);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the driver id at position before sending the request. Only a success reply removes
     * that index and shows the server's message. position must be a valid index into driverList;
     * an out-of-range value throws from get before any request is sent.
     */
    public void removeFavouriteDriver(int position) {
        AppUtils.showProgress(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());
            jsonObject.put("provider_id", driverList.get(position).getId());
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.removeFavouriteDriver(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // Removes the index captured when the request was made. For example,
                            // removing position 1 from [A, B, C] leaves [A, C].
                            driverList.remove(position);
                            adapter.notifyDataSetChanged();

                            if (driverList.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            AppUtils.showMessageCode(response.body().getMessage(), FavouriteDriverActivity.this);
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    /**
     * Shows the no-internet dialog while offline and hides it once the connection returns.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * This screen takes no action on approval or decline status events.
     */
    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onStatusDeclined() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 is the request code that onClick uses to open AddFavouriteDriverActivity. A cancelled
        // add, or any other result code, does not refetch.
        if (requestCode == 31 && resultCode == RESULT_OK) {
            loadFavouriteDrivers();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back slide reverses the direction used when the add screen was opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAddDriver) {
            // Opened for a result so that onActivityResult can reload the list after a driver is
            // added.
            startActivityForResult(new Intent(this, AddFavouriteDriverActivity.class), 31);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_favourite_driver));

        // Both views must be found before the first fetch, because the fetch callback toggles
        // emptyView and recyclerView.
        emptyView = findViewById(R.id.tvNoFavourite);

        Button btnAddDriver = findViewById(R.id.btnAddDriver);
        btnAddDriver.setOnClickListener(this);

        setupRecyclerView();

        loadFavouriteDrivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered on each resume, so connectivity and status events reach this
        // activity whenever it is in the foreground.
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
