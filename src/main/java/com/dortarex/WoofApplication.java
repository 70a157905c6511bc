/*
 * Android runs onCreate once per process before any activity starts, so getContext is set before
 * activities call it; anything that reads it before then gets null.
 */
package com.dortarex;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dortarex.common.utils.ImageLoaderUtils;

/**
 * The app's Application: keeps the application Context that the code reaches through getContext(),
 * and initializes the ImageLoader singleton that ImageLoaderUtils relies on.
 */
public class WoofApplication extends Application {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// init must come before any other ImageLoader use; it applies ImageLoaderUtils' display
		// options to every load.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(ImageLoaderUtils.getOption())
				.build());
	}
}
