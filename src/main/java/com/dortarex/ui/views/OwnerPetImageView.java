/*
 * Shows a dog and its owner as two circular images, a main one and a smaller second one, from an
 * inflated layout whose sizes follow the width offered at measure time. setDogAndOwner and
 * setOwnerAndDog store both models and pass them, each in its own argument order, to the matching
 * ImageLoaderUtils overload that fills this view. A click opens the dog's profile screen unless
 * setOnClick or setOnClickAction replaces that handler. The remaining methods set, clear, expose
 * or copy the two pictures directly.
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
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.ui.activities.ProfileActivity;

public class OwnerPetImageView extends RelativeLayout
{

	private Context	context;
	private User user;
	private Dog	dog;

	public OwnerPetImageView(Context context)
	{
		super(context);
		init(context);
	}

	public OwnerPetImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public OwnerPetImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// Stored for the click handler's cast to Activity, so the view must be created with an
		// Activity context.
		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != li)
			li.inflate(R.layout.custom_view_pet_owner_imageview, this);

		((CircularImageView) findViewById(R.id.main_pic)).setBorderColor(context.getResources().getColor(R.color.bg_white));
		((CircularImageView) findViewById(R.id.second_pic)).setBorderColor(context.getResources().getColor(R.color.bg_white));

		findViewById(R.id.owner_pet_main).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Open Dog Profile");
				// Passes the dog stored by the last setDogAndOwner or setOwnerAndDog call; before
				// any such call it is still null.
				ProfileActivity.start((Activity) context, dog);
			}
		});
	}

	public void setDogAndOwner(Dog dog, User user)
	{
		this.user = user;
		this.dog = dog;
		// With the dog first and the user second, this call selects a different ImageLoaderUtils
		// overload from the one in setOwnerAndDog below.
		ImageLoaderUtils.loadPetOwnerPictureWithUrlVerify(dog, user, this);
	}
	
	public void setOwnerAndDog(User user, Dog dog)
	{
		this.user = user;
		this.dog = dog;
		ImageLoaderUtils.loadPetOwnerPictureWithUrlVerify(user, dog, this);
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
		CircularImageView secondImage = ((CircularImageView) findViewById(R.id.second_pic));
		int l1, l2;

		// The main circle gets 80% and the second 57% of the width, truncated: a width of 500
		// gives 400 and 285 pixels.
		l1 = (int) (w * .8);
		l2 = (int) (w * .57);

		ViewGroup.LayoutParams params = mainImage.getLayoutParams();
		params.height = l1;
		params.width = l1;
		mainImage.setLayoutParams(params);

		params = secondImage.getLayoutParams();
		params.height = l2;
		params.width = l2;
		secondImage.setLayoutParams(params);

		// The params are updated before super.onMeasure, so both children are measured at their
		// new sizes in this same pass.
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

	/**
	 * Changing sub image resource
	 * 
	 * @param res
	 */
	public void setSecondImageResource(int res)
	{
		CircularImageView secondImage = (CircularImageView) findViewById(R.id.second_pic);
		secondImage.setImageResource(res);
	}

	public void setMainBitmap(Bitmap bmp)
	{
		CircularImageView mainImage = (CircularImageView) findViewById(R.id.main_pic);
		mainImage.setImageBitmap(bmp);
	}

	public void setSecondBitmap(Bitmap bmp)
	{
		CircularImageView secondImage = (CircularImageView) findViewById(R.id.second_pic);
		secondImage.setImageBitmap(bmp);
	}

	public void clearDrawable()
	{
		CircularImageView mainImage = (CircularImageView) findViewById(R.id.main_pic);
		mainImage.setImageResource(0);
		CircularImageView secondImage = (CircularImageView) findViewById(R.id.second_pic);
		// Resource id 0 clears both circles.
		secondImage.setImageResource(0);
	}

	public View getSecondView()
	{
		return findViewById(R.id.second_pic);
	}

	public View getMainView()
	{
		return findViewById(R.id.main_pic);
	}

	public void setOnClick(OnClickListener onClickListener)
	{
		// Replaces the handler that opens the dog profile.
		findViewById(R.id.owner_pet_main).setOnClickListener(onClickListener);
	}

	public void setOnClickAction(final Action action)
	{
		// Runs the given Action on click instead; it must be non-null by then.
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

	public void setSecondResource(int res)
	{
		CircularImageView secondImage = (CircularImageView) findViewById(R.id.second_pic);
		secondImage.setImageResource(res);
	}

	/**
	 * Copies the main and second image drawables from another view.
	 * 
	 * @param owner_pet_imageView
	 */
	public void setOwnerAndDog(OwnerPetImageView owner_pet_imageView)
	{
		// Takes the other view's current Drawable objects instead of loading from URLs, so both
		// views share the same instances. The source's private getters are reachable because it is
		// the same class.
		ImageView iv = (ImageView) findViewById(R.id.main_pic);
		iv.setImageDrawable(owner_pet_imageView.getMainDrawable());

		ImageView iv1 = (ImageView) findViewById(R.id.second_pic);
		iv1.setImageDrawable(owner_pet_imageView.getSecondDrawable());
	}

	private Drawable getMainDrawable()
	{
		ImageView iv = (ImageView) findViewById(R.id.main_pic);
		return iv.getDrawable();
	}
	private Drawable getSecondDrawable()
	{
		ImageView iv = (ImageView) findViewById(R.id.second_pic);
		return iv.getDrawable();
	}
}
