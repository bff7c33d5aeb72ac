/*
 * Lets the user search all drivers by a word and add one of the results to favourites. A search
 * starts from the search button or the keyboard's search action. It posts the trimmed text with
 * the session credentials and refills favouriteDrivers with the server's provider list. The
 * adapter, built in add mode over that list, reports the position of a tapped row.
 * addFavouriteDriver uses that position to send the driver's id and, on success, to remove the
 * row. Leaving with back always returns RESULT_OK.
 */
package com.easy.customer;

import app.util.AppUtils;
import app.util.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;

import app.ui.adapters.FavouriteDriverAdapter;

import retrofit2.Call;
import retrofit2.Response;

import retrofit2.Callback;

import com.easy.customer.models.datamodels.FavouriteDriver;
import com.easy.customer.models.responsemodels.FavouriteDriverResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;

import feedback.FeedbackFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

/**
 * Searches drivers and adds a driver to favourites; the list changes only after the server
 * confirms.
 */
public class AddFavouriteDriverActivity extends BaseActivity {

    /**
     * Built over favouriteDrivers in setupRecyclerView. Every change this activity makes to that
     * list is followed by notifyDataSetChanged.
     */
    private FavouriteDriverAdapter driverAdapter;
    private EditText searchInput;
    /**
     * Visible only when the latest successful search returned no drivers.
     */
    private View emptyView;
    /**
     * Final and only cleared, refilled or shrunk, never reassigned, so the list handed to the
     * adapter stays this same object.
     */
    private final ArrayList<FavouriteDriver> favouriteDrivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_driver);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_add_fav_driver));
        setupRecyclerView();
        emptyView=findViewById(R.id.tvNoDriver);
        searchInput=findViewById(R.id.etSearchDriver);
        ImageView searchDriver = findViewById(R.id.btnSearchDriver);
        // The activity itself is the click listener, and onClick filters on the search button id.
        searchDriver.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this::onSearchEditorAction);
    }



    private void setupRecyclerView() {
        RecyclerView recyclerView= findViewById(R.id.rcvFavouriteDriver);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows report only their position, and addFavouriteDriver turns it back into a driver
        // through favouriteDrivers.
        driverAdapter = new FavouriteDriverAdapter(favouriteDrivers) {
            @Override
            public void onAddDriver(int position) {
                addFavouriteDriver(position);
            }
        };
        driverAdapter.setAddMode(true);
        recyclerView.setAdapter(driverAdapter);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected){
            hideNoInternetDialog();
        }else {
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
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setStatusListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnSearchDriver) {
            // The text is trimmed before sending, so "  sam " goes out as "sam". An empty string
            // is still sent as a search.
            searchDrivers(searchInput.getText().toString().trim());
        }
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed. Returning false for any other action leaves its
        // default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchDrivers(searchInput.getText().toString().trim());
            return true;
        }
        return false;
    }


    @SuppressLint("NotifyDataSetChanged")
    private void addFavouriteDriver(final int pos) {
        AppUtils.showProgress(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userSession.getUserId());
            obj.put("token", userSession.getSessionToken());
            obj.put("provider_id", favouriteDrivers.get(pos).getId());
            ApiService service = NetworkHelper.getRetrofit().create(ApiService.class);
            service.addFavouriteDriver(NetworkHelper.toJsonBody(obj)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    // Only a response that isResponseValid accepts has its body checked for
                    // success. On success the server's message is shown.
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            favouriteDrivers.remove(pos);
                            driverAdapter.notifyDataSetChanged();
                            AppUtils.showMessageCode(response.body().getMessage(), AddFavouriteDriverActivity.this);
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), AddFavouriteDriverActivity.this);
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
            Logger.logException("AddFavouriteDriverActivity",e);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void searchDrivers(String searchWord) {
        AppUtils.showProgress(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userSession.getUserId());
            obj.put("token", userSession.getSessionToken());
            obj.put("search_value", searchWord);
            ApiService service = NetworkHelper.getRetrofit().create(ApiService.class);
            service.getAllDriverList(NetworkHelper.toJsonBody(obj)).enqueue(new Callback<FavouriteDriverResponse>() {
                @Override
                public void onResponse(Call<FavouriteDriverResponse> call, Response<FavouriteDriverResponse> response) {
                    AppUtils.dismissProgress();
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            favouriteDrivers.clear();
                            favouriteDrivers.addAll(response.body().getProviderList());
                            driverAdapter.notifyDataSetChanged();
                            // The empty view follows the new list size, so zero providers makes it
                            // visible.
                            emptyView.setVisibility(favouriteDrivers.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), AddFavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<FavouriteDriverResponse> call,
                              Throwable t) {
                    Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }

            });
        } catch (JSONException e) {
            Logger.logException(FavouriteDriverActivity.class.getSimpleName(),e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK, whether or not any driver was added.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
