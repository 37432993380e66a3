/*
 * Autocomplete text field that, once inflated from layout XML, switches to the shared regular
 * typeface that MyFontTextView.typeface caches.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MyFontAutocompleteView extends AppCompatAutoCompleteTextView {

    public MyFontAutocompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyFontTextView.typeface(context, MyFontTextView.REGULAR));
    }
}
