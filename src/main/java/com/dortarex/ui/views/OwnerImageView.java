/*
 * Shows a user's picture in a circular image from an inflated layout, sized from the width offered
 * at measure time. setOwnerOnly stores the user and dog and asks ImageLoaderUtils to load the
 * user's profile picture into this view. The built-in click handler then opens that user's
 * profile. Other methods set, clear or share the picture directly, and setOnClick or
 * setOnClickAction replace the click handler.
 */
package com.dortarex.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;

public class OwnerImageView extends RelativeLayout
{

	private Context	context;
	private User user;
	private Dog	dog;

	public OwnerImageView(Context context)
	{
		super(context);
		init(context);
	}

	public OwnerImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public OwnerImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// Kept for the click handler, which casts it to Activity, so this view must be created
		// with an Activity context.
		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != li)
			li.inflate(R.layout.custom_view_owner_imageview, this);
		
		((CircularImageView) findViewById(R.id.main_pic)).setBorderColor(context.getResources().getColor(R.color.bg_white));
		
		findViewById(R.id.owner_pet_main).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Open Dog Profile");
				// This is a reference comparison: the profile opens only when the stored user is
				// not the very object UserManager returns as current.
				if (user != UserManager.getInstance().getCurrentUser())
					user.displayUserProfile((Activity) context);
			}
		});
	}
	
	
	public void setOwnerOnly(User user, Dog dog)
	{
		this.user = user;
		this.dog = dog;
		// user must be non-null here, since its picture URL is read at once.
		ImageLoaderUtils.loadOwnerPicture(user.getProfilePicUrl(), this, false);

	}

	private void initPics(String master, String pet)
	{

	}	


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		CircularImageView mainImage = ((CircularImageView) findViewById(R.id.main_pic));
		int l1, l2;

		// The circle's side is 80% of the offered width, truncated: a width of 500 gives 400.
		l1 = (int) (w * .8);
		l2 = (int) (w * .57);

		ViewGroup.LayoutParams params = mainImage.getLayoutParams();
		params.height = l1;
		params.width = l1;
		// The size is written into the layout params before super.onMeasure, so the child is
		// measured at it in this same pass.
		mainImage.setLayoutParams(params);

		setMeasuredDimension(w, h);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Changing main image resource
	 * 
	 * @param res
	 */
	public void setMainImageResource(int res)
	{
		CircularImageView mainImage = (CircularImageView) findViewById(R.id.main_pic);
		mainImage.setImageResource(res);
	}

	public void setMainBitmap(Bitmap bmp)
	{
		CircularImageView mainImage = (CircularImageView) findViewById(R.id.main_pic);
		mainImage.setImageBitmap(bmp);
	}

	public void clearDrawable()
	{
		CircularImageView mainImage = (CircularImageView) findViewById(R.id.main_pic);
		// Resource id 0 leaves each circle with no image. The layout must also contain second_pic,
		// since it is cleared too.
		mainImage.setImageResource(0);
		CircularImageView secondImage = (CircularImageView) findViewById(R.id.second_pic);
		secondImage.setImageResource(0);
	}


	public View getMainView()
	{
		return findViewById(R.id.main_pic);
	}

	public void setOnClick(OnClickListener onClickListener)
	{
		// Replaces the profile-opening handler set in init.
		findViewById(R.id.owner_pet_main).setOnClickListener(onClickListener);
	}

	public void setOnClickAction(final Action action)
	{
		// Wraps a no-argument Action as the click handler, again replacing the one from init.
		// action must be non-null when a click arrives.
		findViewById(R.id.owner_pet_main).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				action.execute();
			}
		});
	}

	public void setMainResource(int res)
	{
		CircularImageView mainImage = (CircularImageView) findViewById(R.id.main_pic);
		mainImage.setImageResource(res);
	}


	/**
	 * Copies the main image drawable from another view.
	 * 
	 * @param owner_pet_imageView
	 */
	public void setOwnerAndDog(OwnerImageView owner_pet_imageView)
	{
		ImageView iv = (ImageView) findViewById(R.id.main_pic);
		// Takes the other view's current Drawable object instead of reloading the picture, so both
		// views show the same instance.
		iv.setImageDrawable(owner_pet_imageView.getMainDrawable());
	}

	private Drawable getMainDrawable()
	{
		ImageView iv = (ImageView) findViewById(R.id.main_pic);
		return iv.getDrawable();
	}

}
