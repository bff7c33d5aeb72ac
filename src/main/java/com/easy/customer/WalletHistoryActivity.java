/*
 * Shows the current user's wallet history as a tappable list. onCreate builds the list and adapter
 * first, then sends one Retrofit request; on success its rows are appended to that shared list.
 * Tapping a row opens WalletDetailActivity for that entry. The toolbar's navigation button and the
 * back press share one reverse slide animation.
 */
package com.easy.customer;

import app.ui.adapters.WalletHistoryAdapter;

import app.api.ApiService;
import app.api.NetworkHelper;

import app.util.AppUtils;
import app.util.Logger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.models.datamodels.WalletHistory;
import com.easy.customer.models.responsemodels.WalletHistoryResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import app.listener.RecyclerClickListener;
import app.listener.RecyclerTouchListener;

public class WalletHistoryActivity extends BaseActivity  {
    public static final String TAG = WalletHistoryActivity.class.getName();
    private RecyclerView recyclerView;
    /**
     * One instance, created in setupRecyclerView, is shared by the adapter, the network callback
     * that fills it and the click listener that indexes into it.
     */
    private ArrayList<WalletHistory> walletHistoryList;
    private WalletHistoryAdapter walletHistoryAdapter;




    /**
     * Builds the body from the inherited session's token and user id plus a fixed type of 10. The
     * progress dialog shown here is dismissed in both Retrofit callbacks.
     */
    private void fetchWalletHistory(){
        AppUtils.showProgress(this);
        JSONObject object = new JSONObject();
        try {
            object.put("token", userSession.getSessionToken());
            object.put("user_id", userSession.getUserId());
            object.put("type", 10);

            NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .getWalletHistory(NetworkHelper.toJsonBody(object))
                    .enqueue(new Callback<WalletHistoryResponse>() {
                        @Override
                        @SuppressLint("NotifyDataSetChanged")
                        public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                            AppUtils.dismissProgress();
                            // body() is only read after the inherited tripHelper accepts the
                            // response. The server's own success flag then chooses between showing
                            // rows and showing its error code.
                            if(tripHelper.isResponseValid(response)){
                                if (response.body().isSuccess()){
                                    // Appends instead of replacing, so each call adds rows;
                                    // onCreate is the only caller.
                                    walletHistoryList.addAll(response.body().getWalletHistory());
                                    walletHistoryAdapter.notifyDataSetChanged();
                                }else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),WalletHistoryActivity.this);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                            // Failures are only logged, so the list stays as it was and no message
                            // is shown.
                            Logger.logException(WalletHistoryActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(TAG,e);
        }
    }


    /**
     * The entry travels as the "BUNDLE" extra, so WalletHistory must be a type that putExtra
     * accepts.
     */
    private void openWalletDetail(WalletHistory data) {
        Intent i = new Intent(WalletHistoryActivity.this, WalletDetailActivity.class);
        i.putExtra("BUNDLE", data);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void setupRecyclerView() {
        walletHistoryList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        walletHistoryAdapter = new WalletHistoryAdapter(this, walletHistoryList);
        recyclerView.setAdapter(walletHistoryAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position comes from the touch listener and indexes the same list the adapter
                // draws.
                openWalletDetail(walletHistoryList.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

    }

    @Override
    public void onToolbarNavigationClick() {
        // Goes through onBackPressed so the toolbar exit gets the same reverse slide.
        onBackPressed();
    }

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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet_history));
        recyclerView = findViewById(R.id.rcvWalletData);
        // Must come before fetchWalletHistory, whose callback writes into walletHistoryList and
        // notifies walletHistoryAdapter.
        setupRecyclerView();
        fetchWalletHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so both listeners point at this activity whenever it
        // returns to the foreground.
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
