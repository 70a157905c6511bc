/*
 * A TextView that always turns on all caps and applies a font through CustomFontGenerator. The
 * code-only constructor uses the default font. The two inflation constructors pass the layout
 * attributes, so the font can be chosen from XML.
 */
package com.dortarex.ui.fontableviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dortarex.ui.fontableviews.abs.CustomFontGenerator;

public class WoofTextView extends TextView {

    public WoofTextView(Context context) {
        super(context);
        setAllCaps(true);
        CustomFontGenerator.setDefaultFont(this);
    }

    public WoofTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAllCaps(true);
        CustomFontGenerator.setCustomFont(context, attrs, this);
    }

    public WoofTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setAllCaps(true);
        CustomFontGenerator.setCustomFont(context, attrs, this);
    }
}
