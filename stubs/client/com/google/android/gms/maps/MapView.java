/*
 * Stand-in for Google Play services Maps' MapView (Play services are not on this host): an empty
 * FrameLayout holding one GoogleMap stand-in, which getMapAsync hands over from the main looper
 * (after handOverDelayMillis of real time, when a test sets it: a map that is slow to start).
 * The lifecycle calls have nothing to start or stop.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class MapView extends FrameLayout {

    public static long handOverDelayMillis;

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (handOverDelayMillis > 0) {
            CompletableFuture.delayedExecutor(handOverDelayMillis, TimeUnit.MILLISECONDS).execute(() -> main.post(() -> callback.onMapReady(map)));
        } else {
            main.post(() -> callback.onMapReady(map));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
