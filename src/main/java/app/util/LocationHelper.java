/*
 * Wraps the fused location provider for one caller. The constructor builds a high-accuracy
 * request, a settings check for it, and a single callback. checkLocationSettings tests the device
 * settings and, on failure, either starts the system resolution dialog or reports onUnavailable.
 * requestLocationUpdates and removeLocationUpdates register and unregister that one callback, and
 * startLocationUpdates and stopLocationUpdates just call them. The callback forwards each non-null
 * latest location to the listener set through setLocationListener.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LocationHelper {

    /**
     * Minimum movement in metres before a new update is delivered.
     */
    public static final Float SMALLEST_DISPLACEMENT = 5f;

    public LocationRequest locationRequest;

    private final Context context;
    private final FusedLocationProviderClient fusedLocationClient;
    private LocationChangeListener locationChangeListener;

    private LocationSettingsRequest settingsRequest;
    private SettingsClient settingsClient;

    private LocationCallback locationCallback;

    public LocationHelper(Context context) {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Run here so that locationRequest, settingsRequest, settingsClient and locationCallback
        // are set before any public method uses them.
        createLocationRequest();
        createLocationCallback();
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Intervals are in milliseconds: updates are wanted every 5000 ms, and faster ones are
        // accepted down to 4000 ms.
        locationRequest.setInterval(5 * 1000);
        locationRequest.setFastestInterval(4 * 1000);
        locationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
        settingsClient = LocationServices.getSettingsClient(context);
    }

    /**
     * Precondition: e must be an ApiException, because the cast is
     * unchecked. Only RESOLUTION_REQUIRED and SETTINGS_CHANGE_UNAVAILABLE are acted on; any other
     * status is ignored. RESOLUTION_REQUIRED also casts to ResolvableApiException unchecked.
     */
    private static void handleResolutionError(AppCompatActivity activity, int requestCode, OnUnavailableListener listener, Exception e) {
        ApiException apiException = (ApiException) e;
        switch (apiException.getStatusCode()) {
            // resolution required
            case CommonStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    // Shows the system settings dialog. Its outcome comes back to the activity's
                    // onActivityResult with requestCode.
                    resolvable.startResolutionForResult(activity, requestCode);
                } catch (IntentSender.SendIntentException sendEx) {
                }
                break;

            // settings change unavailable
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                if (listener != null) {
                    listener.onUnavailable();
                }
                break;
        }
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    locationChangeListener.onLocationChanged(location);
                }
            }
        };
    }

    /**
     * The caller must already hold location permission; the lint check is suppressed here. The
     * listener may receive null when no location is cached.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(OnSuccessListener<Location> listener) {
        fusedLocationClient.getLastLocation().addOnSuccessListener(listener);
    }

    public void startLocationUpdates() {
        requestLocationUpdates();
    }

    public void stopLocationUpdates() {
        removeLocationUpdates();
    }

    public void setLocationListener(LocationChangeListener listener) {
        this.locationChangeListener = listener;
    }

    /**
     * Both listeners are tied to the activity, so they are dropped when it stops.
     */
    public void checkLocationSettings(AppCompatActivity activity, int requestCode, OnSuccessListener<LocationSettingsResponse> successListener, final OnUnavailableListener unavailableListener) {
        Task task = settingsClient.checkLocationSettings(settingsRequest);
        task.addOnFailureListener(activity, e -> handleResolutionError(activity, requestCode, unavailableListener, e));
        task.addOnSuccessListener(activity, successListener);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        // Callbacks are delivered on the looper of the thread that calls this method.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    public void removeLocationUpdates() {
        // Removal needs the same callback instance that was registered, which is why it is kept in
        // a field.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    public interface OnUnavailableListener {
        void onUnavailable();
    }

    public interface LocationChangeListener {
        void onLocationChanged(Location location);
    }

}
