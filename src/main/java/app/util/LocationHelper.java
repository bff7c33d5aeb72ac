package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

/**
 * One callback instance is both registered and removed, so start and stop calls must pair on the
 * same helper.
 */
public class LocationHelper {

    public static final Float SMALLEST_DISPLACEMENT = 5f;

    public LocationRequest locationRequest;

    private final Context context;
    private final e8.c_2 fusedLocationClient;
    private LocationChangeListener locationChangeListener;

    private e8.i_2 settingsRequest;
    private e8.n_2 settingsClient;

    private e8.f_2 locationCallback;

    public LocationHelper(Context context) {
        this.context = context;
        fusedLocationClient = e8.h_2.a(context);
        createLocationRequest();
        createLocationCallback();
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.j();
        locationRequest.x(5 * 1000);
        locationRequest.w(4 * 1000);
        locationRequest.B(SMALLEST_DISPLACEMENT);
        locationRequest.A(100);

        e8.i_2.a_2 builder = new e8.i_2.a_2();
        builder.a(locationRequest);
        settingsRequest = builder.b();
        settingsClient = e8.h_2.b(context);
    }

    /**
     * Precondition: e must be a com.google.android.gms.common.api.b_2, because the cast is
     * unchecked. Only status 6 and status 8502 are acted on; any other status is ignored. Case 6
     * also casts to j_2 unchecked.
     */
    private static void handleResolutionError(androidx.appcompat.app.d_2 activity, int resultCode, OnUnavailableListener listener, Exception e) {
        com.google.android.gms.common.api.b_2 apiException = (com.google.android.gms.common.api.b_2) e;
        switch (apiException.b()) {
            // resolution required
            case 6:
                try {
                    com.google.android.gms.common.api.j_2 resolvable = (com.google.android.gms.common.api.j_2) e;
                    resolvable.c(activity, resultCode);
                } catch (IntentSender.SendIntentException sendEx) {
                }
                break;

            // settings change unavailable
            case 8502:
                if (listener != null) {
                    listener.onUnavailable();
                }
                break;
        }
    }

    /**
     * The callback calls locationChangeListener with no null check, so setLocationListener must be
     * called before updates start.
     */
    private void createLocationCallback() {
        locationCallback = new e8.f_2() {
            @Override
            public void b(LocationResult locationResult) {
                super.b(locationResult);
                Location location = locationResult.j();
                if (location != null) {
                    locationChangeListener.onLocationChanged(location);
                }
            }
        };
    }

    /**
     * The annotation only silences lint. The caller must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(l8.h_2<Location> listener) {
        fusedLocationClient.v().j(listener);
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

    public void checkLocationSettings(androidx.appcompat.app.d_2 activity, int resultCode, l8.h_2<e8.j_2> successListener, final OnUnavailableListener unavailableListener) {
        l8.l_2 task = settingsClient.u(settingsRequest);
        task.e(activity, e -> handleResolutionError(activity, resultCode, unavailableListener, e));
        task.h(activity, successListener);
    }

    /**
     * The caller must already hold location permission. Updates are tied to the calling thread's
     * looper, and Looper.myLooper() is null on a thread that has none.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        fusedLocationClient.x(locationRequest, locationCallback, Looper.myLooper());
    }

    public void removeLocationUpdates() {
        fusedLocationClient.w(locationCallback);
    }

    public interface OnUnavailableListener {
        void onUnavailable();
    }

    public interface LocationChangeListener {
        void onLocationChanged(Location location);
    }

}
