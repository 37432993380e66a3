/*
 * Title text view that, on inflation from XML, switches to the same cached bold typeface the other
 * bold views share.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTitleFontTextView extends AppCompatTextView {

    public MyTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyFontTextView.typeface(context, MyFontTextView.BOLD));
    }
}
