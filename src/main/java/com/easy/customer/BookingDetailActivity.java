/*
 * Shows one trip's details: addresses, a read-only row per stop, creation date and time, trip
 * number, the user's name and photo, and a map with pickup, drop and stop markers. The trip
 * arrives as a parcelable extra, and onCreate binds all the text before the map exists. When the
 * map is ready, setupMap locks the zoom and registers a camera-idle listener. Each idle event runs
 * drawTripRoute, then drawRouteMarkers, then zoomToRoute, which fits the camera and adds the
 * polyline styled earlier in bindTripDetails. routePoints and the two marker fields are shared
 * across those repeated passes.
 */
package com.easy.customer;

import app.util.AppConfig;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.Logger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.easy.customer.components.CustomEventMapView;
import com.easy.customer.components.MyFontAutocompleteView;
import com.easy.customer.models.datamodels.Trip;
import com.easy.customer.models.datamodels.TripStopAddresses;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import production.easy.customer.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

public class BookingDetailActivity extends BaseActivity implements  OnMapReadyCallback {
    private Trip trip;
    /**
     * Cleared and refilled on each drawRouteMarkers pass; it holds the points that set the camera
     * bounds.
     */
    private ArrayList<LatLng> routePoints;
    private TextView destinationAddressText;
    private TextView sourceAddressText;
    /**
     * The pickup and drop markers are created on the first pass and only moved on later ones.
     */
    private Marker sourceMarker;
    private Marker destinationMarker;
    private TextView tripDateText;
    private TextView createTimeText;
    private TextView userNameText;
    private ImageView fullScreenButton;
    private TextView tripNumberText;
    private ImageView userPhotoView;
    /**
     * Style only, with colour and width set in configureRoutePolyline; drawRoutePolyline adds it
     * to the map.
     */
    private PolylineOptions routePolyline;
    private LinearLayout detailsLayout;
    private LinearLayout fromToLayout;
    /**
     * Receives the map frame's on-screen x and y in onCreate.
     */
    private final int[] mapLocation = new int[2];
    private LinearLayout stopsContainer;
    private FrameLayout mapFrameLayout;
    private CustomEventMapView mapView;
    /**
     * Null until onMapReady; every method that draws on the map runs only from map callbacks.
     */
    private GoogleMap googleMap;

    /**
     * Clears routePoints, places or moves the pickup and drop markers, adds a dot marker per stop,
     * and records each position in order so zoomToRoute can fit them all. A null position skips
     * its marker and its point.
     */
    private void drawRouteMarkers(LatLng sourcePos, LatLng destPos) {
        routePoints.clear();
        if (sourcePos != null) {
            if (sourceMarker == null) {
                sourceMarker = googleMap.addMarker(new MarkerOptions()
                        .position(sourcePos)
                        .title(getResources().getString(R.string.text_from))
                        .icon(BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pickup_pin, null))))
                        .anchor(0.5f, 0.5f));
            } else
                sourceMarker.setPosition(sourcePos);
            routePoints.add(sourcePos);
        }
        if (destPos != null) {
            if (destinationMarker == null) {
                destinationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(destPos)
                        .icon(BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drop_pin, null))))
                        .title(getResources().getString(R.string.text_to))
                        .anchor(0.5f, 0.5f));
            } else
                destinationMarker.setPosition(destPos);
            routePoints.add(destPos);
        }
        if (!trip.getTripStopAddresses().isEmpty()) {
            for (TripStopAddresses stop : trip.getTripStopAddresses()) {
                BitmapDescriptor destinationIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getDrawableBitmap(this, R.drawable.ic_dot_pin));
                // A stop's location list holds latitude at index 0 and longitude at index 1, the
                // order LatLng expects.
                LatLng stopLoc = new LatLng(stop.getLocation().get(0), stop.getLocation().get(1));
                googleMap.addMarker(new MarkerOptions()
                .position(stopLoc)
                        .title(getResources().getString(R.string.text_destination_stop))
                        .icon(destinationIcon)
                        .anchor(0.5f, 0.5f));
                routePoints.add(stopLoc);
            }
        }
        zoomToRoute(routePoints);
    }

    /**
     * Fills the text parts from trip: polyline style, addresses, one disabled row per stop,
     * creation time and date, and trip number.
     */
    private void bindTripDetails() {

        configureRoutePolyline();
        destinationAddressText.setText(trip.getDestinationAddress());
        sourceAddressText.setText(trip.getSourceAddress());

        if (!trip.getTripStopAddresses().isEmpty()) {
            // Clearing first keeps a repeated call from adding a second set of stop rows.
            stopsContainer.removeAllViews();
            for (int i = 0; i < trip.getTripStopAddresses().size(); i++) {
                TripStopAddresses stop = trip.getTripStopAddresses().get(i);
                // Inflated without attaching so that addView below adds each row exactly once.
                View stopView = LayoutInflater.from(this).inflate(R.layout.layout_trip_stop, stopsContainer, false);
                MyFontAutocompleteView stopAutocomplete = stopView.findViewById(R.id.acStopLocation);
                stopAutocomplete.setText(stop.getAddress());
                // Each row is made display-only: no background, input disabled, and its clear icon
                // hidden.
                stopAutocomplete.setBackground(null);
                stopAutocomplete.setEnabled(false);
                ImageView imageView = stopView.findViewById(R.id.ivClearStopTextMap);
                imageView.setVisibility(View.GONE);
                stopsContainer.addView(stopView);
            }
        } else
            stopsContainer.removeAllViews();

        // If parsing fails, date keeps the current time, so the screen shows now instead of the
        // creation time.
        Date date = new Date();
        try {
            date = tripHelper.isoUtcFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            Logger.logException(TripHistoryDetailActivity.class.getSimpleName(), e);
        }
        // Must come before setTripDateText, which appends createTimeText's current text to the
        // date line.
        createTimeText.setText(tripHelper.timeFormat.format(date));
        setTripDateText(tripHelper.dateFormat.format(date));
        tripNumberText.setText(String.format("%s%s", getResources().getString(R.string.text_trip_id), trip.getUniqueId()));
    }

    /**
     * Parses the formatted date back with the same dateFormat, reads the day number through
     * dayFormat, and joins ordinalSuffix's result for that day, the month-year text and the
     * creation time as "%s %s, %s". On a parse error the date line is left unset.
     */
    private void setTripDateText(String date) {
        try {
            Date formatedDate = tripHelper.dateFormat.parse(date);
            int day = Integer.parseInt(tripHelper.dayFormat.format(formatedDate));
            String suffix = AppUtils.ordinalSuffix(day);
            // Form up your desire date format here
            date = String.format("%s %s, %s", suffix, tripHelper.monthYearFormat.format(formatedDate), createTimeText.getText().toString());
            tripDateText.setText(date);
        } catch (ParseException e) {
            Logger.logException("BookingDetailActivity", e);
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    private void setupMap() {
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // marker clicks are always reported as handled
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean enabled = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return enabled;
            }
        });
        // The route is drawn each time the camera settles, including the first settle after the
        // map loads.
        googleMap.setOnCameraIdleListener(() -> drawTripRoute());
    }

    private void bindUserInfo() {
        // The name and photo come from userSession, not from trip.
        userNameText.setText(String.format("%s %s", userSession.getFirstName(), userSession.getLastName()));
        // Loads the photo from the configured base URL plus the stored path at 200 by 200, showing
        // the placeholder both while loading and on error.
        Glide.with(this)
                .load(AppConfig.imageBaseUrl + userSession.getProfilePicture())
                .override(200, 200)
                .placeholder(R.drawable.ic_profile_place_holder)
                .error(R.drawable.ic_profile_place_holder)
                .into(userPhotoView);
    }

    private void drawRoutePolyline() {
        googleMap.addPolyline(routePolyline);
    }

    private void toggleDetailsVisibility() {
        // Both layouts follow fromToLayout's state, so they always hide or show together.
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
        }
    }

    private void configureRoutePolyline() {
        routePolyline = new PolylineOptions();
        routePolyline.color(ResourcesCompat.getColor(getResources(), R.color.color_app_red_path, null));
        // Polyline width is in screen pixels.
        routePolyline.width(15f);
    }

    private void drawTripRoute() {
        // Source and destination come from index 0 (latitude) and index 1 (longitude) of the
        // trip's location lists.
        LatLng sourcePos = new LatLng(trip.getSourceLocation().get(0),
                trip.getSourceLocation().get(1));
        LatLng destPos = new LatLng(trip.getDestinationLocation().get(0),
                trip.getDestinationLocation().get(1));
        drawRouteMarkers(sourcePos, destPos);
    }

    /**
     * Builds bounds that include every point and moves the camera to fit them. On screens denser
     * than DENSITY_HIGH the padding is 180 px, otherwise 0. An empty list leaves the camera alone
     * and adds no polyline.
     */
    private void zoomToRoute(ArrayList<LatLng> routePoints) {
        com.google.android.gms.maps.model.LatLngBounds.Builder builder =
                new com.google.android.gms.maps.model.LatLngBounds.Builder();
        int count = routePoints.size();
        if (count > 0) {
            int i = 0;
            while (true) {
                if (i >= count) {
                    break;
                }
                builder.include(routePoints.get(i));
                i++;
            }
            int padding = 0;
            CameraUpdate cameraUpdate;
            float density = getResources().getDisplayMetrics().densityDpi;
            if (density > DisplayMetrics.DENSITY_HIGH) {
                padding = 180;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            } else {
                 cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            }
            // fit the camera to the route bounds, then add the polyline
            googleMap.moveCamera(cameraUpdate);
            drawRoutePolyline();
        }
    }

    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onStatusApproved() {
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before setupMap, which uses this field.
        googleMap = map;
        setupMap();
    }

    @Override
    public void onStatusDeclined() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View rootView) {
        if (rootView.getId() == R.id.ivFullScreen) {
            toggleDetailsVisibility();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_my_booking));

        // The trip is read from the extra the list screen stores under "trip_id".
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            trip = extras.getParcelable("trip_id");

        mapFrameLayout = (FrameLayout) findViewById(R.id.mapFrameLayout);
        mapView = (CustomEventMapView) findViewById(R.id.mapView);
        // the map is handed back through onMapReady()
        mapView.getMapAsync(this);
        destinationAddressText = (TextView) findViewById(R.id.tvFareDest);
        createTimeText = (TextView) findViewById(R.id.tvHistoryTripCreateTime);
        sourceAddressText = (TextView) findViewById(R.id.tvFareSrc);
        tripDateText = (TextView) findViewById(R.id.tvHistoryDetailDate);
        userNameText = (TextView) findViewById(R.id.tvHistoryDetailDriverName);
        userPhotoView = (ImageView) findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberText = (TextView) findViewById(R.id.tvHistoryTripNumber);
        detailsLayout = (LinearLayout) findViewById(R.id.llDetails);
        fromToLayout = (LinearLayout) findViewById(R.id.llFromAndTo);
        fullScreenButton = (ImageView) findViewById(R.id.ivFullScreen);
        fullScreenButton.setOnClickListener(this);
        routePoints = new ArrayList<>();
        tripNumberText.setOnClickListener(this);
        // MapView needs each lifecycle event forwarded to it; this call and those in onResume,
        // onPause and onDestroy do that.
        mapView.onCreate(savedInstanceState);
        mapFrameLayout.getLocationOnScreen(mapLocation);
        stopsContainer = findViewById(R.id.llTripStops);
        // Text is bound here in onCreate, independently of the map callbacks.
        bindTripDetails();
        bindUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        mapView.onResume();
    }
}
