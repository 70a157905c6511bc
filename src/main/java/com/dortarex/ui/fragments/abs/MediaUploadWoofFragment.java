/*
 * Ties a media-upload broadcast receiver to the started period: registered after the base onStart
 * logic and unregistered in onStop, so subclasses should return the same receiver on each call.
 */
package com.dortarex.ui.fragments.abs;

import android.content.BroadcastReceiver;

import com.dortarex.fw.service.MediaUploadService;

public abstract class MediaUploadWoofFragment extends BaseWoofFragment {

	@Override
	public void onStart() {
		super.onStart();
		MediaUploadService.registerBroadcast(getView().getContext(),
				getMediaUploadBroadCastReciever());
	}

	protected abstract BroadcastReceiver getMediaUploadBroadCastReciever();

	@Override
	public void onStop() {
		super.onStop();
		MediaUploadService.unregisterReciever(getView().getContext(),
				getMediaUploadBroadCastReciever());
	}
}
