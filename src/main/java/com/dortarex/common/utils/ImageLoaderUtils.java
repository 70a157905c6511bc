/*
 * Wraps the Universal Image Loader singleton with helpers that fetch a bitmap by URL toward a
 * fixed target size, then put it into a view or hand it to a callback. All helpers share two
 * lazily built option sets: a plain one and one that rounds each decoded bitmap before it is
 * cached. Several view helpers stamp the view's tag with a key when loading starts and apply the
 * result only if the tag still matches on completion, so a view reused for a newer request ignores
 * an older result. Some helpers fade the image in with an alpha animation, and one crops to a
 * centered square for a zoomable view. Failures and cancellations do nothing except in
 * loadPictureNormal. ImageLoader.getInstance() must already be initialised with a configuration
 * before any helper runs, or the library throws.
 */
package com.dortarex.common.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.ui.views.CircularImageView;
import com.dortarex.ui.views.OwnerImageView;
import com.dortarex.ui.views.OwnerPetImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageLoaderUtils {
	
	/**
	 * Built on the first call to getOption and then shared by every load that uses the plain
	 * settings.
	 */
	private static DisplayImageOptions options = null;
	/**
	 * Same settings as options plus a rounding pre-processor; built on the first call to
	 * getOptionWithRound.
	 */
	private static DisplayImageOptions roundedOptions = null;
	private static ImageLoaderConfiguration config = null;
	
	/**
	 * Builds the plain option set on the first call and returns that same instance afterwards.
	 * IN_SAMPLE_INT lets the decoder shrink by an integer factor toward the requested ImageSize.
	 * RGB_565 stores two bytes per pixel with no alpha channel. considerExifParams applies the
	 * EXIF orientation. Results go into both the memory cache and the disk cache.
	 */
	public static DisplayImageOptions getOption()
	{
		if (options == null)
		{
			options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.resetViewBeforeLoading(true)
			.considerExifParams(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		
		return options;
	}
	
	/**
	 * Returns a lazily built option set equal to getOption, except that
	 * BitmapUtils.getRoundedShape runs as a pre-processor on each decoded bitmap. A pre-processor
	 * runs before the bitmap enters the memory cache, so cached entries are already rounded and
	 * must not share cache keys with plain loads; see loadSmallRoundPicture.
	 */
	public static DisplayImageOptions getOptionWithRound()
	{
		if (roundedOptions == null)
		{
			roundedOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.resetViewBeforeLoading(true)
			.considerExifParams(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.preProcessor(new BitmapProcessor()
			{
				public Bitmap process(Bitmap bmp)
				{
					return BitmapUtils.getRoundedShape(bmp);
				}
			}).build();
		}
		
		return roundedOptions;
	}
	
    /**
     * Fetches url decoded toward 330x330 and passes the bitmap to actionComplete. The Action
     * wrapper runs at once, so this acts as a direct loadImage call. Only success is forwarded: on
     * failure or cancellation actionComplete is never called. Unlike the other helpers, this is an
     * instance method.
     */
    public void loadPicture(final String url, final TAction<Bitmap> actionComplete) {

    	Action action = new Action() {
    		public void execute() {
    			
    			ImageLoader.getInstance().loadImage(url, new ImageSize(330,330), ImageLoaderUtils.getOption(), new ImageLoadingListener() {
    				@Override
    				public void onLoadingStarted(String imageUri, View view) {
    					
    				}

    				@Override
    				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    				}

    				@Override
    				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    					actionComplete.execute(loadedImage);
    				}

    				@Override
    				public void onLoadingCancelled(String imageUri, View view) {

    				}
    			});
    		}
    	};

    	action.execute();

    }
    
    /**
     * Convenience overload that loads without the fade-in.
     */
    public static void loadPictureNormal(final String url, final ImageView reciever)
    {
    	loadPictureNormal(url, reciever, false);
    }
    
    /**
     * Loads url toward 128x128 and sets it on reciever with no tag check, so if the view is
     * reused, whichever request finishes last wins. For a CircularImageView, the circle flag is
     * switched on when a bitmap arrives and off on failure or cancellation.
     */
    public static void loadPictureNormal(final String url, final ImageView reciever, final boolean withAlpha)
    {   		
    	ImageLoader.getInstance().loadImage(url, new ImageSize(128,128), getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {
    			
    			if (reciever instanceof CircularImageView)
    			{
    				((CircularImageView) reciever).setShouldPerformCircle(false);
    			}
    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
    			
    			if (reciever instanceof CircularImageView)
    			{
    				((CircularImageView) reciever).setShouldPerformCircle(true);
    			}
    			
    			if (withAlpha)
    			{
    				// The bitmap is set first, then faded from fully transparent to opaque over
    				// 200 ms.
    				final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );

    	            alphaAnimation.setDuration(200);
    	            
    	            reciever.setImageBitmap(loadedImage);
    	            reciever.startAnimation(alphaAnimation);    
    			}
    			else
    			{   
    				reciever.setImageBitmap(loadedImage);
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
    			
    			if (reciever instanceof CircularImageView)
    			{
    				((CircularImageView) reciever).setShouldPerformCircle(false);
    			}
    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    		}
    	});
    }
    
    /**
     * Loads url toward 330x330 into reciever, guarded by the view's tag. onLoadingStarted stores
     * url in the tag, and onLoadingComplete applies the bitmap only if the tag still equals url.
     * For example, if a load of B starts on the same view before a load of A finishes, the tag
     * holds B, A's bitmap fails the comparison and is dropped, and only B is shown.
     */
    public static void loadPictureWithUrlVerify(final String url, final ImageView reciever, final boolean isWithAnimation)
    {
    	// Stops any fade still running from an earlier load before a new one begins.
    	if (reciever.getAnimation() != null)
		{
			reciever.clearAnimation();
		}
    	
		ImageLoader.getInstance().loadImage(url, new ImageSize(330,330), getOption(), new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(final String imageUri, final View view) {

			}

			@Override
			public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
				
				// A null tag means no load has started on this view, so nothing is applied.
				if (reciever != null && reciever.getTag() != null)
				{
					if (reciever.getTag().equals(url))
					{
						if (isWithAnimation)
						{
							final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );

				            alphaAnimation.setDuration(300);

				            // The bitmap is set before the fade starts, so the animation runs over
				            // the new image rather than the old one.
				            reciever.setImageBitmap(loadedImage);
				            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				    			
				    			@Override
				    			public void onAnimationStart(Animation animation) {
				    				
				    			}
				    			
				    			@Override
				    			public void onAnimationRepeat(Animation animation) {

				    			}
				    			
				    			@Override
				    			public void onAnimationEnd(Animation animation) {
				    				
				    				// When the 300 ms fade ends, the finished animation is cleared
				    				// and the view is made visible, whatever visibility it had
				    				// before.
				    				if (reciever != null)
									{
				    					if (reciever.getAnimation() != null)
				    					{
				    						reciever.clearAnimation();
				    					}
				    					
										reciever.setVisibility(View.VISIBLE);

									}
				    			}
				    		});
				            reciever.startAnimation(alphaAnimation);
						}
						else
						{
							reciever.setImageBitmap(loadedImage);
						}
					}
				}
			}

			@Override
			public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

			}

			@Override
			public void onLoadingStarted(final String imageUri, final View view) {

				// The loader calls this before onLoadingComplete, so the tag is already in place
				// when the completion handler compares it.
				reciever.setTag(url);
			}
		});
    }
    
    /**
     * Same tag-guarded flow as loadPictureWithUrlVerify, but decoded toward 64x64 and with a 500
     * ms fade.
     */
    public static void loadProfilePicWithUrlVerify(final String url, final ImageView reciever, final boolean isWithAnimation)
    {
    	if (reciever.getAnimation() != null)
		{
			reciever.clearAnimation();
		}
    	
    	ImageLoader.getInstance().loadImage(url, new ImageSize(64,64), getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {

    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
    			
    			if (reciever != null && reciever.getTag() != null)
    			{
    				if (reciever.getTag().equals(url))
    				{
    					if (isWithAnimation)
    					{
    						final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );

    			            alphaAnimation.setDuration(500);

				            reciever.setImageBitmap(loadedImage);
				            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				    			
				    			@Override
				    			public void onAnimationStart(Animation animation) {
				    				
				    			}
				    			
				    			@Override
				    			public void onAnimationRepeat(Animation animation) {

				    			}
				    			
				    			@Override
				    			public void onAnimationEnd(Animation animation) {
				    				
				    				if (reciever != null)
									{
				    					if (reciever.getAnimation() != null)
				    					{
				    						reciever.clearAnimation();
				    					}
				    					
										reciever.setVisibility(View.VISIBLE);

									}
				    			}
				    		});
				            reciever.startAnimation(alphaAnimation);
    					}
    					else
    					{
    						reciever.setImageBitmap(loadedImage);
    					}
    				}
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    			reciever.setTag(url);
    		}   		
    	});
    }
    
    /**
     * Owner-first overload that always fades in; it does nothing when either model is null.
     */
    public static void loadPetOwnerPictureWithUrlVerify(final User owner, final Dog dog, final OwnerPetImageView reciever)
    {
    	if (owner != null && dog != null)
    	{
    		loadPetOwnerPictureWithUrlVerify(owner, dog, reciever, true);
    	}
    }
    
    /**
     * Dog-first overload: the dog picture fills the main slot and the owner picture the second
     * slot.
     */
    public static void loadPetOwnerPictureWithUrlVerify(final Dog dog, final User owner, final OwnerPetImageView reciever)
    {
    	if (owner != null && dog != null)
    	{
    		loadPetOwnerPictureWithUrlVerify(dog, owner, reciever, true);
    	}
    }
    
    /**
     * Reads the owner's and the dog's picture URLs and passes them on in owner-then-dog order.
     */
    public static void loadPetOwnerPictureWithUrlVerify(final User owner, final Dog dog, final OwnerPetImageView reciever, final boolean isWithAnimation)
    {
    	if (owner != null && dog != null)
    	{
    		loadPetOwnerPictureWithUrlVerify7(owner.getProfilePicUrl(), dog.getPictureUrl(), reciever, isWithAnimation);
    	}
    }
    
    /**
     * Passes the dog URL as the main image and the owner URL as the second image.
     */
    public static void loadPetOwnerPictureWithUrlVerify(final Dog dog, final User owner, final OwnerPetImageView reciever, final boolean isWithAnimation)
    {
    	if (owner != null && dog != null)
    	{
    		loadPetOwnerPictureWithUrlVerify7(dog.getPictureUrl(), owner.getProfilePicUrl(), reciever, isWithAnimation);
    	}
    }
    
    /**
     * Starts two independent loads, each decoded toward 64x64, for the main and second slots of
     * reciever. Both listeners tag the view with mainUrl.hashCode() + secondUrl.hashCode(). That
     * sum is an int that wraps on overflow and is boxed to Integer, so equals compares its numeric
     * value. Each slot is filled only while the tag still matches this pair, so a reused view
     * ignores results from an earlier pair. Because addition is commutative, swapping the two URLs
     * gives the same key.
     */
    public static void loadPetOwnerPictureWithUrlVerify7(final String mainUrl, final String secondUrl, final OwnerPetImageView reciever, final boolean isWithAnimation)
    {
    	ImageLoader.getInstance().loadImage(mainUrl, new ImageSize(64,64), getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {
    			
    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {

    			// Key check: for example, hashes 10 and 20 give tag 30. If a later pair with a
    			// different sum has since re-tagged the view, this result is skipped.
    			if (reciever.getTag().equals(mainUrl.hashCode() + secondUrl.hashCode()))
    			{
    				reciever.setMainBitmap(loadedImage);

    				if (isWithAnimation)
    				{
    					final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );
    					alphaAnimation.setDuration(500);

    					// Only the main slot fades here, over 500 ms; the second slot fades on its
    					// own when its load completes.
    					reciever.getMainView().startAnimation(alphaAnimation);
    				}
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    			// Both listeners write the same key, so whichever load starts first has already
    			// tagged the view for the other.
    			reciever.setTag(mainUrl.hashCode() + secondUrl.hashCode());
    		}
    	});
    	ImageLoader.getInstance().loadImage(secondUrl, new ImageSize(64,64), getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {

    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {

    			if (reciever.getTag().equals(mainUrl.hashCode() + secondUrl.hashCode()))
    			{
    				reciever.setSecondBitmap(loadedImage);

    				if (isWithAnimation)
    				{
    					final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );
    					alphaAnimation.setDuration(500);

    					reciever.getSecondView().startAnimation(alphaAnimation);
    				}
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    			reciever.setTag(mainUrl.hashCode() + secondUrl.hashCode());

    		}
    	});
    }
    
    /**
     * Single-picture form of the owner/pet flow. The tag is mainUrl.hashCode() boxed to Integer,
     * and the main slot is filled, with an optional 500 ms fade, only while that tag matches.
     */
    public static void loadOwnerPicture(final String mainUrl, final OwnerImageView reciever, final boolean isWithAnimation)
    {
    	ImageLoader.getInstance().loadImage(mainUrl, new ImageSize(64,64), getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {

    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
    			
    			if (reciever.getTag().equals(mainUrl.hashCode()))
    			{
    				reciever.setMainBitmap(loadedImage);

    				if (isWithAnimation)
    				{
    					final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );
    					alphaAnimation.setDuration(500);

    					reciever.getMainView().startAnimation(alphaAnimation);
    				}
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    			reciever.setTag(mainUrl.hashCode());
    		}   		
    	});
    }
    
    /**
     * Loads mainUrl toward 64x64 and sets the result directly on reciever; the tag written at
     * start holds mainUrl.hashCode().
     */
    public static void loadDogPicture(final String mainUrl, final CircularImageView reciever, final boolean isWithAnimation)
    {
    	ImageLoader.getInstance().loadImage(mainUrl, new ImageSize(64,64), getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {

    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {

    			reciever.setImageBitmap(loadedImage);

    			if (isWithAnimation)
    			{
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    			reciever.setTag(mainUrl.hashCode());
    		}    		
    	});
    }
    
    /**
     * Loads url toward 330x330, crops it to a centered square, shows it in reciever, refreshes the
     * PhotoViewAttacher and fades it in over 500 ms. finishAction runs when the fade ends. No tag
     * check is made, and finishAction does not run on failure or cancellation.
     */
    public static void loadBigPictureImage(final String url, final ImageView reciever, final PhotoViewAttacher mAttacher, final Action finishAction)
    {
    	ImageLoader.getInstance().loadImage(url, new ImageSize(330,330), ImageLoaderUtils.getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {

    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) 
    		{
    			final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );
    			alphaAnimation.setDuration(500);
    			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

    				@Override
    				public void onAnimationStart(Animation animation) {

    				}

    				@Override
    				public void onAnimationRepeat(Animation animation) {

    				}

    				@Override
    				public void onAnimationEnd(Animation animation) {
    					
    					finishAction.execute();
    				}
    			});

    			Bitmap finalImage = loadedImage;

    			// crop to a centered square
    			if (loadedImage.getWidth() > loadedImage.getHeight())
    			{
    				// Landscape: keep a height-sized square from the middle. For example, 800x600
    				// starts at x = 400 - 300 = 100 and copies 600x600.
    				finalImage = Bitmap.createBitmap(loadedImage, ((loadedImage.getWidth() / 2) - (loadedImage.getHeight() / 2)), 0, loadedImage.getHeight(), loadedImage.getHeight());
    			}
    			else if (loadedImage.getWidth() < loadedImage.getHeight())
    			{
    				// Portrait: same with the axes swapped, so 600x800 starts at y = 100. Square
    				// images skip both branches and are used uncropped.
    				finalImage = Bitmap.createBitmap(loadedImage, 0, ((loadedImage.getHeight() / 2) - (loadedImage.getWidth() / 2)), loadedImage.getWidth(), loadedImage.getWidth());
    			}
    			
    			
    			reciever.setImageBitmap(finalImage);
    			// Tells the attacher the drawable changed, so its zoom and base matrix are
    			// recomputed for the new bitmap's size.
    			mAttacher.update();
    			reciever.startAnimation(alphaAnimation);	
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    		}
    	});
    }
    
    /**
     * Tag-guarded loader like loadPictureWithUrlVerify, decoded toward 128x128 with a 300 ms fade.
     */
    public static void loadSmallPictureWithUrlVerify(final String url, final ImageView reciever, final boolean isWithAnimation)
    {
    	if (reciever.getAnimation() != null)
		{
			reciever.clearAnimation();
		}
    	
    	ImageLoader.getInstance().loadImage(url, new ImageSize(128,128), getOption(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {

    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
    			
    			if (reciever != null && reciever.getTag() != null)
    			{
    				if (reciever.getTag().equals(url))
    				{
						if (isWithAnimation)
						{
							final AlphaAnimation alphaAnimation = new AlphaAnimation( 0f,  1f );

							alphaAnimation.setDuration(300);

							reciever.setImageBitmap(loadedImage);
							alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				    			
				    			@Override
				    			public void onAnimationStart(Animation animation) {
				    				
				    			}
				    			
				    			@Override
				    			public void onAnimationRepeat(Animation animation) {

								}
				    			
				    			@Override
				    			public void onAnimationEnd(Animation animation) {
				    				
				    				if (reciever != null)
									{
				    					if (reciever.getAnimation() != null)
				    					{
				    						reciever.clearAnimation();
				    					}
				    					
										reciever.setVisibility(View.VISIBLE);

									}
				    			}
				    		});
				            reciever.startAnimation(alphaAnimation);
						}
						else
						{
							reciever.setImageBitmap(loadedImage);
						}
    				}
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    			reciever.setTag(url);
    		}   		
    	});
    }
    
    /**
     * Loads url toward a height by height square with the rounding options and passes the bitmap
     * to action. The "?round=true" suffix makes the request URI differ from the plain URL, so the
     * rounded bitmap gets its own cache entries instead of sharing them with a plain load of the
     * same address. The suffix is also part of the address actually requested.
     */
    public static void loadSmallRoundPicture(int height, String url, final TAction<Bitmap> action, final boolean shouldRound)
    {
    	ImageLoader.getInstance().loadImage(url + "?round=true", new ImageSize(height, height), getOptionWithRound(), new ImageLoadingListener() {

    		@Override
    		public void onLoadingCancelled(final String imageUri, final View view) {

    		}

    		@Override
    		public void onLoadingComplete(final String imageUri, final View view,
    				final Bitmap loadedImage) {
    			
    			// Rounding comes from the options either way; both paths hand action the same
    			// bitmap.
    			if (shouldRound)
    			{
    				action.execute(loadedImage);
    			}
    			else
    			{
    				action.execute(loadedImage);
    			}
    		}

    		@Override
    		public void onLoadingFailed(final String imageUri, final View view,
    				final FailReason failReason) {

    		}

    		@Override
    		public void onLoadingStarted(final String imageUri, final View view) {

    		}
    	});
    }
	
}
