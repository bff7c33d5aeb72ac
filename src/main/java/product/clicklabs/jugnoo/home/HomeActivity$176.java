/*
 * Callback for a Retrofit request typed as SettleUserDebt. On success it reads the raw body as
 * JSON, unless SplashNewActivity.isApiErrorHandled takes it. An ACTION_COMPLETE flag leads to
 * onFeedbackSubmitted(mode), chosen by the ride-end feedback view type, and then clears the stored
 * feedback reasons. Any other flag or a parse error hides feedbackProgressView and shows a
 * connection-lost alert. Failure logs the error, hides the progress view, dismisses the loading
 * dialog and shows the same alert.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;

import production.easy.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class HomeActivity$176 implements Callback<SettleUserDebt> {
    final HomeActivity homeActivity;

    final Activity context;
    /**
     * Passed back to onFeedbackSubmitted; a value of 1 also triggers that call for view types
     * other than GIF and NONE.
     */
    final int mode;

    HomeActivity$176(final HomeActivity homeActivity, final Activity context, final int mode) {
        this.homeActivity = homeActivity;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void success(final SettleUserDebt settleUserDebt, final Response response) {
        // The body is read from the raw bytes rather than from the parsed SettleUserDebt object.
        final String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
        Log.i("Home Screen", "rateTheDriver response = " + responseStr);
        // Dismissed before parsing, so it closes on every success path.
        DialogPopup.dismissLoadingDialog();
        try {
            final JSONObject jsonObject = new JSONObject(responseStr);
            final int flag = jsonObject.getInt("flag");
            // When the error is handled there, this method does nothing further.
            if (!SplashNewActivity.isApiErrorHandled(context, jsonObject)) {
                if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                    if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
                        // With the GIF view type, onFeedbackSubmitted runs 3000 ms later through
                        // the activity's handler.
                        homeActivity.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                homeActivity.onFeedbackSubmitted(mode);
                            }
                        }, 3000);
                    } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_NONE.getOrdinal()) {
                        homeActivity.onFeedbackSubmitted(mode);
                    } else if (mode == 1) {
                        // Other view types reach this call only when mode is 1.
                        homeActivity.onFeedbackSubmitted(mode);
                    }
                    try {
                        // Reasons are cleared right away in every ACTION_COMPLETE case, before a
                        // delayed GIF call runs.
                        Data.autoData.getFeedbackReasons().clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                        homeActivity.feedbackProgressView.setVisibility(View.GONE);
                    }
                } else {
                    DialogPopup.alertPopup(context, "", context.getString(R.string.connection_lost_please_try_again));
                    homeActivity.feedbackProgressView.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
            // A body that is not JSON or lacks an integer flag ends here.
            exception.printStackTrace();
            homeActivity.feedbackProgressView.setVisibility(View.GONE);
            DialogPopup.alertPopup(context, "", context.getString(R.string.connection_lost_please_try_again));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.e("Home Screen", "rateTheDriver error=" + error.toString());
        homeActivity.feedbackProgressView.setVisibility(View.GONE);
        DialogPopup.dismissLoadingDialog();
        DialogPopup.alertPopup(context, "", context.getString(R.string.connection_lost_please_try_again));
    }
}
