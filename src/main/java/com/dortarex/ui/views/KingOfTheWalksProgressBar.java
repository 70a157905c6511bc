/*
 * Wraps a ProgressBar from an inflated layout so callers can set its value and maximum through
 * this view.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dortarex.R;

public class KingOfTheWalksProgressBar extends LinearLayout {

    ProgressBar pb;

    public KingOfTheWalksProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children, which findViewById below
        // then searches.
        li.inflate(R.layout.king_of_the_walks_progress_bar_layout,this);

        // The bar is looked up only outside the layout editor, so pb is set only at run time.
        if(!isInEditMode()) {
            pb = (ProgressBar) findViewById(R.id.scoreProgressBar);
        }
    }

    public KingOfTheWalksProgressBar(Context context) {
        this(context, null);
    }

    public void setProgress(int progress) {
        pb.setProgress(progress);
    }

    public void setMaximum(int maximum) {
        pb.setMax(maximum);
    }
}
