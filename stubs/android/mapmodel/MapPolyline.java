// Stand-in for the Google Maps SDK's Polyline (the map renderer is not rebuilt): the line as
// added, kept by its map until removed.
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapPolyline {
    private final List<LatLng> points;
    private final List<MapPolyline> map;

    public MapPolyline(PolylineOptions options, List<MapPolyline> map) {
        points = new ArrayList<>(options.getPoints());
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
