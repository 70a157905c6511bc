/*
 * Reuses ParkThingView's selection and dimming behaviour with the service_thing_view layout.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.dortarex.R;

public class ServiceThingView extends ParkThingView
{
    public ServiceThingView(Context context)
    {
        super(context);
    }

    public ServiceThingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init(Context context)
    {
        // Overrides the inflation step that the parent constructors call. The layout must contain
        // park_thing_image, park_thing_vi and park_thing_text, because the inherited methods look
        // them up by those ids.
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != li)
            li.inflate(R.layout.service_thing_view, this);

        ((ImageView) findViewById(R.id.park_thing_image)).setAlpha(0.6f);
    }
}
