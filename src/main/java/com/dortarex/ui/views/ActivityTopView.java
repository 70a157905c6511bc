/*
 * Title bar that inflates its layout into itself, wires the back button to finish the given
 * activity, and sets the title text through setText.
 */
package com.dortarex.ui.views;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;

/**
 * Title bar of the slide-in screens: the screen's title and a back button that closes it.
 */
public class ActivityTopView extends RelativeLayout {

    public ActivityTopView(final Activity activity) {
        super(activity);
        // Inflating with this as root adds the layout's views as children, so findViewById below
        // can find them.
        inflate(activity, R.layout.woof_activity_top, this);
        findViewById(R.id.activity_top_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.activity_top_title)).setText(text);
    }
}
