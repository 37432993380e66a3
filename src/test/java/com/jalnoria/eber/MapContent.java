/*
 * Reads a MapView's markers and polylines, and a polyline's points, out of private fields by
 * reflection: first the view's "map" field, then the named list on that object.
 */
package com.jalnoria.eber;

import java.lang.reflect.Field;
import java.util.List;

import com.google.android.gms.maps.MapView;

/** Reads what a screen drew on the map stand-in (it has no getters for it). */
final class MapContent {
    private MapContent() {
    }

    static List<?> markers(MapView view) {
        return (List<?>) field(field(view, "map"), "markers");
    }

    static List<?> polylines(MapView view) {
        return (List<?>) field(field(view, "map"), "polylines");
    }

    static List<?> points(Object polyline) {
        return (List<?>) field(polyline, "points");
    }

    private static Object field(Object o, String name) {
        try {
            // Any MapView is looked up on MapView.class, so a subclass still finds "map". Other
            // objects use their own runtime class, which does not search inherited fields.
            Field f = (o instanceof MapView ? MapView.class : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
