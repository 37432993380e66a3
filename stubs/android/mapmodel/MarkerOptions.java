// Stand-in for the Google Maps SDK's MarkerOptions (the map renderer is not rebuilt).
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(MarkerIcon icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
