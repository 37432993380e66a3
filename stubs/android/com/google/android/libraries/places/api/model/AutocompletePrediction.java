// Stand-in for the Google Places SDK (not served here). The text style is not applied.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final Place place;

    /**
     * Built from a Place here; the library's predictions come from its own builder.
     */
    public AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.getId();
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return new SpannableString(place.getName());
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return new SpannableString(place.getAddress());
    }

    public SpannableString getFullText(CharacterStyle style) {
        return new SpannableString(place.getName() + ", " + place.getAddress());
    }
}
