/*
 * Fetches a route from the driver position lng to the drop point, draws it, then moves the driver
 * marker. run() gets the directions result synchronously and does all map work through
 * runOnUiThread, posting the route drawing before the marker step. It reads and writes shared
 * fields on the activity: driverPathFetched, driverPathOptions, driverPathPolyline, map and
 * driverMarker. pathPoints is the path the marker animates along. When no marker animation runs,
 * animate decides whether the camera zooms to the driver, pathPoints and the fetched route.
 */
package product.clicklabs.jugnoo.home;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;

import production.easy.customer.R;

class HomeActivity$143 implements Runnable {
    /**
     * Raw list whose entries are cast to LatLng; it may be null.
     */
    final List pathPoints;
    final boolean animate;
    final LatLng lng;
    final HomeActivity activity;

    HomeActivity$143(final HomeActivity activity, final LatLng lng, final List pathPoints, final boolean animate) {
        this.activity = activity;
        this.lng = lng;
        this.pathPoints = pathPoints;
        this.animate = animate;
    }

    @Override
    public void run() {
        try {
            List<LatLng> routePoints = null;
            // When any condition fails, routePoints stays null and only the marker step below
            // runs.
            if (MyApplication.getInstance().isOnline() && Data.autoData.getDropLatLng() != null && this.lng != null
                    && activity.shouldShowDriverPath()) {
                JungleApisImpl.DirectionsResult results;
                // When there are stops, the waypoint request is used instead; both calls pass the
                // same literal and false flags.
                if (!Data.autoData.getStops().isEmpty()) {
                    results = JungleApisImpl.INSTANCE.getDirectionsWithWaypoints(this.lng, Data.autoData.getDropLatLng(),
                            activity.getStopWaypoints(), "c_dr2d", false, false);
                } else {
                    results = JungleApisImpl.INSTANCE.getDirectionsPath(this.lng, Data.autoData.getDropLatLng(),
                            "metric", "c_dr2d", false, false);
                }
                if (results != null) {
                    routePoints = results.getLatLngList();
                    // Set as fetched whenever a result comes back, even if it holds no points.
                    activity.driverPathFetched = true;
                    if (routePoints.size() > 0) {
                        final List<LatLng> fetchedPoints = routePoints;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Checked again on the UI thread because the state can change
                                    // between the fetch and this post.
                                    if (activity.shouldShowDriverPath()) {
                                        activity.driverPathOptions = new PolylineOptions();
                                        activity.driverPathOptions.width(5 * ASSL.getScale()).color(ContextCompat.getColor(activity, R.color.google_path_polyline_color)).geodesic(true)
                                                .zIndex(activity.polylineZIndex);
                                        // join the already covered path to the fetched route
                                        if (pathPoints != null && pathPoints.size() > 1) {
                                            // For pathPoints [A, B] and route [C, D], the line is
                                            // B, C, D; a pathPoints list with a single point is
                                            // not joined.
                                            activity.driverPathOptions.add((LatLng) pathPoints.get(pathPoints.size() - 1));
                                        }
                                        for (int z = 0; z < fetchedPoints.size(); z++) {
                                            activity.driverPathOptions.add((LatLng) fetchedPoints.get(z));
                                        }
                                        // Removes the earlier route line first, so the old and new
                                        // routes are not both left on the map.
                                        if (activity.driverPathPolyline != null) {
                                            activity.driverPathPolyline.remove();
                                        }

                                        // The show_path_anim resource picks an animated draw or a
                                        // direct addPolyline; only the direct branch stores the
                                        // result in driverPathPolyline here.
                                        if (activity.getResources().getBoolean(R.bool.show_path_anim)) {
                                            activity.animateDriverPath(fetchedPoints, activity.driverPathOptions);
                                        } else {
                                            activity.driverPathPolyline = activity.map.addPolyline(activity.driverPathOptions);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
            final List finalRoutePoints = routePoints;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Animating along the covered path needs a marker and at least two points.
                        if (activity.driverMarker != null && pathPoints != null && pathPoints.size() > 1) {
                            // The path color is 0 when no drop point is set.
                            int color = Data.autoData.getDropLatLng() != null ? activity.getResources().getColor(R.color.google_path_polyline_color) : 0;
                            // Any running marker animation is cancelled before the new one starts.
                            MarkerAnimation.cancelRunningAnimation();
                            // The boolean argument is true only when the show_ride_covered_path
                            // preference is 1.
                            MarkerAnimation.animateMarkerOnList(activity.driverMarker, pathPoints, new LatLngInterpolator.LinearFixed(),
                                    Prefs.with(activity).getInt("show_ride_covered_path", 0) == 1,
                                    activity.map, -65536, color, 5 * ASSL.getScale(), activity.getMarkerAnimationCallback(), false,
                                    activity.getPathAnimationCallback());
                        } else {
                            MarkerAnimation.clearAnimatedPath();
                            if (animate) {
                                // The zoom covers the covered path followed by the fetched route,
                                // and either of them may be absent.
                                List<LatLng> latLngList = new ArrayList<>();
                                if (pathPoints != null)
                                    latLngList.addAll(pathPoints);
                                if (finalRoutePoints != null)
                                    latLngList.addAll(finalRoutePoints);
                                activity.zoomToDriverAndPath(Data.autoData.getAssignedDriverInfo().latLng, latLngList, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
