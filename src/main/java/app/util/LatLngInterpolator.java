package app.util;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearInterpolator2 implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Per-component blend: fraction 0 gives a, 1 gives b, 0.5 the midpoint.
            double lat = (b.c - a.c) * fraction + a.c;
            double lng = (b.d - a.d) * fraction + a.d;
            return new LatLng(lat, lng);
        }
    }
}
