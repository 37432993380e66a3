// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (the map renderer is not rebuilt).
package mapmodel;

import android.graphics.Bitmap;

public final class MarkerIconFactory {
    private MarkerIconFactory() {
    }

    public static MarkerIcon fromBitmap(Bitmap bitmap) {
        return new MarkerIcon();
    }
}
