// Stand-in for the Google Places SDK (not served here): predictions are the places below whose
// name or address contains the typed text.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {

    private static final String CITY = "Rajkot, Gujarat, India";
    private static final Place[] PLACES = {
            new Place("place-01", "Central Bus Station", CITY, new LatLng(22.2986, 70.8010)),
            new Place("place-02", "Railway Station", CITY, new LatLng(22.3120, 70.8030)),
            new Place("place-03", "Airport", CITY, new LatLng(22.3092, 70.7795)),
            new Place("place-04", "Race Course", CITY, new LatLng(22.3018, 70.7967)),
            new Place("place-05", "Civil Hospital", CITY, new LatLng(22.2930, 70.7900)),
            new Place("place-06", "University Road", CITY, new LatLng(22.2880, 70.7710)),
            new Place("place-07", "Market Yard", CITY, new LatLng(22.3250, 70.8200)),
            new Place("place-08", "Kalawad Road", CITY, new LatLng(22.2760, 70.7690)),
            new Place("place-09", "Old City Market", CITY, new LatLng(22.3050, 70.8060)),
            new Place("place-10", "Lake Garden", CITY, new LatLng(22.2650, 70.8150))
    };

    /**
     * Answers with an already completed task, where the library's task completes after a network
     * search; an empty query matches all ten places.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = String.valueOf(request.getQuery()).trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : PLACES) {
            if ((place.getName() + ", " + place.getAddress()).toLowerCase(Locale.ROOT).contains(query)) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : PLACES) {
            if (place.getId().equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        // Unknown ids fail with IllegalArgumentException; the library's task fails with an
        // ApiException.
        return Tasks.forException(new IllegalArgumentException("Unknown place id " + request.getPlaceId()));
    }
}
