/*
 * Vertical layout that inflates a stats layout into itself and writes a title and three value
 * strings into its text views.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.R;

/**
 * One page of walk statistics: a title and three values, for today, this week and last week.
 */
public class WalkStatsView extends LinearLayout {

    public WalkStatsView(Context context) {
        super(context);
        init(context);
    }

    public WalkStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Orientation is set first, and inflating with this as root makes the layout's views its
        // own vertical children.
        inflate(context, R.layout.controll_walk_stats, this);
    }

    /**
     * The setters look their TextView up on each call and rely on init having inflated the layout,
     * which both constructors do.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.walk_stats_title)).setText(title);
    }

    public void setValue1(String value) {
        ((TextView) findViewById(R.id.walk_stats_value_1)).setText(value);
    }

    public void setValue2(String value) {
        ((TextView) findViewById(R.id.walk_stats_value_2)).setText(value);
    }

    public void setValue3(String value) {
        ((TextView) findViewById(R.id.walk_stats_value_3)).setText(value);
    }
}
