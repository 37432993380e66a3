// Stand-in for the Google Maps SDK's CameraUpdate (the map renderer is not rebuilt): a new camera
// position, or bounds to fit into the map's padded area at the largest zoom that holds them.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, View view, int[] mapPadding) {
        if (position != null) {
            return position;
        }
        float density = view.getResources().getDisplayMetrics().density;
        double width = (view.getWidth() - mapPadding[0] - mapPadding[2] - 2 * padding) / density;
        double height = (view.getHeight() - mapPadding[1] - mapPadding[3] - 2 * padding) / density;
        float zoom = current.zoom;
        if (width > 0 && height > 0) {
            double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360;
            double latSpan = mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude);
            double fit = Math.min(width * 360 / lngSpan, height * 2 * Math.PI / latSpan) / 256;
            zoom = (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
        }
        return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
