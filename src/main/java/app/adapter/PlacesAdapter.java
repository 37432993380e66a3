/*
 * Feeds Places autocomplete rows to a text view's dropdown. The host sets bounds and country, and
 * each filter run sends them with the typed text to the Places client on a background thread.
 * publishResults then refills the predictions list that getCount, getItem, getView and getPlaceId
 * all read. The prediction query and fetchPlace both carry CurrentTrip's autocomplete session
 * token, so a search and the fetch of the chosen place share one token.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import utils.AppLogger;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.jalnoria.eber.models.singleton.CurrentTrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Places autocomplete suggestions for the typed text, limited to the search area and country set
 * by the host. A picked suggestion becomes its full text.
 */
public class PlacesAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    private final PlacesClient placesClient;
    /**
     * Only publishResults changes this list, so positions given to getPlaceId or getItem refer to
     * the last published result. getCount and getItem are overridden to read it, and super.getView
     * in getView gets its item through the overridden getItem.
     */
    private final List<AutocompletePrediction> predictions = new ArrayList<>();
    /**
     * Bounds and country are read at each filter run, so a change applies from the next query on.
     */
    private RectangularBounds bounds;
    private String country;

    public PlacesAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        placesClient = Places.createClient(context);
    }

    public void setBounds(RectangularBounds bounds) {
        this.bounds = bounds;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The position must lie within the last published list, or get throws
     * IndexOutOfBoundsException.
     */
    public String getPlaceId(int position) {
        return predictions.get(position).getPlaceId();
    }

    /**
     * Asks for id, name, address and coordinates only, so other fields of the returned Place are
     * not filled.
     */
    public void fetchPlace(String placeId, OnSuccessListener<FetchPlaceResponse> listener) {
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId,
                        Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))
                .setSessionToken(CurrentTrip.getInstance().getAutocompleteSessionToken()).build();
        // On failure the error is only logged and the listener is never called, so the caller gets
        // no callback.
        placesClient.fetchPlace(request).addOnSuccessListener(listener)
                .addOnFailureListener(e -> AppLogger.logError(PlacesAdapter.class.getSimpleName(), e));
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The next two lines overwrite text1 with the prediction's primary text and fill text2
        // with the secondary text; null passes no highlight style.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(predictions.get(position).getPrimaryText(null));
        ((TextView) row.findViewById(android.R.id.text2)).setText(predictions.get(position).getSecondaryText(null));
        return row;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint sends no request and returns empty results with count 0, which
                // publishResults turns into an empty list and an invalidate.
                if (constraint != null) {
                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                            .setQuery(constraint.toString()).setLocationBias(bounds).setCountry(country)
                            .setSessionToken(CurrentTrip.getInstance().getAutocompleteSessionToken()).build();
                    Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
                    try {
                        // Filtering runs off the main thread; a task already done is read at once.
                        if (!task.isComplete()) {
                            // Waits at most 60 seconds; a timeout throws and is caught below.
                            Tasks.await(task, 60, TimeUnit.SECONDS);
                        }
                        List<AutocompletePrediction> found = task.getResult().getAutocompletePredictions();
                        results.values = found;
                        results.count = found.size();
                    } catch (Exception e) {
                        AppLogger.logError(PlacesAdapter.class.getSimpleName(), e);
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                predictions.clear();
                if (results.values != null) {
                    predictions.addAll((List<AutocompletePrediction>) results.values);
                }
                // A query with, say, three predictions notifies a change; zero predictions
                // invalidate the data set instead.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The full text of the picked prediction is what the text view puts into the
                // field.
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
        };
    }
}
