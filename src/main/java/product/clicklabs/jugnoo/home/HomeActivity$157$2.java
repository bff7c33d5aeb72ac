/*
 * Runnable that, only while the screen is still in P_ASSIGNING, shows an alert with the given
 * message, returns the passenger screen to P_INITIAL and dismisses the loading dialog. In any
 * other mode it does nothing, so the loading dialog is left as it is.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.DialogPopup;

class HomeActivity$157$2 implements Runnable {
    final HomeActivity$157 parent;
    final String message;

    HomeActivity$157$2(final HomeActivity$157 parent, final String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                DialogPopup.alertPopup(parent.this$0, "",
                        this.message);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                parent.this$0.switchPassengerScreen(HomeActivity.passengerScreenMode);
                DialogPopup.dismissLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
