/*
 * Runnable that, while the screen is still in P_ASSIGNING, returns it to P_INITIAL and shows a
 * UserDebtDialog with the debt amount and message. When the user settles the debt, the wallet's
 * debt info is set to null and the ride request is retried.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

class HomeActivity$157$5 implements Runnable {
    final HomeActivity$157 parent;
    final double debtAmount;
    final String debtMessage;

    HomeActivity$157$5(final HomeActivity$157 parent, final double debtAmount, final String debtMessage) {
        this.parent = parent;
        this.debtAmount = debtAmount;
        this.debtMessage = debtMessage;
    }

    @Override
    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                parent.this$0.switchPassengerScreen(HomeActivity.passengerScreenMode);
                new UserDebtDialog(parent.this$0, Data.userData, new UserDebtDialog.Callback() {
                    @Override
                    public void onUserDebtSettled(double amount) {
                        // Debt info is cleared before retryRequestRide, so the retry runs without
                        // the old debt recorded.
                        MyApplication.getInstance().getWalletCore().setDebtInfo(null);
                        parent.this$0.retryRequestRide();
                    }
                }).showUserDebtDialog(this.debtAmount, this.debtMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
