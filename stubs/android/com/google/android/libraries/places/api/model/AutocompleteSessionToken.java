// Stand-in for the Google Places SDK (not served here).
package com.google.android.libraries.places.api.model;

public class AutocompleteSessionToken {

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
