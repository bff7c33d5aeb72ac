/*
 * Refreshes the user's status and updates the home screen. run() can show a loading dialog on the
 * UI thread, then calls getUserStatus synchronously with the access token, 2 and the current
 * coordinates. Back on the UI thread it dismisses the dialog and runs updateUiAfterStatus. Nothing
 * happens when Data.userData is null.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.DialogPopup;

import production.easy.customer.R;

class HomeActivity$168 implements Runnable {
    final HomeActivity activity;
    final boolean showLoading;

    HomeActivity$168(final HomeActivity activity, final boolean showLoading) {
        this.activity = activity;
        this.showLoading = showLoading;
    }

    @Override
    public void run() {
        try {
            if (Data.userData != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            if (showLoading) {
                                DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Saved before the status call so it can be compared with the mode after it.
                final PassengerScreenMode previousMode = HomeActivity.passengerScreenMode;
                final String responseText = new JSONParser().getUserStatus(activity, Data.userData.accessToken, 2, activity.getCurrentLatitude(), activity.getCurrentLongitude());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Dismissed first, so the dialog closes even when the activity has
                            // stopped or the call was rejected.
                            DialogPopup.dismissLoadingDialog();
                            if (!activity.activityStopped) {
                                // Detects a switch into P_IN_RIDE that happened while the status
                                // call ran.
                                if (PassengerScreenMode.P_IN_RIDE != previousMode
                                        && PassengerScreenMode.P_IN_RIDE == HomeActivity.passengerScreenMode) {
                                    Data.autoData.getDropLatLng();
                                }
                                // A "reject_api" response skips the UI update.
                                if (responseText.equalsIgnoreCase("reject_api")) {
                                    return;
                                }
                                // refreshingUserStatus is true only for the duration of
                                // updateUiAfterStatus.
                                activity.refreshingUserStatus = true;
                                activity.updateUiAfterStatus();
                                activity.refreshingUserStatus = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
