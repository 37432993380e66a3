// Stand-in for the Google Maps SDK's BitmapDescriptor (the map renderer is not rebuilt).
package mapmodel;

public final class MarkerIcon {
}
