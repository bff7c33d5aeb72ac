/*
 * Runnable that reports a failed ride request while the screen is still in P_ASSIGNING. It shows
 * or defers the no-driver dialog, then clears requestRideInProgress and returns to P_INITIAL.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class HomeActivity$157$4 implements Runnable {
    final HomeActivity$157 parent;
    final String message;
    final int statusCode;

    HomeActivity$157$4(final HomeActivity$157 parent, final int statusCode, final String message) {
        this.parent = parent;
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // When deferNoDriverDialog is set, status 0 or 1 is stored in
                // deferredNoDriverMessage and deferredNoDriverFlag instead of being shown. Any
                // other status, such as 2, shows the dialog at once.
                if ((this.statusCode == 0 || this.statusCode == 1) && parent.this$0.deferNoDriverDialog) {
                    parent.this$0.deferredNoDriverMessage = this.message;
                    this.parent.this$0.deferredNoDriverFlag = this.statusCode;
                } else {
                    parent.this$0.showNoDriverDialog(parent.this$0, false, this.message, statusCode);
                }
                parent.this$0.requestRideInProgress = false;
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.parent.this$0.switchPassengerScreen(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
