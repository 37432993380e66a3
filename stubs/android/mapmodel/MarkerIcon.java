// Stand-in for the Google Maps SDK's BitmapDescriptor (the map renderer is not rebuilt).
package mapmodel;

import android.graphics.Bitmap;

public final class MarkerIcon {
    final Bitmap bitmap;

    MarkerIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
