// Stand-in for the Google Maps SDK's Marker (the map renderer is not rebuilt).
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

public final class MapMarker {
    private LatLng position;

    public MapMarker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setAnchor(float u, float v) {
    }
}
