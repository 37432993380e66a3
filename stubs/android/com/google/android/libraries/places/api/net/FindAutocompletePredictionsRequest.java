// Stand-in for the Google Places SDK (not served here). Only the query narrows the search.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public class FindAutocompletePredictionsRequest {

    private final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public static class Builder {

        private String query;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /**
         * Token, bias and country are dropped here; the library's request keeps each for its
         * getters.
         */
        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            return this;
        }

        public Builder setCountry(String country) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query);
        }
    }
}
