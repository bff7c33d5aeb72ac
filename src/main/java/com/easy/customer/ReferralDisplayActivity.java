/*
 * Shows the user's referral code from the session and a share button that sends it as plain text
 * through a chooser. The referral credit is fetched from the server when the screen is created and
 * filled in once the response arrives, followed by the trip's currency code.
 */
package com.easy.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.singleton.CurrentTrip;

import app.api.ApiService;
import app.api.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import app.util.AppUtils;
import app.util.Logger;

public class ReferralDisplayActivity extends BaseActivity {

	private MyFontTextView referralCodeText;
	private MyFontButton shareButton;

	/**
	 * Posts the session token and user id. On success, the credit and currency code are written
	 * with a space between them, for example "25 USD". A failure is only logged, and no progress
	 * indicator is used.
	 */
	private void fetchReferralCredit() {

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("token", userSession.getSessionToken());
			jsonObject.put("user_id", userSession.getUserId());

			NetworkHelper.getRetrofit().create(ApiService.class).getReferralCredit(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
				@Override
				public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
					if (tripHelper.isResponseValid(response)) {
						// A valid response whose success flag is false shows the server's error
						// code instead of a credit.
						if (response.body().isSuccess()) {
							((TextView) findViewById(R.id.tvUserReferralCradit)).setText(String.format("%s %s", response.body().getTotalReferralCredit(), CurrentTrip.getInstance().getCurrencyCode()));
						} else {
							AppUtils.showErrorCode(response.body().getErrorCode(), ReferralDisplayActivity.this);
						}
					}
				}

				@Override
				public void onFailure(Call<IsSuccessResponse> call, Throwable error) {
					Logger.logException(ReferralDisplayActivity.class.getSimpleName(), error);
				}
			});
		} catch (JSONException e) {
			Logger.logException(ReferralDisplayActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * The shared text joins the app name, the referral message and the user's code with single
	 * spaces.
	 */
	private void shareReferralCode() {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " "
				+ getResources().getString(R.string.msg_my_referral_code_is) + " " + userSession.getReferralCode());
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.text_referral_share_with_)));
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

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.btnShareReferralCode:
				shareReferralCode();
				break;
		}
	}

	/**
	 * The referral code appears at once from the session, while the credit text is filled in later
	 * by the asynchronous request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral_display);
		initToolbar();
		setToolbarTitle(getResources().getString(R.string.text_referral));
		referralCodeText = (MyFontTextView) findViewById(R.id.tvUserReferralCode);
		shareButton = (MyFontButton) findViewById(R.id.btnShareReferralCode);
		shareButton.setOnClickListener(this);

		referralCodeText.setText(userSession.getReferralCode());

		fetchReferralCredit();
	}

	@Override
	protected void onResume() {

		super.onResume();
		setConnectivityListener(this);
		setStatusListener(this);
	}

}
