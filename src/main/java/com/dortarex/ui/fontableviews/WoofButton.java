/*
 * A Button that always turns on all caps and applies a font through CustomFontGenerator. The
 * code-only constructor uses the default font. The two inflation constructors pass the layout
 * attributes, so the font can be chosen from XML.
 */
package com.dortarex.ui.fontableviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dortarex.ui.fontableviews.abs.CustomFontGenerator;

public class WoofButton extends Button {

    public WoofButton(Context context) {
        super(context);
        CustomFontGenerator.setDefaultFont(this);

        setAllCaps(true);
    }

    public WoofButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontGenerator.setCustomFont(context, attrs, this);

        setAllCaps(true);
    }

    public WoofButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontGenerator.setCustomFont(context, attrs, this);

        setAllCaps(true);
    }
}
