/*
 * Lets the user choose a pickup, a destination and optional intermediate stops for a trip, and
 * stores the choices in addressUtils before closing with RESULT_ADDRESS_SELECTED. A place can come
 * from Places autocomplete suggestions, from the map picker dialog, or from a tap on a saved home
 * or work address or a recent trip. The last three fill whichever field activeLocationType names,
 * and focus listeners and addTripStopView keep that value current. Stops live in tripStops in the
 * same order as the rows of tripStopsLayout, and each row's tag holds its index. At start the last
 * known location is reverse-geocoded to fill an empty pickup, and trip history is fetched to list
 * up to five recent destinations.
 */
package com.easy.customer;

import app.util.AppUtils;
import app.util.LocationHelper;
import app.util.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;
import app.ui.adapters.AutocompleteAdapter;
import app.ui.adapters.RecentTripAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.FavAddressDialog;
import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.TripHistory;
import com.easy.customer.models.datamodels.TripStopAddresses;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.TripHistoryResponse;
import com.easy.customer.models.singleton.AddressUtilsEasy;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;
import androidx.appcompat.content.res.AppCompatResources;
import com.google.android.gms.tasks.OnSuccessListener;

public class DestinationSelectionActivity extends BaseActivity implements LocationHelper.LocationChangeListener {

    /**
     * Result code passed to setResult by finishWithResult. Its value 1 equals
     * Activity.RESULT_FIRST_USER, not RESULT_OK.
     */
    public static final int RESULT_ADDRESS_SELECTED = 1;
    /**
     * Codes passed to FavAddressDialog and compared in the switches. PICKUP, DESTINATION and
     * TRIP_STOP name input fields. HOME and WORK only mark a dialog opened to save a favourite.
     */
    private static final int LOCATION_TYPE_PICKUP = 1;
    private static final int LOCATION_TYPE_DESTINATION = 2;
    private static final int LOCATION_TYPE_HOME = 3;
    private static final int LOCATION_TYPE_WORK = 4;
    private static final int LOCATION_TYPE_TRIP_STOP = 5;
    // Adapters
    private AutocompleteAdapter placesAdapter;
    /**
     * Backed by recentTrips itself, so adding to that list and calling notifyDataSetChanged
     * refreshes the rows.
     */
    private RecentTripAdapter recentTripsAdapter;
    // State
    private int activeLocationType = LOCATION_TYPE_PICKUP;
    /**
     * One more than the number of stop rows now shown, so 1 means no stops. The continue button
     * shows from 2 up. The add button hides once the value exceeds the session's maximum: with a
     * maximum of 2, the second row makes it 3 and hides it.
     */
    private int stopCount = 1;
    /**
     * Index into tripStops of the stop row last focused, read from that row's tag.
     */
    private int selectedStopIndex;
    /**
     * One entry per stop row, in row order. A row added empty holds null here until a place is
     * chosen for it.
     */
    private final ArrayList<TripStopAddresses> tripStops = new ArrayList<>();
    private ArrayList<TripHistory> recentTrips;
    /**
     * True when the screen opened with no destination. Toolbar back then clears the destination,
     * so a half-finished choice is not left in the store.
     */
    private boolean clearDestinationOnExit = false;
    /**
     * Stop being filled by the latest pick. A new object is created before each pick, so stops
     * already placed in tripStops are not changed. fetchPlaceDetails adds the location to it once
     * the place details arrive.
     */
    private TripStopAddresses currentStop;
    /**
     * Kept so a second tap does not open another dialog over the one showing.
     */
    private FavAddressDialog locationDialog;
    private LocationHelper locationProvider;
    // Views
    private RecyclerView recentTripRecyclerView;
    private AutoCompleteTextView destinationInput;
    private AutoCompleteTextView pickupInput;
    private AutoCompleteTextView activeStopInput;
    private ImageView clearPickupButton;
    private ImageView ivClearDestination;
    private LinearLayout setLocationLayout;
    private LinearLayout homeLayout;
    private LinearLayout workLayout;
    private MyFontTextView homeAddressText;
    private MyFontTextView workAddressText;
    private MyFontTextView deleteHomeText;
    private MyFontTextView deleteWorkText;
    private LinearLayout tripStopsLayout;
    private View addStopButton;
    private MyFontButton continueButton;

    /**
     * Order matters here. Views are bound before restoreSavedAddresses writes into them, and
     * placesAdapter is created before the autocomplete setup attaches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_selection);
        initToolbar();
        setToolbarStyle(false, R.color.color_white, 0);
        setToolbarTitle(getResources().getString(R.string.text_where_to_go));
        // Only getLastLocation's callback feeds this screen; the per-update listener is empty.
        locationProvider = new LocationHelper(this);
        locationProvider.setLocationListener(this);

        bindViews();
        // Runs after bindViews gave pickup the focus, so the destination field is the one left
        // focused.
        restoreSavedAddresses();

        // One adapter instance serves pickup, destination and every stop field, so bounds and
        // country set on it apply to all of them.
        placesAdapter = new AutocompleteAdapter(this);
        setupPickupAutocomplete();
        setupDestinationAutocomplete();

        // onLocationFound narrows the suggestions to this position and may fill an empty pickup.
        locationProvider.getLastLocation(this::onLocationFound);

        if (userSession.isMultipleStopsEnabled()) {
            addStopButton.setVisibility(View.VISIBLE);
        } else {
            addStopButton.setVisibility(View.GONE);
        }

        // Restores stops saved by an earlier visit. The objects go into tripStops first, then one
        // row each. Each address is non-empty, so addTripStopView adds no null placeholder, and
        // rows and list stay aligned at the same indexes.
        if (!addressUtils.getTripStopAddressesArrayList().isEmpty()) {
            tripStops.addAll(addressUtils.getTripStopAddressesArrayList());
            for (TripStopAddresses stop : addressUtils.getTripStopAddressesArrayList()) {
                addTripStopView(stop.getAddress());
            }
        }

        // A true "BUNDLE" extra opens the screen with one empty stop row, already focused.
        if (getIntent() != null && getIntent().getBooleanExtra("BUNDLE", false)) {
            addTripStopView("");
        }

        // The list must exist before setupRecentTrips hands it to the adapter. The reset flag then
        // clears it before the fetched trips are added.
        recentTrips = new ArrayList<>();
        setupRecentTrips();
        loadTripHistory("", "", true);
    }

    /**
     * Left empty; the screen takes its position only once, from getLastLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * A null location only shows a toast. Pickup is filled only when its field is empty, so a
     * restored pickup is kept.
     */
    private void onLocationFound(Location location) {
        if (location != null) {
            updateAutocompleteBounds(AddressUtilsEasy.getInstance().getCountryCode(), location);

            if (TextUtils.isEmpty(pickupInput.getText().toString())) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Runs on AsyncTask's shared pool rather than an executor that nobody shuts down.
                new ReverseGeocodeAddressTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{latLng});
                // The coordinates are stored right away. The address text arrives later from the
                // geocode task's onPostExecute.
                addressUtils.setPickupLatLng(latLng);
            }
        } else {
            AppUtils.showToast(getResources().getString(R.string.text_location_not_found), this);
        }
    }

    @Override
    public void onStatusDeclined() {
        // Not used
    }

    @Override
    public void onStatusApproved() {
        // Not used
    }

    /**
     * Shows or hides the no-connection dialog as connectivity changes.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) hideNoInternetDialog();
        else showNoInternetDialog();
    }

    /**
     * Listeners are registered again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setStatusListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Location updates run only while the screen is visible, started here and stopped in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationProvider.stopLocationUpdates();
    }

    /**
     * The dialog reports the chosen address with the type it was opened for. Pickup and
     * destination are stored, then finishIfLocationsSet may close the screen. Home and work go to
     * saveFavoriteAddress without closing. A trip stop goes into a fresh currentStop as [latitude,
     * longitude] and is placed at the focused row.
     */
    private void showLocationPicker(int locationType, LatLng currentLatLng, String currentAddress) {
        hideKeyboard();
        // Guards against stacking dialogs; a second tap while one is showing does nothing.
        if (locationDialog != null && locationDialog.isShowing()) return;

        locationDialog = new FavAddressDialog(DestinationSelectionActivity.this, currentLatLng, currentAddress, locationType) {
            @Override
            public void onAddressConfirmed(String address, LatLng latLng, int locationType) {
                switch (locationType) {
                    case LOCATION_TYPE_PICKUP:
                        applyPickupText(address);
                        addressUtils.setPickupLatLng(latLng);
                        break;
                    case LOCATION_TYPE_DESTINATION:
                        applyDestinationText(address);
                        addressUtils.setDestinationLatLng(latLng);
                        break;
                    case LOCATION_TYPE_HOME:
                    case LOCATION_TYPE_WORK:
                        saveFavoriteAddress(locationType, address, latLng);
                        return;
                    case LOCATION_TYPE_TRIP_STOP:
                        currentStop = new TripStopAddresses();
                        setStopAddressText(address, activeStopInput);
                        List<Double> location = new ArrayList<>();
                        location.add(latLng.latitude);
                        location.add(latLng.longitude);
                        currentStop.setLocation(location);
                        updateStopAddress(currentStop);
                        return;
                    default:
                        saveFavoriteAddress(locationType, address, latLng);
                        return;
                }
                finishIfLocationsSet();
            }
        };
        locationDialog.show();
    }

    /**
     * Builds a request with the user id and session token plus either the home_* fields or the
     * work_* fields. Any type other than HOME uses the work keys. Both kinds go through the
     * setHomeAddress call.
     */
    private void saveFavoriteAddress(int locationType, String address, LatLng latLng) {
        AppUtils.showProgress(DestinationSelectionActivity.this);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("user_id", userSession.getUserId());
            jsonParam.put("token", userSession.getSessionToken());
            if (locationType == LOCATION_TYPE_HOME) {
                jsonParam.put("home_address", address);
                jsonParam.put("home_latitude", latLng.latitude);
                jsonParam.put("home_longitude", latLng.longitude);
            } else {
                jsonParam.put("work_address", address);
                jsonParam.put("work_latitude", latLng.latitude);
                jsonParam.put("work_longitude", latLng.longitude);
            }
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .setHomeAddress(NetworkHelper.toJsonBody(jsonParam))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            // The store and the row change only on a valid and successful
                            // response. On failure nothing local changes and only the progress
                            // indicator is dismissed.
                            if (TripHelper.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    if (locationType == LOCATION_TYPE_HOME) {
                                        addressUtils.setHomeAddress(address);
                                        // Both the full address and its formatAddress form are
                                        // kept. The row shows the trimmed one.
                                        addressUtils.setTrimmedHomeAddress(AppUtils.formatAddress(address));
                                        addressUtils.setHomeLatitude(latLng.latitude);
                                        addressUtils.setHomeLongitude(latLng.longitude);
                                        homeAddressText.setText(addressUtils.getTrimmedHomeAddress());
                                        // A visible delete label is what onClick later reads as
                                        // "address saved", so this makes the next tap use the
                                        // address.
                                        deleteHomeText.setVisibility(View.VISIBLE);
                                        homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    } else {
                                        addressUtils.setWorkAddress(address);
                                        addressUtils.setTrimmedWorkAddress(AppUtils.formatAddress(address));
                                        addressUtils.setWorkLatitude(latLng.latitude);
                                        addressUtils.setWorkLongitude(latLng.longitude);
                                        workAddressText.setText(addressUtils.getTrimmedWorkAddress());
                                        deleteWorkText.setVisibility(View.VISIBLE);
                                        workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(FavAddressDialog.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });

        } catch (JSONException e) {
            Logger.logException("DestinationSelectionActivity", e);
        }
    }

    /**
     * Used for saved home/work taps and recent trip taps. The chosen place goes to whichever field
     * is active, not to a home or work slot.
     */
    private void applySelectedLocation(String address, LatLng latLng, int locationType) {
        // Pickup and destination store text and coordinates, then may close the screen.
        switch (locationType) {
            case LOCATION_TYPE_PICKUP:
                applyPickupText(address);
                addressUtils.setPickupLatLng(latLng);
                break;
            case LOCATION_TYPE_DESTINATION:
                applyDestinationText(address);
                addressUtils.setDestinationLatLng(latLng);
                break;
            case LOCATION_TYPE_HOME:
            case LOCATION_TYPE_WORK:
                // handled via saveFavoriteAddress()
                return;
            case LOCATION_TYPE_TRIP_STOP:
                // A new object, as on the dialog path: currentStop may be another row's stop.
                currentStop = new TripStopAddresses();
                setStopAddressText(address, activeStopInput);
                List<Double> location = new ArrayList<>();
                location.add(latLng.latitude);
                location.add(latLng.longitude);
                currentStop.setLocation(location);
                updateStopAddress(currentStop);
                return;
            default:
                return;
        }
        // Reached only from the pickup and destination cases; the other cases return before it.
        finishIfLocationsSet();
    }

    /**
     * Stores the full and the trimmed destination. setText with filter false fills the field
     * without starting autocomplete filtering, so no dropdown opens.
     */
    private void applyDestinationText(String address) {
        addressUtils.setDestinationAddress(address);
        addressUtils.setTrimmedDestinationAddress(AppUtils.formatAddress(address));
        destinationInput.setText(address, false);
    }

    /**
     * Same as applyDestinationText, for pickup; the field gets the full, untrimmed text.
     */
    private void applyPickupText(String address) {
        addressUtils.setPickupAddress(address);
        addressUtils.setTrimmedPickupAddress(AppUtils.formatAddress(address));
        pickupInput.setText(address, false);
    }

    /**
     * Both corners of the bounds are the same point, so the rectangle is the device position
     * itself. It is set on the shared adapter together with the country code.
     */
    private void updateAutocompleteBounds(String countryCode, Location location) {
        if (placesAdapter != null) {
            LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
            RectangularBounds bounds = RectangularBounds.newInstance(center, center);
            placesAdapter.setBounds(bounds);
            placesAdapter.setCountry(countryCode);
        }
    }

    /**
     * Writes to currentStop, so callers must create or choose currentStop first. The field is
     * filled without opening the dropdown.
     */
    private void setStopAddressText(String address, AutoCompleteTextView stopField) {
        currentStop.setAddress(address);
        stopField.setText(address, false);
    }

    /**
     * Fills both fields from the trimmed stored forms and shows their clear icons when non-empty.
     * Each favourite row goes into one of two states. A saved address shows its text and the
     * delete label. No saved address shows the add text with a plus icon. onClick tells the two
     * states apart by the delete label's visibility.
     */
    private void restoreSavedAddresses() {
        pickupInput.setText(addressUtils.getTrimmedPickupAddress());
        destinationInput.setText(addressUtils.getTrimmedDestinationAddress());

        if (TextUtils.isEmpty(addressUtils.getTrimmedDestinationAddress())) {
            clearDestinationOnExit = true;
        }
        destinationInput.requestFocus();

        if (!TextUtils.isEmpty(addressUtils.getTrimmedPickupAddress())) {
            clearPickupButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(addressUtils.getTrimmedDestinationAddress())) {
            ivClearDestination.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(addressUtils.getHomeAddress())) {
            homeAddressText.setText(addressUtils.getTrimmedHomeAddress());
            deleteHomeText.setVisibility(View.VISIBLE);
            homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            deleteHomeText.setVisibility(View.GONE);
            homeAddressText.setText(getString(R.string.text_add_home));
            homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, AppCompatResources.getDrawable(DestinationSelectionActivity.this, R.drawable.plus), null);
        }

        if (!TextUtils.isEmpty(addressUtils.getWorkAddress())) {
            workAddressText.setText(addressUtils.getTrimmedWorkAddress());
            deleteWorkText.setVisibility(View.VISIBLE);
            workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            deleteWorkText.setVisibility(View.GONE);
            workAddressText.setText(getString(R.string.text_add_work));
            workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, AppCompatResources.getDrawable(DestinationSelectionActivity.this, R.drawable.plus), null);
        }
    }

    /**
     * Callers pass the geocoded country name, not the code.
     */
    private void setCurrentCountry(String countryCode) {
        addressUtils.setCurrentCountry(countryCode);
    }

    /**
     * Dispatches by view id. Set Location opens the picker seeded with the active field's current
     * value. A home or work tap either fills the active field with the saved place or, when none
     * is saved, opens the picker to add one.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivClearPickUpTextMap) {
            pickupInput.getText().clear();
            pickupInput.requestFocus();
        } else if (id == R.id.ivClearDestTextMap) {
            destinationInput.getText().clear();
            destinationInput.requestFocus();
        } else if (id == R.id.llSetLocation) {
            if (activeLocationType == LOCATION_TYPE_DESTINATION) {
                showLocationPicker(activeLocationType, addressUtils.getDestinationLatLng(), addressUtils.getDestinationAddress());
                return;
            }
            if (activeLocationType == LOCATION_TYPE_PICKUP) {
                showLocationPicker(activeLocationType, addressUtils.getPickupLatLng(), addressUtils.getPickupAddress());
                return;
            }
            if (activeLocationType == LOCATION_TYPE_TRIP_STOP) {
                // A stop row added empty holds null, so this falls through to opening the picker
                // seeded with the pickup.
                if (tripStops.get(selectedStopIndex) != null) {
                    LatLng latLng = new LatLng(
                            tripStops.get(selectedStopIndex).getLocation().get(0),
                            tripStops.get(selectedStopIndex).getLocation().get(1));
                    showLocationPicker(activeLocationType, latLng, tripStops.get(selectedStopIndex).getAddress());
                    return;
                }
            }
            showLocationPicker(activeLocationType, addressUtils.getPickupLatLng(), addressUtils.getPickupAddress());
        } else if (id == R.id.llHome) {
            // A visible delete label means a saved address exists, and it goes into whichever
            // field is active, which may be a stop.
            if (deleteHomeText.getVisibility() == View.VISIBLE) {
                String address = AddressUtilsEasy.getInstance().getHomeAddress();
                LatLng latLng = new LatLng(
                        AddressUtilsEasy.getInstance().getHomeLatitude(),
                        AddressUtilsEasy.getInstance().getHomeLongitude());
                applySelectedLocation(address, latLng, activeLocationType);
            } else {
                showLocationPicker(LOCATION_TYPE_HOME, null, null);
            }
        } else if (id == R.id.llWork) {
            if (deleteWorkText.getVisibility() == View.VISIBLE) {
                String address = AddressUtilsEasy.getInstance().getWorkAddress();
                LatLng latLng = new LatLng(
                        AddressUtilsEasy.getInstance().getWorkLatitude(),
                        AddressUtilsEasy.getInstance().getWorkLongitude());
                applySelectedLocation(address, latLng, activeLocationType);
            } else {
                showLocationPicker(LOCATION_TYPE_WORK, null, null);
            }
        } else if (id == R.id.tvDeleteWork) {
            deleteSavedAddress(false);
        } else if (id == R.id.tvDeleteHome) {
            deleteSavedAddress(true);
        } else if (id == R.id.ivAddStop) {
            addTripStopView("");
        } else if (id == R.id.btnContinue) {
            validateAndContinue();
        }
    }

    /**
     * Puts the stop into the slot of whichever row's field has focus, not selectedStopIndex.
     * Nothing is stored when no stop field is focused, when the list is empty, or when that row's
     * index is past the end of the list.
     */
    private void updateStopAddress(TripStopAddresses stop) {
        if (tripStops.isEmpty()) return;

        for (int i = 0; i < tripStopsLayout.getChildCount(); i++) {
            View stopField = tripStopsLayout.getChildAt(i).findViewById(R.id.acStopLocation);
            if (stopField != null && stopField.hasFocus() && tripStops.size() > i) {
                tripStops.set(i, stop);
                break;
            }
        }
    }

    /**
     * Inflates one stop row without attaching it, then appends it. Its tag is stopCount - 1, which
     * is its index, for example 0 for the first row. With an initial address the text is set but
     * nothing is added to tripStops; the caller has already added the stop. An empty row adds a
     * null placeholder and takes focus.
     */
    private void addTripStopView(String initialAddress) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View stopRow = inflater.inflate(R.layout.layout_trip_stop, tripStopsLayout, false);

        AutoCompleteTextView stopField = stopRow.findViewById(R.id.acStopLocation);
        ImageView removeButton = stopRow.findViewById(R.id.ivClearStopTextMap);
        ImageView clearButton = stopRow.findViewById(R.id.ivClearAcStopText);

        currentStop = new TripStopAddresses();
        setupStopAutocomplete(stopField);

        if (!initialAddress.isEmpty()) {
            // The shown text is the formatted form. It goes into the fresh currentStop, which is
            // not put into tripStops here.
            setStopAddressText(AppUtils.formatAddress(initialAddress), stopField);
        }

        tripStopsLayout.addView(stopRow);
        // Stored as an Integer; readers parse it back with toString and parseInt.
        stopRow.setTag(stopCount - 1);

        if (initialAddress.isEmpty()) {
            tripStops.add(null);
            stopField.requestFocus();
        }

        removeButton.setOnClickListener(this::removeTripStop);

        stopField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(!TextUtils.isEmpty(stopField.getText()) ? View.VISIBLE : View.GONE);
            }
        });

        clearButton.setOnClickListener(v -> clearStopText(stopField, v));

        // The new row becomes the target for Set Location, home, work and recent-trip taps.
        activeStopInput = stopField;
        stopField.setOnFocusChangeListener(this::onStopFocusChanged);

        stopCount++;
        activeLocationType = LOCATION_TYPE_TRIP_STOP;

        // Hides the add button once the row count reaches the session's maximum.
        if (stopCount > userSession.getMaxStopCount()) {
            addStopButton.setVisibility(View.GONE);
        }
        continueButton.setVisibility(stopCount < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * The view is the row's remove icon, and its grandparent is the row itself. parseInt returns
     * an int, so remove drops the entry at that index rather than by object. An index past the end
     * of the list clears every stop instead.
     */
    private void removeTripStop(View view) {
        try {
            LinearLayout layout = (LinearLayout) view.getParent().getParent();

            if (!tripStops.isEmpty() && tripStops.size() > Integer.parseInt(layout.getTag().toString())) {
                tripStops.remove(Integer.parseInt(layout.getTag().toString()));
            } else {
                tripStops.clear();
            }

            tripStopsLayout.removeView(layout);
            // The rows below move up one place, so each row's tag is its index again, and the
            // row that keeps the cursor is the selected stop.
            for (int i = 0; i < tripStopsLayout.getChildCount(); i++) {
                // Tags are reset to the new positions, so later reads of a tag still match
                // tripStops indexes.
                tripStopsLayout.getChildAt(i).setTag(i);
                if (tripStopsLayout.getChildAt(i).hasFocus()) selectedStopIndex = i;
            }
            // One row fewer now, so the add button is shown again and the continue button follows
            // the new count.
            stopCount--;
            addStopButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(stopCount < 2 ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the text; the row's tripStops entry stays as it was. The row's text watcher
     * hides the clear icon.
     */
    private static void clearStopText(AutoCompleteTextView stopField, View view) {
        stopField.getText().clear();
    }

    /**
     * Runs on both gaining and losing focus. The view is the stop field, which findViewById
     * returns itself. The row holding the index tag sits three parents up.
     */
    private void onStopFocusChanged(View view, boolean hasFocus) {
        activeStopInput = view.findViewById(R.id.acStopLocation);
        activeLocationType = LOCATION_TYPE_TRIP_STOP;
        LinearLayout stopRow = (LinearLayout) view.getParent().getParent().getParent();
        selectedStopIndex = Integer.parseInt(stopRow.getTag().toString());
    }

    /**
     * Both fields need text, and the store needs both addresses and both coordinates. The stored
     * stop list is emptied before the stops are checked, so it stays empty unless every stop
     * passes.
     */
    private void validateAndContinue() {
        if (!TextUtils.isEmpty(pickupInput.getText()) &&
                !TextUtils.isEmpty(destinationInput.getText()) &&
                !addressUtils.getPickupAddress().isEmpty() &&
                addressUtils.getPickupLatLng() != null &&
                !addressUtils.getDestinationAddress().isEmpty() &&
                addressUtils.getDestinationLatLng() != null) {

            addressUtils.getTripStopAddressesArrayList().clear();
            validateTripStops();

        } else {
            AppUtils.showToast(getResources().getString(R.string.text_select_valid_address), this);
        }
    }

    /**
     * No stops means the screen closes at once. Otherwise each stop needs an address and a
     * location, and the first one that lacks either stops the check. A stop whose location list
     * equals the one just before it also stops the check. Only neighbours are compared, so stops
     * A, B, A pass.
     */
    private void validateTripStops() {
        if (tripStops.isEmpty()) {
            finishWithResult();
            return;
        }

        ArrayList<TripStopAddresses> validStops = new ArrayList<>();
        for (int i = 0; i < tripStops.size(); i++) {
            TripStopAddresses stop = tripStops.get(i);
            if (stop == null || TextUtils.isEmpty(stop.getAddress()) || stop.getLocation().isEmpty()) {
                highlightEmptyStop();
                return;
            }

            validStops.add(stop);

            if (i != 0 && tripStops.get(i) != null && tripStops.get(i - 1) != null) {
                // Objects.equals on two lists compares them item by item, so the same [latitude,
                // longitude] counts as a match even in separate objects.
                if (Objects.equals(tripStops.get(i).getLocation(), tripStops.get(i - 1).getLocation())) {
                    try {
                        // Row i marks the duplicate because rows and tripStops share indexes.
                        View stopField = tripStopsLayout.getChildAt(i).findViewById(R.id.acStopLocation);
                        stopField.setBackground(ResourcesCompat.getDrawable(
                                getResources(), R.drawable.address_bg_error, null));
                        stopField.clearFocus();
                        AppUtils.showToast(getResources().getString(R.string.msg_duplicate_stop_added), this);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when every stop passed; only then is the stop list stored.
        addressUtils.setTripStopAddressesArrayList(validStops);
        finishWithResult();
    }

    /**
     * Marks the first row whose field text is empty. A row with text but no chosen place is not
     * marked, and if every row has text none is marked, though the toast still shows.
     */
    private void highlightEmptyStop() {
        try {
            for (int i = 0; i < tripStopsLayout.getChildCount(); i++) {
                AutoCompleteTextView stopField = tripStopsLayout.getChildAt(i).findViewById(R.id.acStopLocation);
                if (stopField != null && TextUtils.isEmpty(stopField.getText())) {
                    stopField.setBackground(ResourcesCompat.getDrawable(
                            getResources(), R.drawable.address_bg_error, null));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.showToast(getResources().getString(R.string.text_select_valid_address), this);
    }

    /**
     * With multiple stops enabled and at least one stop row, this never closes the screen;
     * Continue must be pressed. Otherwise it closes once both addresses and both coordinates are
     * set. The pickup prompt shows only when both the pickup address and its coordinates are
     * missing.
     */
    private void finishIfLocationsSet() {
        if (userSession.isMultipleStopsEnabled() && stopCount > 1) return;

        if (!TextUtils.isEmpty(addressUtils.getPickupAddress()) &&
                !TextUtils.isEmpty(addressUtils.getDestinationAddress()) &&
                addressUtils.getPickupLatLng() != null &&
                addressUtils.getDestinationLatLng() != null) {
            finishWithResult();
        } else if (TextUtils.isEmpty(addressUtils.getPickupAddress()) && addressUtils.getPickupLatLng() == null) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), this);
        }
    }

    /**
     * Hides the keyboard, then returns RESULT_ADDRESS_SELECTED to the caller.
     */
    private void finishWithResult() {
        hideKeyboard();
        setResult(RESULT_ADDRESS_SELECTED);
        finish();
    }

    /**
     * Any view in this window gives the same window token; the destination field is used for it.
     */
    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(destinationInput.getWindowToken(), 0);
    }

    /**
     * Item clicks have already stored the suggestion text; this fetches the place to get its
     * coordinates. A pickup then goes to CountryLookupTask, which may close the screen. A
     * destination may close the screen here when multiple stops are off or no stop row exists. Any
     * other type adds [latitude, longitude] to currentStop and stores it at the focused row.
     */
    private void fetchPlaceDetails(String placeId, int locationType) {
        if (!TextUtils.isEmpty(placeId) && placesAdapter != null) {
            placesAdapter.fetchPlaceDetails(placeId, new OnSuccessListener<FetchPlaceResponse>() {
                @Override
                public void onSuccess(FetchPlaceResponse result) {
                    Place place = result.getPlace();
                    if (locationType == LOCATION_TYPE_PICKUP) {
                        addressUtils.setPickupLatLng(place.getLatLng());
                        new CountryLookupTask().execute(place.getLatLng());
                    } else if (locationType == LOCATION_TYPE_DESTINATION) {
                        addressUtils.setDestinationLatLng(place.getLatLng());
                        // Needs both pickup text and pickup coordinates before closing; without
                        // them the user is asked for a pickup.
                        if (!userSession.isMultipleStopsEnabled() || stopCount <= 1) {
                            if (!TextUtils.isEmpty(pickupInput.getText().toString().trim()) &&
                                    addressUtils.getPickupLatLng() != null) {
                                finishWithResult();
                            } else {
                                AppUtils.showToast(
                                        getResources().getString(R.string.msg_plz_select_pic_up_add),
                                        DestinationSelectionActivity.this);
                            }
                        }
                    } else {
                        List<Double> location = new ArrayList<>();
                        location.add(place.getLatLng().latitude);
                        location.add(place.getLatLng().longitude);
                        currentStop.setLocation(location);
                        updateStopAddress(currentStop);
                    }
                    // A new session token is set after each successful fetch, so the next
                    // suggestions start a new session. A failed fetch has no handler here and
                    // leaves the token as it was.
                    CurrentTrip.getInstance().setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
                }
            });
        } else {
            AppUtils.showToast(getResources().getString(R.string.error_place_id), this);
        }
    }

    /**
     * Sends empty dates and page 0. When reset is true, the list is cleared before the request.
     */
    private void loadTripHistory(String startDate, String endDate, boolean reset) {
        if (reset) {
            recentTrips.clear();
        }

        AppUtils.showProgress(DestinationSelectionActivity.this);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("user_id", userSession.getUserId());
            jsonParam.put("token", userSession.getSessionToken());
            jsonParam.put("start_date", startDate);
            jsonParam.put("end_date", endDate);
            jsonParam.put("page", 0);

            NetworkHelper.getRetrofit().create(ApiService.class)
                    .getUserHistory(NetworkHelper.toJsonBody(jsonParam))
                    .enqueue(new Callback<TripHistoryResponse>() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    if (response.body().getTrips() != null && !response.body().getTrips().isEmpty()) {
                                        // Keeps completed trips (flag 1) that have a destination
                                        // address. Only one trip per destination address is kept,
                                        // the one listed first in the response, not the newest.
                                        // The rest are sorted by user create time, newest first,
                                        // and cut to five. For example, if X from 10:00 comes
                                        // before X from 12:00, the 10:00 trip stays.
                                        List<TripHistory> filtered = response.body().getTrips()
                                                .stream()
                                                .filter(trip -> trip.getIsTripCompleted() == 1 &&
                                                        !TextUtils.isEmpty(trip.getInitialDestinationAddress()))
                                                .collect(Collectors.toMap(TripHistory::getInitialDestinationAddress,
                                                        trip -> trip, (first, second) -> first))
                                                .values()
                                                .stream()
                                                .sorted(Comparator.comparing(TripHistory::getUserCreateTime).reversed())
                                                .limit(5)
                                                .collect(Collectors.toList());
                                        recentTrips.addAll(filtered);
                                    }
                                    // setupRecentTrips has already created the adapter in
                                    // onCreate, so the refresh branch is the one normally taken.
                                    if (recentTripsAdapter == null) {
                                        recentTripsAdapter = new RecentTripAdapter(DestinationSelectionActivity.this, recentTrips);
                                        recentTripRecyclerView.setAdapter(recentTripsAdapter);
                                    } else {
                                        recentTripsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                            Logger.logException(TripHistoryActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("DestinationSelectionActivity", e);
        }
    }

    /**
     * Clears a favourite on the server by sending an empty address and zero coordinates through
     * the same call used for saving. On success the row goes back to its add state and the store
     * is cleared. Hiding the delete label makes the next tap on the row open the add dialog.
     */
    private void deleteSavedAddress(boolean isHome) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("user_id", userSession.getUserId());
            jsonParam.put("token", userSession.getSessionToken());
            if (isHome) {
                jsonParam.put("home_address", "");
                jsonParam.put("home_latitude", 0);
                jsonParam.put("home_longitude", 0);
            } else {
                jsonParam.put("work_address", "");
                jsonParam.put("work_latitude", 0);
                jsonParam.put("work_longitude", 0);
            }
            AppUtils.showProgress(DestinationSelectionActivity.this);
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .setHomeAddress(NetworkHelper.toJsonBody(jsonParam))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    if (isHome) {
                                        deleteHomeText.setVisibility(View.GONE);
                                        homeAddressText.setText(getString(R.string.text_add_home));
                                        homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                null, null, AppCompatResources.getDrawable(DestinationSelectionActivity.this, R.drawable.plus), null);
                                        addressUtils.clearHomeAddress();
                                    } else {
                                        deleteWorkText.setVisibility(View.GONE);
                                        workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                null, null, AppCompatResources.getDrawable(DestinationSelectionActivity.this, R.drawable.plus), null);
                                        workAddressText.setText(getString(R.string.text_add_work));
                                        addressUtils.clearWorkAddress();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(SettingActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("DestinationSelectionActivity", e);
        }
    }

    /**
     * Finds the views and routes all button taps to onClick. The focus listeners keep
     * activeLocationType in step with the pickup and destination fields. The text watchers show
     * each clear icon only while its field has text.
     */
    private void bindViews() {
        recentTripRecyclerView = findViewById(R.id.recentTripRecyclerView);
        destinationInput = findViewById(R.id.acDestinationLocation);
        pickupInput = findViewById(R.id.acPickupLocation);
        clearPickupButton = findViewById(R.id.ivClearPickUpTextMap);
        ivClearDestination = findViewById(R.id.ivClearDestTextMap);
        setLocationLayout = findViewById(R.id.llSetLocation);
        homeLayout = findViewById(R.id.llHome);
        workLayout = findViewById(R.id.llWork);
        homeAddressText = findViewById(R.id.tvHomeAddress);
        workAddressText = findViewById(R.id.tvWorkAddress);
        deleteHomeText = findViewById(R.id.tvDeleteHome);
        deleteWorkText = findViewById(R.id.tvDeleteWork);
        tripStopsLayout = findViewById(R.id.llTripStops);
        addStopButton = findViewById(R.id.ivAddStop);
        continueButton = findViewById(R.id.btnContinue);

        clearPickupButton.setOnClickListener(this);
        ivClearDestination.setOnClickListener(this);
        setLocationLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        deleteWorkText.setOnClickListener(this);
        deleteHomeText.setOnClickListener(this);
        addStopButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        destinationInput.setOnFocusChangeListener(this::onDestinationFocusChanged);
        pickupInput.setOnFocusChangeListener(this::onPickupFocusChanged);

        pickupInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearPickupButton.setVisibility(!TextUtils.isEmpty(pickupInput.getText()) ? View.VISIBLE : View.GONE);
            }
        });

        destinationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivClearDestination.setVisibility(!TextUtils.isEmpty(destinationInput.getText()) ? View.VISIBLE : View.GONE);
            }
        });

        // restoreSavedAddresses then moves focus to the destination field.
        pickupInput.requestFocus();
    }

    /**
     * Suggestions come from the shared adapter, and a picked item goes to onPickupItemClick.
     */
    private void setupPickupAutocomplete() {
        pickupInput.setAdapter(placesAdapter);
        pickupInput.setOnItemClickListener(this::onPickupItemClick);
    }

    /**
     * Same wiring as setupPickupAutocomplete, for the destination field.
     */
    private void setupDestinationAutocomplete() {
        destinationInput.setAdapter(placesAdapter);
        destinationInput.setOnItemClickListener(this::onDestinationItemClick);
    }

    /**
     * A tapped trip gives its first destination, which needs at least two coordinates. It goes to
     * whichever field is active, so it can become the pickup or a stop.
     */
    private void setupRecentTrips() {
        recentTripRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recentTripRecyclerView.setHasFixedSize(true);
        recentTripsAdapter = new RecentTripAdapter(DestinationSelectionActivity.this, recentTrips);
        recentTripRecyclerView.setAdapter(recentTripsAdapter);
        recentTripsAdapter.setOnRecentTripClickListener(new RecentTripAdapter.OnRecentTripClickListener() {
            @Override
            public void onRecentTripClick(View view, TripHistory trip, int position) {
                List<Double> location = trip.getInitialDestinationLocation();
                if (location != null && location.size() > 1) {
                    LatLng latLng = new LatLng(location.get(0), location.get(1));
                    applySelectedLocation(trip.getInitialDestinationAddress(), latLng, activeLocationType);
                }
            }
        });
    }

    /**
     * The lambda captures this row's own field, so a pick fills the row that was typed in.
     */
    private void setupStopAutocomplete(AutoCompleteTextView stopField) {
        stopField.setAdapter(placesAdapter);
        stopField.setOnItemClickListener((parent, view, position, id) ->
                onStopItemClick(stopField, parent, view, position, id));
    }

    /**
     * The field already holds the picked suggestion's text, which is stored before the place id at
     * that position is fetched for coordinates.
     */
    private void onDestinationItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        applyDestinationText(destinationInput.getText().toString());
        fetchPlaceDetails(placesAdapter.placeIdAt(position), LOCATION_TYPE_DESTINATION);
    }

    /**
     * Same as onDestinationItemClick, for pickup; fetchPlaceDetails then runs the country lookup.
     */
    private void onPickupItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        applyPickupText(pickupInput.getText().toString());
        fetchPlaceDetails(placesAdapter.placeIdAt(position), LOCATION_TYPE_PICKUP);
    }

    /**
     * A new currentStop keeps this pick apart from stops already stored. The later place details
     * add its location and store it at the focused row.
     */
    private void onStopItemClick(AutoCompleteTextView stopField, AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        currentStop = new TripStopAddresses();
        setStopAddressText(stopField.getText().toString(), stopField);
        fetchPlaceDetails(placesAdapter.placeIdAt(position), LOCATION_TYPE_TRIP_STOP);
    }

    /**
     * Leaving the destination field sets the type back to pickup.
     */
    private void onDestinationFocusChanged(View view, boolean hasFocus) {
        activeLocationType = hasFocus ? LOCATION_TYPE_DESTINATION : LOCATION_TYPE_PICKUP;
    }

    /**
     * Leaving the pickup field sets the type to destination.
     */
    private void onPickupFocusChanged(View view, boolean hasFocus) {
        activeLocationType = hasFocus ? LOCATION_TYPE_PICKUP : LOCATION_TYPE_DESTINATION;
    }

    /**
     * The destination is cleared only when the screen opened without one, then normal back
     * handling runs.
     */
    @Override
    public void onToolbarNavigationClick() {
        hideKeyboard();
        if (addressUtils != null && clearDestinationOnExit) {
            addressUtils.clearDestination();
        }
        onBackPressed();
    }

    /**
     * Turns the device's last location into a pickup address. The geocoder is built with
     * Locale.US.
     */
    private class ReverseGeocodeAddressTask extends AsyncTask<LatLng, Integer, Address> {

        /**
         * Runs off the main thread. It returns the first match, or null when nothing matches or
         * the lookup throws.
         */
        @Override
        protected Address doInBackground(LatLng... locations) {
            Geocoder geocoder = new Geocoder(DestinationSelectionActivity.this.getBaseContext(),
                    Locale.US);
            LatLng location = locations[0];

            try {
                List<Address> addresses = geocoder.getFromLocation(
                        location.latitude, location.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (Exception e) {
                Logger.logException(DestinationSelectionActivity.class.getSimpleName(), e);
            }

            return null;
        }

        /**
         * Runs on the main thread and builds one address string to fill the pickup.
         */
        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder sb = new StringBuilder();
            String addressLine;

            if (address != null) {
                if (address.getMaxAddressLineIndex() > 0) {
                    int maxLines = address.getMaxAddressLineIndex();

                    for (int i = 0; i < maxLines; ++i) {
                        addressLine = address.getAddressLine(i);
                        sb.append(addressLine);
                        sb.append(",");
                        sb.append("\n");
                    }

                    addressLine = address.getCountryName();
                } else {
                    addressLine = address.getAddressLine(0);
                }

                // A null line or country is appended as the text "null". These replacements remove
                // it along with "Unnamed", so a lone null line ends up empty and the pickup is
                // left unset.
                addressLine = sb.append(addressLine).toString();
                addressLine = addressLine.replace(",null", "");
                addressLine = addressLine.replace("null", "");
                addressLine = addressLine.replace("Unnamed", "");
                if (!TextUtils.isEmpty(addressLine)) {
                    DestinationSelectionActivity.this.pickupInput.setText(AppUtils.formatAddress(addressLine));
                    // This call sets the field text again, now to the full line, so the field
                    // shows the unformatted address while the store keeps both forms.
                    DestinationSelectionActivity.this.applyPickupText(addressLine);
                    DestinationSelectionActivity.this.setCurrentCountry(address.getCountryName());
                }

                // The country code is stored whenever an address was found, even when the built
                // text is empty. onLocationFound reads it to limit suggestions.
                AddressUtilsEasy.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Runs after a pickup suggestion is picked, to store that place's country. It may close the
     * screen.
     */
    private class CountryLookupTask extends AsyncTask<LatLng, Integer, Address> {

        /**
         * Same lookup as in ReverseGeocodeAddressTask, except only IOException is caught.
         */
        @Override
        protected Address doInBackground(LatLng... locations) {
            Geocoder geocoder = new Geocoder(DestinationSelectionActivity.this.getBaseContext(),
                    Locale.US);
            LatLng location = locations[0];

            try {
                List<Address> addresses = geocoder.getFromLocation(
                        location.latitude, location.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (IOException e) {
                Logger.logException(DestinationSelectionActivity.class.getSimpleName(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // No match leaves the country and the screen unchanged.
            if (address != null) {
                DestinationSelectionActivity.this.setCurrentCountry(address.getCountryName());

                // Closes the screen when multiple stops are off and a destination is already set,
                // as text and coordinates.
                if (!DestinationSelectionActivity.this.userSession.isMultipleStopsEnabled() && !TextUtils.isEmpty(
                        DestinationSelectionActivity.this.destinationInput.getText().toString().trim()) &&
                        AddressUtilsEasy.getInstance().getDestinationLatLng() != null) {
                    DestinationSelectionActivity.this.finishWithResult();
                }
            }
        }
    }
}
