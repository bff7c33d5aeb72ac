/*
 * Runnable that calls handleRequestRideFailure on parent.this$0 and prints any exception it
 * throws, without checking the screen mode.
 */
package product.clicklabs.jugnoo.home;

class HomeActivity$157$3 implements Runnable {
    final HomeActivity$157 parent;

    HomeActivity$157$3(final HomeActivity$157 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            this.parent.this$0.handleRequestRideFailure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
