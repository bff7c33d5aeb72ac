/*
 * Control runs from onCreateView, which wires the views and asks for the map, to onMapReady, which
 * locates the user. The point is reverse-geocoded on a background thread, and the pickup position
 * and address are written into activity.addressUtils. onActivityResult switches to request mode:
 * loadServiceTypes fills cityTypes and the radio group with matching indexes, and createTrip reads
 * both plus addressUtils to build the request body. The fragment is the activity's socket listener
 * and cancel callback, so trip events and cancellations come back through onSocketUpdate and
 * onTripCancelled. fetchTripStatus decides from the server's trip which screen follows.
 */
package feedback;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easy.customer.DestinationSelectionActivity;
import com.easy.customer.MainDrawerActivity;
import com.easy.customer.components.CustomEventMapView;
import com.easy.customer.models.datamodels.CityType;
import com.easy.customer.models.datamodels.TripDetailOnSocket;
import com.easy.customer.models.responsemodels.CancelTripResponse;
import com.easy.customer.models.responsemodels.CreateTripResponse;
import com.easy.customer.models.responsemodels.TripResponse;
import com.easy.customer.models.responsemodels.TypesResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SocketManager;
import production.easy.customer.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home map: the current position is the pickup, and the "where to" sheet opens
 * DestinationSelectionActivity. Once it returns a destination the fragment is in request mode
 * (sheet hidden): it shows the service types of the pickup's city, and Request creates the trip
 * and shows the activity's waiting dialog until the trip's socket event reports a driver who
 * accepted it. A request that still waits when the map opens (the app was started again) gets
 * the waiting dialog back, and one accepted by then opens the trip screen.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback,
        MainDrawerActivity.CancelTripCallback, MainDrawerActivity.TripSocketListener {

    /**
     * Request code for DestinationSelectionActivity; onActivityResult acts only on this code
     * paired with RESULT_ADDRESS_SELECTED.
     */
    private static final int REQUEST_DESTINATION = 1;

    public View whereToSheetView;
    private View requestLayout;
    private TextView pickupAddressText;
    private TextView destinationAddressText;
    private RadioGroup serviceTypeGroup;
    private View requestButton;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    private Marker pickupMarker;
    private Marker destinationMarker;
    /**
     * Position i holds the service type of the radio button with id i + 1. loadServiceTypes
     * rebuilds both together, and createTrip reads them back by that rule.
     */
    private final ArrayList<CityType> cityTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = view.findViewById(R.id.mapView);
        whereToSheetView = view.findViewById(R.id.llWhereTo);
        pickupAddressText = view.findViewById(R.id.tvPickupAddress);
        requestLayout = view.findViewById(R.id.llRequestRide);
        destinationAddressText = view.findViewById(R.id.tvDestinationAddress);
        serviceTypeGroup = view.findViewById(R.id.rgServiceTypes);
        whereToSheetView.setOnClickListener(this);
        requestButton = view.findViewById(R.id.btnRequestRide);
        requestButton.setOnClickListener(this);
        // A MapView must be handed the fragment's lifecycle calls: onCreate here, then onResume,
        // onPause and onDestroy below. getMapAsync calls onMapReady once the map is ready, so
        // googleMap is null until then.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setToolbarTitle("");
        activity.setTripSocketListener(this);
        // Starts in sheet mode. With false this touches no map, which matters because googleMap
        // may still be null at this point.
        setRequestMode(false);
        // A non-empty trip id in the session means a trip booked earlier may still be running.
        if (!TextUtils.isEmpty(activity.userSession.getTripId())) {
            fetchTripStatus(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // super runs first on resume, while mapView goes before super on pause and destroy, so the
        // map starts after the fragment and stops before it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // false means the location settings are checked first; the success path calls back with
        // true.
        requestLocation(false);
    }

    /**
     * Without a settings check first, a failed check asks the user to turn location on, and the
     * answer comes back to MainDrawerActivity under request code 32, which calls this again.
     */
    public void requestLocation(boolean isSettingsChecked) {
        if (isSettingsChecked) {
            activity.locationHelper.getLastLocation(this::setPickupLocation);
        } else {
            // On success the lambda re-enters with true to read the last location.
            activity.locationHelper.checkLocationSettings(activity, 32, response -> requestLocation(true), null);
        }
    }

    private void setPickupLocation(Location location) {
        // The location arrives asynchronously, possibly after the fragment has left its activity.
        // getString would then throw, so this returns early.
        if (!isAdded()) return;
        if (location == null) {
            AppUtils.showToast(getString(R.string.text_location_not_found), activity);
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The position is stored before the address is looked up, so for a moment addressUtils can
        // hold the new pickup point with an older address or none.
        activity.addressUtils.setPickupLatLng(latLng);
        pickupMarker = showMarker(pickupMarker, latLng);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(15).build()));
        // Geocoder.getFromLocation blocks on a lookup, so it runs on a background thread. At most
        // one result is asked for, and the first address is used.
        Executors.newSingleThreadExecutor().execute(() -> {
            Address address = null;
            try {
                List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            // An effectively final copy, since the lambda below cannot capture the reassigned
            // address.
            Address found = address;
            // Views may be touched only on the main thread.
            activity.runOnUiThread(() -> setPickupAddress(found));
        });
    }

    private void setPickupAddress(Address address) {
        // Nothing is stored unless the first address line has text and the fragment is still
        // added.
        if (address == null || TextUtils.isEmpty(address.getAddressLine(0)) || !isAdded()) return;
        String addressLine = address.getAddressLine(0);
        activity.addressUtils.setPickupAddress(addressLine);
        activity.addressUtils.setTrimmedPickupAddress(AppUtils.formatAddress(addressLine));
        // Country code and name come from the same geocoded address as the pickup line.
        activity.addressUtils.setCountryCode(address.getCountryCode());
        activity.addressUtils.setCurrentCountry(address.getCountryName());
        pickupAddressText.setText(addressLine);
    }

    /**
     * Adds a marker on first use and moves it after that; the caller keeps the returned marker.
     * Example: with pickupMarker null a new marker comes back, and the next call with it only
     * changes its position.
     */
    private Marker showMarker(Marker marker, LatLng latLng) {
        if (marker == null) {
            return googleMap.addMarker(new MarkerOptions().position(latLng));
        }
        marker.setPosition(latLng);
        return marker;
    }

    /**
     * Request mode hides the "where to" sheet, shows pickup and destination and loads the service
     * types; the toolbar's back arrow (MainDrawerActivity.onToolbarNavigationClick) leaves it.
     */
    public void setRequestMode(boolean isRequestMode) {
        activity.setDrawerIcon(isRequestMode);
        whereToSheetView.setVisibility(isRequestMode ? View.GONE : View.VISIBLE);
        requestLayout.setVisibility(isRequestMode ? View.VISIBLE : View.GONE);
        if (isRequestMode) {
            // Both points must be set, because LatLngBounds.Builder.include and the marker options
            // need non-null positions. The destination has to be in addressUtils before request
            // mode starts.
            LatLng pickup = activity.addressUtils.getPickupLatLng();
            LatLng destination = activity.addressUtils.getDestinationLatLng();
            destinationAddressText.setText(activity.addressUtils.getDestinationAddress());
            pickupMarker = showMarker(pickupMarker, pickup);
            destinationMarker = showMarker(destinationMarker, destination);
            // Fits both markers on screen with 100 pixels of padding on each side.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(pickup).include(destination).build(), 100));
            // Disabled until loadServiceTypes succeeds; a failed load leaves it disabled.
            requestButton.setEnabled(false);
            loadServiceTypes();
        }
    }

    @Override
    public void onClick(View v) {
        // The sheet is matched by identity and the button by id; both views are inflated in
        // onCreateView.
        if (v == whereToSheetView) {
            startActivityForResult(new Intent(activity, DestinationSelectionActivity.class), REQUEST_DESTINATION);
        } else if (v.getId() == R.id.btnRequestRide) {
            createTrip();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the fragment as it was.
        if (requestCode == REQUEST_DESTINATION && resultCode == DestinationSelectionActivity.RESULT_ADDRESS_SELECTED) {
            setRequestMode(true);
        }
    }

    /**
     * The server finds the city from the pickup position; each of its service types becomes one
     * choice, the first one chosen, and only then can a ride be requested.
     */
    private void loadServiceTypes() {
        AppUtils.showProgress(activity);
        // getTypes needs the pickup position, so request mode must not start before
        // setPickupLocation has stored one.
        activity.getTypes(activity.addressUtils.getPickupLatLng().latitude, activity.addressUtils.getPickupLatLng().longitude).enqueue(new Callback<TypesResponse>() {
            @Override
            public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                AppUtils.dismissProgress();
                // The progress is dismissed before these checks, so it goes away even when the
                // fragment is gone or the response is rejected.
                if (!activity.tripHelper.isResponseValid(response) || !isAdded()) return;
                // Old types and buttons go first, so entering request mode again does not add
                // duplicates.
                cityTypes.clear();
                serviceTypeGroup.removeAllViews();
                if (activity.tripHelper.saveCityDetails(response.body())) {
                    cityTypes.addAll(response.body().getCityTypes());
                    for (int i = 0; i < cityTypes.size(); i++) {
                        RadioButton typeButton = new RadioButton(activity);
                        // Ids start at 1, keeping clear of -1, which RadioGroup returns when
                        // nothing is checked. Example: three types give ids 1, 2 and 3, and
                        // picking the second makes createTrip read cityTypes.get(1).
                        typeButton.setId(i + 1);
                        typeButton.setText(cityTypes.get(i).getServiceTypeName());
                        serviceTypeGroup.addView(typeButton);
                    }
                    serviceTypeGroup.check(1);
                    requestButton.setEnabled(true);
                } else {
                    AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                }
            }

            @Override
            public void onFailure(Call<TypesResponse> call, Throwable t) {
                Logger.logException(TAG, t);
                // Only logged; the request button stays disabled, so no trip can be booked from
                // this load.
                AppUtils.dismissProgress();
            }
        });
    }

    /**
     * Cash is the payment mode (1) where the city takes cash, else card (0), as in TripFragment.
     */
    private void createTrip() {
        AppUtils.showProgress(activity);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getSessionToken());
            // Turns the checked button id back into a list index, as set up in loadServiceTypes.
            object.put("service_type_id", cityTypes.get(serviceTypeGroup.getCheckedRadioButtonId() - 1).getId());
            object.put("source_address", activity.addressUtils.getPickupAddress());
            object.put("latitude", activity.addressUtils.getPickupLatLng().latitude);
            object.put("longitude", activity.addressUtils.getPickupLatLng().longitude);
            object.put("destination_address", activity.addressUtils.getDestinationAddress());
            object.put("d_latitude", activity.addressUtils.getDestinationLatLng().latitude);
            object.put("d_longitude", activity.addressUtils.getDestinationLatLng().longitude);
            // Gson turns the stops into JSON text, and parsing that text as a JSONArray nests them
            // as an array, not as a quoted string.
            object.put("trip_stop_addresses", new JSONArray(NetworkHelper.getGson().toJson(activity.addressUtils.getTripStopAddressesArrayList())));
            // getCashEnabled() == 1 gives 1; any other value gives 0.
            object.put("payment_mode", activity.userSession.getCashEnabled() == 1 ? 1 : 0);
            NetworkHelper.getRetrofit().create(ApiService.class).createTrip(NetworkHelper.toJsonBody(object)).enqueue(new Callback<CreateTripResponse>() {
                @Override
                public void onResponse(Call<CreateTripResponse> call, Response<CreateTripResponse> response) {
                    AppUtils.dismissProgress();
                    // A rejected response just returns; the progress is already gone.
                    if (!activity.tripHelper.isResponseValid(response)) return;
                    if (activity.tripHelper.saveCreatedTrip(response.body())) {
                        waitForDriver();
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                    }
                }

                @Override
                public void onFailure(Call<CreateTripResponse> call, Throwable t) {
                    Logger.logException(TAG, t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            // A JSON error is only logged, and no trip is requested.
            Logger.logException(TAG, e);
        }
    }

    private void waitForDriver() {
        // Subscribes to the trip's socket events, connects the socket, then shows the activity's
        // waiting dialog with this fragment as the callback for a cancel.
        activity.subscribeTripSocket();
        SocketManager.getInstance().connect();
        activity.showTripProgressDialog(this);
    }

    /**
     * A trip update while waiting is read back from the server; once a driver has accepted, the
     * trip screen replaces the map.
     */
    @Override
    public void onSocketUpdate(TripDetailOnSocket data) {
        // Updates without the trip-updated flag are ignored; the others trigger a server read
        // instead of using the socket data directly.
        if (data.isTripUpdated()) {
            fetchTripStatus(false);
        }
    }

    /**
     * Opening the map with a trip id kept from before, the trip is looked at again: one that still
     * waits for a driver is waited for as right after booking, one that a driver accepted since
     * the app read the user data opens the trip screen, and a cancelled one changes nothing.
     */
    private void fetchTripStatus(boolean isOpening) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).getTripStatus(NetworkHelper.toJsonBody(object)).enqueue(new Callback<TripResponse>() {
                @Override
                public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                    // In the opening case the reply must be valid and successful, the trip not
                    // cancelled, and the fragment still added, or nothing happens.
                    if (isOpening) {
                        if (activity.tripHelper.isResponseValid(response) && response.body().isSuccess() && isAdded()
                                && response.body().getTrip().getIsTripCancelled() == 0) {
                            // 0 means no driver yet, so waiting starts as after booking, without
                            // saving the trip. Otherwise the trip is saved first and the socket
                            // subscribed before the trip screen opens.
                            if (response.body().getTrip().getIsProviderAccepted() == 0) {
                                waitForDriver();
                            } else if (activity.tripHelper.saveTripDetails(response.body())) {
                                activity.subscribeTripSocket();
                                activity.showTripFragment();
                            }
                        }
                    } else if (activity.tripHelper.isResponseValid(response) && activity.tripHelper.saveTripDetails(response.body())
                            && activity.currentTrip.getIsProviderAccepted() == 1 && isAdded()) {
                        // The waiting dialog is closed before the trip screen replaces the map.
                        activity.dismissProgressDialog();
                        activity.showTripFragment();
                    }
                }

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    // Only logged, with no retry; a waiting dialog stays open.
                    Logger.logException(TAG, t);
                }
            });
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onTripCancelled(CancelTripResponse response) {
        // The dialog closes in both outcomes.
        activity.dismissProgressDialog();
        if (response.isSuccess()) {
            AppUtils.showMessageCode(response.getMessage(), activity);
            // Back to sheet mode, with the pickup and destination markers still on the map.
            setRequestMode(false);
        } else {
            AppUtils.showErrorCode(response.getErrorCode(), activity);
        }
    }
}
