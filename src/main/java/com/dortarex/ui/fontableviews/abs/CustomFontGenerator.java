/*
 * Gives text views a typeface chosen by index from a fixed table of asset paths. The index comes
 * from the fontType XML attribute, falling back to the default. Each Typeface is created once per
 * path and then reused from a static map.
 */
package com.dortarex.ui.fontableviews.abs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dortarex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the Woof* views' typeface from the FontableView fontType attribute. The attribute's enum
 * values index FONTS; a view without it gets the default font.
 */
public class CustomFontGenerator {

    private static final String[] FONTS = {
            "fonts/blanch.ttf",
            "fonts/claire_hand_regular.ttf",
            "fonts/hipster.ttf",
            "fonts/pompiere.ttf",
            "fonts/speedman_bold.ttf",
            "fonts/speedman_reg.ttf"
    };
    /**
     * Index into FONTS, pointing at the speedman_reg asset.
     */
    private static final int DEFAULT_FONT = 5;

    /**
     * Each asset is loaded once and shared by all views.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static void setCustomFont(Context context, AttributeSet attrs, TextView view) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableView);
        // fontType values must stay within 0 to 5, the valid indices of FONTS.
        int font = a.getInt(R.styleable.FontableView_fontType, DEFAULT_FONT);
        // Safe to recycle here because the int has already been read.
        a.recycle();
        setFont(view, FONTS[font]);
    }

    public static void setDefaultFont(TextView view) {
        setFont(view, FONTS[DEFAULT_FONT]);
    }

    private static void setFont(TextView view, String asset) {
        // The first call for a path reads the asset; later calls reuse the cached object.
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        view.setTypeface(typeface);
    }
}
