/*
 * Runnable that acts only while the screen is still in P_ASSIGNING: it shows the no-driver dialog
 * with an empty message and a -1 code, then switches the passenger screen back to P_INITIAL.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class HomeActivity$157$1 implements Runnable {
    final HomeActivity$157 parent;

    HomeActivity$157$1(final HomeActivity$157 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                this.parent.this$0.showNoDriverDialog(this.parent.this$0, false, "", -1);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.parent.this$0.switchPassengerScreen(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
