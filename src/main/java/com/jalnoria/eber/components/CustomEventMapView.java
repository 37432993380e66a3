package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map view placed in the trip, booking, trip-history and favourite-address layouts. Screens
 * drive it through the map view's lifecycle calls and getMapAsync.
 */
public class CustomEventMapView extends MapView {

    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
