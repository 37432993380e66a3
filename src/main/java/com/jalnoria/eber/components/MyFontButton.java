/*
 * Button inflated from layout XML that replaces its typeface with the cached regular font from
 * MyFontTextView.typeface.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MyFontButton extends AppCompatButton {

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyFontTextView.typeface(context, MyFontTextView.REGULAR));
    }
}
