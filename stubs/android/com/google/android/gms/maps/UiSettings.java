// Stand-in for the Google Maps SDK's UiSettings (the map renderer is not rebuilt): the placeholder
// draws no map controls, so these switches have nothing to show or hide.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
