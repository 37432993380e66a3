/*
 * Editable text field that, once built from layout XML, takes the cached regular typeface shared
 * through MyFontTextView.typeface.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyFontEdittextView extends AppCompatEditText {

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyFontTextView.typeface(context, MyFontTextView.REGULAR));
    }
}
