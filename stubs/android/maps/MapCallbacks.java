// Stand-in for the Google Maps SDK's OnMapReadyCallback (the map renderer is not rebuilt).
package maps;

public interface MapCallbacks {
    void onMapReady(GoogleMapHandle googleMap);
}
