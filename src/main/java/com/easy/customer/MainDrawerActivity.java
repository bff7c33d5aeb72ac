/*
 * Runs the rider's main screen: a navigation drawer around one content frame that holds the map,
 * trip, invoice or feedback fragment. Start-up goes through the location permission check into
 * checkTripStatus. checkTripStatus picks the fragment from the CurrentTrip state and subscribes to
 * the trip's socket event. Socket, location and connectivity changes are passed to whichever
 * single listener each setter last registered. An invited rider's share of a split payment is also
 * handled here, as a payment-mode choice, a card retry through the server and Stripe, or payment
 * another way, with each server answer reported by splitAnswer.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.ui.adapters.AutocompleteAdapter;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.LocationHelper;
import app.util.Logger;
import app.util.SocketManager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.components.EnableDisableDialog;
import com.easy.customer.components.PaymentFailedDialog;
import com.easy.customer.components.PaymentModeDialog;
import com.easy.customer.components.TripProgressDialog;
import com.easy.customer.models.datamodels.TripDetailOnSocket;
import com.easy.customer.models.responsemodels.CancelTripResponse;
import com.easy.customer.models.responsemodels.CardsResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.TypesResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import feedback.FeedbackFragment;
import feedback.InvoiceFragment;
import feedback.MapFragment;
import feedback.TripFragment;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainDrawerActivity extends BaseActivity implements LocationHelper.LocationChangeListener {
    /**
     * Last known position. The first location update fills it only while it is still null, and
     * onLocationResult overwrites it, including with null.
     */
    public Location currentLocation;
    /**
     * Kept so that a second showTripProgressDialog call does nothing while this dialog is showing;
     * dismissProgressDialog clears it.
     */
    public TripProgressDialog progressDialog;
    public LocationHelper locationHelper;
    /**
     * Place suggestion adapter. Its bounds follow onLocationResult and its country follows
     * updatePlaceSearch.
     */
    public AutocompleteAdapter placesAdapter;
    /**
     * Each listener field holds one listener. Calling its setter again replaces the previous one,
     * and null stops forwarding.
     */
    private ConnectionStateListener connectionStateListener;
    private LocationUpdateListener locationListener;
    private FrameLayout containFrame;
    private DrawerLayout drawerLayout;
    private Menu navMenu;
    private View navHeaderView;
    private ConfirmDialog logoutDialog;
    private ConfirmDialog tripCancelledDialog;
    /**
     * Shared by the rationale dialog and the settings dialog, so only one of them shows at a time.
     */
    private EnableDisableDialog permissionDialog;
    private TripSocketListener tripSocketListener;
    /** The trip socket event that tripSocketCallback listens to, taken off the shared socket at destroy. */
    private String tripSocketEvent;
    /**
     * Runs on the socket's own thread. The first argument is read as a JSON object, mapped with
     * Gson into TripDetailOnSocket and handed to the UI thread before any listener is called.
     */
    Emitter.Listener tripSocketCallback = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            if (objects != null) {
                JSONObject data = (JSONObject) objects[0];
                Logger.logDebug("on-trip-socket", data.toString());
                TripDetailOnSocket tripDetailOnSocket = NetworkHelper.getGson().fromJson(data.toString(), TripDetailOnSocket.class);
                runOnUiThread(() -> notifySocket(tripDetailOnSocket));
            }
        }

        // The listener field is read on the UI thread when the update is delivered, so a listener
        // set after the event arrived still receives it.
        private void notifySocket(TripDetailOnSocket data) {
            if (tripSocketListener != null) {
                tripSocketListener.onSocketUpdate(data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        initToolbar();
        setDrawerIcon(false);
        // The drawer must be set up before loadUserProfile, which reads the header view that
        // setupNavigationDrawer stores.
        setupNavigationDrawer();
        // The header is filled here only for a signed-in user; onResume fills it again in every
        // case.
        if (!TextUtils.isEmpty(userSession.getUserId())) {
            loadUserProfile();
        }
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationListener(this);
        // containFrame and locationHelper must exist before the permission check, because a
        // granted permission goes straight into checkTripStatus, whose fragment methods resize
        // containFrame.
        containFrame = findViewById(R.id.contain_frame);
        placesAdapter = new AutocompleteAdapter(this);
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        // The request is made only when both coarse and fine location are missing. With either one
        // granted, updates start and the trip state is checked at once. Request code 2 is answered
        // in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(MainDrawerActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(MainDrawerActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(MainDrawerActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    2);
        } else {
            locationHelper.startLocationUpdates();
            checkTripStatus();
        }
    }

    private void dismissTripCancelledDialog() {
        // Clearing the field after dismissal lets showTripCancelledDialog build a new dialog next
        // time.
        if (tripCancelledDialog != null && tripCancelledDialog.isShowing()) {
            tripCancelledDialog.dismiss();
            tripCancelledDialog = null;
        }
    }

    private void dismissPermissionDialog() {
        // Clearing the field lets the next rationale or settings dialog pass the showing check and
        // be built fresh.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    private void openContactUs() {
        // Each drawer screen opens as its own activity with a slide-in-from-right transition.
        startActivity(new Intent(this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openFavouriteDriver() {
        startActivity(new Intent(this, FavouriteDriverActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openTripHistory() {
        startActivity(new Intent(this, TripHistoryActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openLoyalty() {
        Intent intent = new Intent(this, UserLoyaltyActivity.class);
        // The extra tells the loyalty screen that it was opened from the drawer.
        intent.putExtra("is_click_inside_drawer", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openReferral() {
        startActivity(new Intent(this, ReferralDisplayActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The invited rider picks how he pays his share of the split payment request (card or cash, as
     * the city where he is allows); the answer accepts the request with that mode. The city is
     * asked for first: a device that never booked a ride has none stored.
     */
    private void openPaymentSelection() {
        locationHelper.getLastLocation(location -> {
            // With no last known position, the dialog opens straight away with the payment options
            // already in the session.
            if (location == null) {
                showPaymentSelection();
                return;
            }
            getTypes(location.getLatitude(), location.getLongitude()).enqueue(new Callback<TypesResponse>() {
                @Override
                public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                    // City details are stored only from a valid response. The dialog still opens
                    // after an invalid response or a network failure.
                    if (tripHelper.isResponseValid(response)) {
                        tripHelper.saveCityDetails(response.body());
                    }
                    showPaymentSelection();
                }

                @Override
                public void onFailure(Call<TypesResponse> call, Throwable t) {
                    Logger.logException(TAG, t);
                    showPaymentSelection();
                }
            });
        });
    }

    /** The city that the server serves at a position, with its service types. */
    public Call<TypesResponse> getTypes(double latitude, double longitude) {
        // Builds the request but does not send it; the caller enqueues the returned call. A JSON
        // error is logged, and the body then goes out with whatever fields were added before it.
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userSession.getUserId());
            object.put("token", userSession.getSessionToken());
            object.put("latitude", latitude);
            object.put("longitude", longitude);
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
        return NetworkHelper.getRetrofit().create(ApiService.class).getTypes(NetworkHelper.toJsonBody(object));
    }

    private void showPaymentSelection() {
        // Picking a mode accepts the split request with status 1 and the chosen payment_mode. A
        // refusal does not reopen this dialog, because splitAnswer gets false.
        PaymentModeDialog dialog = new PaymentModeDialog(this) {
            @Override
            public void onPaymentModeSelected(int mode) {
                dismiss();
                JSONObject params = splitRequestParams();
                try {
                    params.put("status", 1);
                    params.put("payment_mode", mode);
                } catch (JSONException e) {
                    Logger.logException(TAG, e);
                }
                NetworkHelper.getRetrofit().create(ApiService.class).respondSplitPaymentRequest(NetworkHelper.toJsonBody(params)).enqueue(splitAnswer(false));
            }
        };
        // The modes offered come from the session's card and cash flags.
        dialog.setPaymentOptions(userSession.getCardEnabled(), userSession.getCashEnabled());
        dialog.show();
    }

    /**
     * The invited rider's card share of the ended trip is unpaid: the failed-payment dialog lets
     * him pay it by card again (the server's payment, confirmed by Stripe) or the other way.
     */
    private void openSplitPaymentDialog() {
        // The last button reads pay by wallet when the session's payment type is 0 and pay by cash
        // otherwise; either way it calls payByOtherMode. The add-card action does nothing.
        new PaymentFailedDialog(this, getString(R.string.text_payment_pending), getString(R.string.PUSH_MESSAGE_243),
                getString(R.string.text_pay_agin), null,
                getString(userSession.getPaymentType() == 0 ? R.string.text_pay_by_wallet : R.string.text_pay_by_cash)) {
            @Override
            public void onAddCard() {
            }

            @Override
            public void onPayByCash() {
                dismiss();
                // splitAnswer(true) brings this dialog back if the server refuses the other mode.
                NetworkHelper.getRetrofit().create(ApiService.class).payByOtherMode(NetworkHelper.toJsonBody(splitRequestParams())).enqueue(splitAnswer(true));
            }

            @Override
            public void onRetryPayment() {
                dismiss();
                paySplitShareByCard();
            }
        }.show();
    }

    /** The server starts the card payment of the share; Stripe confirms it on the device (onActivityResult). */
    private void paySplitShareByCard() {
        // The progress indicator is dismissed in both callbacks, before the outcome is handled.
        AppUtils.showProgress(this);
        NetworkHelper.getRetrofit().create(ApiService.class).payTripAmount(NetworkHelper.toJsonBody(splitRequestParams())).enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                AppUtils.dismissProgress();
                if (tripHelper.isResponseValid(response)) {
                    // There are three outcomes. A payment status of 1 shows the server's message
                    // and ends there. A success with a payment method id has Stripe confirm it on
                    // the device with the client secret, and onActivityResult gets the answer.
                    // Anything else, including a missing Stripe instance, shows the server's error
                    // if the call failed and reopens the failed-payment dialog.
                    if (response.body().isSuccess() && response.body().getPaymentStatus() == 1) {
                        AppUtils.showMessageCode(response.body().getMessage(), MainDrawerActivity.this);
                    } else if (response.body().isSuccess() && !TextUtils.isEmpty(response.body().getPaymentMethod()) && stripe != null) {
                        stripe.confirmPayment(MainDrawerActivity.this, ConfirmPaymentIntentParams
                                .createWithPaymentMethodId(response.body().getPaymentMethod(), response.body().getClientSecret()));
                    } else {
                        if (!response.body().isSuccess()) {
                            AppUtils.showErrorCode(response.body().getErrorCode(), MainDrawerActivity.this);
                        }
                        openSplitPaymentDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                Logger.logException(TAG, t);
                AppUtils.dismissProgress();
            }
        });
    }

    /** The split request's trip, for the invited rider's calls about his share (type 10 as the app's other payment calls). */
    private JSONObject splitRequestParams() {
        // Every call about the share is keyed by the split request's id, so currentTrip must hold
        // a split request before these parameters are built.
        JSONObject params = new JSONObject();
        try {
            params.put("type", 10);
            params.put("trip_id", currentTrip.getSplitPaymentRequest().getId());
            params.put("user_id", userSession.getUserId());
            params.put("token", userSession.getSessionToken());
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
        return params;
    }

    /** The server's message, or its error and, after a payment, the dialog again. */
    private Callback<IsSuccessResponse> splitAnswer(boolean payment) {
        // Used for accepting the request, paying another way and reporting a Stripe payment. When
        // payment is true, a refusal reopens the failed-payment dialog. A network failure only
        // logs and dismisses the progress indicator.
        return new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                AppUtils.dismissProgress();
                if (tripHelper.isResponseValid(response)) {
                    if (response.body().isSuccess()) {
                        AppUtils.showMessageCode(response.body().getMessage(), MainDrawerActivity.this);
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), MainDrawerActivity.this);
                        if (payment) openSplitPaymentDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logException(TAG, t);
                AppUtils.dismissProgress();
            }
        };
    }

    /**
     * The signed-in user's name and picture, as stored at sign-in, in the drawer header.
     */
    private void loadUserProfile() {
        TextView name = navHeaderView.findViewById(R.id.name);
        CircularImageView avatar = navHeaderView.findViewById(R.id.avatar);
        // Glide shows the placeholder while loading and on error, crops the picture to a circle
        // and requests it at 200 by 200 pixels.
        Glide.with(this).load(userSession.getProfilePicture()).circleCrop().error(R.drawable.ic_profile_place_holder).override(200, 200).placeholder(R.drawable.ic_profile_place_holder).into(avatar);
        // String.format writes a null name part as the text null.
        name.setText(String.format("%s %s", userSession.getFirstName(), userSession.getLastName()));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStatusDeclined() {

    }

    private void handlePermissionResult(int[] grantResults) {
        // Only the first result is read. Both requests in this class list fine location first, so
        // the fine location result decides.
        int result = grantResults[0];
        if (result == PackageManager.PERMISSION_GRANTED) {
            locationHelper.startLocationUpdates();
            checkTripStatus();
        } else if (result == PackageManager.PERMISSION_DENIED) {
            // If the rationale may be shown for both permissions, the explanation dialog with a
            // retry appears. Otherwise, as after a "don't ask again" denial, the user is directed
            // to the app settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                // Clearing any showing permission dialog first lets the settings dialog pass its
                // own showing check.
                dismissPermissionDialog();
                showPermissionSettingsDialog();
            }
        }
    }

    private void setupNavigationDrawer() {
        // Called from onCreate and again on each onResume. Each call re-registers the listeners,
        // closes the drawer and refreshes navMenu and navHeaderView.
        NavigationView navView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        navView.setNavigationItemSelectedListener(MainDrawerActivity.this::onNavigationItemSelected);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        drawerLayout.closeDrawer(GravityCompat.START);
        navMenu = navView.getMenu();
        navHeaderView = navView.getHeaderView(0);
        navHeaderView.setOnClickListener(MainDrawerActivity.this::onHeaderClick);
    }

    private boolean isFragmentNotAdded(String tag) {
        // True when no fragment has the tag or the one found is not added. The show methods use it
        // so that a shown fragment is not replaced by a fresh copy of itself.
        Fragment checkFragment = getSupportFragmentManager().findFragmentByTag(tag);
        return !(checkFragment != null && checkFragment.isAdded());
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        handleMenuItem(item);
        return true;
    }

    private void onHeaderClick(View v) {
        openProfile();
    }

    private void onLocationResult(Location location) {
        // A null result is stored too and shows a toast. Otherwise the adapter gets a zero-size
        // rectangle whose corners are both at the rider's position.
        currentLocation = location;
        if (currentLocation != null) {
            LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            RectangularBounds bounds = RectangularBounds.newInstance(currentLatLng, currentLatLng);
            placesAdapter.setBounds(bounds);
        } else {
            AppUtils.showToast(getResources().getString(R.string.text_location_not_found), this);
        }
    }

    private void checkTripStatus() {
        // A trip counts as live when the provider accepted it (flag 1) and the session holds a
        // trip id. Its socket is subscribed, then the invoice shows if the trip ended, or the trip
        // screen if not. With no live trip, the map shows.
        if (CurrentTrip.getInstance().getIsProviderAccepted() == 1 && !TextUtils.isEmpty(userSession.getTripId())) {
            subscribeTripSocket();
            if (CurrentTrip.getInstance().getIsTripEnd() == 1) {
                showInvoiceFragment();
            } else {
                showTripFragment();
            }
        } else {
            showMapFragment();
        }

        // Separately from the screen chosen above, an open split payment request is followed up.
        // With no payment mode yet, the mode choice opens. Mode "0" on an ended trip with payment
        // status 0 or 2 opens the failed-payment dialog. Any other case shows nothing.
        if (currentTrip.getSplitPaymentRequest() != null) {
            if (TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getPaymentMode())) {
                openPaymentSelection();
            } else {
                if (TextUtils.equals(currentTrip.getSplitPaymentRequest().getPaymentMode(), String.valueOf(0))) {
                    if (currentTrip.getSplitPaymentRequest().getIsTripEnd() == 1) {
                        if (currentTrip.getSplitPaymentRequest().getPaymentStatus() == 0 ||
                                currentTrip.getSplitPaymentRequest().getPaymentStatus() == 2) {
                            openSplitPaymentDialog();
                        }
                    }
                }
            }
        }
    }

    private void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_bookings:
                openBookings();
                break;
            case R.id.nav_contact_us:
                openContactUs();
                break;
            case R.id.nav_document:
                openDocuments(true);
                break;
            case R.id.nav_fav_driver:
                openFavouriteDriver();
                break;
            case R.id.nav_history:
                openTripHistory();
                break;
            case R.id.nav_loyalty:
                openLoyalty();
                break;
            case R.id.nav_profile:
                openProfile();
                break;
            case R.id.nav_referal:
                openReferral();
                break;
            case R.id.nav_settings:
                openSettings();
                break;
            case R.id.log_out:
                showLogoutDialog();
                break;
            default:
                break;
        }
        // The drawer closes after any item, including an unknown id.
        drawerLayout.closeDrawers();
    }

    private void showLocationPermissionDialog() {
        // Does nothing while a permission dialog is showing. Retry asks for both permissions again
        // with code 2. The other button calls finishAffinity, which closes this activity and the
        // ones below it in the task.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new EnableDisableDialog(this, getResources().getString(R.string.msg_reason_for_permission_location), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
                @Override
                public void onDisableClick() {
                    dismissPermissionDialog();
                    finishAffinity();
                }

                @Override
                public void onEnableClick() {
                    ActivityCompat.requestPermissions(MainDrawerActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                    dismissPermissionDialog();
                }
            };

            permissionDialog.show();
        }
    }

    private void showPermissionSettingsDialog() {
        // The settings button opens the app's settings with request code 2, so returning runs
        // requestLocationPermission again from onActivityResult.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new EnableDisableDialog(this, getResources().getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
                @Override
                public void onDisableClick() {
                    dismissPermissionDialog();
                    finishAffinity();
                }

                @Override
                public void onEnableClick() {
                    dismissPermissionDialog();
                    startActivityForResult(getAppSettingsIntent(), 2);
                }
            };
            permissionDialog.show();
        }
    }

    private void resetMapLayout() {
        // Clears the address helper, restores the menu icon and places the container below the
        // toolbar. Every fragment switch except the map one goes through this method.
        addressUtils.resetAddress();
        setDrawerIcon(false);
        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mlp.addRule(RelativeLayout.BELOW, R.id.appToolbar);
        containFrame.setLayoutParams(mlp);
    }

    public void replaceFragment(Fragment fragment, boolean willAddToStack, boolean withAnimation, String tag) {
        // The tag names both the fragment and, when stacked, the back stack entry, and
        // isFragmentNotAdded looks fragments up by it. The four animations are enter, exit and
        // their back-stack reverses.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if (willAddToStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.replace(R.id.contain_frame, fragment, tag);
        fragmentTransaction.commit();
    }

    public void cancelTrip(String reason, CancelTripCallback callback) {
        // The progress indicator is dismissed on a valid response or on a failure. The vehicle
        // price type is reset to 0 and the callback told only when a callback was given. A JSON
        // error is logged and nothing is sent.
        AppUtils.showProgress(this);
        JSONObject object = new JSONObject();

        try {
            object.put("trip_id", userSession.getTripId());
            object.put("user_id", userSession.getUserId());
            object.put("token", userSession.getSessionToken());
            object.put("cancel_reason", reason);
            NetworkHelper.getRetrofit().create(ApiService.class).cancelTrip(NetworkHelper.toJsonBody(object)).enqueue(new Callback<CancelTripResponse>() {
                @Override
                public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                    if (tripHelper.isResponseValid(response)) {
                        AppUtils.dismissProgress();
                        if (callback != null) {
                            CurrentTrip.getInstance().setVehiclePriceType(0);
                            callback.onTripCancelled(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                    Logger.logException(MainDrawerActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    public void dismissProgressDialog() {
        // Clearing the field after dismissal lets showTripProgressDialog build a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void openBookings() {
        startActivity(new Intent(this, BookingActivity.class));
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    public void goToFeedbackFragment() {
        // Feedback, invoice and trip screens are swapped in only when their tag is not already
        // added. The layout is reset below the toolbar first, and the change is not added to the
        // back stack.
        if (isFragmentNotAdded("FeedbackFragment")) {
            resetMapLayout();
            replaceFragment(new FeedbackFragment(), false, true, "FeedbackFragment");
        }
    }

    public void showInvoiceFragment() {
        if (isFragmentNotAdded("InvoiceFragment")) {
            resetMapLayout();
            replaceFragment(new InvoiceFragment(), false, true, "InvoiceFragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rebuilds the drawer and header and registers this activity again for
        // connectivity and status callbacks.
        setupNavigationDrawer();
        loadUserProfile();
        setConnectivityListener(this);
        setStatusListener(this);
    }

    public void showMapFragment() {
        // Unlike the other screens, the map does not reset the layout and fades in rather than
        // sliding.
        if (isFragmentNotAdded("MapFragmentApp")) {
            MapFragment mapFragment = new MapFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame, mapFragment, "MapFragmentApp");
            fragmentTransaction.commit();
        }
    }

    public void showTripFragment() {
        if (isFragmentNotAdded("tripFragment")) {
            resetMapLayout();
            replaceFragment(new TripFragment(), false, true, "tripFragment");
        }
    }

    public void setDrawerIcon(boolean isBackIconVisible) {
        setNavigationIcon(isBackIconVisible ? R.drawable.left_arrow : R.drawable.ic_menu_black_24dp);
    }

    @Override
    public void onToolbarNavigationClick() {
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp");
        // A hidden "where to" sheet means a ride request is being set up, so leave that mode first
        if (mapFragment != null && mapFragment.whereToSheetView.getVisibility() == View.GONE) {
            ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp")).setRequestMode(false);
            // Leaving request mode also resets the chosen vehicle price type to 0, as a cancelled
            // trip does.
            CurrentTrip.getInstance().setVehiclePriceType(0);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void showTripCancelledDialog() {
        // Shown at most once at a time. OK dismisses it and clears the field, and the other action
        // does nothing.
        if (tripCancelledDialog == null || !tripCancelledDialog.isShowing()) {
            tripCancelledDialog = new ConfirmDialog(this, getString(R.string.text_trip_cancelled), getString(R.string.message_trip_cancel),
                    getString(R.string.text_ok), "") {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {
                    dismissTripCancelledDialog();
                }
            };

            tripCancelledDialog.show();
        }
    }

    protected void showLogoutDialog() {
        // A new dialog is built on every call. Yes dismisses it and calls logoutUser(false); no
        // only dismisses it.
        logoutDialog = new ConfirmDialog(this, getString(R.string.text_logout), getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                logoutUser(false);
            }
        };

        logoutDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first update fills currentLocation. Later updates go only to the registered
        // listener, so currentLocation changes afterwards only through onLocationResult.
        if (currentLocation == null) {
            currentLocation = location;
        }
        if (locationListener != null) {
            locationListener.onLocationUpdate(location);
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // The registered listener hears about the change before the no-internet dialog is shown or
        // hidden.
        if (connectionStateListener != null) {
            connectionStateListener.onConnectionStateChanged(isConnected);
        }
        if (isConnected) hideNoInternetDialog();
        else showNoInternetDialog();
    }

    public void showTripProgressDialog(CancelTripCallback callback) {
        // A second call while the dialog is showing is ignored, so the first caller's callback
        // stays in use. The dialog is built even while the activity is finishing, but it is only
        // shown if the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = new TripProgressDialog(this) {
            @Override
            public void onCancelTrip() {
                cancelTrip("", callback);
            }
        };
        progressDialog.getWindow().setDimAmount(0.5f);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void subscribeTripSocket() {
        // The event name is the session's trip id in single quotes; for example, trip id abc
        // subscribes to 'abc'. off() with no arguments first drops every listener on the shared
        // socket, so an earlier trip's callback is not left attached. The event is remembered for
        // onDestroy. Nothing happens without a socket manager or a trip id.
        SocketManager socketManager = SocketManager.getInstance();
        if (socketManager != null && !TextUtils.isEmpty(userSession.getTripId())) {
            String tripId = String.format("'%s'", userSession.getTripId());
            socketManager.getSocket().off();
            socketManager.getSocket().on(tripId, tripSocketCallback);
            tripSocketEvent = tripId;
        }
    }

    public void resetMapLayoutToFullScreen() {
        // An anchor of 0 leaves the BELOW rule unset, so the container fills the whole parent,
        // including the toolbar's area.
        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mlp.addRule(RelativeLayout.BELOW, 0);
        containFrame.setLayoutParams(mlp);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer. Otherwise it shows the exit dialog instead of running the
        // default back action.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog(this);
        }
    }

    public void setLocationListener(LocationUpdateListener locationListener) {
        this.locationListener = locationListener;
    }

    public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    @Override
    public void onStatusApproved() {

    }

    public void updatePlaceSearch(String country) {
        // Nothing happens before onCreate has created the adapter. The country is set first, then
        // the last position refreshes the bounds through onLocationResult.
        if (placesAdapter != null) {
            placesAdapter.setCountry(country);
            locationHelper.getLastLocation(MainDrawerActivity.this::onLocationResult);
        }
    }

    public void setTripSocketListener(TripSocketListener tripSocketListener) {
        this.tripSocketListener = tripSocketListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes back from the settings screen opened by showPermissionSettingsDialog. Codes
        // 32 and 38 act only when their fragment is attached, and 38 starts the trip fragment's
        // SOS countdown with 10. Any other code is handed to Stripe.
        switch (requestCode) {
            case 2:
                // Back from the app settings screen: check the location permission again
                requestLocationPermission();
                break;
            case 32:
                if (resultCode == RESULT_OK) {
                    MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp");
                    if (mapFragment != null) {
                        mapFragment.requestLocation(true);
                    }
                }
                break;
            case 38:
                if (resultCode == RESULT_OK) {
                    TripFragment tripFragment = (TripFragment) getSupportFragmentManager().findFragmentByTag("tripFragment");
                    if (tripFragment != null) {
                        tripFragment.showSosCountdown(10);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    AppUtils.showToast(getResources().getString(R.string.text_location_not_found), this);
                }
                break;
            default:
                // Stripe's confirmation of the invited rider's share (paySplitShareByCard).
                if (stripe != null) {
                    stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                        @Override
                        public void onSuccess(PaymentIntentResult result) {
                            // Only a Succeeded intent is reported to the server. Any other status,
                            // or an error, reopens the failed-payment dialog.
                            if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                                NetworkHelper.getRetrofit().create(ApiService.class).payStripeIntentPayment(NetworkHelper.toJsonBody(splitRequestParams())).enqueue(splitAnswer(true));
                            } else {
                                openSplitPaymentDialog();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            AppUtils.showToast(e.getMessage(), MainDrawerActivity.this);
                            openSplitPaymentDialog();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates stop, and only this activity's trip event listener is removed from the
        // shared socket.
        locationHelper.removeLocationUpdates();
        if (tripSocketEvent != null) SocketManager.getInstance().getSocket().off(tripSocketEvent, tripSocketCallback);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The drawer is closed whenever the activity stops, so returning shows the content.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, is ignored. Only code 2, the
        // location request, is handled.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    public interface CancelTripCallback {
        /**
         * Called with the server's answer after a valid cancel response.
         */
        void onTripCancelled(CancelTripResponse response);
    }

    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean isConnected);
    }

    public interface LocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    public interface TripSocketListener {
        /**
         * Receives each trip update parsed from the socket, on the UI thread.
         */
        void onSocketUpdate(TripDetailOnSocket data);
    }
}
