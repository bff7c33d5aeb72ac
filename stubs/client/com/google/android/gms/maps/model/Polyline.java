/*
 * Stand-in for Google Play services Maps' Polyline (Play services are not on this host): a line
 * added to the map with a copy of its options' points; remove() takes it off the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final Collection<Polyline> shownOn;

    public Polyline(PolylineOptions options, Collection<Polyline> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.shownOn = shownOn;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
