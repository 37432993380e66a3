// Stand-in for the Google Maps SDK's Polyline (the map renderer is not rebuilt): the line as
// added, kept by its map until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final List<Polyline> map;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        points = new ArrayList<>(options.getPoints());
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
