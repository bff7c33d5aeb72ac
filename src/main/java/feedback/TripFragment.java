/*
 * Shows a rider's active trip on a Google map and moves the screen through the provider's
 * statuses. fetchTripDetail asks the server for the trip, saves the answer into the activity's
 * currentTrip and passes the status to handleProviderStatus. It is called from onStart,
 * onMapReady, reconnects, local broadcasts and socket updates that flag a change. Other socket
 * updates move the provider marker and the camera, which share cameraFollowProvider, cameraBearing
 * and routePoints. Side flows handle payment mode, promo codes, cancelling with a reason, SOS
 * texts, ETA sharing, destination edits and payment retries, whose screens answer through
 * onActivityResult.
 */
package feedback;

import app.ui.adapters.PaymentGatewayAdapter;
import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;
import app.util.AppConfig;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.LatLngInterpolator;
import app.util.Logger;
import app.util.SocketManager;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.easy.customer.BaseActivity;
import com.easy.customer.ChatActivity;
import com.easy.customer.MainDrawerActivity;
import com.easy.customer.PaymentActivity;
import com.easy.customer.PaystackPaymentActivity;
import com.easy.customer.SplitPaymentActivity;
import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.components.CustomEventMapView;
import com.easy.customer.components.FavAddressDialog;
import com.easy.customer.components.MessageDialog;
import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.components.PaymentModeDialog;
import com.easy.customer.components.PromoDialog;
import com.easy.customer.components.VerifyPaymentDialog;
import com.easy.customer.models.datamodels.CityDetail;
import com.easy.customer.models.datamodels.LegsItem;
import com.easy.customer.models.datamodels.Message;
import com.easy.customer.models.datamodels.PaymentGateway;
import com.easy.customer.models.datamodels.RoutesItem;
import com.easy.customer.models.datamodels.StepsItem;
import com.easy.customer.models.datamodels.TripDetailOnSocket;
import com.easy.customer.models.datamodels.TripStopAddresses;
import com.easy.customer.models.datamodels.VehicleDetail;
import com.easy.customer.models.responsemodels.AllEmergencyContactsResponse;
import com.easy.customer.models.responsemodels.CancelTripResponse;
import com.easy.customer.models.responsemodels.CardsResponse;
import com.easy.customer.models.responsemodels.GoogleDirectionResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.PromoResponse;
import com.easy.customer.models.responsemodels.ProviderDetailResponse;
import com.easy.customer.models.responsemodels.TripPathResponse;
import com.easy.customer.models.responsemodels.TripResponse;
import com.easy.customer.models.responsemodels.UpdateDestinationResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with the hosting MainDrawerActivity as its location, cancel, connection-state
 * and trip-socket listener, and as a Firebase ValueEventListener on the trip's node. The activity
 * field and its userSession, currentTrip and helpers are reached through the inherited activity
 * reference.
 */
public class TripFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.LocationUpdateListener,
        MainDrawerActivity.CancelTripCallback, ValueEventListener, MainDrawerActivity.ConnectionStateListener,
        MainDrawerActivity.TripSocketListener {

    /**
     * Text of the chosen cancel reason. onCancelReasonChanged fills it from the three fixed
     * buttons, onCancelConfirmed fills it from the free-text field, and the dialog's cancel button
     * clears it. While it is empty, no cancel request is sent.
     */
    private String cancelReason = "";

    //ui components
    private TextView driverNameText;
    private ImageView driverPhoto;
    /**
     * Made visible by onDataChange when the trip's Firebase node holds an unread message of type
     * 11, and hidden otherwise.
     */
    private ImageView messageBadge;
    private FloatingActionButton callDriverButton;
    private FrameLayout selectPaymentLayout;
    private ImageButton cashButton;
    private ImageButton cardButton;
    private FloatingActionButton targetLocationButton;
    private Spinner paymentSpinner;
    private FloatingActionButton cancelTripButton;
    private FloatingActionButton selectPaymentButton;
    private TextView selectPaymentText;
    private ImageView driverCarImage;
    private ImageView sosButton;
    private TextView pickupAddressText;
    private TextView destinationAddressText;
    private FloatingActionButton chatButton;
    private TextView ratingText;
    private LinearLayout stopsLayout;
    private TextView carNameText;
    private TextView statusText;
    /**
     * The waiting-time row. setWaitTimeVisible and onTripStarted keep it and tripTimeLayout the
     * opposite of each other.
     */
    private View waitTimeLayout;
    /**
     * The elapsed time and distance row, shown once the wait timer stops or the trip starts.
     */
    private View tripTimeLayout;
    private TextView plateNumberText;
    private TextView distanceText;
    private CustomEventMapView mapView;
    /**
     * Hidden by hideMapLayouts after the slide in animatePaymentLayout, and by
     * setupPaymentGateways when the session disables card payment.
     */
    private LinearLayout cardMapLayout;
    private LinearLayout cashMapLayout;
    /**
     * Its tag holds the Boolean set by setPromoState. True means a promo is applied and a tap
     * removes it; false or no tag means a tap opens the promo dialog.
     */
    private TextView promoButton;
    private TextView splitPaymentButton;
    private LinearLayout carAndTimeDetailLayout;
    private TextView waitTimeLabel;
    private TextView waitTimeValueText;
    private FloatingActionButton etaShareButton;

    //dialogs
    private Dialog cancelReasonDialog;
    /**
     * Built with one stream at most. initSoundPool loads both the bulletin and the driver-arrived
     * sample into it.
     */
    private SoundPool soundPool;
    /**
     * Set by onSoundLoaded from the status of the most recent load to finish, so it follows
     * whichever of the two samples completed last.
     */
    private boolean soundLoaded;
    private int bulletinSoundId;
    /**
     * Set when a play call starts a sound and cleared by either stop method. While it is set, both
     * play methods do nothing.
     */
    private boolean soundPlaying;
    private int driverArrivedSoundId;
    /**
     * Stream id returned by the last play call. Both stop methods stop this one stream, so either
     * of them ends whichever sound is playing.
     */
    private int soundStreamId;

    //objects
    private GoogleMap googleMap;
    /**
     * The one status dialog. showStatusDialog updates its text while it is showing, and
     * dismissStatusDialog nulls it and stops the sound.
     */
    private MessageDialog statusDialog;
    private ConfirmDialog sosDialog;
    /**
     * The last valid getTripStatus answer. Promo, payment-failed and wait-timer code read the trip
     * from it, so they rely on at least one successful fetch.
     */
    private TripResponse tripResponse;
    /**
     * Backing list of paymentAdapter. It is filled on the first load only, from the server's
     * gateways plus the cash entry that setupPaymentGateways adds.
     */
    private ArrayList<PaymentGateway> paymentGateways;
    private PaymentGatewayAdapter paymentAdapter;
    /**
     * -1 means no trip status has been taken in yet. fetchTripDetail seeds it once from the
     * current status, and handleProviderStatus and its stage handlers advance it.
     */
    private int awaitedProviderStatus = -1;
    /**
     * True asks animateCameraToPosition for one zoomed move that faces the travel direction. That
     * method clears it at once. The target button and a successful destination change set it
     * again, and while it is false animateCameraFollowing pans with the provider instead.
     */
    private boolean cameraFollowProvider = true;
    private PromoDialog promoDialog;
    /**
     * Latest provider position, taken from the provider detail answer or a socket update. It stays
     * null until one of them carries a location.
     */
    private LatLng providerLatLng;
    private Marker providerMarker;
    private LatLng pickupLatLng;
    private Marker pickupMarker;
    private Marker destinationMarker;
    /**
     * Null while the trip has no destination. fetchTripDetail sets it only when both coordinates
     * are non-zero, and updateDestination replaces it after the server accepts a new point.
     */
    private LatLng destinationLatLng;
    /**
     * Points the camera fits: the provider position, then either the destination (status 4 or 6)
     * or the pickup. updateMapMarkers clears and rebuilds it on every call, and the target button
     * fits whatever it holds then.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Bearing of the last zoomed move in animateCameraToPosition. onSocketUpdate subtracts it from
     * the reported bearing, so later values are relative to the camera.
     */
    private float cameraBearing = 0f;
    private boolean etaShareEnabled = true;
    /**
     * Red path the provider has already driven. fetchTripPath fills it from the server's list
     * while it is empty, and updateTripPath appends each new provider point after that.
     */
    private PolylineOptions routeOptions;
    /**
     * The blue planned route drawn by drawRoute. The previous line is removed before a new one is
     * added, so at most one planned route is on the map.
     */
    private Polyline routeLine;
    /**
     * Created in initBroadcastSetup, registered in onStart and unregistered in onStop, so trip
     * broadcasts reach it only while the fragment is started.
     */
    private TripStatusReceiver statusReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter statusFilter;
    /**
     * One-second tick source for the waiting count, made anew by each startWaitTimer.
     */
    private CountDownTimer waitTimer;
    /**
     * Guards startWaitTimer and stopWaitTimer, so a second start while counting, or a stop while
     * idle, does nothing.
     */
    private boolean waitTimerRunning;
    /**
     * Instance flag that lets startElapsedTimer and stopElapsedTimer act only once per running
     * period on the shared static Timer.
     */
    private boolean elapsedTimerRunning;
    /**
     * Set on each successful trip fetch from the trip's currency code. showCancelTripDialog uses
     * it to format the cancellation fee.
     */
    private NumberFormat currencyFormat;
    private PaymentModeDialog paymentDialog;
    private FavAddressDialog destinationDialog;
    /**
     * Firebase node named by the trip id. It stays null when the session has no trip id, and then
     * onStart and onStop skip the message listener.
     */
    private DatabaseReference tripDatabaseRef;
    /**
     * Kept so at most one payment-failed dialog shows. fetchTripDetail also requires it to be null
     * before retrying a cancellation fee.
     */
    private ConfirmDialog paymentFailedDialog;
    /**
     * City settings from the latest trip answer. The payment mode dialog reads whether a promo
     * applies to card or to cash.
     */
    private CityDetail cityDetail;

    //preference
    private String distanceUnit;
    private TextView elapsedTimeText;

    /**
     * Only inflates the layout and looks up views. Listeners, the map and data are wired in
     * onViewCreated, which runs after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        driverNameText = view.findViewById(R.id.tvDriverName);
        distanceText = view.findViewById(R.id.tv_total_distance);
        elapsedTimeText = view.findViewById(R.id.tv_elapsed_time);
        callDriverButton = view.findViewById(R.id.btnCallDriver);
        driverPhoto = view.findViewById(R.id.ivDriverPhoto);
        mapView = view.findViewById(R.id.tripMapView);
        cardMapLayout = view.findViewById(R.id.llMapCard);
        cashMapLayout = view.findViewById(R.id.llMapCash);
        plateNumberText = view.findViewById(R.id.tv_plate_number);
        cardButton = view.findViewById(R.id.ivBtnCard);
        cashButton = view.findViewById(R.id.ivBtnCash);
        selectPaymentButton = view.findViewById(R.id.ivSelectPayment);
        selectPaymentText = view.findViewById(R.id.tvSelectPayment);
        selectPaymentLayout = view.findViewById(R.id.llSelectPayment);
        promoButton = view.findViewById(R.id.ivBtnPromo);
        splitPaymentButton = view.findViewById(R.id.tvSplitPayment);
        targetLocationButton = view.findViewById(R.id.ivTripTargetLocation);
        carAndTimeDetailLayout = view.findViewById(R.id.llCarAndTimeDetail);
        waitTimeLabel = view.findViewById(R.id.tvWaitTimeLabel);
        waitTimeValueText = view.findViewById(R.id.tvWaitTimeValue);
        etaShareButton = view.findViewById(R.id.ivEtaShare);
        paymentSpinner = view.findViewById(R.id.tripPaymentSpinner);
        driverCarImage = view.findViewById(R.id.ivDriverCar);
        cancelTripButton = view.findViewById(R.id.btnTripCancel);
        sosButton = view.findViewById(R.id.btnSos);
        pickupAddressText = view.findViewById(R.id.tvPickupAddress);
        destinationAddressText = view.findViewById(R.id.tvDestinationAddress);
        chatButton = view.findViewById(R.id.btnChat);
        messageBadge = view.findViewById(R.id.ivHaveMessage);
        ratingText = view.findViewById(R.id.tvRatting);
        stopsLayout = view.findViewById(R.id.llTripStops);
        carNameText = view.findViewById(R.id.tv_car_name_and_color);
        statusText = view.findViewById(R.id.tv_trip_status);
        waitTimeLayout = view.findViewById(R.id.ll_wating_time);
        tripTimeLayout = view.findViewById(R.id.ll_trip_time_distance);
        return view;
    }

    /**
     * Runs before the view exists, so it sets up only what needs no views: the toolbar icon, the
     * sound pool and the socket listener. The location settings check passes request code 32.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarRightSideIcon(null, null);
        initSoundPool();
        // From here on, socket updates reach onSocketUpdate. onCancelConfirmed and the
        // cancellation-fee retry in fetchTripDetail set the listener to null to stop them.
        activity.setTripSocketListener(this);
        activity.locationHelper.checkLocationSettings(activity, 32,
                response -> onLocationSettingsMet(response),
                () -> onLocationSettingsUnavailable());
    }

    /**
     * A MapView needs each lifecycle call passed on by hand. This and the pause, resume and
     * destroy overrides do that.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Undoes what onStart set up: the broadcast receiver, the Firebase listener and the connection
     * listener. It also stops both timers so they do not keep ticking behind a stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
        // statusReceiver was created in onViewCreated and registered in onStart, so this expects
        // both to have run.
        broadcastManager.unregisterReceiver(statusReceiver);
        if (tripDatabaseRef != null) {
            tripDatabaseRef.removeEventListener(this);
        }
        activity.setConnectionStateListener(null);
        stopElapsedTimer();
    }

    /**
     * Clears the map's markers and lines before destroying the MapView, then nulls the field so
     * later code sees the view as gone.
     */
    @Override
    public void onDestroyView() {
        if (googleMap != null) {
            googleMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    /**
     * Closing the status dialog through dismissStatusDialog also stops any status sound still
     * playing.
     */
    @Override
    public void onDestroy() {
        dismissStatusDialog();
        super.onDestroy();
    }

    /**
     * Order matters. mapView.onCreate must precede getMapAsync, and the adapter, Firebase
     * reference, polyline options and broadcast filter must exist before onStart uses
     * tripDatabaseRef, statusReceiver and statusFilter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setToolbarStyle(false, R.color.color_white, 0);
        // The saved state goes to the MapView so it can restore its own camera.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // This progress indicator is dismissed at the end of the trip fetch answer, whether that
        // answer is valid or not.
        AppUtils.showProgress(activity);
        selectPaymentLayout.setVisibility(View.VISIBLE);
        selectPaymentButton.setOnClickListener(this);
        registerLocationListener();
        cancelTripButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        etaShareButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        promoButton.setOnClickListener(this);
        splitPaymentButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        targetLocationButton.setOnClickListener(this);
        destinationAddressText.setOnClickListener(this);
        // Created here, before any updateMapMarkers call clears and refills it.
        routePoints = new ArrayList<>();
        initPaymentAdapter();
        // Destination editing starts locked. Each successful trip fetch unlocks it unless the trip
        // is fixed rate.
        setDestinationLocked(true);
        initFirebaseTripRef();
        initRoutePolyline();
        initBroadcastSetup();
    }

    /**
     * Only builds the filter and the receiver; onStart registers them. The seven actions are the
     * ones TripStatusReceiver switches on.
     */
    private void initBroadcastSetup() {
        statusFilter = new IntentFilter();
        statusFilter.addAction("customer.client.TRIP_START");
        statusFilter.addAction("customer.client.TRIP_END");
        statusFilter.addAction("customer.client.PROVIDER_STARTED");
        statusFilter.addAction("customer.client.PROVIDER_ARRIVED");
        statusFilter.addAction("customer.client.WAITING_FOR_TIP");
        statusFilter.addAction("customer.client.TRIP_CANCEL_BY_PROVIDER");
        statusFilter.addAction("customer.client.ACTION_TRIP_CANCEL_BY_ADMIN");
        statusReceiver = new TripStatusReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Options for the red path already driven. drawRoute builds its own blue options for the
     * planned route, so the two lines never share points.
     */
    private void initRoutePolyline() {
        routeOptions = new PolylineOptions();
        routeOptions.color(ResourcesCompat.getColor(activity.getResources(),
                R.color.color_app_red_path, null));
        routeOptions.width(15f);
    }

    /**
     * With an empty trip id the reference stays null and no message badge listener is attached.
     */
    private void initFirebaseTripRef() {
        if (!TextUtils.isEmpty(activity.userSession.getTripId())) {
            tripDatabaseRef = FirebaseDatabase.getInstance().getReference()
                    .child(activity.userSession.getTripId());
        }
    }

    /**
     * The top and bottom padding keep the markers and the camera fits clear of the panels over the
     * map, because the camera and the bounds fits respect map padding.
     */
    private void setupMapSettings() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.setPadding(0,
                activity.getResources().getDimensionPixelOffset(
                        R.dimen.map_trip_padding_top), 0,
                activity.getResources().getDimensionPixelOffset(
                        R.dimen.map_trip_padding_bottom));
    }

    /**
     * The adapter is given this same list, so the later addAll and clear calls on paymentGateways
     * appear after notifyDataSetChanged.
     */
    private void initPaymentAdapter() {
        paymentGateways = new ArrayList<>();
        paymentAdapter = new PaymentGatewayAdapter(activity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Runs each time the screen becomes visible. It reconnects the socket, fetches the trip again
     * and re-adds the listeners that onStop removed.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Connecting first lets socket updates arrive while the trip fetch is in flight.
        SocketManager.getInstance().connect();
        fetchTripDetail();
        activity.userSession.setTripFragmentActive(false);
        activity.dismissProgressDialog();
        if (tripDatabaseRef != null) {
            tripDatabaseRef.addValueEventListener(this);
        }
        activity.setConnectionStateListener(this);
        broadcastManager.registerReceiver(statusReceiver, statusFilter);
    }

    /**
     * Until this runs googleMap is null, and fetchTripDetail leaves the trip as it is. A trip
     * fetch that answered before the map was ready is made again here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupMapSettings();
        // With tripResponse still null no answer has come yet, and the fetch already started in
        // onStart will find the map ready when it answers.
        if (tripResponse != null) {
            fetchTripDetail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Scans the children of the trip's node and stops at the first message that is unread and of
     * type 11; the badge shows only if one is found. Children that map to null are skipped.
     * Example: read, read, then an unread type 11 message makes the badge visible at the third
     * child.
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        boolean isNeedToShow = false;
        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next().getValue(Message.class);
            if (message != null && !message.isIs_read() && message.getType() == 11) {
                isNeedToShow = true;
                break;
            }
        }
        messageBadge.setVisibility(isNeedToShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles every click listener set in onViewCreated, dispatched by view id. Ids not listed do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Payment mode 0 is card and 1 is cash. A tap on cash while the mode is card switches
            // the UI first, then asks the server; a tap while cash is already set only slides the
            // layout away.
            case R.id.ivBtnCash:
                if (activity.currentTrip.getPaymentMode() == 0) {
                    setPaymentModeUi(false);
                    animatePaymentLayout();
                    updatePaymentType(1);
                } else {
                    animatePaymentLayout();
                }
                break;
            // Mirror of the cash case: a tap on card while the mode is cash switches the UI to
            // card and sends mode 0.
            case R.id.ivBtnCard:
                if (activity.currentTrip.getPaymentMode() == 1) {
                    setPaymentModeUi(true);
                    animatePaymentLayout();
                    updatePaymentType(0);
                } else {
                    animatePaymentLayout();
                }
                break;
            // Both the country code and the phone are needed. With in-app calling on, the server
            // sets up the call; otherwise the code and the number, joined with no separator, go to
            // a dialer chooser.
            case R.id.btnCallDriver:
                if (TextUtils.isEmpty(activity.currentTrip.getPhoneCountryCode())
                        || TextUtils.isEmpty(activity.currentTrip.getProviderPhone())) {
                    AppUtils.showToast(activity.getResources()
                            .getString(R.string.text_phone_not_available), activity);
                } else {
                    if (activity.userSession.isInAppCallEnabled()) {
                        callDriver();
                    } else {
                        AppUtils.dialViaChooser(activity,
                                activity.currentTrip.getPhoneCountryCode() + activity
                                        .currentTrip.getProviderPhone());
                    }
                }
                break;
            case R.id.ivSelectPayment:
                showPaymentSelectionDialog();
                break;
            case R.id.ivBtnPromo:
                // A null tag counts as no promo applied, so the first tap opens the apply dialog.
                if ((promoButton.getTag() == null) || !(Boolean) promoButton.getTag()) {
                    showPromoDialog();
                } else {
                    removePromoCode();
                }
                break;
            case R.id.ivTripTargetLocation:
                // Turns the zoomed follow move back on and fits the current routePoints with
                // animation.
                cameraFollowProvider = true;
                if (routePoints != null) {
                    moveCameraToBounds(true, routePoints);
                }
                break;
            case R.id.btnTripCancel:
                showCancelTripDialog();
                break;
            case R.id.btnSos:
                sendSos();
                break;
            case R.id.ivEtaShare:
                if (etaShareEnabled) {
                    shareEta();
                }
                break;
            case R.id.tvDestinationAddress:
                showDestinationDialog();
                break;
            case R.id.btnChat:
                openChat();
                break;
            case R.id.tvSplitPayment:
                startActivity(new Intent(activity, SplitPaymentActivity.class));
                break;
        }
    }

    /**
     * Returns early if a destination dialog is already showing. On confirm with marker type 2, the
     * marker moves at once, before the server answers, while destinationLatLng changes only after
     * a successful answer in updateDestination.
     */
    private void showDestinationDialog() {
        if (!activity.isFinishing()) {
            if (destinationDialog != null && destinationDialog.isShowing()) {
                return;
            }
            destinationDialog =
                    new FavAddressDialog(activity, destinationLatLng,
                        activity.currentTrip.getDestAddress(),
                            2) {
                @Override
                public void onAddressConfirmed(String address, LatLng latLng, int markerType) {
                    if (markerType == 2) {
                        updateDestination(latLng, address);
                        if (destinationMarker != null) {
                            destinationMarker.setPosition(latLng);
                        } else {
                            setDestinationMarker(latLng);
                        }
                    }
                }
            };
            destinationDialog.show();
        }
    }

    /**
     * With a promo in use, picking a mode the city allows no promo for opens a confirm step
     * instead of sending. Otherwise a mode that differs from the current one is sent, and picking
     * the current mode just closes the dialog. Example: promo used, mode 1 picked, city cash promo
     * flag 0 leads to showPaymentModeConfirm(1).
     */
    private void showPaymentSelectionDialog() {
        if (!activity.isFinishing()) {
            if (paymentDialog != null && paymentDialog.isShowing()) {
                return;
            }
            paymentDialog = new PaymentModeDialog(activity) {
                @Override
                public void onPaymentModeSelected(int mode) {
                    // Reads the promo flag from the CurrentTrip singleton and the city's promo
                    // rules from cityDetail, which the last trip fetch stored.
                    if (CurrentTrip.getInstance().getIsPromoUsed() == 1) {
                        if (((mode == 0
                                && cityDetail.getIsPromoApplyForCard() == 0)
                                || (mode == 1
                                && cityDetail
                                .getIsPromoApplyForCash() == 0))) {
                            showPaymentModeConfirm(mode);
                            paymentDialog.dismiss();
                            return;
                        } else if (CurrentTrip.getInstance()
                                .getPaymentMode() != mode) {
                            updatePaymentType(mode);
                        }
                    } else if (CurrentTrip.getInstance()
                            .getPaymentMode() != mode) {
                        updatePaymentType(mode);
                    }
                    dismiss();
                }
            };
            // The session's card and cash flags decide which choices the dialog offers.
            paymentDialog.setPaymentOptions(
                    activity.userSession.getCardEnabled(),
                    activity.userSession.getCashEnabled());
            paymentDialog.show();
        }
    }

    /**
     * called when payment Mode changes
     */
    private void updatePaymentType(int mode) {
        // The mode is sent first. The UI and currentTrip follow only the server's answer, and the
        // progress indicator is dismissed in both the answer and the failure callback.
        AppUtils.showProgress(activity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("trip_id", activity.userSession.getTripId());
            requestObject.put("user_id", activity.userSession.getUserId());
            requestObject.put("token", activity.userSession.getSessionToken());
            requestObject.put("payment_type", mode);
            NetworkHelper.getRetrofit().create(ApiService.class).changePaymentType(NetworkHelper.toJsonBody(requestObject))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call,
                                Response<IsSuccessResponse> response) {
                        AppUtils.dismissProgress();
                        if (TripHelper.getInstance().isResponseValid(response)) {
                            // On success the UI and currentTrip.paymentMode take the requested
                            // mode, even when a cash or card tap had already set them.
                            if (response.body().isSuccess()) {
                                AppUtils.showMessageCode(response.body().getMessage(),
                                        activity);
                                setPaymentModeUi(mode == 0);
                                // The promo is removed when the user session's promo flag for the
                                // chosen mode is 0.
                                if ((activity.userSession.getIsPromoApplyForCard() == 0
                                                && mode == 0)
                                            || (activity.userSession.getIsPromoApplyForCash() == 0
                                                    && mode == 1)) {
                                    removePromoCode();
                                }
                            } else {
                                //revert to old payment type
                                // (the other mode: the cash and card buttons already stored this one)
                                setPaymentModeUi(mode == 1);
                                AppUtils.showErrorCode(
                                        response.body().getErrorCode(),
                                        activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        Logger.logException(TripFragment.class.getSimpleName(), t);
                        AppUtils.dismissProgress();
                    }
                });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Slides out whichever of the cash or card layout is visible, checking cash first.
     */
    private void animatePaymentLayout() {
        Animation slideOut;
        View layoutToHide;
        if (cashMapLayout.getVisibility() == View.VISIBLE) {
            slideOut =
                    AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            layoutToHide = cashMapLayout;
        } else {
            slideOut =
                    AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            layoutToHide = cardMapLayout;
        }
        layoutToHide.startAnimation(slideOut);
        // The 300 ms delay lets the slide play before both layouts are set to GONE.
        new Handler().postDelayed(()->hideMapLayouts(), 300L);
    }

    /**
     * Request code 1001 is the one the payment-failed dialog uses to open the payment screen, and
     * on its return that dialog opens again. Code 334 is the HTML form that retryPayment starts:
     * RESULT_OK leaves the trip screen, and any other result reopens the failed dialog with a
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            showPaymentFailedDialog(0);
        } else if (requestCode == 334) {
            if (resultCode == Activity.RESULT_OK) {
                AppUtils.dismissProgress();
                activity.dismissProgressDialog();
                dismissStatusDialog();
                navigateToMainScreen();
            } else {
                showPaymentFailedDialog(0);
                AppUtils.showToast(getString(R.string.error_payment_cancel), activity);
            }
        }
        //onActivityResult for stripe-sdk
        if (BaseActivity.stripe != null) {
            BaseActivity.stripe.onPaymentResult(requestCode, data,
                    new ApiResultCallback<PaymentIntentResult>() {
                        @Override
                        public void onSuccess(PaymentIntentResult result) {
                            if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                                notifyPaymentCompleted();
                            } else {
                                AppUtils.dismissProgress();
                                showPaymentFailedDialog(0);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            AppUtils.dismissProgress();
                            AppUtils.showToast(e.getMessage(), activity);
                        }
                    });
        }
    }

    /**
     * Tells the server the card payment went through, sending type 10 as retryPayment does. Only a
     * success answer closes the dialogs and leaves the trip screen; a failure answer shows its
     * error code.
     */
    private void notifyPaymentCompleted() {
        AppUtils.showProgress(activity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("type", 10);
            requestObject.put("trip_id", activity.userSession.getTripId());
            requestObject.put("user_id", activity.userSession.getUserId());
            requestObject.put("token", activity.userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).payStripeIntentPayment(
                    NetworkHelper.toJsonBody(requestObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    if (activity.tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            activity.dismissProgressDialog();
                            dismissStatusDialog();
                            navigateToMainScreen();
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logException(PaymentActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("TripFragment", e);
        }
    }

    /**
     * Moves the marker from its current spot to the target over 3000 ms. A linear time curve
     * drives the given interpolator, and interpolateMarker updates the position on each frame.
     * With a null marker, as before the car image has loaded, nothing is animated.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator, float bearing) {
        if (marker != null) {
            LatLng startPosition = marker.getPosition();
            LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(
                    animation->interpolateMarker(latLngInterpolator, startPosition, endPosition,
                            marker, animation));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * The activity calls this after cancelTrip. A success with payment status 1 marks the trip
     * cancelled and leaves the screen. Anything else, a failed cancel or an unpaid fee, starts
     * retryPayment, and a non-empty error is shown as a toast in either case.
     */
    @Override
    public void onTripCancelled(CancelTripResponse response) {
        activity.dismissProgressDialog();
        dismissStatusDialog();
        if (response.isSuccess() && response.getPaymentStatus() == 1) {
            AppUtils.dismissProgress();
            activity.currentTrip.setIsTripCanceled(1);
            AppUtils.showMessageCode(response.getMessage(), activity);
            activity.dismissProgressDialog();
            dismissStatusDialog();
            navigateToMainScreen();
        } else {
            AppUtils.dismissProgress();
            retryPayment();
        }
        if (!TextUtils.isEmpty(response.getError())) {
            AppUtils.showToast(response.getError(), activity);
        }
    }

    /**
     * Asks the server to set up a voice call with type 1. Any answer, success or not, shows the
     * call message and disables the button for 5 seconds, so repeated taps cannot send repeated
     * requests.
     */
    private void callDriver() {
        AppUtils.showProgress(activity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("trip_id", activity.userSession.getTripId());
            requestObject.put("type", 1);
            NetworkHelper.getRetrofit().create(ApiService.class).makeVoiceCall(NetworkHelper.toJsonBody(requestObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        // Runs from the 5000 ms delay posted in onResponse.
                        private void enableCallButton() {
                            callDriverButton.setEnabled(true);
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            showCallMessageDialog();
                            callDriverButton.setEnabled(false);
                            new Handler().postDelayed(()->enableCallButton(),
                                    5000L);
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(TripFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("tripFragment", e);
        }
    }

    /**
     * Skipped while the activity is finishing, since a dialog cannot be shown on a closing window.
     */
    private void showCallMessageDialog() {
        if (!activity.isFinishing()) {
            new MessageDialog(activity,
                    activity.getResources().getString(R.string.text_call_message)) {
                @Override
                public void onOkClick() {
                    dismiss();
                }
            }.show();
        }
    }

    /**
     * etaShareEnabled stays cleared while a share is in progress. The early-out branches set it
     * back, as do the ETA request's answer and failure, and shareText.
     */
    private void shareEta() {
        etaShareEnabled = false;
        // Status 6 is the started trip (see handleProviderStatus). An ETA is shared only then, and
        // only when a destination is known.
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            if (destinationLatLng != null) {
                // The time is counted from where the provider is now.
                fetchEtaAndShare(providerLatLng != null ? providerLatLng : pickupLatLng, destinationLatLng);
            } else {
                etaShareEnabled = true;
                AppUtils.showToast(activity.getResources()
                        .getString(R.string.msg_with_out_destination_eta_not_share), activity);
            }
        } else {
            etaShareEnabled = true;
            AppUtils.showToast(activity.getResources()
                    .getString(R.string.msg_share_et_after_trip_start), activity);
        }
    }

    /**
     * Hands the text to the system share chooser as plain text. The flag is set back as soon as
     * the chooser is started.
     */
    private void shareText(String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent,
                activity.getResources().getString(R.string.text_wait_share_eta)));
        etaShareEnabled = true;
    }

    /**
     * Asks the Distance Matrix service for one origin and one destination, each sent as a
     * "lat,lng" string such as 12.5,77.6. From the parsed answer, the destination address and the
     * travel-time text go into the shared sentence.
     */
    private void fetchEtaAndShare(LatLng origin, LatLng destination) {
        AppUtils.showProgress(activity);
        String originString = origin.latitude + "," + origin.longitude;
        String destString = destination.latitude + "," + destination.longitude;
        HashMap<String, String> params = new HashMap<>();
        params.put("origins", originString);
        params.put("destinations", destString);
        params.put("key", activity.userSession.getGoogleApiKey());
        NetworkHelper.createRetrofit(AppConfig.MAPS_BASE_URL)
                .create(ApiService.class)
                .getDistanceMatrix(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                        Response<ResponseBody> response) {
                AppUtils.dismissProgress();
                // Set back before the answer is checked, so an invalid answer still frees the
                // share button.
                etaShareEnabled = true;
                if (TripHelper.getInstance().isResponseValid(response)) {
                    HashMap<String, String> addressMap = activity.tripHelper.parseDistanceMatrix(response);
                    // A null map from the parser shares nothing, and no message is shown.
                    if (addressMap != null) {
                        String message = activity.getResources().getString(R.string.text_i_will_reach)
                                + " " + addressMap.get("destination_addresses") + " " +
                                activity.getResources().getString(R.string.text_with) + " " +
                                activity.getResources().getString(R.string.easy_ride_driver) + " ," +
                                activity.currentTrip.getProviderFirstName() + " " + activity.currentTrip.getProviderLastName() + " ," +
                                activity.currentTrip.getProviderCarModel() + " " +
                                activity.currentTrip.getProviderCarNumber() + " " +
                                activity.getResources().getString(R.string.text_in) + " " + addressMap.get("text");
                        shareText(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.logException(MapFragment.class.getSimpleName(), t);
                AppUtils.dismissProgress();
                etaShareEnabled = true;
            }
        });
    }

    /**
     * Fetches the emergency contact list first. When the server reports success, location settings
     * are checked with request code 38, and both outcomes start a 10 second countdown. Otherwise a
     * toast says there is no emergency contact.
     */
    private void sendSos() {
        JSONObject requestObject = new JSONObject();
        AppUtils.showProgress(activity);
        try {
            requestObject.put("user_id", activity.userSession.getUserId());
            requestObject.put("token", activity.userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).getEmergencyContactList(NetworkHelper.toJsonBody(requestObject))
                    .enqueue(new Callback<AllEmergencyContactsResponse>() {

                        private void onSosLocationSettingsUnavailable() {
                            showSosCountdown(10);
                        }

                        @Override
                        public void onResponse(Call<AllEmergencyContactsResponse> call,
                                Response<AllEmergencyContactsResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // Both the met and the unavailable callbacks lead to
                                    // showSosCountdown(10), so the countdown starts even if
                                    // location settings cannot be met.
                                    activity.locationHelper
                                            .checkLocationSettings(activity, 38, result -> onSosLocationSettingsMet(
                                                    result),
                                                    ()-> onSosLocationSettingsUnavailable());
                                } else {
                                    AppUtils.showToast(activity.getResources()
                                            .getString(R.string.text_no_emergency_contact), activity);
                                }
                            }
                        }

                        private void onSosLocationSettingsMet(LocationSettingsResponse result) {
                            showSosCountdown(10);
                        }

                        @Override
                        public void onFailure(Call<AllEmergencyContactsResponse> call,
                                Throwable t) {
                            Logger.logException(TripFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("tripFragment", e);
        }
    }

    /**
     * Shows a confirm dialog whose message counts down once a second from waitTime. Send, or the
     * count reaching its end, shares the location; cancel stops the timer. The timer is built
     * before the dialog because both dialog buttons cancel it. Example: waitTime 10 gives a 10000
     * ms timer that ticks every 1000 ms.
     */
    public void showSosCountdown(int waitTime) {
        if (!activity.isFinishing()) {
            // waitTime is multiplied as a long, so large values cannot overflow int milliseconds.
            CountDownTimer sosTimer = new CountDownTimer(waitTime * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the remainder, so 9800 ms left shows 9.
                    long currentSeconds = millisUntilFinished / 1000;
                    sosDialog.setMessage(String.valueOf(currentSeconds));
                }

                @Override
                public void onFinish() {
                    sosDialog.dismiss();
                    shareCurrentLocation();
                }
            };
            sosDialog =
                    new ConfirmDialog(activity,
                            activity.getResources().getString(R.string.text_sos), "",
                            activity.getResources().getString(R.string.text_send),
                            activity.getResources().getString(R.string.text_cancel)) {
                        @Override
                        public void onNegativeClick() {
                            sosTimer.cancel();
                            dismiss();
                        }

                        @Override
                        public void onPositiveClick() {
                            sosTimer.cancel();
                            dismiss();
                            shareCurrentLocation();
                        }
                    };
            // Enlarges the dialog's message text so the count stands out.
            MyFontTextView messageText = sosDialog.findViewById(R.id.tvDialogMessage);
            messageText
                    .setTextSize(activity.getResources().getDimension(R.dimen.text_size_sos_count));
            sosDialog.show();
            sosTimer.start();
        }
    }

    /**
     * Asks for location permission, with request code 2, only when neither coarse nor fine is
     * granted, and sends nothing in that branch. With either one granted, location updates start
     * and the last known location goes to sendCurrentLocation.
     */
    private void shareCurrentLocation() {
        if (ContextCompat
                .checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            AppUtils.showProgress(activity);
            activity.locationHelper.startLocationUpdates();
            activity.locationHelper.getLastLocation(location -> sendCurrentLocation(
                    location));
        }
    }

    /**
     * Builds a map link from the coordinates and asks the server to text it to the emergency
     * contacts. A null location dismisses the progress indicator and shows a toast instead.
     */
    private void sendCurrentLocation(Location location) {
        if (location != null) {
            StringBuilder urlBuilder = new StringBuilder();
            // Example: latitude 12.5 and longitude 77.6 give the place link ending in 12.5,77.6.
            urlBuilder.append("https://www.google.co.in/maps/place/")
                    .append(location.getLatitude()).append(",")
                    .append(location.getLongitude());
            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("user_id", activity.userSession.getUserId());
                requestObject.put("token", activity.userSession.getSessionToken());
                requestObject.put("map", urlBuilder.toString());
                NetworkHelper.getRetrofit().create(ApiService.class).sendSmsToEmergencyContact(NetworkHelper.toJsonBody(requestObject))
                        .enqueue(new Callback<IsSuccessResponse>() {
                            @Override
                            public void onResponse(Call<IsSuccessResponse> call,
                                    Response<IsSuccessResponse> response) {
                                AppUtils.dismissProgress();
                                if (TripHelper.getInstance().isResponseValid(response)) {
                                    if (response.body().isSuccess()) {
                                        AppUtils.showMessageCode(response.body().getMessage(),
                                                activity);
                                    } else {
                                        AppUtils.showErrorCode(response.body().getErrorCode(),
                                                activity);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                                AppUtils.dismissProgress();
                                Logger.logException(TripFragment.class.getSimpleName(), t);
                            }
                        });
            } catch (JSONException e) {
                Logger.logException("TripFragment", e);
            }
        } else {
            AppUtils.dismissProgress();
            AppUtils.showToast(getString(R.string.text_location_not_found), activity);
        }
    }

    /**
     * Only toggles clickability. fetchTripDetail calls it with the trip's fixed-rate flag on each
     * successful fetch.
     */
    private void setDestinationLocked(boolean isLocked) {
        destinationAddressText.setClickable(!isLocked);
    }

    /**
     * Acts only while the fragment is resumed. A tripUpdated flag means a full fetch. Otherwise it
     * applies the live totals, on a started trip with the map ready, and the provider position
     * from the update.
     */
    @Override
    public void onSocketUpdate(TripDetailOnSocket response) {
        if (Lifecycle.State.RESUMED == getLifecycle().getCurrentState()) {
            if (response.isTripUpdated()) {
                fetchTripDetail();
            } else {
                if (activity.currentTrip.getIsProviderStatus() == 6) {
                    if (googleMap != null) {
                        setTotalDistance(response.getTotalDistance());
                        double totalTime = response.getTotalTime();
                        // The total time is cut to an int, so 12.8 becomes 12 in both CurrentTrip
                        // and the display.
                        CurrentTrip.getInstance().setTotalTime((int) totalTime);
                        setElapsedTime((int) totalTime);
                    }
                }
                List<Double> location = response.getProviderLocations();
                if (location != null && !location.isEmpty()) {
                    // Reads the first two entries as latitude and longitude. An empty or null list
                    // keeps the previous position.
                    providerLatLng = new LatLng(location.get(0), location.get(1));
                }
                if (getLifecycle().getCurrentState().isAtLeast(
                        Lifecycle.State.STARTED)) {
                    // The bearing is passed relative to the current camera bearing.
                    updateMapMarkers(providerLatLng, pickupLatLng, destinationLatLng,
                            response.getBearing() - cameraBearing);
                } else {
                    updateTripPath(providerLatLng);
                }
            }
        }
    }

    /**
     * A reconnect fetches the trip again to pick up changes missed while offline. A drop only
     * hides any progress indicator.
     */
    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        if (isConnected) {
            fetchTripDetail();
        } else {
            AppUtils.dismissProgress();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    /**
     * Moves awaitedProviderStatus to 6 so the arrival is handled once. It announces the arrival
     * with the dialog, the status text and a sound, fetches the stored path when the trip has a
     * destination address, and closes any open cancel dialog.
     */
    private void onProviderArrived() {
        awaitedProviderStatus = 6;
        showStatusDialog(activity.getResources().getString(R.string.text_driver_arrvied));
        statusText.setText(getContext().getResources()
                .getString(R.string.text_driver_is_arrived));
        playDriverArrivedSound();
        if (!TextUtils.isEmpty(tripResponse.getTrip().getDestinationAddress())) {
            fetchTripPath();
        }
        dismissCancelReasonDialog();
    }

    /**
     * The tag keeps the value shown as an int, so the elapsed timer can compare against it and
     * only move the display forward.
     */
    private void setElapsedTime(int totalTime) {
        elapsedTimeText.setTag(totalTime);
        elapsedTimeText.setText(String.format("%s %s",
                activity.tripHelper.priceFormat.format(totalTime),
                activity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * Keeps the button text and its Boolean tag in step, because onClick reads the tag to choose
     * between apply and remove.
     */
    private void setPromoState(boolean usePromoCode) {
        if (usePromoCode) {
            promoButton.setText(String.format("%s %s",
                    activity.getResources().getString(R.string.text_promo_applied),
                    activity.getResources().getString(R.string.text_tap_to_remove)));
            promoButton.setTag(true);
        } else {
            promoButton.setText(activity.getResources().getString(R.string.text_have_promocode));
            promoButton.setTag(false);
        }
    }

    /**
     * Both layouts go, whichever one was animated.
     */
    private void hideMapLayouts() {
        cashMapLayout.setVisibility(View.GONE);
        cardMapLayout.setVisibility(View.GONE);
    }

    /**
     * Skipped when the fragment is detached, since network callbacks can arrive after the screen
     * has left.
     */
    private void navigateToMainScreen() {
        if (isAdded()) {
            activity.showMapFragment();
        }
    }

    /**
     * Switches the screen from waiting to riding. The cancel button is hidden, the ETA share and
     * SOS buttons are shown, and distance is reset to 0 until socket totals arrive.
     * awaitedProviderStatus 9 stops it from running again.
     */
    private void onTripStarted() {
        stopWaitTimer();
        // Stopping the arrival sound clears soundPlaying; otherwise playBulletinSound below would
        // skip.
        stopDriverArrivedSound();
        awaitedProviderStatus = 9;
        cancelTripButton.setVisibility(View.GONE);
        etaShareButton.setVisibility(View.VISIBLE);
        sosButton.setVisibility(View.VISIBLE);
        showStatusDialog(activity.getResources().getString(R.string.text_trip_started));
        statusText.setText(getContext().getResources()
                .getString(R.string.text_on_trip));
        playBulletinSound();
        waitTimeLayout.setVisibility(View.GONE);
        tripTimeLayout.setVisibility(View.VISIBLE);
        // Starts the distance at 0 in the trip's unit until totals come in.
        setTotalDistance(0);
        fetchTripPath();
        dismissCancelReasonDialog();
    }

    /**
     * Formats the number with the trip helper's format and appends distanceUnit.
     */
    private void setTotalDistance(double totalDistance) {
        distanceText.setText(String.format("%s %s",
                activity.tripHelper.priceFormat.format(totalDistance), distanceUnit));
    }

    /**
     * Rated trips return to the map screen. Unrated ones open feedback, but only while attached
     * and resumed, so status 9 seen in the background changes nothing until a later fetch.
     */
    private void onTripEnded() {
        int isRated = activity.currentTrip.getIsProviderRated();
        dismissStatusDialog();
        if (isRated == 1) {
            navigateToMainScreen();
        } else if (isAdded()
                && Lifecycle.State.RESUMED
                == getLifecycle().getCurrentState()) {
            activity.goToFeedbackFragment();
        }
    }

    /**
     * Shows exactly one of the two rows: the waiting row or the time and distance row.
     */
    private void setWaitTimeVisible(boolean isVisible) {
        if (isVisible) {
            waitTimeLayout.setVisibility(View.VISIBLE);
            tripTimeLayout.setVisibility(View.GONE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts up from startSeconds, which may be negative. The label changes from its start-after
     * text once the count is above 0, and a negative count shows without its minus sign. Example:
     * start -3 shows 2s, 1s, 0s, then 1s under the new label.
     */
    private void startWaitTimer(int startSeconds) {
        if (waitTimerRunning) {
            return;
        }
        setWaitTimeVisible(true);
        waitTimerRunning = true;
        waitTimer = null;
        // The CountDownTimer only supplies one-second ticks. 86,400,000 ms is 24 hours, after
        // which onFinish clears the running flag.
        waitTimer = new CountDownTimer(86400000L, 1000) {
            // Each timer instance keeps its own count, starting from the server's total wait time.
            long waitedSeconds = startSeconds;

            @Override
            public void onTick(long millisUntilFinished) {
                waitedSeconds += 1;
                // The label is changed once. After that it no longer matches the start-after text,
                // so the check stays false.
                if (waitedSeconds > 0 && TextUtils.equals(waitTimeLabel.getText().toString(),
                        activity.getResources().getString(R.string.text_wait_time_start_after))) {
                    waitTimeLabel.setText(activity.getResources().getString(R.string.text_wait_time));
                }
                waitTimeValueText
                        .setText(String.format((waitedSeconds < 0)? "%ss" : "%ss",
                                (waitedSeconds < 0)?waitedSeconds * -1L: waitedSeconds));
            }

            @Override
            public void onFinish() {
                waitTimerRunning = false;
            }
        }.start();
    }

    /**
     * The flag check makes repeated stops harmless and keeps cancel away from a timer that was
     * never started.
     */
    private void stopWaitTimer() {
        if (!waitTimerRunning) {
            return;
        }
        setWaitTimeVisible(false);
        waitTimerRunning = false;
        waitTimer.cancel();
    }

    /**
     * Empty input gives a toast. Otherwise applyPromoCode runs, and the dialog stays open until
     * the server accepts the code.
     */
    private void showPromoDialog() {
        if (!activity.isFinishing()) {
            if (promoDialog != null && promoDialog.isShowing()) {
                return;
            }
            promoDialog = new PromoDialog(activity,
                    activity.getResources().getString(R.string.text_promo_apply),
                    activity.getResources().getString(R.string.text_apply),
                    activity.getResources().getString(R.string.text_cancel),
                    activity.getResources().getString(R.string.text_enter_promo_hint),
                    true) {
                @Override
                public void onClear() {
                }

                @Override
                public void onCancel() {
                    dismiss();
                }

                @Override
                public void onApply(EditText promocodeText) {
                    String promo = promocodeText.getText().toString();
                    if (!promo.isEmpty()) {
                        applyPromoCode(promo);
                    } else {
                        AppUtils.showToast(activity.getResources()
                                .getString(R.string.text_enter_promo_code), activity);
                    }
                }
            };
            // Capitalises characters as they are typed.
            promoDialog
                    .setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            promoDialog.show();
        }
    }

    /**
     * Builds the reason dialog each time it is opened, unless one is already showing. At status 4
     * it also shows the cancellation fee in the trip's currency. It cannot be cancelled by back or
     * an outside touch, so it closes only through its buttons or dismissCancelReasonDialog.
     */
    private void showCancelTripDialog() {
        if (!activity.isFinishing()) {
            if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
                return;
            }
            cancelReasonDialog = new Dialog(activity);
            cancelReasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cancelReasonDialog.setContentView(R.layout.dialog_cancle_trip_reason);
            final LinearLayout cancelChargeLayout = cancelReasonDialog.findViewById(R.id.llCancelCharge);
            final MyFontEdittextView otherReasonText = cancelReasonDialog
                    .findViewById(R.id.etOtherReason);
            final RadioButton reasonOne = cancelReasonDialog
                    .findViewById(R.id.rbReasonOne);
            final RadioButton reasonTwo = cancelReasonDialog
                    .findViewById(R.id.rbReasonTwo);
            final RadioButton reasonThree = cancelReasonDialog
                    .findViewById(R.id.rbReasonThree);
            final RadioButton reasonOther = cancelReasonDialog
                    .findViewById(R.id.rbReasonOther);
            final RadioGroup reasonGroup = cancelReasonDialog.findViewById(R.id.dialogRadioGroup);
            TextView cancelChargeText = cancelReasonDialog.findViewById(R.id.tvCancelCharge);
            // currencyFormat comes from the last trip fetch, so the fee is formatted in the trip's
            // currency.
            if (activity.currentTrip.getIsProviderStatus() == 4) {
                cancelChargeText.setText(currencyFormat.format(activity.currentTrip.getCancellationFee()));
                cancelChargeLayout.setVisibility(View.VISIBLE);
            }
            cancelReasonDialog.findViewById(R.id.btnIamSure)
                    .setOnClickListener(v -> onCancelConfirmed(reasonOther,
                            otherReasonText, v));
            cancelReasonDialog.findViewById(R.id.btnCancel)
                    .setOnClickListener(v -> onCancelDismissed(v));
            reasonGroup.setOnCheckedChangeListener((group, checkedId)->onCancelReasonChanged(
                    reasonOne, otherReasonText, reasonTwo, reasonThree, group, checkedId));
            WindowManager.LayoutParams params = cancelReasonDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            cancelReasonDialog.getWindow().setAttributes(params);
            cancelReasonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cancelReasonDialog.setCancelable(false);
            cancelReasonDialog.show();
        }
    }

    /**
     * Called when the trip moves on, at arrival, start or the status 6 refresh, so a stale cancel
     * cannot be confirmed. The keyboard from the other-reason field is hidden first, and the field
     * is nulled so the next open builds a new dialog.
     */
    private void dismissCancelReasonDialog() {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            hideKeyboard(activity);
            cancelReasonDialog.dismiss();
            cancelReasonDialog = null;
        }
    }

    /**
     * getCurrentFocus can be null, which throws inside the try. The catch logs any exception, so
     * callers never see one.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses a visible dialog by changing its text, otherwise creates one that is shown only if
     * the activity is not finishing. OK goes through dismissStatusDialog, so the sound stops as
     * well.
     */
    private void showStatusDialog(String message) {
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.setMessage(message);
        } else {
            statusDialog = new MessageDialog(activity, message) {
                @Override
                public void onOkClick() {
                    dismissStatusDialog();
                }
            };
            if (!activity.isFinishing()) {
                statusDialog.show();
            }
        }
    }

    /**
     * The sound is stopped only when a dialog was showing.
     */
    private void dismissStatusDialog() {
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
            statusDialog = null;
            stopBulletinSound();
        }
    }

    /**
     * Each of the three fixed reasons copies its button text into cancelReason and hides the
     * free-text field. Other only shows the field, and onCancelConfirmed reads its text at confirm
     * time.
     */
    private void onCancelReasonChanged(RadioButton reasonOne, MyFontEdittextView otherReasonText, RadioButton reasonTwo, RadioButton reasonThree,
                                       RadioGroup reasonGroup, int checkedId) {
        if (checkedId == R.id.rbReasonOne) {
            cancelReason = reasonOne.getText().toString();
            otherReasonText.setVisibility(View.GONE);
        } else if (checkedId == R.id.rbReasonTwo) {
            cancelReason = reasonTwo.getText().toString();
            otherReasonText.setVisibility(View.GONE);
        } else if (checkedId == R.id.rbReasonThree) {
            cancelReason = reasonThree.getText().toString();
            otherReasonText.setVisibility(View.GONE);
        } else if (checkedId == R.id.rbReasonOther) {
            otherReasonText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears any picked reason so that opening the dialog again starts empty.
     */
    private void onCancelDismissed(View view) {
        cancelReason = "";
        dismissCancelReasonDialog();
    }

    /**
     * With other checked, the field's text replaces any earlier pick. An empty reason keeps the
     * dialog open with a toast.
     */
    private void onCancelConfirmed(RadioButton reasonOther, MyFontEdittextView otherReasonText, View view) {
        if (reasonOther.isChecked()) {
            cancelReason = otherReasonText.getText().toString();
        }
        if (!cancelReason.isEmpty()) {
            // Socket updates are detached before the cancel is sent, so none reach this screen
            // while it is in flight; the result comes back through onTripCancelled.
            activity.setTripSocketListener(null);
            activity.cancelTrip(cancelReason, this);
            cancelReasonDialog.dismiss();
        } else {
            AppUtils.showToast(activity.getResources().getString(R.string.msg_plz_give_valid_reason), activity);
        }
    }

    /**
     * Loads both sounds once, at creation. Loading runs in the background, so playback waits for
     * onSoundLoaded.
     */
    private void initSoundPool() {
        AudioAttributes attr =
                new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
        soundPool =
                new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attr).build();
        soundPool.setOnLoadCompleteListener(this::onSoundLoaded);
        bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
        driverArrivedSoundId =
                soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
    }

    /**
     * A status of 0 means the sample loaded.
     */
    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
        soundLoaded = status == 0;
    }

    public void playBulletinSound() {
        if (soundLoaded && !soundPlaying) {
            if (activity.userSession.getIsTripStatusSoundOn()) {
                // Plays at full volume on both channels, priority 1, no loop and normal speed.
                soundStreamId = soundPool.play(bulletinSoundId, 1f, 1f, 1, 0, 1);
                soundPlaying = true;
            }
        }
    }

    public void playDriverArrivedSound() {
        if (soundLoaded && !soundPlaying) {
            if (activity.userSession.getIsDriverArrivedSoundOn()) {
                soundStreamId = soundPool.play(driverArrivedSoundId, 1f, 1f, 1, 0, 1);
                soundPlaying = true;
            }
        }
    }

    /**
     * Stops the stream last started, whichever sound it was.
     */
    public void stopBulletinSound() {
        if (soundPlaying) {
            soundPool.stop(soundStreamId);
            soundPlaying = false;
        }
    }

    public void stopDriverArrivedSound() {
        if (soundPlaying) {
            soundPool.stop(soundStreamId);
            soundPlaying = false;
        }
    }

    /**
     * Adds the session and trip fields to the values the verification dialog collected, then sends
     * them. Success leaves the screen. A reply naming another required parameter opens the dialog
     * again, so the two methods loop until the server succeeds or fails.
     */
    private void submitPaymentParams(HashMap<String, Object> requestObject) {
        requestObject.put("user_id", activity.userSession.getUserId());
        requestObject.put("token", activity.userSession.getSessionToken());
        requestObject.put("type", 10);
        requestObject.put("payment_gateway_type", 11);
        requestObject.put("trip_id", activity.userSession.getTripId());
        AppUtils.showProgress(activity);
        NetworkHelper.getRetrofit().create(ApiService.class).sendPaystackDetail(requestObject)
                .enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call,
                        Response<CardsResponse> response) {
                AppUtils.dismissProgress();
                if (TripHelper.getInstance().isResponseValid(response)) {
                    if (response.body().isSuccess()) {
                        activity.dismissProgressDialog();
                        dismissStatusDialog();
                        navigateToMainScreen();
                    } else if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                        if (!TextUtils.isEmpty(response.body().getError())) {
                            AppUtils.showToast(response.body().getError(), activity);
                        } else if (TextUtils.isEmpty(response.body().getErrorMessage())) {
                            AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                        } else {
                            AppUtils.showToast(response.body().getErrorMessage(), activity);
                        }
                        showPaymentFailedDialog(0);
                    } else {
                        showPaymentVerificationDialog(response.body().getRequiredParam(),
                                response.body().getReference());
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                Logger.logException(TripFragment.class.getSimpleName(), t);
                AppUtils.dismissProgress();
            }
        });
    }

    /**
     * The reply's required parameter and reference go into the dialog, which passes the collected
     * values back through onVerify.
     */
    private void showPaymentVerificationDialog(final String requiredParam, final String reference) {
        VerifyPaymentDialog verifyPaymentDialog = new VerifyPaymentDialog(requireContext(), requiredParam, reference) {
            @Override
            public void onVerify(HashMap<String, Object> requestObject) {
                dismiss();
                submitPaymentParams(requestObject);
            }
        };
        verifyPaymentDialog.show();
    }

    /**
     * At most one shows at a time. The positive button retries payment; the negative one opens the
     * payment screen with request code 1001, whose return reopens this dialog. It reads the
     * gateway type from tripResponse, so a trip must already be loaded.
     */
    private void showPaymentFailedDialog(int errorCode) {
        if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) {
            return;
        }
        // payment gateway type 12 has no "add new card" option
        paymentFailedDialog = new ConfirmDialog(activity,
                getResources().getString(R.string.text_payment_failed),
                tripResponse.getTrip().getPaymentGatewayType() == 12
                        ? getResources().getString(R.string.msg_payment_failed_for_payu)
                        : getResources().getString(R.string.msg_payment_failed),
                activity.getResources().getString(R.string.text_pay_agin),
                tripResponse.getTrip().getPaymentGatewayType() == 12
                        ? null : activity.getResources().getString(R.string.text_add_new_card)) {
            @Override
            public void onNegativeClick() {
                paymentFailedDialog.dismiss();
                Intent intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra("is_from_invoice", true);
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onPositiveClick() {
                paymentFailedDialog.dismiss();
                retryPayment();
            }
        };
        paymentFailedDialog.show();
        // For error code 435, btnYes is hidden and btnNo is shown alone, with a blue background,
        // white text, a fixed width and a bottom margin.
        if (errorCode == 435) {
            paymentFailedDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
            MyFontButton tryAgainButton = paymentFailedDialog.findViewById(R.id.btnNo);
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setBackground(ResourcesCompat
                    .getDrawable(activity.getResources(),
                            R.drawable.selector_rect_shape_blue, null));
            tryAgainButton.setTextColor(Color.WHITE);
            int width = activity
                    .getResources().getDimensionPixelSize(R.dimen.dialog_button_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, activity.getResources()
                    .getDimensionPixelSize(R.dimen.activity_horizontal_margin));
            tryAgainButton.setLayoutParams(params);
        }
    }

    /**
     * Asks the server to charge the trip with type 10. A paid answer, payment status 1, leaves the
     * screen. An unpaid answer with no error opens the HTML form (request 334) when one is given,
     * card confirmation when a payment method is given, and the failed dialog otherwise. An error
     * answer shows the failed dialog with its code.
     */
    private void retryPayment() {
        AppUtils.showProgress(activity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("type", 10);
            requestObject.put("trip_id", activity.userSession.getTripId());
            requestObject.put("user_id", activity.userSession.getUserId());
            requestObject.put("token", activity.userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).payTripAmount(
                    NetworkHelper.toJsonBody(requestObject)).enqueue(new Callback<CardsResponse>() {
                @Override
                public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                    if (activity.tripHelper.isResponseValid(response)) {
                        if (response.body() != null && response.body().isSuccess()) {
                            // Any status other than 1 takes the unpaid path.
                            if (response.body().getPaymentStatus() != 1) {
                                if (TextUtils.isEmpty(response.body().getError())) {
                                    if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                                        AppUtils.dismissProgress();
                                        Intent intent = new Intent(activity, PaystackPaymentActivity.class);
                                        intent.putExtra("payu_html", response.body().getHtmlForm());
                                        startActivityForResult(intent, 334);
                                    } else if (!TextUtils.isEmpty(response.body().getPaymentMethod())) {
                                        if (BaseActivity.stripe != null) {
                                            ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams
                                                    .createWithPaymentMethodId(response.body().getPaymentMethod(),
                                                            response.body().getClientSecret());
                                            // The Stripe SDK runs its own confirmation and reports
                                            // back through this fragment's onActivityResult.
                                            BaseActivity.stripe.confirmPayment(TripFragment.this, params);
                                        } else {
                                            AppUtils.dismissProgress();
                                            AppUtils.showToast(getString(R.string.msg_stripe_not_added),
                                                    requireContext());
                                        }
                                    } else {
                                        AppUtils.dismissProgress();
                                        showPaymentFailedDialog(0);
                                    }
                                } else {
                                    AppUtils.dismissProgress();
                                    showPaymentFailedDialog(response.body().getErrorCode());
                                }
                                // Checked after the branches above, so message 109 closes any
                                // failed dialog they just opened and leaves the screen.
                                if (response.body().getMessage() != null && response.body().getMessage().equals("109")) {
                                    if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) {
                                        paymentFailedDialog.dismiss();
                                    }
                                    AppUtils.dismissProgress();
                                    AppUtils.showMessageCode(response.body().getMessage(), activity);
                                    activity.dismissProgressDialog();
                                    dismissStatusDialog();
                                    navigateToMainScreen();
                                }
                            } else {
                                activity.dismissProgressDialog();
                                dismissStatusDialog();
                                navigateToMainScreen();
                            }
                        } else {
                            AppUtils.dismissProgress();
                            // With no required parameter this is a plain failure. With one, the
                            // user must supply it through VerifyPaymentDialog, which resubmits
                            // through submitPaymentParams.
                            if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                AppUtils.dismissProgress();
                                showPaymentFailedDialog(response.body().getErrorCode());
                            } else {
                                showPaymentVerificationDialog(response.body().getRequiredParam(),
                                        response.body().getReference());
                            }
                        }
                        if (!TextUtils.isEmpty(response.body().getError())) {
                            AppUtils.showToast(response.body().getError(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CardsResponse> call, Throwable t) {
                    AppUtils.dismissProgress();
                    Logger.logException(PaymentActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            Logger.logException("TripFragment", e);
        }
    }

    /**
     * The positive choice removes the promo, then writes the new mode into currentTrip and the UI.
     * Both happen in updatePaymentType once the server has taken the mode (it drops the promo when
     * the city allows none for that mode, which is when this dialog shows).
     */
    private void showPaymentModeConfirm(final int paymentMode) {
        new ConfirmDialog(activity,
                activity.getResources().getString(R.string.text_attention),
                activity.getResources().getString(R.string.msg_promo_void),
                activity.getResources().getString(R.string.text_continue_or_next),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                dismiss();
                updatePaymentType(paymentMode);
            }
        }.show();
    }

    @Override
    public void onLocationUpdate(Location location) {
    }

    /**
     * Returns 0 when either point is null. Otherwise Location.bearingTo gives degrees east of true
     * north in the range -180 to 180. Example: a point due east of the start gives about 90.
     */
    private float computeBearing(LatLng startPosition, LatLng endPosition) {
        float bearing = 0;
        if (startPosition != null && endPosition != null) {
            Location startPoint = new Location("start");
            startPoint.setLatitude(startPosition.latitude);
            startPoint.setLongitude(startPosition.longitude);

            Location endPoint = new Location("end");
            endPoint.setLatitude(endPosition.latitude);
            endPoint.setLongitude(endPosition.longitude);
            // Both points are wrapped in Location objects to use its spherical bearing maths.
            bearing = startPoint.bearingTo(endPoint);
        }
        return bearing;
    }

    private void registerLocationListener() {
        activity.setLocationListener(this);
    }

    /**
     * With card off, the list becomes a single cash entry (id 1), and the card layout and the
     * selector stop responding. With cash off, the cash layout is hidden and the selector locked.
     * With both on, a cash entry is appended after the server's gateways. The current mode is then
     * shown.
     */
    private void setupPaymentGateways(ArrayList<PaymentGateway> paymentGateways) {
        if (activity.userSession.getCardEnabled() == 0) {
            cardMapLayout.setVisibility(View.GONE);
            selectPaymentButton.setClickable(false);
            paymentGateways.clear();
            PaymentGateway gateway = new PaymentGateway();
            gateway.setId(1);
            gateway.setName(activity.getResources().getString(R.string.text_cash));
            paymentGateways.add(gateway);
        } else {
            if (activity.userSession.getCashEnabled() == 0) {
                cashMapLayout.setVisibility(View.GONE);
                selectPaymentButton.setClickable(false);
            } else {
                PaymentGateway gateway = new PaymentGateway();
                gateway.setId(1);
                gateway.setName(activity.getResources().getString(R.string.text_cash));
                paymentGateways.add(gateway);
            }
        }
        setPaymentModeUi(activity.currentTrip.getPaymentMode() == 0);
    }

    /**
     * Success marks the promo used on CurrentTrip, closes the dialog, switches the button to its
     * remove state and stores the promo id on the trip, which removePromoCode later sends.
     */
    private void applyPromoCode(String promoCode) {
        AppUtils.showProgress(activity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("promocode", promoCode);
            requestObject.put("user_id", activity.userSession.getUserId());
            requestObject.put("token", activity.userSession.getSessionToken());
            requestObject.put("trip_id", activity.userSession.getTripId());
            NetworkHelper.getRetrofit().create(ApiService.class).applyPromoCode(NetworkHelper.toJsonBody(requestObject))
                    .enqueue(new Callback<PromoResponse>() {
                        @Override
                        public void onResponse(Call<PromoResponse> call,
                                Response<PromoResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    CurrentTrip.getInstance().setIsPromoUsed(1);
                                    if (promoDialog != null && promoDialog.isShowing()) {
                                        promoDialog.dismiss();
                                    }
                                    AppUtils.showMessageCode(response.body().getMessage(),
                                            activity);
                                    setPromoState(true);
                                    tripResponse.getTrip().setPromoId(response.body().getPromoId());
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),
                                            activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PromoResponse> call, Throwable t) {
                            Logger.logException(TripFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("tripFragment", e);
        }
    }

    /**
     * Sends nothing when the trip has no promo id, so a mode change with no promo applied makes no
     * request. On success the button goes back to its apply state.
     */
    private void removePromoCode() {
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            AppUtils.showProgress(activity);
            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("promo_id", tripResponse.getTrip().getPromoId());
                requestObject.put("user_id", activity.userSession.getUserId());
                requestObject.put("token", activity.userSession.getSessionToken());
                requestObject.put("trip_id", activity.userSession.getTripId());
                NetworkHelper.getRetrofit().create(ApiService.class).removePromoCode(NetworkHelper.toJsonBody(requestObject))
                        .enqueue(new Callback<IsSuccessResponse>() {
                            @Override
                            public void onResponse(Call<IsSuccessResponse> call,
                                    Response<IsSuccessResponse> response) {
                                AppUtils.dismissProgress();
                                if (TripHelper.getInstance().isResponseValid(response)) {
                                    if (response.body().isSuccess()) {
                                        AppUtils.showMessageCode(response.body().getMessage(),
                                                activity);
                                        setPromoState(false);
                                    } else {
                                        AppUtils.showErrorCode(response.body().getErrorCode(),
                                                activity);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                                Logger.logException(TripFragment.class.getSimpleName(), t);
                                AppUtils.dismissProgress();
                            }
                        });
            } catch (JSONException e) {
                Logger.logException("tripFragment", e);
            }
        }
    }

    /**
     * A value of 1 dismisses the activity's progress dialog and 2 shows the activity's trip
     * progress dialog, which offers the cancel. Other values do nothing.
     */
    private void handleAcceptedStatus(int isProviderAccepted) {
        if (isProviderAccepted == 1) {
            activity.dismissProgressDialog();
        } else if (isProviderAccepted == 2) {
            activity.showTripProgressDialog(this);
        }
    }

    // payment mode 0 is card, 1 is cash
    private void setPaymentModeUi(boolean isCardMode) {
        if (isCardMode) {
            selectPaymentButton.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.card_white));
            selectPaymentText.setText(activity.getResources().getString(R.string.text_card));
            // Also writes the mode into currentTrip, which the cash and card buttons and the
            // payment dialog read as the current mode.
            activity.currentTrip.setPaymentMode(0);
        } else {
            selectPaymentButton.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.cash_white));
            selectPaymentText.setText(activity.getResources().getString(R.string.text_cash));
            activity.currentTrip.setPaymentMode(1);
        }
    }

    /**
     * Runs on every trip fetch. Each status handler fires only once, because awaitedProviderStatus
     * holds the status whose arrival triggers the next handler. Status 1 sets it to 4. A later 4
     * calls onProviderArrived, which sets 6. A later 6 calls onTripStarted, which sets 9. Status 9
     * always calls onTripEnded.
     */
    private void handleProviderStatus(int status) {
        Logger.logDebug("Provider-Status", status + "");
        switch (status) {
            case 1:
                // After acceptance, the next stage to wait for is arrival at status 4.
                awaitedProviderStatus = 4;
                Logger.logDebug("Provider-Status", "PROVIDER_STATUS_ACCEPTED");
                break;
            case 4:
                // This is true only once per arrival, since onProviderArrived moves
                // awaitedProviderStatus to 6. Repeated fetches at 4 skip it but may still start the
                // wait timer below.
                if (awaitedProviderStatus == status) {
                    onProviderArrived();
                }
                Logger.logDebug("Provider-Status", "PROVIDER_STATUS_ARRIVED");
                // The wait timer starts only when waiting is charged and the fare is not fixed. It
                // counts from the server's total wait time, and while it runs, later fetches leave
                // it alone.
                if (activity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning
                        && !tripResponse.getTrip().isFixedFare()) {
                    startWaitTimer(activity.currentTrip.getTotalWaitTime());
                }
                break;
            case 6:
                Logger.logDebug("Provider-Status", "PROVIDER_STATUS_TRIP_STARTED");
                Logger.logDebug("Provider-Status", awaitedProviderStatus + "");
                // Fires onTripStarted once. After that awaitedProviderStatus is 9 and only the totals
                // and timer lines below run.
                if (awaitedProviderStatus == status) {
                    onTripStarted();
                }
                // Each fetch at status 6 refreshes the totals from CurrentTrip and starts the
                // elapsed timer if it is not already running.
                setElapsedTime(CurrentTrip.getInstance().getTotalTime());
                setTotalDistance(CurrentTrip.getInstance().getTotalDistance());
                startElapsedTimer(CurrentTrip.getInstance().getTotalTime());
                dismissCancelReasonDialog();
                break;
            case 9:
                Logger.logDebug("Provider-Status", "PROVIDER_STATUS_TRIP_END");
                onTripEnded();
                break;
        }
    }

    /**
     * A java.util.Timer fires after 1 s and then every 60 s, and each run moves to the UI thread.
     * The counter starts at startTime and grows by one per run, and the display changes only when
     * the counter is ahead of the tagged value. Example: start 5 with tag 7 first changes the
     * display at the fourth run, to 8.
     */
    private void startElapsedTimer(final int startTime) {
        // A detached fragment has no activity to post UI work to.
        if (!isAdded()) {
            return;
        }
        if (elapsedTimerRunning) {
            return;
        }
        elapsedTimerRunning = true;
        elapsedTimer = null;
        elapsedTimer = new Timer();
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            // Belongs to this TimerTask, so each new timer restarts from the given start value.
            int elapsedSeconds = startTime;

            private void updateElapsedText() {
                if (elapsedTimeText.getTag() != null) {
                    int currentElapsedSeconds = (int) elapsedTimeText.getTag();
                    // A larger total from a socket update is never overwritten by a smaller count.
                    if (currentElapsedSeconds < elapsedSeconds) {
                        setElapsedTime(elapsedSeconds);
                    }
                }
                elapsedSeconds++;
            }

            @Override
            public void run() {
                activity.runOnUiThread(()->updateElapsedText());
            }
        }, 1000, 60000);
    }

    /**
     * Cancelling ends the Timer's thread. A cancelled Timer cannot be scheduled again, so
     * startElapsedTimer always makes a new one.
     */
    private void stopElapsedTimer() {
        if (!elapsedTimerRunning) {
            return;
        }
        elapsedTimerRunning = false;
        elapsedTimer.cancel();
    }
    /**
     * Static, so one Timer slot is shared by every instance of this fragment.
     */
    private static Timer elapsedTimer;

    /**
     * Opens the chat screen with a slide-in-from-the-right transition.
     */
    private void openChat() {
        startActivity(new Intent(activity, ChatActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Gets the trip detail and, on first load, the provider detail.
     */
    private synchronized void fetchTripDetail() {
        // synchronized covers building and enqueuing the request, not its answer, which runs later
        // in the callback.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("user_id", activity.userSession.getUserId());
            requestObject.put("token", activity.userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).getTripStatus(NetworkHelper
                    .toJsonBody(requestObject)).enqueue(new Callback<TripResponse>() {
                @Override
                public void onResponse(Call<TripResponse> call,
                        Response<TripResponse> response) {
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        // A fresh answer silences any status sound and clears soundPlaying, so the
                        // handlers below can play a new one.
                        stopBulletinSound();
                        tripResponse = response.body();
                        cityDetail = response.body().getCityDetail();
                        // While the map is not ready yet nothing more is done: onMapReady fetches
                        // again. Otherwise the else branch runs when saveTripDetails returns false;
                        // the trip is marked cancelled and the screen is left.
                        if (activity.tripHelper.saveTripDetails(tripResponse) && googleMap != null) {
                            currencyFormat = activity.currencyHelper.getCurrencyFormat(activity.currentTrip.getCurrencyCode());
                            setDestinationLocked(activity.currentTrip.isFixedRate());
                            // The placeholder is set at once, so driverCarImage has a drawable
                            // even before the image arrives. updateMapMarkers turns that drawable
                            // into the provider marker icon.
                            Glide.with(activity.getApplicationContext())
                                    .load(
                                            activity.currentTrip.getDriverCarImage())
                                    .override(activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                            activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height))
                                    .placeholder(R.drawable.place_holder)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(driverCarImage);
                            pickupLatLng = new LatLng(activity.currentTrip.getSrcLatitude(),
                                    activity.currentTrip.getSrcLongitude());
                            // An exact 0.0 on either axis counts as no destination, so
                            // destinationLatLng keeps its old value.
                            if (activity.currentTrip.getDestLatitude() != 0.0d
                                    && activity.currentTrip.getDestLongitude() != 0.0d) {
                                destinationLatLng = new LatLng(activity.currentTrip.getDestLatitude(),
                                        activity.currentTrip.getDestLongitude());
                            }
                            // An empty driver name marks the first load. The toolbar gets the trip
                            // number, and the provider detail, which fills the name, is fetched.
                            if (TextUtils.isEmpty(driverNameText.getText().toString())) {
                                String tripNumber = activity.getResources().getString(R.string.text_trip_number)
                                        + activity.currentTrip.getTripNumber();
                                activity.toolbarTitleText.setText(tripNumber);
                                fetchProviderDetail();
                            }
                            distanceUnit = AppUtils.getUnitName(activity, activity.currentTrip.getUnit());
                            if (!TextUtils.isEmpty(activity.currentTrip.getSrcAddress())) {
                                pickupAddressText
                                        .setText(AppUtils.formatAddress(activity.currentTrip.getSrcAddress()));
                            }
                            if (!TextUtils.isEmpty(activity.currentTrip.getDestAddress())) {
                                destinationAddressText.setText(AppUtils
                                        .formatAddress(activity.currentTrip.getDestAddress()));
                            }
                            setPromoState(activity.currentTrip.getIsPromoUsed() == 1);
                            // The rider may share the fare while the city allows it and the trip
                            // is accepted and not ended.
                            splitPaymentButton.setVisibility(activity.userSession.isSplitPaymentEnabled()
                                    && activity.currentTrip.getIsProviderAccepted() == 1
                                    && activity.currentTrip.getIsTripEnd() == 0 ? View.VISIBLE : View.GONE);
                            handleAcceptedStatus(activity.currentTrip.getIsProviderAccepted());
                            // First load only. Seeding awaitedProviderStatus with the current status
                            // means a screen opened at status 4 or 6 still runs the arrived or
                            // started handling once.
                            if (awaitedProviderStatus == -1 && activity.currentTrip.getIsProviderStatus() >= 1) {
                                awaitedProviderStatus = activity.currentTrip.getIsProviderStatus();
                                // Gateways are added only inside this first-load block, so later
                                // fetches do not add them again.
                                paymentGateways.addAll(tripResponse.getPaymentGateway());
                                setupPaymentGateways(paymentGateways);
                                paymentAdapter.notifyDataSetChanged();
                                // A trip the user cancelled that owes a fee and is marked
                                // cancelled locally, with no failed dialog yet, stops socket
                                // updates and retries the fee payment.
                                if (tripResponse.getTrip().getIsTripCancelledByUser() == 1
                                        && tripResponse.getTrip().getIsCancellationFee() == 1
                                        && activity.currentTrip.getIsTripCanceled() == 1
                                        && paymentFailedDialog == null) {
                                    activity.setTripSocketListener(null);
                                    retryPayment();
                                }
                            }
                            // Runs on every successful fetch; awaitedProviderStatus makes each
                            // stage handler fire once.
                            handleProviderStatus(activity.currentTrip.getIsProviderStatus());
                            // Ride-share trips lose the destination click listener, so the
                            // destination cannot be edited.
                            if (tripResponse.getTrip().isRideShare()) {
                                destinationAddressText.setOnClickListener(null);
                            }
                            // With stops, the destination also loses its listener, and each stop
                            // is shown as a read-only row rebuilt from scratch on every fetch.
                            // With no stops, any old rows are cleared.
                            if (!tripResponse.getTrip().getTripStopAddresses().isEmpty()) {
                                destinationAddressText.setOnClickListener(null);
                                stopsLayout.removeAllViews();
                                for (int i = 0; i < tripResponse.getTrip().getTripStopAddresses().size(); i++) {
                                    TripStopAddresses addresses = tripResponse.getTrip().getTripStopAddresses().get(i);
                                    View stopLayout = LayoutInflater.from(activity).inflate(R.layout.layout_trip_stop, stopsLayout, false);
                                    AutoCompleteTextView stopsEdittext = stopLayout.findViewById(R.id.acStopLocation);
                                    stopsEdittext.setBackground(null);
                                    stopsEdittext.setText(AppUtils.formatAddress(addresses.getAddress()));
                                    stopsEdittext.setTextColor(getResources().getColor(R.color.color_app_text));
                                    ImageView clearText = stopLayout.findViewById(R.id.ivClearStopTextMap);
                                    clearText.setVisibility(View.GONE);
                                    // No input type and a disabled view keep the keyboard away and
                                    // the address fixed.
                                    stopsEdittext.setInputType(InputType.TYPE_NULL);
                                    stopsEdittext.setEnabled(false);
                                    stopsEdittext.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.activity_margin_register), getResources()
                                                    .getDimensionPixelOffset(R.dimen.activity_margin),
                                            getResources().getDimensionPixelOffset(R.dimen.activity_margin_register));
                                    stopsLayout.addView(stopLayout);
                                }
                            } else {
                                stopsLayout.removeAllViews();
                            }
                        } else if (googleMap == null) {
                            // The trip is kept; onMapReady fetches it again.
                        } else {
                            dismissCancelReasonDialog();
                            dismissStatusDialog();
                            activity.currentTrip.setIsTripCanceled(1);
                            navigateToMainScreen();
                        }
                    }
                    // Runs for valid and invalid answers alike, after all branches above.
                    AppUtils.dismissProgress();
                }

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    Logger.logException(MainDrawerActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("TripFragment", e);
        }
    }

    /**
     * This method will be use to get provider details.
     */
    private void fetchProviderDetail() {
        // Uses the provider id saved by the trip fetch, so it runs only after saveTripDetails.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("provider_id", CurrentTrip.getInstance().getProviderId());
            NetworkHelper.getRetrofit().create(ApiService.class).getProviderInfo(NetworkHelper
                    .toJsonBody(requestObject))
                    .enqueue(new Callback<ProviderDetailResponse>() {
                        @Override
                        public void onResponse(Call<ProviderDetailResponse> call,
                                Response<ProviderDetailResponse> response) {
                            // An answer after the screen has closed is dropped: Glide refuses a closed activity.
                            if (isAdded() && TripHelper.getInstance().isResponseValid(response)
                                    && activity.tripHelper.saveProviderDetails(response.body())) {
                                // Fills the driver panel from what saveProviderDetails stored in
                                // currentTrip.
                                driverNameText.setText(String.format("%s %s",
                                        activity.currentTrip.getProviderFirstName(),
                                        activity.currentTrip.getProviderLastName()));
                                Glide.with(activity)
                                        .load(activity.currentTrip
                                            .getProviderProfileImage())
                                        .override(200, 200)
                                        .placeholder(R.drawable.ic_profile_place_holder)
                                        .error(R.drawable.ic_profile_place_holder)
                                        .circleCrop()
                                        .into(driverPhoto);
                                VehicleDetail currentVehicle = CurrentTrip.getInstance().getCurrentVehicle();
                                if (currentVehicle != null) {
                                    carNameText.setText(String.format("%s, %s", currentVehicle.getName(),
                                            currentVehicle.getColor()));
                                }
                                plateNumberText.setText(activity.currentTrip.getProviderCarNumber());
                                ratingText.setText(activity.currentTrip.getRating());
                                // The provider location is read as latitude then longitude, as in
                                // socket updates.
                                List<Double> location = response.body().getProvider().getProviderLocation();
                                if (location != null && !location.isEmpty()) {
                                    providerLatLng =
                                            new LatLng(location.get(0), location.get(1));
                                }
                                // A bearing of 0 is passed for the first placement, which creates
                                // the markers and fits the camera.
                                updateMapMarkers(providerLatLng, pickupLatLng,
                                        destinationLatLng, 0);
                            }
                        }

                        @Override
                        public void onFailure(Call<ProviderDetailResponse> call, Throwable t) {
                            Logger.logException(MainDrawerActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("tripFragment", e);
        }
    }

    /**
     * Decodes the encoded polyline of every step, in order, across all routes and legs, into one
     * line. A decoding error is logged, and the points collected so far are still drawn.
     */
    private void drawRoute(GoogleDirectionResponse response) {
        // Any status other than OK leaves the current planned route on the map.
        boolean isSuccess = response.getStatus().equals("OK");
        if (isSuccess) {
            PolylineOptions routePolyline = new PolylineOptions();
            try {
                for (RoutesItem routesItem : response.getRoutes()) {
                    for (LegsItem legsItem : routesItem.getLegs()) {
                        for (StepsItem stepsItem : legsItem.getSteps()) {
                            List<LatLng> points =
                                    PolyUtil.decode(stepsItem.getPolyline().getPoints());
                            routePolyline.addAll(points);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            routePolyline.width(15f);
            routePolyline.color(ResourcesCompat
                    .getColor(getResources(), R.color.color_app_blue_path, null));
            // The old planned line is removed before the new one is added.
            if (routeLine != null) {
                routeLine.remove();
            }
            routeLine = googleMap.addPolyline(routePolyline);
        }
    }

    /**
     * Creates each marker once and moves it afterwards. The provider marker needs the car image
     * drawable and is not made until one is present. The call that creates the pickup marker fits
     * the camera to routePoints at once; later calls hand the camera to updateCameraToProvider.
     */
    private void updateMapMarkers(LatLng providerLatLng,
            LatLng pickupLatLng,
            LatLng destinationLatLng,
            float bearing) {
        if (googleMap != null) {
            // Rebuilt on every call, so the target button always fits the latest points.
            routePoints.clear();
            boolean shouldMovePickupCamera = false;
            if (providerLatLng != null) {
                if (providerMarker == null) {
                    // Without a drawable there is no icon to turn into a bitmap, so the marker
                    // waits for a later call.
                    if (driverCarImage != null && driverCarImage.getDrawable() != null) {
                        BitmapDescriptor providerIcon = BitmapDescriptorFactory.fromBitmap((AppUtils
                                .drawableToBitmap(driverCarImage.getDrawable())));
                        providerMarker = googleMap
                                .addMarker(new MarkerOptions()
                                        .position(providerLatLng)
                                        .icon(providerIcon));
                        providerMarker.setAnchor(0.5f, 0.5f);
                    }
                }
                animateMarker(providerMarker, providerLatLng,
                        new LatLngInterpolator.Linear(), bearing);

                if (providerMarker != null) {
                    // Read just after the animation starts, while the marker is still at its old
                    // spot, so the bearing points along the move.
                    LatLng currentPosition = providerMarker.getPosition();
                    float bearingToNewPosition = computeBearing(currentPosition, providerLatLng);
                    if (!Float.isNaN(bearingToNewPosition)) {
                        animateCameraFollowing(providerLatLng, bearingToNewPosition);
                    }
                }
                routePoints.add(providerLatLng);
            }
            if (pickupMarker == null) {
                BitmapDescriptor pickupIcon = BitmapDescriptorFactory.fromBitmap(
                        AppUtils.getDrawableBitmap(activity, R.drawable.ic_pickup_pin));
                pickupMarker =
                        googleMap.addMarker(new MarkerOptions().position(pickupLatLng)
                                .icon(pickupIcon).anchor(0.5f, 0.5f));
                shouldMovePickupCamera = true;
            }
            if (destinationLatLng != null) {
                if (destinationMarker == null) {
                    setDestinationMarker(destinationLatLng);
                } else {
                    destinationMarker.setPosition(destinationLatLng);
                }
            }
            // Once the provider has arrived or the trip has started, the destination joins the
            // fit; before that, the pickup does.
            if (activity.currentTrip.getIsProviderStatus() == 4
                    || activity.currentTrip.getIsProviderStatus() == 6) {
                if (destinationLatLng != null) {
                    routePoints.add(destinationLatLng);
                }
            } else {
                routePoints.add(pickupLatLng);
            }
            if (shouldMovePickupCamera) {
                // A bounds fit throws if the map has not been laid out yet; the catch logs that
                // instead of crashing the first placement.
                try {
                    moveCameraToBounds(false, routePoints);
                } catch (Exception e) {
                    Logger.logException("tripFragment", e);
                }
            } else {
                updateCameraToProvider();
            }
        }
    }

    /**
     * Uses the drop pin centred on the point and keeps the marker so later calls can move it.
     */
    private void setDestinationMarker(LatLng destinationLatLng) {
        BitmapDescriptor destinationIcon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.getDrawableBitmap(activity, R.drawable.ic_drop_pin));
        destinationMarker =
                googleMap.addMarker(new MarkerOptions().position(destinationLatLng)
                                .icon(destinationIcon).anchor(0.5f, 0.5f));
    }

    /**
     * Moves the camera so that all given points are visible.
     */
    private void moveCameraToBounds(boolean showAnimation, ArrayList<LatLng> path) {
        // A null or empty path leaves the camera as it is.
        if (path != null && !path.isEmpty()) {
            LatLngBounds.Builder boundsBuilder =
                    new LatLngBounds.Builder();
            // Every point widens the bounds, and the map_padding margin is kept around them.
            for (int point = 0, pathSize = path.size(); point < pathSize; point++) {
                boundsBuilder.include(path.get(point));
            }
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                            activity.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            if (showAnimation) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Only on a started trip, status 6: the point is appended to the travelled path, and the whole
     * path is added to the map as a polyline while the fragment is at least started.
     */
    private void updateTripPath(LatLng latLng) {
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            routeOptions.add(latLng);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                googleMap.addPolyline(routeOptions);
            }
        }
    }

    /**
     * From arrival on, status 4 and above, the camera faces from the provider toward the
     * destination; before that, toward the pickup. A null end point makes computeBearing return 0,
     * facing north.
     */
    private void updateCameraToProvider() {
        LatLng startPosition;
        LatLng endPosition;
        if (activity.currentTrip.getIsProviderStatus() >= 4) {
            startPosition = providerLatLng;
            endPosition = destinationLatLng;
        } else {
            startPosition = providerLatLng;
            endPosition = pickupLatLng;
        }
        animateCameraToPosition(computeBearing(startPosition, endPosition), providerLatLng);
    }

    /**
     * Runs only while cameraFollowProvider is false, that is after the zoomed move. It keeps the
     * zoom, turns to the travel bearing and centres on the provider over 3000 ms. Finished or
     * cancelled, it extends the travelled path with the provider's latest position 3 seconds
     * later.
     */
    private void animateCameraFollowing(LatLng providerLatLng, float bearing) {
        if (providerLatLng != null && googleMap != null && !cameraFollowProvider) {
            CameraPosition cameraPosition =
                    CameraPosition.builder(googleMap.getCameraPosition()).bearing(bearing)
                            .target(providerLatLng).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Reads providerLatLng when the delay ends, so the newest position is
                            // used rather than the one this move targeted.
                            new Handler().postDelayed(()->{
                                onAnimationDone();
                            }, 3000);
                        }

                        private void onAnimationDone() {
                            updateTripPath(TripFragment.this.providerLatLng);
                        }

                        @Override
                        public void onCancel() {
                            new Handler().postDelayed(()->{
                                onAnimationCancelled();
                            }, 3000);
                        }

                        private void onAnimationCancelled() {
                            updateTripPath(TripFragment.this.providerLatLng);
                        }
                    });
        }
    }

    /**
     * The zoomed move: zoom 17, facing the bearing, centred on the provider. It stores the bearing
     * for onSocketUpdate.
     */
    private void animateCameraToPosition(float bearing, LatLng providerLatLng) {
        if (providerLatLng != null && googleMap != null && cameraFollowProvider) {
            cameraBearing = bearing;
            CameraPosition cameraPosition =
                    CameraPosition.builder(googleMap.getCameraPosition()).bearing(bearing)
                            .target(providerLatLng).zoom(17f).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            cameraFollowProvider = false;
                        }

                        @Override
                        public void onCancel() {
                            cameraFollowProvider = false;
                        }
                    });
            // Cleared right after the animation starts, so another call in the same pass does
            // nothing; the callbacks clear it again.
            cameraFollowProvider = false;
        }
    }

    /**
     * Runs only with directions enabled. With a destination, it draws the planned path the server
     * stored, or asks the Directions service from the pickup when none is stored. It also seeds
     * the travelled path from the server's list when the local path is still empty.
     */
    private void fetchTripPath() {
        if (activity.userSession.isDirectionsEnabled()) {
            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("token", activity.userSession.getSessionToken());
                requestObject.put("user_id", activity.userSession.getUserId());
                requestObject.put("trip_id", activity.userSession.getTripId());
                NetworkHelper.getRetrofit().create(ApiService.class).getGoogleMapPath(NetworkHelper.toJsonBody(requestObject))
                        .enqueue(new Callback<TripPathResponse>() {
                            @Override
                            public void onResponse(final Call<TripPathResponse> call,
                                    Response<TripPathResponse> response) {
                                if (TripHelper.getInstance().isResponseValid(response)) {
                                    if (response.body().isSuccess()) {
                                        String pickupToDestinationPath =
                                                response.body().getTriplocation()
                                                        .getGooglePickUpLocationToDestinationLocation();
                                        if (destinationLatLng != null) {
                                            if (TextUtils.isEmpty(pickupToDestinationPath)) {
                                                fetchDirections(pickupLatLng, destinationLatLng,
                                                        activity.userSession.isDirectionsEnabled());
                                            } else {
                                                GoogleDirectionResponse directionResponse =
                                                        NetworkHelper.getGson().fromJson
                                                                (pickupToDestinationPath, GoogleDirectionResponse.class);
                                                drawRoute(directionResponse);
                                            }
                                        }
                                        // Each entry is read as latitude then longitude, in trip
                                        // order.
                                        List<List<Double>> startTripToEndTripLocationList =
                                                response.body().getTriplocation()
                                                        .getStartTripToEndTripLocations();
                                        int endTripSize = startTripToEndTripLocationList.size();
                                        // Seeding happens only while the local path is empty, so
                                        // later calls do not add the points twice.
                                        if (routeOptions != null && routeOptions.getPoints().isEmpty()) {
                                            for (int i = 0; i < endTripSize; i++) {
                                                List<Double> pointList = startTripToEndTripLocationList.get(i);
                                                LatLng point = new LatLng(pointList.get(0), pointList.get(1));
                                                routeOptions.add(point);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<TripPathResponse> call, Throwable t) {
                                Logger.logException(TripFragment.class.getSimpleName(), t);
                            }
                        });
            } catch (JSONException e) {
                Logger.logException("TripFragment", e);
            }
        }
    }

    /**
     * Places the marker at the interpolator's point for the animator's fraction and keeps it
     * centred on that point. Any exception is swallowed, so one bad frame does not stop the
     * animation.
     */
    private static void interpolateMarker(LatLngInterpolator latLngInterpolator,
            LatLng startPosition,
            LatLng endPosition,
            Marker marker,
            ValueAnimator valueAnimator) {
        try {
            marker.setPosition(latLngInterpolator.interpolate(valueAnimator.getAnimatedFraction()
                    , startPosition, endPosition));
            marker.setAnchor(0.5f, 0.5f);
        } catch (Exception e) {
        }
    }

    /**
     * Sends origin and destination as "lat,lng" strings, with the session's API key, to the
     * Directions service.
     */
    public void fetchDirections(LatLng sourceLatLng, final LatLng destinationLatLng,
            boolean isDirectionsEnabled) {
        // Needs both points and isDirectionsEnabled set to true; otherwise no request is made.
        if (sourceLatLng != null && destinationLatLng != null && isDirectionsEnabled) {
            String originString = sourceLatLng.latitude + "," + sourceLatLng.longitude;
            final String destString = destinationLatLng.latitude + "," + destinationLatLng.longitude;
            HashMap<String, String> params = new HashMap<>();
            params.put("origin", originString);
            params.put("destination", destString);
            params.put("key", activity.userSession.getGoogleApiKey());
            NetworkHelper.createRetrofit(AppConfig.MAPS_BASE_URL)
                    .create(ApiService.class)
                    .getDirections(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                        Response<ResponseBody> response) {
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        try {
                            // The body is read once as a string, so the same text can be parsed
                            // for drawing and, on arrived or started trips, saved to the server.
                            String strPathDetail = response.body().string();
                            GoogleDirectionResponse directionResponse =
                                    NetworkHelper.getGson().fromJson(strPathDetail,
                                            GoogleDirectionResponse.class);
                            drawRoute(directionResponse);
                            // Only arrived or started trips store the path, for later
                            // fetchTripPath calls to reuse.
                            if (CurrentTrip.getInstance().getIsProviderStatus() == 4
                                    || CurrentTrip.getInstance().getIsProviderStatus() == 6) {
                                saveRoutePath(strPathDetail);
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.logException(TAG, t);
                }
            });
        }
    }

    /**
     * Sends the new point and address. On success, destinationLatLng is replaced and, once the
     * provider has arrived or started, a route is requested from the pickup to the location the
     * server returns. The follow flag is set so the next marker update makes one zoomed move.
     */
    private void updateDestination(final LatLng destinationLatLng,
            final String destinationAddress) {
        AppUtils.showProgress(activity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("trip_id", activity.userSession.getTripId());
            requestObject.put("user_id", activity.userSession.getUserId());
            requestObject.put("d_latitude", destinationLatLng.latitude);
            requestObject.put("d_longitude", destinationLatLng.longitude);
            requestObject.put("token", activity.userSession.getSessionToken());
            requestObject.put("destination_address", destinationAddress);
            NetworkHelper.getRetrofit().create(ApiService.class).setDestination(NetworkHelper
                    .toJsonBody(requestObject))
                    .enqueue(new Callback<UpdateDestinationResponse>() {
                        @Override
                        public void onResponse(Call<UpdateDestinationResponse> call,
                                Response<UpdateDestinationResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    AppUtils.showMessageCode(response.body().getMessage(), activity);
                                    // Replaced only here, after the server accepts the change.
                                    TripFragment.this.destinationLatLng = destinationLatLng;
                                    if (activity.currentTrip.getIsProviderStatus() == 6
                                            || activity.currentTrip.getIsProviderStatus() == 4) {
                                        // Uses the server's returned destination, latitude then
                                        // longitude, not the local point.
                                        fetchDirections(pickupLatLng, new LatLng(
                                                        response.body().getDestinationLocation().get(0),
                                                        response.body().getDestinationLocation().get(1)),
                                                activity.userSession.isDirectionsEnabled());
                                    }
                                    cameraFollowProvider = true;
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),
                                            activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UpdateDestinationResponse> call,
                                Throwable t) {
                            Logger.logException(TripFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Stores the Directions JSON so later fetchTripPath calls can draw it without a new request.
     * The other path field is sent empty, and the answer is not read.
     */
    private void saveRoutePath(String path) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("trip_id", activity.userSession.getTripId());
            requestObject.put("googlePathStartLocationToPickUpLocation", "");
            requestObject.put("googlePickUpLocationToDestinationLocation", path);
            requestObject.put("token", activity.userSession.getSessionToken());
            requestObject.put("user_id", activity.userSession.getUserId());
            NetworkHelper.getRetrofit().create(ApiService.class).setGoogleMapPath(NetworkHelper.toJsonBody(requestObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logException(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            Logger.logException("tripFragment", e);
        }
    }

    private static void onLocationSettingsMet(LocationSettingsResponse response) {
    }

    private static void onLocationSettingsUnavailable() {
    }

    /**
     * Handles the actions in statusFilter only while the activity is not finishing and the
     * fragment is attached and resumed. Status actions fetch the trip again and stay on the
     * screen. A provider cancel shows the activity's cancelled dialog, and an admin cancel does
     * not; both then leave for the map screen.
     */
    public class TripStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!activity.isFinishing() && isAdded()
                    && Lifecycle.State.RESUMED == getLifecycle().getCurrentState()) {
                String action = intent.getAction();
                // Cases that return skip the navigation after the switch; only the two cancel
                // cases reach it.
                switch (action) {
                    case "customer.client.PROVIDER_ARRIVED":
                    case "customer.client.TRIP_END":
                    case "customer.client.PROVIDER_STARTED":
                    case "customer.client.WAITING_FOR_TIP":
                    case "customer.client.TRIP_START":
                        fetchTripDetail();
                        return;
                    case "customer.client.ACTION_TRIP_CANCEL_BY_ADMIN":
                        break;
                    case "customer.client.TRIP_CANCEL_BY_PROVIDER":
                        activity.showTripCancelledDialog();
                        break;
                    default:
                        return;
                }
                navigateToMainScreen();
            }
        }
    }
}
