/*
 * Shows the dogs the current user may walk, or a placeholder when there are none, and reloads that
 * list from the server on every resume. init must supply the context and the starting list before
 * the view is built. For photos, a picked media URL starts MediaUploadService. The broadcast
 * receiver handed to the base class then gets a file URL and opens a square crop. The cropped file
 * returns through onActivityResult and is uploaded against the current walk of whichever dog the
 * adapter last reported through saveCurrentDogForImageUpload.
 */
package com.dortarex.ui.fragments.dogwalker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetCurrent;
import com.dortarex.fw.serverapi.gallery.GalleryPictureUploadOrEdit;
import com.dortarex.fw.serverapi.user.UserGetWalkableDogs;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.adapters.DogsToWalkAdapter;
import com.dortarex.ui.fragments.abs.MediaUploadWoofFragment;
import com.dortarex.ui.views.WoofDialogPB;

import java.util.List;

public class DogsForDogWalkerFragment extends MediaUploadWoofFragment {
	
	private List<Dog> dogs;
	private Context context;
	
	UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();
	
	private Dog currentDog;
	
	/**
	 * Must run before onCreateView; the fields it sets are read there and by the refresh in
	 * onResume.
	 */
	public DogsForDogWalkerFragment init(Context context, List<Dog> dogs){
		this.dogs = dogs;
		this.context = context;
				
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmnet_dogs_for_dog_walker, container, false);
		
		
		// Without init the context is null, so only the bare layout is returned, with no adapter
		// and no placeholder change.
		if(context == null){
			return view;
		}
		
		if(dogs == null || dogs.isEmpty()){
			view.findViewById(R.id.dogs_empty_place_holder).setVisibility(View.VISIBLE);
			
			return view;
		}
		
		view.findViewById(R.id.dogs_empty_place_holder).setVisibility(View.GONE);
		
		ListView lv = (ListView) view.findViewById(R.id.dogsListView);
		
		// The adapter gets saveCurrentDogForImageUpload so it can report which dog a photo is for
		// before the photo flow starts.
		lv.setAdapter(new DogsToWalkAdapter(getActivity(), this, context, dogs, saveCurrentDogForImageUpload));
		
		return view;
	}
	
	/**
	 * The dog stored here is the one uploadToS3 attaches the next cropped photo to; it stays until
	 * the adapter reports another dog.
	 */
	TAction<Dog> saveCurrentDogForImageUpload = new TAction<Dog>() {
		
		@Override
		public void execute(Dog param) {
			currentDog = param;
		}
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop flag is cleared on every crop result, cancelled ones included, before the
		// result code is checked.
		if(requestCode == Crop.REQUEST_CROP){
			Crop.isInCrop = false;
		}
		
		if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
			Uri output = Crop.getOutput(data);
			
			uploadToS3(output);
		}
		
		// Any OK result, a crop result included, is also passed to MultiSourceMediaSetter, which
		// calls back with a URL to hand to the upload service.
		if(resultCode == Activity.RESULT_OK){
			MultiSourceMediaSetter.onActivityResultURL(getActivity(), requestCode, resultCode, data, new TAction<String>(){

				@Override
				public void execute(String url) {
					MediaUploadService.startService(getView().getContext(), url, 3);
				}} );
		}
		
	}

	private class UploadPhotosBroadCastReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			
			// Input and output are the same file, so the crop overwrites the picked image; the
			// result is square and at most 640 by 640.
			Crop crop = new Crop(Uri.parse("file://" + url)).
					output(Uri.parse("file://" + url)).
					asSquare().
					withMaxSize(640, 640);
			
			// The crop reports back to this fragment, so its result arrives in onActivityResult
			// with Crop.REQUEST_CROP.
			crop.start(getView().getContext(), DogsForDogWalkerFragment.this, true);
		}
		
	}
	
	@Override
	protected BroadcastReceiver getMediaUploadBroadCastReciever() {
		return uploadPhotosBroadCastReciever;
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		
		if (getView() == null) {
			return;
		}
		
		// The Handler is created here on the main thread, so every runnable later posted to it
		// from a server callback runs on the UI thread.
		updateDogsList(new Handler());
	}
	
	private void updateDogsList(final Handler handler){
		new UserGetWalkableDogs(getView().getContext()).get(UserManager.getInstance()
				.getCurrentUser(), new TAction<List<Dog>>() {
					
					@Override
					public void execute(final List<Dog> newDogs) {
						// The field is replaced at once, and the final repaint hands this same
						// list to the adapter.
						dogs = newDogs;
						
						if (dogs == null)
							return;
						
						// A one-element array lets the anonymous callbacks share a mutable count.
						// The first two callbacks each add one, and whichever reaches the list
						// size posts the single repaint. With 3 dogs, where two walks are found
						// and one is not, the third response posts it. With an empty list the loop
						// never runs and nothing is repainted.
						final int[] counter = {0};
						
						for (final Dog dog : newDogs) {
							new DogDogWalksGetCurrent(getView().getContext()).get(dog, new TAction<DogWalk>() {
								
								@Override
								public void execute(DogWalk param) {
									counter[0]++;
									
									if (counter[0] == newDogs.size()) {
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												// Responses can arrive after the view is gone, so
												// the repaint is skipped then.
												if (getView() != null) {
													ListView lv = 
															(ListView) getView().findViewById(R.id.dogsListView);
													
													if (lv != null && lv.getAdapter() instanceof DogsToWalkAdapter) {
														DogsToWalkAdapter adapter = (DogsToWalkAdapter) lv.getAdapter();
														adapter.updateList(dogs);
														adapter.notifyDataSetChanged();
													}
												}
											}
										});
									}
								}
							}, new Action() {
								
								@Override
								public void execute() {
									counter[0]++;
									
									// A dog with no current walk gets a null walk, which makes
									// uploadToS3 ignore photos for it.
									dog.setCurrentDogWalk(null);
									
									if (counter[0] == newDogs.size()) {
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												if (getView() != null) {
													ListView lv = 
															(ListView) getView().findViewById(R.id.dogsListView);
													
													if (lv != null && lv.getAdapter() instanceof DogsToWalkAdapter) {
														DogsToWalkAdapter adapter = (DogsToWalkAdapter) lv.getAdapter();
														adapter.updateList(dogs);
														adapter.notifyDataSetChanged();
													}
												}
											}
										});
									}
								}
							}, new StandartErrorAction());
						}
					}
				}, new StandartErrorAction());
	}
	
	private void uploadToS3(Uri output) {
		// With no chosen dog, or no current walk for it, the cropped photo is not uploaded and no
		// dialog is shown.
		if (currentDog == null || currentDog.getCurrentDogWalk() == null)
			return;
		final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
		final Handler handler = new Handler();

		String adjcentUrl = output.toString();
		
		adjcentUrl = adjcentUrl.replace("file://", "");
		
		new GalleryPictureUploadOrEdit(getView().getContext()).createWithDogWalk(currentDog,
				currentDog.getCurrentDogWalk(),
				adjcentUrl,
				Crop.getImageText(),
				new TAction<GalleryImage>() {
					@Override
					public void execute(GalleryImage param) {
						// The success callback is posted to the handler so the list and the dialog
						// are touched only on the UI thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ListView lv = (ListView) getView().findViewById(R.id.dogsListView);
								if (lv != null)
									((DogsToWalkAdapter) lv.getAdapter()).notifyDataSetChanged();
								
								pb.dismiss();
							}
						});
					}
				},new TAction<String>() {
					
					@Override
					public void execute(String param) {
						// On failure only the progress dialog is closed, and the list stays as it
						// was.
						handler.post(new Runnable() {
							@Override
							public void run() {
								pb.dismiss();
							}
						});
					}
				});
	}
}
