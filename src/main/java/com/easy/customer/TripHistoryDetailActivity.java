/*
 * Shows the details of one past trip: fare, addresses, stops, times, driver, status, a route map,
 * an invoice dialog and a dialog for rating the driver. onCreate reads the trip id and unit from
 * the intent extras, binds the views and asks for the map asynchronously. onMapReady configures
 * the map and only then starts the trip request, so every later marker, camera and polyline call
 * has a map to work on. A successful response stores trip, cityType and currencyFormat in fields,
 * fills the text views, starts a fresh polyline, adds route points and markers, and fits the
 * camera. The invoice dialog and the rating submission read those stored fields later, so they
 * only have data after that response.
 */
package com.easy.customer;

import app.util.AppConfig;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.Logger;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.CustomEventMapView;
import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.components.MyFontTextViewMedium;
import com.easy.customer.models.datamodels.CityType;
import com.easy.customer.models.datamodels.Provider;
import com.easy.customer.models.datamodels.Trip;
import com.easy.customer.models.datamodels.TripStopAddresses;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.TripHistoryDetailResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.OnMapReadyCallback;

import feedback.FeedbackFragment;

import com.google.android.gms.maps.model.MarkerOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import app.ui.adapters.InvoiceItemAdapter;
import app.ui.adapters.SplitPaymentRequestAdapter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * Displays detailed information for a specific past trip, including the route map and fare breakdown.
 */
public class TripHistoryDetailActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Static, so one flag is shared by every instance of this activity; the map's camera-idle
     * listener clears it through resetCameraFlag.
     */
    private static boolean cameraBusy = false;

    private TextView costText;
    private TextView paymentMethodText;
    private TextView serviceTypeText;
    private TextView destinationText;
    private TextView tripTimeText;
    private TextView distanceText;
    private TextView createTimeText;
    private TextView sourceText;
    private TextView statusText;
    private TextView dateText;
    private TextView driverNameText;
    private ImageView driverPhotoView;
    private TextView tripNumberText;
    /**
     * The row the user taps to rate the driver; its id llHistoryRate is what onClick matches to
     * open the feedback dialog.
     */
    private View rateLayout;
    /** Whether the trip may still be rated here: neither rated nor cancelled, and not rated since. */
    private boolean isRatingOffered;
    /**
     * detailsLayout and fromToLayout are hidden and shown together by toggleDetails when the
     * full-screen button is tapped.
     */
    private LinearLayout detailsLayout;
    private LinearLayout fromToLayout;
    private ImageView fullScreenButton;
    private LinearLayout tripStopsLayout;

    private CustomEventMapView mapView;
    /**
     * Null until onMapReady; every marker, camera and polyline call depends on it, which is why
     * the trip request is started from setupMap and not from onCreate.
     */
    private GoogleMap mapController;
    /**
     * Replaced with an empty, styled polyline by bindTripDetails on each successful load, filled
     * with recorded points by drawTripRoute, then added to the map by drawRoute.
     */
    private PolylineOptions routePolyline;
    private FrameLayout mapFrameLayout;

    private final int[] mapFrameLocation = new int[2];

    /**
     * Points the camera must show: source, destination and each actual stop with a location;
     * cleared at the start of every updateMapMarkers call so bounds reflect only the current trip.
     */
    private ArrayList<LatLng> routePoints;

    /**
     * Kept so a second tap does not open another dialog while one is showing, and so the rating
     * callback can dismiss it.
     */
    private Dialog feedbackDialog;

    /**
     * Taken from the "trip_id" intent extra; stays null when the activity starts without extras.
     */
    private String tripId;
    /**
     * Display name of the distance unit, built from the int "unit" extra; the invoice dialog uses
     * the trip's own unit instead.
     */
    private String unitLabel;

    /**
     * These dialog views are reassigned each time showFeedbackDialog builds a new dialog; onClick
     * reads ratingBar only for the submit button, which exists only once that dialog has been
     * built.
     */
    private TextView dialogDriverNameText;

    private RatingBar ratingBar;
    private MyFontEdittextView commentInput;
    private MyFontButton submitFeedbackButton;

    /**
     * Built from the trip's currency code on a successful load and null before that; the invoice
     * dialog only uses it after checking trip and cityType, which are set in the same callback.
     */
    private NumberFormat currencyFormat;

    private Trip trip;

    private CityType cityType;

    /**
     * Source and destination markers are created once and then moved with setPosition on later
     * calls.
     */
    private Marker sourceMarker;

    private Marker destinationMarker;

    @Override
    public void onToolbarNavigationClick() {
        // Goes through onBackPressed so the toolbar arrow plays the same slide-out animation as
        // the system back key.
        onBackPressed();
    }

    private void drawRoute() {
        // Adds the polyline with whatever points it holds; called only from fitCameraToRoute after
        // the camera has moved and only when there was at least one point.
        mapController.addPolyline(routePolyline);
    }

    /**
     * Runs for taps on ivFullScreen; each call flips the panels between shown and hidden.
     */
    private void toggleDetails() {
        // All three views follow fromToLayout's current state, so they always switch together;
        // rateLayout comes back only while the trip may still be rated.
        int visibility = fromToLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        detailsLayout.setVisibility(visibility);
        fromToLayout.setVisibility(visibility);
        rateLayout.setVisibility(isRatingOffered ? visibility : View.GONE);
    }

    /**
     * Loads trip details using the trip history detail service for provided trip id.
     */
    private void loadTripDetails(String tripId) {
        // The progress indicator is dismissed in both the response and the failure callback.
        AppUtils.showProgress(this);
        JSONObject parameters = new JSONObject();
        try {
            // The request body is a JSON object with the user id, session token and trip id.
            parameters.put("user_id", userSession.getUserId());
            parameters.put("token", userSession.getSessionToken());
            parameters.put("trip_id", tripId);
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .getTripHistoryDetail(NetworkHelper.toJsonBody(parameters))
                    .enqueue(new Callback<TripHistoryDetailResponse>() {
                        @Override
                        public void onResponse(Call<TripHistoryDetailResponse> call, Response<TripHistoryDetailResponse> response) {
                            // Fields are assigned before the bind calls because bindTripDetails
                            // reads currencyFormat and cityType, and drawTripRoute needs the
                            // polyline that bindTripDetails creates plus the trip field that
                            // updateMapMarkers reads.
                            if (tripHelper.isResponseValid(response) && response.body().isSuccess()) {
                                cityType = response.body().getTripService();
                                trip = response.body().getTrip();
                                currencyFormat = currencyHelper.getCurrencyFormat(trip.getCurrencycode());
                                bindTripDetails(response.body());
                                bindProviderInfo(response.body().getProvider());
                                drawTripRoute(response.body());
                            }
                            // Dismissed whether or not the response was valid; an invalid or
                            // unsuccessful response leaves the screen unfilled.
                            AppUtils.dismissProgress();
                        }

                        @Override
                        public void onFailure(Call<TripHistoryDetailResponse> call, Throwable t) {
                            // A network failure is only logged; no fields are set and the views
                            // keep their layout defaults.
                            Logger.logException(TripHistoryDetailActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("TripHistoryDetailActivity", e);
        }
    }

    /**
     * Formats yesterday with the same dateFormat as the trip date so setDateLabel can compare
     * plain strings; adding -1 to DAY_OF_MONTH on the 1st rolls back into the previous month's
     * last day.
     */
    private String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return tripHelper.dateFormat.format(calendar.getTime());
    }

    /**
     * Sends the comment text, the RatingBar value as a JSON number, and the user id, trip id and
     * session token.
     */
    private void submitFeedback() {
        AppUtils.showProgress(this);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("user_id", userSession.getUserId());
            parameters.put("trip_id", tripId);
            parameters.put("review", commentInput.getText().toString());
            parameters.put("rating", ratingBar.getRating());
            parameters.put("token", userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class)
                    .submitProviderRating(NetworkHelper.toJsonBody(parameters))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            // Progress is dismissed first so it closes on every response, valid or
                            // not.
                            AppUtils.dismissProgress();
                            if (TripHelper.getInstance().isResponseValid(response)) {
                                // Any valid response closes the dialog, whether the rating was
                                // accepted or refused.
                                feedbackDialog.dismiss();
                                if (response.body().isSuccess()) {
                                    AppUtils.showToast(getResources().getString(R.string.text_succesfully_rated), TripHistoryDetailActivity.this);
                                    // On success the rate row is hidden and isRatingOffered
                                    // cleared, so a later toggleDetails cannot show the row again.
                                    rateLayout.setVisibility(View.GONE);
                                    isRatingOffered = false;
                                } else {
                                    // A refused rating shows the server's error code; the rate row
                                    // stays available.
                                    AppUtils.showErrorCode(response.body().getErrorCode(), TripHistoryDetailActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            // On network failure only the progress closes; the feedback dialog
                            // stays open with the entered rating and comment.
                            Logger.logException(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("TripHistoryDetailActivity", e);
        }
    }

    /**
     * Called from bindTripDetails, so each successful load starts from an empty polyline;
     * PolylineOptions width is in screen pixels, here 15.
     */
    private void initRoutePolyline() {
        routePolyline = new PolylineOptions();
        routePolyline.color(ResourcesCompat.getColor(getResources(), R.color.color_app_red_path, null));
        routePolyline.width(15.0f);
    }

    /**
     * The view argument is not used; completed trips and trips with a cancellation fee both open
     * the same invoice dialog.
     */
    private void onInvoiceClicked(View view) { // NOSONAR
        showInvoiceDialog();
    }

    private void onCancellationInvoiceClicked(View view) { // NOSONAR
        showInvoiceDialog();
    }

    /**
     * Static so it can clear the static flag; set as the camera-idle listener in setupMap, so it
     * runs each time the camera stops moving.
     */
    private static void resetCameraFlag() {
        cameraBusy = false;
    }

    /**
     * Displays a dialog which allows the user to rate the driver of this trip.
     */
    private void showFeedbackDialog() {
        // Returns early while a feedback dialog is already visible, so repeated taps on the rate
        // row do not stack dialogs.
        if (feedbackDialog != null && feedbackDialog.isShowing())
            return;
        // A new dialog is built on every open, so the rating and comment start empty each time.
        feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback_history);
        dialogDriverNameText = (TextView) feedbackDialog.findViewById(R.id.tvDriverNameDialog);
        ratingBar = (RatingBar) feedbackDialog.findViewById(R.id.feedbackDialogRatingBar);
        commentInput = (MyFontEdittextView) feedbackDialog.findViewById(R.id.etDialogComment);
        submitFeedbackButton = (MyFontButton) feedbackDialog.findViewById(R.id.btnDialogSubmitFeedback);
        // The activity's onClick handles the submit button by its id btnDialogSubmitFeedback.
        submitFeedbackButton.setOnClickListener(this);
        // Copies the name from the screen's driver label, so it shows whatever bindProviderInfo
        // set, or the label's layout text if the trip has not loaded.
        dialogDriverNameText.setText(driverNameText.getText().toString());
        WindowManager.LayoutParams lp = feedbackDialog.getWindow().getAttributes();
        // Full width plus a transparent window background lets the dialog layout's own card shape
        // and margins show.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        feedbackDialog.getWindow().setAttributes(lp);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.show();
    }

    /**
     * Builds a new invoice dialog on every call; with no loaded trip or cityType it still opens,
     * showing only the layout's defaults with the total hidden.
     */
    private void showInvoiceDialog() {
        int margin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_invoice);
        ImageView paymentImage = (ImageView) dialog.findViewById(R.id.ivPaymentImage);
        TextView paymentMethod = (TextView) dialog.findViewById(R.id.tvPaymentMethod);
        TextView invoiceNumberText = (TextView) dialog.findViewById(R.id.tvInvoiceNumber);
        TextView tvInvoiceTripType = (MyFontTextViewMedium) dialog.findViewById(R.id.tvInvoiceTripType);
        MyFontTextView minFareAppliedText = (MyFontTextView) dialog.findViewById(R.id.tvInvoiceMinFareApplied);
        TextView distanceText = (TextView) dialog.findViewById(R.id.tvInvoiceDistance);
        TextView tripTimeText = (TextView) dialog.findViewById(R.id.tvInvoiceTripTime);
        RecyclerView invoiceRecyclerView = (RecyclerView) dialog.findViewById(R.id.rcvInvoice);
        RecyclerView splitPaymentRecyclerView = (RecyclerView) dialog.findViewById(R.id.rcvSplitPaymentUsers);
        CardView cardView = (CardView) dialog.findViewById(R.id.cvInvoiceDetails);
        // The card gets a rounded radius and equal margins on all sides from the horizontal margin
        // dimension.
        cardView.setRadius(getResources().getDimensionPixelOffset(R.dimen.dimen_address_padding));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        cardView.requestLayout();
        invoiceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        invoiceRecyclerView.setNestedScrollingEnabled(false);
        splitPaymentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        splitPaymentRecyclerView.setNestedScrollingEnabled(false);
        TextView totalTextView = (TextView) dialog.findViewById(R.id.tvInvoiceTotal);
        TextView totalTitle = (TextView) dialog.findViewById(R.id.tvTotalText);
        // The total and its title start hidden and are shown only inside the loaded-data branch
        // below.
        totalTitle.setVisibility(View.GONE);
        totalTextView.setVisibility(View.GONE);
        dialog.findViewById(R.id.viewDiv).setVisibility(View.VISIBLE);
        LinearLayout llInvoiceInfo = (LinearLayout) dialog.findViewById(R.id.llInvoiceInfo);
        llInvoiceInfo.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        llInvoiceInfo.setElevation(0.0f);
        // trip and cityType are set together in the load callback, so this check also guarantees
        // currencyFormat is set.
        if (trip != null && cityType != null) {
            String unitText = AppUtils.getUnitName(this, trip.getUnit());
            // The minimum-fare note appears only when the flag is 1 and the trip type is 0; it
            // shows cityType's minimum fare in the trip's currency.
            if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
                minFareAppliedText.setVisibility(View.VISIBLE);
                minFareAppliedText.setText(String.format("%s %s %s", getResources().getString(R.string.start_min_fare), currencyFormat.format(cityType.getMinFare()), getResources().getString(R.string.text_applied)));
            }
            // Payment mode 1 is shown as cash; any other value is shown as card.
            if (trip.getPaymentMode() == 1) {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.cash));
                paymentMethod.setText(getResources().getString(R.string.text_payment_with_cash));
            } else {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.card));
                paymentMethod.setText(getResources().getString(R.string.text_payment_with_card));
            }
            invoiceNumberText.setText(trip.getInvoiceNumber());
            // Distance uses the unit stored on the trip, while the main screen uses the unit from
            // the intent extras.
            distanceText.setText(String.format("%s %s", TripHelper.getInstance().priceFormat.format(trip.getTotalDistance()), unitText));
            tripTimeText.setText(String.format("%s %s", TripHelper.getInstance().priceFormat.format(trip.getTotalTime()), getResources().getString(R.string.text_unit_mins)));
            totalTextView.setText(currencyFormat.format(trip.getTotal()));
            totalTextView.setVisibility(View.VISIBLE);
            totalTitle.setVisibility(View.VISIBLE);
            // Types 11, 12 and 13 get fixed labels; any other type shows the fixed-price label
            // when the trip is fixed fare, otherwise the label is hidden, so a fixed-fare trip of
            // type 7 shows the fixed-price label.
            switch (trip.getTripType()) {
                case 11:
                    tvInvoiceTripType.setVisibility(View.VISIBLE);
                    tvInvoiceTripType.setText(getResources().getString(R.string.text_airport_trip));
                    break;
                case 12:
                    tvInvoiceTripType.setVisibility(View.VISIBLE);
                    tvInvoiceTripType.setText(getResources().getString(R.string.text_zone_trip));
                    break;
                case 13:
                    tvInvoiceTripType.setVisibility(View.VISIBLE);//NOSONAR
                    tvInvoiceTripType.setText(getResources().getString(R.string.text_city_trip));
                    break;
                default:
                    if (trip.isFixedFare()) {
                        tvInvoiceTripType.setVisibility(View.VISIBLE);
                        tvInvoiceTripType.setText(getResources().getString(R.string.text_fixed_price));
                    } else {
                        tvInvoiceTripType.setVisibility(View.GONE);
                    }
                    break;
            }
            // The invoice rows come from tripHelper.createInvoiceList using the trip, its city
            // type and the trip's currency format.
            invoiceRecyclerView.setAdapter(new InvoiceItemAdapter(tripHelper.createInvoiceList(this, trip, cityType, currencyFormat)));
            // Both row callbacks are overridden with empty bodies, so taps on split-payment rows
            // do nothing in this dialog.
            SplitPaymentRequestAdapter mAdapter = new SplitPaymentRequestAdapter(this, trip.getSplitPaymentUsers()) {
                @Override
                public void onActionClick(int pos) {//NOSONAR
                    // no need to implement
                }

                @Override
                public void onStatusClick(int pos) { // NOSONAR
                    // no need to implement
                }
            };
            mAdapter.setShowTotal(true);
            splitPaymentRecyclerView.setAdapter(mAdapter);
        }
        // Same full-width, transparent-background window setup as the feedback dialog.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Collects every point into one bounds box; with an empty list it does nothing at all, so
     * neither the camera nor the polyline changes.
     */
    private void fitCameraToRoute(ArrayList<LatLng> points) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int pointCount = points.size();
        if (pointCount > 0) {
            for (int i = 0; i < pointCount; i++) {
                boundsBuilder.include(points.get(i));
            }
            CameraUpdate bounds;
            float dpi = getResources().getDisplayMetrics().densityDpi;
            // Padding of 180 pixels applies only above DENSITY_HIGH (240 dpi): a 480 dpi screen
            // gets 180, while a 240 dpi screen gets 0 because the test is strict.
            if (dpi > DisplayMetrics.DENSITY_HIGH) {
                bounds = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 180);
            } else {
                bounds = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0);
            }
            // This form of newLatLngBounds needs the map view to have its size already; here it
            // only runs from the load response, which starts after onMapReady.
            mapController.moveCamera(bounds);
            drawRoute();
        }
    }

    /**
     * Builds the camera points in order: source, destination, then each actual stop; an anchor of
     * 0.5,0.5 centres each icon on its coordinate.
     */
    private void updateMapMarkers(LatLng from, LatLng to) {
        // Cleared first so points from an earlier call do not widen the bounds.
        routePoints.clear();
        if (from != null) {
            if (sourceMarker == null) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pickup_pin, null)));
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(from)
                        .title(getResources().getString(R.string.text_from))
                        .icon(bitmapDescriptor)
                        .anchor(0.5f, 0.5f)
                        ;
                sourceMarker = mapController.addMarker(markerOptions);
            } else {
                sourceMarker.setPosition(from);
            }
            // A null source or destination is skipped for both the marker and the bounds.
            routePoints.add(from);
        }

        if (to != null) {
            if (destinationMarker == null) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drop_pin, null)));
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(to)
                        .title(getResources().getString(R.string.text_to))
                        .icon(bitmapDescriptor)
                        .anchor(0.5f, 0.5f)
                        ;
                destinationMarker = mapController.addMarker(markerOptions);
            } else {
                destinationMarker.setPosition(to);
            }
            routePoints.add(to);
        }
        // Reads the trip field set in the load callback; the text list in bindTripDetails uses
        // getTripStopAddresses, while the map uses getActualTripStopAddress.
        if (!trip.getActualTripStopAddress().isEmpty()) {
            for (TripStopAddresses tripStopAddresses : trip.getActualTripStopAddress()) {
                // Stop markers are added anew on every call, unlike the source and destination
                // markers, which are reused.
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(AppUtils.getDrawableBitmap(this, R.drawable.ic_dot_pin));
                if (!tripStopAddresses.getLocation().isEmpty()) {
                    // Index 0 of a location list is read as latitude and index 1 as longitude;
                    // stops with an empty location list get no marker and no bounds point.
                    LatLng latLng = new LatLng(tripStopAddresses.getLocation().get(0), tripStopAddresses.getLocation().get(1));
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title(getResources().getString(R.string.text_destination))
                            .icon(bitmapDescriptor)
                            .anchor(0.5f, 0.5f)
                            ;
                    mapController.addMarker(markerOptions);
                    routePoints.add(latLng);
                }
            }
        }

        // From drawTripRoute both source and destination are present, so at least two points reach
        // fitCameraToRoute and the polyline is drawn.
        fitCameraToRoute(routePoints);
    }

    /**
     * The local trip shadows the field, but both come from the same response body in the load
     * callback.
     */
    private void bindTripDetails(TripHistoryDetailResponse historyDetailResponse) {
        Trip trip = historyDetailResponse.getTrip();
        // Must run before drawTripRoute, which adds points to the polyline created here.
        initRoutePolyline();
        costText.setText(currencyFormat.format(trip.getTotal()));
        destinationText.setText(trip.getDestinationAddress());
        sourceText.setText(trip.getSourceAddress());
        // Both branches clear the stop rows, so a repeated load replaces them rather than
        // appending to the old ones.
        if (!trip.getTripStopAddresses().isEmpty()) {
            tripStopsLayout.removeAllViews();
            for (int i = 0; i < trip.getTripStopAddresses().size(); i++) {
                TripStopAddresses tripStopAddresses = trip.getTripStopAddresses().get(i);
                View rowView;
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without attaching so the row gets the container's layout params, then
                // added explicitly below.
                rowView = inflater.inflate(R.layout.layout_trip_stop, tripStopsLayout, false);
                AutoCompleteTextView etStopLocation = (AutoCompleteTextView) rowView.findViewById(R.id.acStopLocation);
                etStopLocation.setText(tripStopAddresses.getAddress());
                // Each row is made read-only: no field background, input disabled, clear icon
                // hidden.
                etStopLocation.setBackground(null);
                etStopLocation.setEnabled(false);
                ImageView icCancel = (ImageView) rowView.findViewById(R.id.ivClearStopTextMap);
                icCancel.setVisibility(View.GONE);
                etStopLocation.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.activity_margin_register), getResources().getDimensionPixelOffset(R.dimen.activity_margin), getResources().getDimensionPixelOffset(R.dimen.activity_margin_register));
                tripStopsLayout.addView(rowView);
            }
        } else {
            tripStopsLayout.removeAllViews();
        }
        tripTimeText.setText(String.format("%s %s", tripHelper.priceFormat.format(trip.getTotalTime()), getResources().getString(R.string.text_unit_mins)));
        distanceText.setText(String.format("%s %s", tripHelper.priceFormat.format(trip.getTotalDistance()), unitLabel));
        // If parsing the creation time fails, createDate stays at the current moment, so the time
        // shows now and the date label reads today.
        Date createDate = new Date();
        try {
            createDate = tripHelper.isoUtcFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            Logger.logException(TripHistoryDetailActivity.class.getSimpleName(), e);
        }
        createTimeText.setText(tripHelper.timeFormat.format(createDate));
        // The formatted date string is passed on, and setDateLabel compares it with today's and
        // yesterday's strings.
        setDateLabel(tripHelper.dateFormat.format(createDate));
        tripNumberText.setText(String.format("%s%s", getResources().getString(R.string.text_trip_id), trip.getUniqueId()));
        // Rating is offered only when the trip is neither provider-rated nor cancelled, both flags
        // 0.
        isRatingOffered = trip.getIsProviderRated() == 0 && trip.getIsTripCancelled() == 0;
        if (isRatingOffered) {
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.GONE);
        }
        // Precedence: a non-empty car rental id wins, then ride share, then any trip type other
        // than 7 shows cityType's service name, and type 7 shows the corporate label; a ride share
        // of type 7 therefore shows ride share.
        if (!TextUtils.isEmpty(trip.getCarRentalId())) {
            serviceTypeText.setText(getResources().getString(R.string.text_easy_rental));
        } else if (trip.isRideShare()) {
            serviceTypeText.setText(getResources().getString(R.string.text_ride_share));
        } else if (trip.getTripType() != 7) {
            serviceTypeText.setText(cityType.getServiceTypeName());
        } else {
            serviceTypeText.setText(getResources().getString(R.string.text_corporate));
        }

        // Same rule as the invoice: payment mode 1 is cash and anything else is card.
        if (trip.getPaymentMode() == 1)
            paymentMethodText.setText(getResources().getString(R.string.text_payment_with_cash));
        else
            paymentMethodText.setText(getResources().getString(R.string.text_payment_with_card));
        // Completed trips, or failing that trips with a cancellation fee, get a toolbar invoice
        // button; other trips get none from this method.
        if (trip.getIsTripCompleted() == 1) {
            String txtInvoice = getResources().getString(R.string.text_invoice);
            setToolbarRightSideButton(txtInvoice, view -> onInvoiceClicked(view));
        } else if (trip.getIsCancellationFee() == 1) {
            String txtCancellationInvoice = getResources().getString(R.string.text_invoice);
            setToolbarRightSideButton(txtCancellationInvoice,  view -> onCancellationInvoiceClicked(view));
        }
        // Cancellation is checked before completion; cancelled by user, then by provider,
        // otherwise the admin text is shown.
        if (trip.getIsTripCancelled() == 1) {
            statusText.setBackgroundColor(getResources().getColor(R.color.deep_orange_A700));
            if (trip.getIsTripCancelledByUser() == 1) {
                statusText.setText(getResources().getString(R.string.text_you_canceled_by_user));
            } else if (trip.getIsTripCancelledByProvider() == 1) {
                statusText.setText(getResources().getString(R.string.text_you_canceled_by_provider));
            } else {
                statusText.setText(getResources().getString(R.string.text_you_canceled_by_admin));
            }
            statusText.setVisibility(View.VISIBLE);
        } else if (trip.getIsTripCompleted() == 1) {
            statusText.setBackgroundColor(getResources().getColor(R.color.app_taxi_finished_color));
            statusText.setText(getResources().getString(R.string.text_trip_finished));
        }
    }

    /**
     * Compares formatted strings: today's date gives "today", yesterday's gives "yesterday", and
     * any other date is parsed back and shown as the ordinal day followed by month and year.
     */
    private void setDateLabel(String date) {
        Date currentDate = new Date();
        if (date.equals(tripHelper.dateFormat.format(currentDate))) {
            dateText.setText(getResources().getString(R.string.text_today));
        } else if (date.equals(getYesterdayDate())) {
            dateText.setText(getResources().getString(R.string.text_yesterday));
        } else {
            try {
                Date d = tripHelper.dateFormat.parse(date);
                // dayFormat must yield digits for Integer.parseInt; the number is passed to
                // AppUtils.ordinalSuffix.
                String day = AppUtils.ordinalSuffix(Integer.parseInt(tripHelper.dayFormat.format(d)));
                dateText.setText(String.format("%s %s", day, tripHelper.monthYearFormat.format(d)));
            } catch (ParseException e) {
                // If the string cannot be parsed back, the date label keeps its previous text.
                Logger.logException("TripHistoryDetailActivity", e);
            }
        }
    }


    /**
     * Appends each recorded pair from the start-to-end location list, read as latitude then
     * longitude, to the polyline in order; a null list leaves the polyline empty while the markers
     * and camera still update.
     */
    private void drawTripRoute(TripHistoryDetailResponse tripDetailsResponse) {
        if (tripDetailsResponse.getStartTripToEndTripLocations() != null) {
            List<List<Double>> locations = tripDetailsResponse.getStartTripToEndTripLocations();
            int locationCount = locations.size();
            for (int i = 0; i < locationCount; i++) {
                List<Double> location = locations.get(i);
                LatLng latLng = new LatLng(location.get(0), location.get(1));
                routePolyline.add(latLng);
            }
        }
        Trip trip = tripDetailsResponse.getTrip();
        // Source and destination lists must hold at least two values each, latitude first.
        LatLng from = new LatLng(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1));
        LatLng to = new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1));
        updateMapMarkers(from, to);
    }

    /**
     * Shows "first last" as the driver name and loads the photo from the image base URL plus the
     * picture path.
     */
    private void bindProviderInfo(Provider provider) {
        driverNameText.setText(String.format("%s %s", provider.getFirstName(), provider.getLastName()));
        // Glide scales to 200 by 200 pixels and shows the profile placeholder while loading and on
        // error.
        Glide.with(this)
                .load(AppConfig.imageBaseUrl
                        + provider.getPicture())
                .override(200, 200)
                .placeholder(R.drawable.ic_profile_place_holder)
                .error(R.drawable.ic_profile_place_holder)
                .into(driverPhotoView);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Shows the no-internet dialog while offline and hides it once the connection returns.
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    private void setupMap() { // NOSONAR
        // Zoom gestures and buttons are off, so the zoom stays where fitCameraToRoute set it.
        mapController.getUiSettings().setZoomGesturesEnabled(false);
        mapController.getUiSettings().setZoomControlsEnabled(false);
        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
            private final boolean enabled = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return enabled;
            }
        };
        mapController.setOnMarkerClickListener(markerClickListener);

        mapController.setOnCameraIdleListener(() -> resetCameraFlag());


        // The trip request starts only here, after the map is available, so the response callbacks
        // can draw on it.
        loadTripDetails(tripId);
    }

    @Override
    public void onMapReady(GoogleMap controller) {
        // Stores the map before setupMap, which uses it straight away.
        this.mapController = controller;
        setupMap();
    }

    @Override
    public void onStatusApproved() {
    }

    @Override
    public void onStatusDeclined() {
    }

    /**
     * Adds a slide transition after the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the rate row, the feedback dialog's submit button and the
        // full-screen button.
        int viewId = view.getId();
        if (viewId == R.id.llHistoryRate) {
            showFeedbackDialog();
        } else if (viewId == R.id.btnDialogSubmitFeedback) {
            // A rating of 0 shows a toast and sends nothing, keeping the dialog open.
            if (ratingBar.getRating() != 0)
                submitFeedback();
            else
                AppUtils.showToast(getResources().getString(R.string.msg_give_ratting), this);
        } else if (viewId == R.id.ivFullScreen) {
            toggleDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_1);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_history_detail));
        // Without extras, tripId and unitLabel stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getString("trip_id");
            unitLabel = AppUtils.getUnitName(this, bundle.getInt("unit"));
        }
        mapFrameLayout = (FrameLayout) findViewById(R.id.mapFrameLayout);
        mapView = (CustomEventMapView) findViewById(R.id.mapView);
        // The map is requested here; onMapReady later starts the trip request.
        mapView.getMapAsync(this);
        costText = (TextView) findViewById(R.id.tvHistoryDetailCost);
        paymentMethodText = (TextView) findViewById(R.id.tvPaymentMethod);
        serviceTypeText = (TextView) findViewById(R.id.ivType);
        destinationText = (TextView) findViewById(R.id.tvFareDest);
        tripTimeText = (TextView) findViewById(R.id.tvHistoryDetailTripTime);
        distanceText = (TextView) findViewById(R.id.tvHistoryDetailDistance);
        createTimeText = (TextView) findViewById(R.id.tvHistoryTripCreateTime);
        sourceText = (TextView) findViewById(R.id.tvFareSrc);
        statusText = (TextView) findViewById(R.id.status);
        dateText = (TextView) findViewById(R.id.tvHistoryDetailDate);
        driverNameText = (TextView) findViewById(R.id.tvHistoryDetailDriverName);
        driverPhotoView = (ImageView) findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberText = (TextView) findViewById(R.id.tvHistoryTripNumber);
        rateLayout = findViewById(R.id.llHistoryRate);
        detailsLayout = (LinearLayout) findViewById(R.id.llDetails);
        fromToLayout = (LinearLayout) findViewById(R.id.llFromAndTo);
        fullScreenButton = (ImageView) findViewById(R.id.ivFullScreen);
        fullScreenButton.setOnClickListener(this);
        routePoints = new ArrayList<>();
        // The activity is the click listener for the rate row, the trip number and the full-screen
        // button; onClick decides by view id.
        rateLayout.setOnClickListener(this);
        tripNumberText.setOnClickListener(this);
        // A MapView requires its host to forward lifecycle calls; this class forwards onCreate,
        // onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);
        mapFrameLayout.getLocationOnScreen(mapFrameLocation);
        tripStopsLayout = (LinearLayout) findViewById(R.id.llTripStops);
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
    protected void onResume() {
        super.onResume();
        // The connectivity and status listeners are registered again on every resume with this
        // activity as the listener.
        setConnectivityListener(this);
        setStatusListener(this);
        // Forwarded after the listeners are set so the map resumes along with the activity.
        mapView.onResume();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
