/*
 * Shows a tappable gender switch. It inflates a layout holding one image. Each tap flips the
 * isMale flag, plays the matching frame animation as that image's background and passes the new
 * value to an optional callback. setIsMale sets the state directly with a still image instead of
 * an animation and also fires the callback, so the callback hears both taps and calls made from
 * code.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.FlurryManager;

public class DogSexSwitch extends LinearLayout
{

	private Bitmap	bitmap;
	private Paint	imagePaint	= null;
	private Paint	maskPaint	= null;

	/**
	 * Set to false in every constructor before init runs, so the forward animation that init plays
	 * matches the starting state.
	 */
	private boolean	isMale;

	private TAction<Boolean> isMaleAction;
	
	public DogSexSwitch(Context context)
	{
		super(context);
		isMale = false;
		init(context);
	}
	public DogSexSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		isMale = false;
		init(context);
	}

	public DogSexSwitch(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		isMale = false;
		init(context);
	}

	public void init(Context context)
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_dog_sex_switch, this, true);
		reloadAnimation();
		// Each tap records an analytics event, then picks the animation from the old value: false
		// plays the reverse animation and becomes true, while true plays the forward one and
		// becomes false. The flag is updated before the callback, so the callback receives the new
		// value.
		findViewById(R.id.gender_switch_mg).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryManager.sendActionEvent("Gender");
				if (!isMale)
				{
					reloadAnimationReverse();
					isMale = true;
				}
				else
				{
					reloadAnimation();
					isMale = false;
					v.setTag(null);
				}
				if (isMaleAction != null)
					isMaleAction.execute(isMale);
			}
		});

	}
	public void reloadAnimation()
	{
		ImageView img = (ImageView) findViewById(R.id.gender_switch_mg);
		img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img.setBackgroundResource(R.drawable.gender_switch_animation);
		// The cast requires the drawable resource to be a frame animation. start must be called
		// because setting an AnimationDrawable as a background does not run it.
		AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
		frameAnimation.start();
	}

	public void reloadAnimationReverse()
	{
		ImageView img = (ImageView) findViewById(R.id.gender_switch_mg);
		img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img.setBackgroundResource(R.drawable.gender_switch_animation_reverse);
		AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
		frameAnimation.start();
	}

	public void setIsMale(boolean b)
	{
		ImageView img = (ImageView) findViewById(R.id.gender_switch_mg);
		isMale = b;
		if (b)
			img.setBackgroundResource(R.drawable.gender_a);
		else
			img.setBackgroundResource(R.drawable.gender_i);
		if (isMaleAction != null)
			isMaleAction.execute(b);
	}
	
	public boolean isMale()
	{
		return isMale;
	}
	
	public void setIsMaleAction(TAction<Boolean> action)
	{
		isMaleAction = action;
	}
}
