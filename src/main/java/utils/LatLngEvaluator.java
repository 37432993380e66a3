package utils;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

/**
 * Positions between two points for a marker animation.
 */
public interface LatLngEvaluator extends TypeEvaluator<LatLng> {

    /**
     * A straight line: fraction 0 is the start, 1 the end.
     */
    class DefaultEvaluator implements LatLngEvaluator {
        @Override
        public LatLng evaluate(float fraction, LatLng start, LatLng end) {
            return new LatLng(start.latitude + (end.latitude - start.latitude) * fraction,
                    start.longitude + (end.longitude - start.longitude) * fraction);
        }
    }
}
