// Stand-in for the Google Maps SDK's MarkerOptions (the map renderer is not rebuilt).
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerOptions {
    LatLng position;
    String title;
    MarkerIcon icon;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(MarkerIcon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
