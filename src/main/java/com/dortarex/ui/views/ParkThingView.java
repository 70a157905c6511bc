/*
 * Shows a labelled icon with a selected state. When selected, it shows the park_thing_vi view,
 * full opacity and the selected image. When unselected, it hides that view and shows the normal
 * image, dimmed to 0.6 alpha unless the view is clickable. Call setImage before any state change,
 * because both states draw the resource ids it stores.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.R;

public class ParkThingView extends LinearLayout
{
    Context context;
    /**
     * Both ids start at 0, so a state change before setImage leaves the image empty.
     */
    int resForSelected = 0;
    boolean isClickable = false;
    boolean isVi = false;
    int resForNotSelected = 0;

    public ParkThingView(Context context)
    {
        super(context);
        init (context);
    }


    public ParkThingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setClickable(boolean clickable)
    {
        // Stored before the state is re-applied, because setNoVi reads it to choose the alpha.
        this.isClickable = clickable;
        super.setClickable(clickable);

        if (isVi)
            setVi();
        else
            setNoVi();
    }


    public boolean isVi()
    {
        return isVi;
    }

    /**
     * Protected so subclasses can inflate another layout. That layout must still hold
     * park_thing_image, which is dimmed here as the starting unselected look.
     */
    protected void init(Context context)
    {
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != li)
            li.inflate(R.layout.park_thing_view, this);

        ((ImageView) findViewById(R.id.park_thing_image)).setAlpha(0.6f);
    }

    public void setText(String text)
    {
        ((TextView) findViewById(R.id.park_thing_text)).setText(text);
    }

    public void setImage(int resID, int resSelectedID)
    {
        ((ImageView) findViewById(R.id.park_thing_image)).setImageResource(resID);

        resForSelected = resSelectedID;
        resForNotSelected = resID;
    }

    public void setVi()
    {
        ((ImageView) findViewById(R.id.park_thing_image)).setAlpha(1f);

        findViewById(R.id.park_thing_vi).setVisibility(VISIBLE);
        ((ImageView) findViewById(R.id.park_thing_image)).setImageResource(resForSelected);

        isVi = true;
    }

    public void setNoVi()
    {
        if (!isClickable)
            ((ImageView) findViewById(R.id.park_thing_image)).setAlpha(0.6f);
        else
            ((ImageView) findViewById(R.id.park_thing_image)).setAlpha(1f);

        findViewById(R.id.park_thing_vi).setVisibility(INVISIBLE);
        ((ImageView) findViewById(R.id.park_thing_image)).setImageResource(resForNotSelected);

        isVi = false;
    }


    public void switchState()
    {
    	// Flips first, then applies the new state: false becomes true and calls setVi, which sets
    	// the flag again to the same value.
    	isVi = !isVi;
    	if (isVi)
        	setVi();
        else
        	setNoVi();
    }


	public void setTextColor(int col) 
	{
		((TextView) findViewById(R.id.park_thing_text)).setTextColor(col);
	}
}
