/*
 * Takes over pinch zoom and double-tap zoom from MapView once the map is ready. getMapAsync wraps
 * the caller's callback so that the detectors are built and the map stored before that callback
 * runs. dispatchTouchEvent feeds every event to gestureDetector, then tracks the pointer count.
 * The count decides whether scroll gestures are on and who gets the event. The handler links the
 * parts: disableScroll clears it, and scheduleScrollEnable posts the delayed re-enable to it.
 */
package com.easy.customer.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * While two or more pointers are down, disableScroll runs and events go to scaleDetector instead of
 * the superclass; a single tap or drag passes through unchanged.
 */
public class CustomEventMapView extends MapView {
    /**
     * Bound to the constructing thread's looper. It only ever holds delayed enableScroll posts.
     */
    private final Handler handler = new Handler();
    private GoogleMap mapController;
    /**
     * ACTION_DOWN and ACTION_UP reset it to 1 and 0, and the pointer down and up events step it in
     * between.
     */
    private int pointerCount = 0;
    private ScaleGestureDetector scaleDetector;
    /**
     * Span used by the last applied zoom; -1 means the current pinch has no baseline yet.
     */
    private float lastSpan = -1;
    private GestureDetector gestureDetector;
    /**
     * Event time of the last applied zoom, which keeps zooms at least 50 ms apart.
     */
    private long lastScaleTime = 0;

    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void disableScroll() {
        // Clears pending enableScroll posts so that a delayed re-enable cannot fire in the middle of
        // a pinch.
        handler.removeCallbacksAndMessages(null);
        if (mapController != null && mapController.getUiSettings().isScrollGesturesEnabled()) {
            mapController.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    private void scheduleScrollEnable() {
        // Posts only when scroll is off, so an ordinary one-finger drag queues nothing.
        if (mapController != null && !mapController.getUiSettings().isScrollGesturesEnabled()) {
            // Waits 50 ms after the last pointer lifts before enableScroll runs.
            handler.postDelayed(this::enableScroll, 50L);
        }
    }

    // Converts the ratio between two pinch spans into a zoom-level change.
    private float computeZoomChange(float currentSpan, float spanBefore) {
        // Each 1.55x change in span is one zoom level. Doubling the span from 200 to 400 px gives
        // ln 2 / ln 1.55 ≈ 1.58 levels, and halving it gives about -1.58.
        return (float) (Math.log(currentSpan / spanBefore) / Math.log(1.55));
    }

    private void enableScroll() {
        // Reached only through scheduleScrollEnable, which posts it only while mapController is
        // set.
        mapController.getUiSettings().setScrollGesturesEnabled(true);
    }

    private void setupGestures(OnMapReadyCallback listener, GoogleMap mapController) {
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first event after onScaleBegin only records a baseline, so zooming starts
                // with the second event.
                if (lastSpan < 0) {
                    lastSpan = detector.getCurrentSpan();
                } else {
                    // A skipped event leaves lastSpan as it was, so the next applied zoom covers
                    // the whole change since the previous one.
                    if (detector.getEventTime() - lastScaleTime < 50L) {
                        return false;
                    }
                    lastScaleTime = detector.getEventTime();
                    // The 50 ms camera animation matches the throttle, so one zoom ends about when
                    // the next may begin.
                    mapController.animateCamera(CameraUpdateFactory.zoomBy(computeZoomChange(detector.getCurrentSpan(), lastSpan)), 50, null);
                    lastSpan = detector.getCurrentSpan();
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastSpan = -1;
                // Accepts the pinch with the baseline cleared.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                lastSpan = -1;
            }
        });

        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Left false; the zoom happens in onDoubleTapEvent, where the up event can be
                // singled out.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Scroll is off while the second tap lasts, so a drag during it does not pan.
                // dispatchTouchEvent calls this detector before its pointer switch, so the
                // re-enable posted on ACTION_UP comes after this clear and survives.
                disableScroll();
                // onDoubleTapEvent fires for the down, move and up of the second tap, so this can
                // run several times per double tap: only the up zooms in.
                if (e.getActionMasked() != MotionEvent.ACTION_UP) {
                    return true;
                }
                mapController.animateCamera(CameraUpdateFactory.zoomIn(), 400, null);
                return true;
            }



            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

        });
        // Stored after both detectors exist; the caller's callback runs only after this.
        this.mapController = mapController;
        listener.onMapReady(mapController);
    }

    @Override
    public void getMapAsync(OnMapReadyCallback listener) {
        // The caller gets the same map, but only once setupGestures has run.
        super.getMapAsync(map -> setupGestures(listener, map));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until the map is ready, every event goes straight to MapView.
        if (mapController != null && gestureDetector != null) {
            // The result is not used; single taps still reach the map through super.
            gestureDetector.onTouchEvent(ev);
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pointerCount = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerCount++;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;
                    break;
                case MotionEvent.ACTION_UP:
                    pointerCount = 0;
                    break;
            }
            // Scroll turns off on each multi-touch event and is scheduled back on only once the
            // count reaches 0. Lifting one of two fingers therefore leaves it off.
            if (pointerCount > 1) {
                disableScroll();
            } else if (pointerCount < 1) {
                scheduleScrollEnable();
            }
            if (pointerCount > 1) {
                return scaleDetector.onTouchEvent(ev);
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }




}
