/*
 * Holds the font asset paths and a static path-to-Typeface cache that every sibling view reads
 * through typeface(); this view itself applies the regular font when inflated.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * TextView in the app's regular font. The font files live in assets/fonts and each is loaded
 * once.
 */
public class MyFontTextView extends AppCompatTextView {

    static final String REGULAR = "fonts/regular.ttf";
    static final String BOLD = "fonts/bold.ttf";
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(typeface(context, REGULAR));
    }

    /**
     * Looks up the path first and reads the asset only on a miss, so views of any kind share one
     * instance; the context is used only for its assets on that first load.
     */
    static Typeface typeface(Context context, String asset) {
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        return typeface;
    }
}
