/*
 * Converts dp values to pixels through the context's display metrics. The int overload truncates
 * the float result, and a null context or null resources gives 0.
 */
package com.dortarex.common.utils;

import android.content.Context;
import android.util.TypedValue;

public class DpUtils {

    public static int getPixelsFromDP(Context context, int ht) {
        return (int)getPixelsFromDP(context, (float)ht);
    }
    
    public static float getPixelsFromDP(Context context, float ht) {
        if ((context == null) || (context.getResources() == null)) {
            return 0;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ht, context
                .getResources().getDisplayMetrics());
    }
}
