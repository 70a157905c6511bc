/*
 * An EditText that always turns on all caps and applies a font through CustomFontGenerator. The
 * code-only constructor uses the default font. The two inflation constructors pass the layout
 * attributes, so the font can be chosen from XML.
 */
package com.dortarex.ui.fontableviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dortarex.ui.fontableviews.abs.CustomFontGenerator;

public class WoofEditText extends EditText {

    public WoofEditText(Context context) {
        super(context);
        setAllCaps(true);
        CustomFontGenerator.setDefaultFont(this);
    }

    public WoofEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAllCaps(true);
        CustomFontGenerator.setCustomFont(context, attrs, this);
    }

    public WoofEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setAllCaps(true);
        CustomFontGenerator.setCustomFont(context, attrs, this);
    }
}
