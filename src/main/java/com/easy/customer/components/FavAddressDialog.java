/*
 * Full-screen dialog for choosing an address on a map, either by searching with place autocomplete
 * or by dragging the map so that its center marks the spot. onCreate runs initViews, which
 * requests the map. Once the map is ready, the last known location moves the camera and, if a
 * location exists, the autocomplete adapter is built. Each time the camera stops, its center is
 * reverse-geocoded on a background task and the result fills the search field, unless the static
 * ignoreCameraMove flag says to skip that stop. Confirming hands the raw address text, the
 * selected point and the request code to onAddressConfirmed.
 */
package com.easy.customer.components;

import app.util.AppUtils;
import app.util.LocationHelper;
import app.util.Logger;
import app.ui.adapters.AutocompleteAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.easy.customer.models.singleton.AddressUtilsEasy;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import production.easy.customer.R;

public abstract class FavAddressDialog
        extends Dialog
        implements View.OnClickListener, OnMapReadyCallback, LocationHelper.LocationChangeListener {
    /**
     * Static, so every instance shares one value; map drags and programmatic camera moves set it,
     * and reverseGeocodeCenter reads and clears it.
     */
    private static boolean ignoreCameraMove;
    private final String placeId;
    private final Context context;
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Passed back unchanged to onAddressConfirmed, so the caller can tell which request this
     * result answers.
     */
    private final int requestCode;
    /**
     * Country of the last reverse-geocoded address
     */
    private String countryName = "";
    /**
     * The point currently chosen: the constructor value at first, then a fetched place or the
     * camera center; a geocode result is applied only while it matches this point.
     */
    private LatLng selectedLatLng;
    private String formattedAddress;
    private String addressText;
    /**
     * Null until onInitialLocation receives a location, so until then fetchPlace only shows an
     * error toast.
     */
    private AutocompleteAdapter placesAdapter;

    private LocationHelper locationHelper;

    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    private ImageView backButton;
    private FrameLayout mapFrame;
    private FloatingActionButton locationButton;
    private MyFontButton confirmButton;
    private ImageView clearButton;
    private MyFontAutocompleteView autocompleteView;

    private CameraPosition cameraPosition;

    public FavAddressDialog(Context context, LatLng selectedLatLng, String placeId, int reqCode) {
        // The light no-title theme, together with MATCH_PARENT width and height, makes the dialog
        // fill the screen.
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.setContentView(R.layout.dialog_fav_address);
        this.context = context;

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        this.placeId = placeId;
        this.selectedLatLng = selectedLatLng;
        this.requestCode = reqCode;

        this.getWindow().setAttributes(lp);
    }

    public abstract void onAddressConfirmed(String address, LatLng selectedLatLng, int reqCode);

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        setupMap();
        googleMap.clear();
        locationHelper.getLastLocation(this::onInitialLocation);
    }

    @SuppressLint("PotentialBehaviorOverride")
    private void setupMap() {
        googleMap.getUiSettings().setZoomGesturesEnabled(true);

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the marker tap, so the map does not center on the marker
                // or open its info window.
                return true;
            }
        });

        googleMap.setOnCameraIdleListener(this::reverseGeocodeCenter);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupMapTouch() {
        mapFrame.setOnTouchListener(FavAddressDialog::onMapTouch);
    }

    private void showKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(autocompleteView, 0);
    }

    /**
     * Fetches the place details for the given place id
     */
    private void fetchPlace(String placeId) {
        // A missing id, or an adapter that isn't built yet, falls through to the error toast.
        if (!TextUtils.isEmpty(placeId) && placesAdapter != null) {
            placesAdapter.fetchPlaceDetails(placeId, this::onPlaceFetched);
            return;
        }
        AppUtils.showToast(context.getResources().getString(R.string.error_place_id),
                context);
    }

    private void hideKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(autocompleteView.getWindowToken(), 0);

    }

    private void setupAutocomplete() {
        autocompleteView.setAdapter(placesAdapter);
        autocompleteView.setOnItemClickListener(this::onSuggestionClicked);
        autocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // donothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon shows only while the field holds text; INVISIBLE keeps its space
                // in the layout.
                clearButton.setVisibility(charSequence.length() != 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // donothing
            }
        });
    }

    // Moves the camera to the fetched place and starts a new autocomplete session
    private void onPlaceFetched(FetchPlaceResponse response) {
        // This method does not set the ignore flag, so the camera stop that follows
        // reverse-geocodes the new center, which replaces selectedLatLng and the field text.
        selectedLatLng = response.getPlace().getLatLng();
        Location mapLocation = new Location("");
        mapLocation.setLatitude(selectedLatLng.latitude);
        mapLocation.setLongitude(selectedLatLng.longitude);
        moveCameraToLocation(mapLocation);
        // A new session token is stored on the shared CurrentTrip after each fetch, so the next
        // search starts a new autocomplete session.
        CurrentTrip.getInstance().setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
    }

    // Suppresses reverse geocoding while the map is being dragged
    private static boolean onMapTouch(View v, MotionEvent event) {
        // MOVE sets the flag so a camera stop during a drag is not geocoded, and UP clears it so
        // the stop after release is; other actions, such as DOWN, leave the flag as it was.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                setIgnoreCameraMove(false);
                break;
            case MotionEvent.ACTION_MOVE:
                setIgnoreCameraMove(true);
                break;
        }
        return true;
    }

    private void onSuggestionClicked(AdapterView adapterView, View view, int pos, long id) {
        hideKeyboard();
        addressText = autocompleteView.getText().toString();
        // The text read here is whatever the view holds when the click listener runs, and the
        // place id comes from the adapter entry at the same position.
        formattedAddress = AppUtils.formatAddress(autocompleteView.getText().toString());
        fetchPlace(placesAdapter.placeIdAt(pos));
    }

    @Override
    public void onLocationChanged(Location location) {
        //donothing
    }

    private void onCurrentLocation(Location location) {
        if (location != null) {
            moveCameraToLocation(location);
            return;
        }
        AppUtils.showToast(context.getResources().getString(R.string.text_location_not_found),
                context);
    }

    private void onInitialLocation(Location location) {
        if (location != null) {
            placesAdapter = new AutocompleteAdapter(context);
            setupAutocomplete();
            // The search bounds come from this first location only, since onLocationChanged
            // ignores later updates.
            setSearchBounds(AddressUtilsEasy.getInstance().getCountryCode(), location);
            // With a preset place and point, the geocode fills the field for that point, and the
            // flag makes the camera stop caused by the move below skip its own geocode.
            if (!TextUtils.isEmpty(placeId) && selectedLatLng != null) {
                // Geocodes share AsyncTask's pool, so overlapping ones are not queued behind each
                // other; a result applies only while its point is still the selected one.
                new GeocodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        selectedLatLng);
                setIgnoreCameraMove(true);
                location = new Location("selectedAddress");
                location.setLongitude(selectedLatLng.longitude);
                location.setLatitude(selectedLatLng.latitude);
            }
            // With no preset place, the camera centers on the device location, and the stop that
            // follows geocodes it.
            moveCameraToLocation(location);
            return;
        }
        // A null location leaves placesAdapter unset and the camera unmoved; only this toast is
        // shown.
        AppUtils.showToast(context.getResources().getString(R.string.text_location_not_found),
                context);
    }

    private void reverseGeocodeCenter() {
        // When the stop is skipped, selectedLatLng keeps its value, so a geocode already running
        // for it still applies its result.
        if (!ignoreCameraMove) {
            selectedLatLng = googleMap.getCameraPosition().target;
            new GeocodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedLatLng);
        }
        // The flag is cleared after every stop, so one call that sets it suppresses at most one
        // geocode.
        setIgnoreCameraMove(false);
    }

    private void moveCameraToLocation(Location location) {
        if (location != null) {
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            cameraPosition =
                    new CameraPosition.Builder().target(myLatLng).zoom(17.0F).build();
            // moveCamera jumps without animation, and the camera stop that follows reaches
            // reverseGeocodeCenter.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void setAddress(String address) {
        // Focus is turned off while the text is set, and passing false to setText skips filtering,
        // so a geocoded address does not open the suggestion list.
        autocompleteView.setFocusable(false);
        addressText = address;
        autocompleteView.setFocusableInTouchMode(false);
        formattedAddress = AppUtils.formatAddress(address);
        autocompleteView.setText(formattedAddress, false);
        autocompleteView.setFocusable(true);
        autocompleteView.setFocusableInTouchMode(true);
    }

    private static void setIgnoreCameraMove(boolean value) {
        ignoreCameraMove = value;
    }

    private void setSearchBounds(String selectedCountryCode, Location location) {
        if (placesAdapter != null) {
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Both corners are the same point, so the bounds are a zero-size box at the device
            // location; the adapter also gets the country code from AddressUtilsEasy.
            RectangularBounds bounds = RectangularBounds.newInstance(myLatLng, myLatLng);
            placesAdapter.setBounds(bounds);
            placesAdapter.setCountry(selectedCountryCode);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivDialogBack) {
            hideKeyboard();
            this.dismiss();

        } else if (id == R.id.btnConfirmFavAddress) {
            // Confirming is allowed when the trip has no country yet, or when the country of the
            // last applied geocode matches it ignoring case, so "spain" matches "Spain"; otherwise
            // the error is shown.
            if (TextUtils.isEmpty(CurrentTrip.getInstance().getCountryName()) || CurrentTrip.getInstance().getCountryName().equalsIgnoreCase(countryName)) {
                this.dismiss();
                findViewById(R.id.llMapPin).setVisibility(View.GONE);
                onAddressConfirmed(addressText, selectedLatLng, requestCode);
            } else {
                // The dialog stays open, so another address can be picked.
                AppUtils.showErrorCode(1001, context);
            }

        } else if (id == R.id.ivClearAddress) {
            // Clearing the text also hides the clear icon, through the text watcher.
            autocompleteView.getText().clear();
            autocompleteView.requestFocus();
            showKeyboard();

        } else if (id == R.id.ivDialogLocation) {
            // Moves the camera to the last known location, and the camera stop that follows
            // geocodes it.
            locationHelper.getLastLocation(this::onCurrentLocation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        backButton = findViewById(R.id.ivDialogBack);
        mapFrame = findViewById(R.id.frameMap);
        mapView = findViewById(R.id.favAddressMapView);
        autocompleteView = findViewById(R.id.acFavAddress);
        confirmButton = findViewById(R.id.btnConfirmFavAddress);
        clearButton = findViewById(R.id.ivClearAddress);
        locationButton = findViewById(R.id.ivDialogLocation);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);

        locationHelper = new LocationHelper(context);
        locationHelper.setLocationListener(this);

        // MapView needs its lifecycle forwarded by hand: onCreate here, onResume and onStart in
        // onStart, and onDestroy when the window detaches.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        setupMapTouch();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mapView.onDestroy();
    }

    @Override
    protected void onStart() {
        // map view
        mapView.onResume();
        super.onStart();
        mapView.onStart();
        // Location updates run only between onStart and onStop; the locations the dialog acts on
        // come from getLastLocation.
        locationHelper.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.stopLocationUpdates();
    }

    private class GeocodeTask extends AsyncTask<LatLng, Integer, Address> {
        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute, which runs after doInBackground has finished.
         */
        private LatLng requested;

        @Override
        protected Address doInBackground(LatLng... latLngs) {
            Geocoder geocoder = new Geocoder(context,
                    Locale.US);
            LatLng latLng = latLngs[0];
            requested = latLng;
            try {
                // At most one result is requested; an IOException, such as when the network is
                // down, is logged and the task returns null.
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude,
                        latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (IOException e) {
                Logger.logException(FavAddressDialog.this.logTag, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // The map has moved on to another point since; that point's geocode sets the address.
            if (!requested.equals(selectedLatLng)) {
                return;
            }
            String strReturnedAddress;
            StringBuilder stAddress = new StringBuilder();
            if (address != null) {
                if (address.getMaxAddressLineIndex() > 0) {
                    int loopCount = address.getMaxAddressLineIndex();
                    for (int index = 0; index < loopCount;
                         index++) {
                        stAddress.append(address.getAddressLine(index)).append(",")
                                .append("\n");
                    }
                    stAddress.append(address.getCountryName());
                } else {
                    stAddress.append(address.getAddressLine(0));
                }
                // The literal words null and Unnamed are removed and newlines dropped, so the
                // example becomes "12 Calle Mayor,Spain".
                strReturnedAddress = stAddress.toString().replace(",null",
                                "")
                        .replace("null", "")
                        .replace("Unnamed",
                                "")
                        .replace("\n", "");
                // A null address, or one that is empty after cleanup, leaves the field and
                // countryName unchanged.
                if (!TextUtils.isEmpty(strReturnedAddress)) {
                    setAddress(strReturnedAddress);
                    // countryName changes only together with the shown address, so the confirm
                    // check compares against the country of the text on screen.
                    countryName = address.getCountryName();
                }
            }
        }
    }
}
