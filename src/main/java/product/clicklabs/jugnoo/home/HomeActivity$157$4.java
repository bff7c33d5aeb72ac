package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class HomeActivity$157$4 implements Runnable {
    final HomeActivity$157 parent;
    final String val$message;
    final int val$statusCode;

    HomeActivity$157$4(final HomeActivity$157 parent, final int val$statusCode, final String val$message) {
        this.parent = parent;
        this.val$statusCode = val$statusCode;
        this.val$message = val$message;
    }

    @Override
    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // For status 0 or 1 with deferral on, the message and code are stored instead of
                // shown; any other code shows the dialog now.
                if ((this.val$statusCode == 0 || this.val$statusCode == 1) && parent.this$0.deferNoDriverDialog) {
                    parent.this$0.deferredNoDriverMessage = this.val$message;
                    this.parent.this$0.deferredNoDriverFlag = this.val$statusCode;
                } else {
                    parent.this$0.showNoDriverDialog(parent.this$0, false, this.val$message, val$statusCode);
                }
                // In both cases the request is marked finished and the screen returns to the
                // initial mode.
                parent.this$0.requestRideInProgress = false;
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.parent.this$0.switchPassengerScreen(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
