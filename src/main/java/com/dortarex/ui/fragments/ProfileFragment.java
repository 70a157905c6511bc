/*
 * Shows a dog's profile as a single ListView. Fixed header views (user and dog card, walk stats,
 * walk balloons, king-of-the-walks, walks title, gallery title) fade in one after another, and a
 * ProfileGalleryAdapter of the dog's images comes after them. onLoaded builds the headers from the
 * Dog, then starts server fetches whose callbacks post back through a Handler to refresh those
 * same header views. isWalkEmpty and isGalleryEmpty record which placeholder is showing, so later
 * refreshes can switch between the placeholder and the content. Adding a picture runs pick,
 * MediaUploadService, broadcast receiver, crop, onActivityResult, GalleryPictureUploadOrEdit, then
 * a gallery refetch.
 */
package com.dortarex.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.DpUtils;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Invitation;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetAll;
import com.dortarex.fw.serverapi.dog.DogFollowingFollowersGet;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.dog.DogInvitationGetAll;
import com.dortarex.fw.serverapi.gallery.DogGalleryPicturesGetAll;
import com.dortarex.fw.serverapi.gallery.GalleryPictureUploadOrEdit;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.abs.NavigationBarActivity;
import com.dortarex.ui.adapters.ProfileGalleryAdapter;
import com.dortarex.ui.controlpartial.profile.ProfileDogWalkBaloons;
import com.dortarex.ui.controlpartial.profile.ProfileKingOfTheWalksPartialController;
import com.dortarex.ui.controlpartial.profile.ProfileUserAndDogPartialController;
import com.dortarex.ui.controlpartial.profile.ProfileWalkStatsPartialController;
import com.dortarex.ui.fragments.abs.MediaUploadWoofFragment;
import com.dortarex.ui.views.CircularImageView;
import com.dortarex.ui.views.WoofDialogPB;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends MediaUploadWoofFragment {
	private ProfileUserAndDogPartialController profileUserAndDogPartialController;

	/**
	 * Handed to the base class through getMediaUploadBroadCastReciever; each intent it receives
	 * starts a crop of the uploaded file.
	 */
	UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();
	private View statsView;
	private View profileUserAndDogView;
	private ProfileWalkStatsPartialController proflieWalkStatsPartialController;
	private ProfileDogWalkBaloons profileDogWalkBaloons;
	private View walksBallons;
	private View kingOfWalkView;
	private LinearLayout walksTitle;
	private ImageView walksTitleImage;
	private ImageView galleryTitle;
	private ProfileGalleryAdapter profileGalleryAdapter = null;
	/**
	 * True while the walks placeholder replaces the stats, balloons and king sections;
	 * handleWalksReload clears it once walks exist.
	 */
	private boolean isWalkEmpty;
	/**
	 * True while the empty-gallery look from initEmptyImageGallery is applied; checkForNewImages
	 * and onResume switch it both ways.
	 */
	private boolean isGalleryEmpty;
	/**
	 * Stays null until init is called; onLoaded then falls back to the current user's dog.
	 */
	private Dog dog = null;
	/**
	 * Read only in onCreateView; once set it stays set, so each new view shows the progress bar
	 * until onPause hides it.
	 */
	private boolean shouldShowLocation = false;
	
	/**
	 * Only raises the flag, so it takes effect only if called before the fragment's view is
	 * created.
	 */
	public void showProgressUntilPause()
	{
		shouldShowLocation  = true;
	}
	
	/**
	 * Returns this so the call can be chained after construction; passing null lets onLoaded pick
	 * the current user's dog.
	 */
	public ProfileFragment init(Dog dog)
	{
		this.dog = dog;
		return this;
	}
	/**
	 * Crop results arrive under Crop.REQUEST_CROP and go straight to upload. Any other OK result is a fresh
	 * pick, which is resolved to a URL and handed to MediaUploadService. The upload receiver's
	 * crop then comes back here as Crop.REQUEST_CROP.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every crop result, including a cancelled one, before the OK check below.
		if(requestCode == Crop.REQUEST_CROP)
			Crop.isInCrop = false;
		if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri outputUri = Crop.getOutput(data);
            uploadToS3(outputUri);
            
        }else{ 
			// Any OK result that is not a crop is taken as a media pick; the progress bar shown
			// here stays visible until onPause hides it.
			if(resultCode == Activity.RESULT_OK){
				if(getView() != null)
				{
					View pb = getView().findViewById(R.id.profile_progress_bar);
					if(pb != null)
						pb.setVisibility(View.VISIBLE);
				}
				MultiSourceMediaSetter.onActivityResultURL(getActivity(), requestCode, resultCode, data, new TAction<String>() {
					
					@Override
					public void execute(String url) {
						MediaUploadService.startService(ProfileFragment.this.getView().getContext(), url, 3);
						RLog.d("SSS", url);		
					}
				});
			}
		}
	}

	/**
	 * Uploads the cropped file and then refreshes the gallery, with a blocking dialog on screen
	 * meanwhile. The Handler is created on the calling thread, so the dismiss runnables it posts
	 * run back on that thread. The local dog shadows the field: it only decides whether to
	 * refetch, while checkForNewImages fetches for the dog this fragment shows.
	 */
	private void uploadToS3(Uri outputUri) {
		final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
		final Handler handler = new Handler();
		final Dog dog = UserManager.getInstance().getCurrentDog();
		String afterCroppingUrl = outputUri.toString();
		afterCroppingUrl = afterCroppingUrl.replace("file://", "");
		new GalleryPictureUploadOrEdit(getView().getContext()).create(UserManager.getInstance().getCurrentDog(), afterCroppingUrl ,Crop.getImageText() , new TAction<GalleryImage>() {
					
					@Override
					public void execute(GalleryImage param) {
						// With a current dog the dialog is handed to checkForNewImages, which
						// dismisses it when the refetch succeeds or fails; otherwise it is
						// dismissed here.
						if(dog != null)
						checkForNewImages(handler,pb);
						else
						{
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									pb.dismiss();
								}
							});
						}
						RLog.d("WILL UPLOAD", "GOOD");
					}
				}, new TAction<String>() {
					
					@Override
					public void execute(String param) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								pb.dismiss();
							}
						});
						RLog.d("WILL UPLOAD", "ERROR " + param);
					}
				});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_profile, container,
				false);
		// Lets showProgressUntilPause take effect on a view created after it was called.
		if(shouldShowLocation)
			view.findViewById(R.id.profile_progress_bar).setVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, ending both the pick progress from onActivityResult and the
		// showProgressUntilPause state.
		if(getView() != null)
		{
			View pb = getView().findViewById(R.id.profile_progress_bar);
			if(pb != null)
				pb.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The controller is created only in onLoaded, so it is null if the view is destroyed
		// first; animations are stopped before the base class tears the view down.
		if(proflieWalkStatsPartialController != null)
			proflieWalkStatsPartialController.stopAnimations();
		super.onDestroyView();
	}
	
	@Override
	public void onLoaded() {
		super.onLoaded();
		FlurryManager.sendTimedViewEvent(this);
		if(dog == null)
			dog = UserManager.getInstance().getCurrentDog();
		
		// The title is set only when the host is a NavigationBarActivity and a dog is known.
		if(this.getActivity() instanceof NavigationBarActivity && dog != null)
			((NavigationBarActivity)this.getActivity()).setTitle(dog.getName());
		
		final ListView list = (ListView) getView().findViewById(R.id.profile_list);
		final Handler handler = new Handler();
		
				// The card is added first with no delay, so the later headers, delayed 100 to 500
				// ms, fade in top to bottom beneath it.
				profileUserAndDogPartialController = new ProfileUserAndDogPartialController();
				profileUserAndDogView = profileUserAndDogPartialController.generateView(ProfileFragment.this, dog,new TAction<Drawable>() {
					
					@Override
					public void execute(Drawable param) {
						showImagePreview(param);
					}
				});
				// Every header must be in the list before addHeadersAfterGallery calls setAdapter.
				addViewWithAnim(list, profileUserAndDogView,0);
				if(dog != null && dog.isCurrent())
					checkPandingInvitation(handler);
				
				// Creates statsView, walksBallons, kingOfWalkView and walksTitleImage, which
				// addHeadersAfterDogWalks reads, so this call must come first.
				addAllHeaders(list);
		
		// With no dog at all, the walks and gallery sections and the adapter are skipped.
		if(dog != null)
			addHeadersAfterDogWalks(dog, list);
		refreshFollowersFollowing();
	}

	

	/**
	 * Adds the view as a list header and fades it from transparent to opaque over 400 ms, starting
	 * after offset ms; with offset 300 it is fully shown at 700 ms.
	 */
	private void addViewWithAnim(ListView list, View view, int offset) {
		list.addHeaderView(view);
		AlphaAnimation fadeIn1 = new AlphaAnimation(0.0f , 1.0f ) ;
		fadeIn1.setStartOffset(offset);
		fadeIn1.setInterpolator(new DecelerateInterpolator());
		fadeIn1.setDuration(400);
		view.startAnimation(fadeIn1);
	}

	/**
	 * Chains two requests, followers then followings; the card is refreshed on the handler's
	 * thread only when both succeed. A failure in either goes to StandartErrorAction and leaves
	 * the card as it is.
	 */
	private void refreshFollowersFollowing() {
		final Handler handler = new Handler();
		new DogFollowingFollowersGet(getView().getContext()).getFollowers(dog, new TAction<List<Dog>>() {
			
			@Override
			public void execute(List<Dog> param) {
				new DogFollowingFollowersGet(getView().getContext()).getFollowings(dog, new TAction<List<Dog>>() {
					
					@Override
					public void execute(List<Dog> param) {
						handler.post(new Runnable() {
									
									@Override
									public void run() {
										profileUserAndDogPartialController.refreshFollowingFoolowers(profileUserAndDogView);
										
									}
								});
						
					}
				}, new StandartErrorAction());
			}
		}, new StandartErrorAction());
	}

	/**
	 * Refreshes the card only when the dog has an invitation awaiting an answer. Each invitation's
	 * status must be non-null, because intValue is called on it.
	 */
	private void checkPandingInvitation(final Handler handler) {
		if(dog.getInvitations() == null || dog.getInvitations().size() == 0)
			return;
		boolean wasFound = false;
		for (Invitation iv : dog.getInvitations()) {
			if(iv.getStatus().intValue() == Invitation.STATUS_AWAITING)
				{
				wasFound = true;
				break;
				}
		}
		// The first awaiting invitation is enough; one fetch covers them all.
		if(wasFound)
		new DogInvitationGetAll(getActivity()).getAll(UserManager.getInstance().getCurrentDog(), new TAction<List<Invitation>>() {
			
			@Override
			public void execute(List<Invitation> invitations) {
				// After the invitations load, the dog is read again by id and only its owners are
				// copied onto the shown dog before the card is refreshed.
				new DogGet(getActivity()).get(dog.getId(), new TAction<Dog>() {
					
					@Override
					public void execute(Dog param) {
						dog.setOwners(param.getOwners());
					
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								profileUserAndDogPartialController.refresh(ProfileFragment.this, profileUserAndDogView);							
							}
						});
						
					}
				}, new TAction<String>() {
					
					// Even on failure the card is refreshed, using the data the dog already holds.
					@Override
					public void execute(String param) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								profileUserAndDogPartialController.refresh(ProfileFragment.this, profileUserAndDogView);							
									
							}
						});
					}
				});
				
			}
		}, new TAction<String>() {
			
			// A failed invitation fetch also refreshes the card, skipping the dog re-read.
			@Override
			public void execute(String param) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						profileUserAndDogPartialController.refresh(ProfileFragment.this, profileUserAndDogView);							
							
					}
				});
			}
		});
	}

	/**
	 * Builds the remaining headers in list order with fade delays of 100 to 500 ms and keeps them
	 * in fields, so later methods can hide or show their inner layouts.
	 */
	private void addAllHeaders(ListView list) {
		proflieWalkStatsPartialController = new ProfileWalkStatsPartialController();
		statsView = proflieWalkStatsPartialController.generateView(getView().getContext(),dog);
		addViewWithAnim(list, statsView,100);
		
		profileDogWalkBaloons = new ProfileDogWalkBaloons();
		walksBallons = profileDogWalkBaloons.generateView(getView().getContext(),dog);
		addViewWithAnim(list, walksBallons,200);
		
		kingOfWalkView = new ProfileKingOfTheWalksPartialController().generateView(getView().getContext(),dog);
		addViewWithAnim(list, kingOfWalkView,300);
		
		// A direct list header needs AbsListView.LayoutParams. The placeholder image starts hidden
		// until addHeadersAfterDogWalks finds no walks.
		walksTitle = new LinearLayout(this.getView().getContext());
		AbsListView.LayoutParams LLParams = new AbsListView.LayoutParams(
			    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		walksTitle.setLayoutParams(LLParams);
		walksTitle.setGravity(Gravity.CENTER);
		walksTitleImage = new ImageView(getView().getContext());
		walksTitleImage.setImageResource(R.drawable.profile_walks_placeholder);
		walksTitleImage.setBackgroundColor(getView().getContext().getResources().getColor(R.color.bg_white));
		walksTitleImage.setVisibility(View.GONE);
		walksTitle.setBackgroundColor(getView().getContext().getResources().getColor(R.color.bg_white));
		walksTitle.addView(walksTitleImage);
		// 20 dp converted to pixels for the current screen density; the same padding is reused for
		// the gallery title.
		int padding = DpUtils.getPixelsFromDP(this.getView().getContext(), 20);
		walksTitleImage.setPadding(padding, padding, padding, padding);
		addViewWithAnim(list, walksTitle,400);
		
		
		galleryTitle =  new ImageView(getView().getContext());
		
	
		galleryTitle.setImageResource(R.drawable.profile_gallery_header);
		
		galleryTitle.setBackgroundColor(getView().getContext().getResources().getColor(R.color.feed_background_green));
		
		galleryTitle.setPadding(padding, padding, padding, padding);
		addViewWithAnim(list, galleryTitle,500);

		
	}

	@Override
	protected BroadcastReceiver getMediaUploadBroadCastReciever() {
		return uploadPhotosBroadCastReciever;
	}

	/**
	 * Picks the walks look from the dog's current walks, then asks the server for fresh ones in
	 * both cases so handleWalksReload can update the sections. Finally it hands over to the
	 * gallery step, which sets the list adapter.
	 */
	private void addHeadersAfterDogWalks(final Dog dog, final ListView list) {
		final Handler handler = new Handler();
		// A null list and an empty list are treated alike: isWalkEmpty is set and the three walk
		// sections give way to the placeholder image.
		if(dog.getWalks() == null || dog.getWalks().size() <= 0)	
		{
			isWalkEmpty = true;
			statsView.findViewById(R.id.stats_main_layout).setVisibility(View.GONE);
			walksBallons.findViewById(R.id.walks_main_layout).setVisibility(View.GONE);
			kingOfWalkView.findViewById(R.id.king_main_layout).setVisibility(View.GONE);
			walksTitleImage.setVisibility(View.VISIBLE);
			checkForNewWalks(new Handler());
		}else{
			if(profileDogWalkBaloons != null)
			profileDogWalkBaloons.reloadWalks(getView().getContext(),walksBallons,dog);
			if(proflieWalkStatsPartialController != null)
			proflieWalkStatsPartialController.reloadStats(getView().getContext(),statsView,dog);
			// A null owner list or a single owner hides the king section.
			if(dog.getOwners() == null || dog.getOwners().size() <= 1)
				kingOfWalkView.findViewById(R.id.king_main_layout).setVisibility(View.GONE);
			walksTitleImage.setVisibility(View.GONE);
			checkForNewWalks(new Handler());
		} 
		
		if(dog != null)
			addHeadersAfterGallery(dog, list);
		else
		new DogGalleryPicturesGetAll(getView().getContext()).get(dog, new TAction<List<GalleryImage>>() {
			
			@Override
			public void execute(List<GalleryImage> param) {
			handler.post(new Runnable() {
											
										@Override
										public void run() {
											addHeadersAfterGallery(dog, list);
										}
									});
			}
		}, new StandartErrorAction());
	}

	/**
	 * Runs on the thread of the handler passed to checkForNewWalks. It does nothing when the view
	 * is gone or the dog has no walks. Otherwise it leaves the placeholder state if needed, then
	 * reloads balloons and stats and restarts the stats animations.
	 */
	private void handleWalksReload() {
		
		RLog.d("walkReloder","enter");
		if(getView() == null || getView().getContext() == null || dog.getWalks() == null || dog.getWalks().size() == 0)
		{
			RLog.d("walkReloder","returned");
			
			return;
		}
			
		// Only a switch from the empty state touches visibility; a plain refresh keeps whatever
		// state the sections are in.
		if(isWalkEmpty && dog.getWalks() != null && dog.getWalks().size() > 0)
		{
			RLog.d("walkReloder","reloaded");
			isWalkEmpty = false;
			statsView.findViewById(R.id.stats_main_layout).setVisibility(View.VISIBLE);
			walksBallons.findViewById(R.id.walks_main_layout).setVisibility(View.VISIBLE);
			kingOfWalkView.findViewById(R.id.king_main_layout).setVisibility(View.VISIBLE);
			walksTitleImage.setVisibility(View.GONE);
		}
		
		profileDogWalkBaloons.reloadWalks(getView().getContext(),walksBallons,dog);
		proflieWalkStatsPartialController.reloadStats(getView().getContext(),statsView,dog);
		proflieWalkStatsPartialController.startAnimations(getView().getContext(),statsView);
		// With at most one owner the king section is hidden again, even though it was just made
		// visible above. Otherwise the header already in the list takes the rows of a fresh one.
		if(dog.getOwners() != null && dog.getOwners().size() > 1)
		{
			ViewGroup freshKingView = (ViewGroup) new ProfileKingOfTheWalksPartialController().generateView(getView().getContext(),dog);
			((ViewGroup) kingOfWalkView).removeAllViews();
			// The first child is detached from the fresh view before it is added, since a view
			// that still has a parent cannot be added elsewhere. The loop ends when the fresh view
			// is empty, and the rows keep their order.
			while(freshKingView.getChildCount() > 0)
			{
				View row = freshKingView.getChildAt(0);
				freshKingView.removeViewAt(0);
				((ViewGroup) kingOfWalkView).addView(row);
			}
		}
		else
			kingOfWalkView.findViewById(R.id.king_main_layout).setVisibility(View.GONE);
	}

	/**
	 * On success it posts handleWalksReload only if the view, the balloons and the dog's walks are
	 * still there; on failure it only restarts the stats animations. In either case the stats
	 * animations end up started.
	 */
	private void checkForNewWalks(final Handler handler) {
		new DogDogWalksGetAll(getView().getContext()).get(dog, new TAction<List<DogWalk>>() {
			
			@Override
			public void execute(final List<DogWalk> param) {
				if(getView() == null || getView().getContext() == null || profileDogWalkBaloons == null || walksBallons == null || dog.getWalks() == null || dog.getWalks().size() == 0)
					return;
				
				if(isWalkEmpty && dog.getWalks() == null && param != null && param.size() != 0)
				{
					dog.setWalks(param);
				}
				
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							handleWalksReload();
						}
					});
			}
		}, new TAction<String>() {
			
			@Override
			public void execute(String param) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						proflieWalkStatsPartialController.startAnimations(getView().getContext(),statsView);
					}
				});
			}
		});
	}

	/**
	 * Sets the gallery adapter behind the headers. When empty, it applies the empty-gallery look.
	 * When not, it wires the add-picture button and a scroll listener that fades that button. Both
	 * paths then refetch the images with no dialog.
	 */
	private void addHeadersAfterGallery(final Dog dog, ListView list) {

		// A null image list counts as empty, like a zero-size one.
		if(dog.getImages() == null || dog.getImages().size() <= 0)
		{
			isGalleryEmpty = true;

			List<GalleryImage> galleryImages;
			if(dog == null)
				galleryImages = new ArrayList<GalleryImage>();
			else 
				galleryImages = dog.getImages();
			list.setAdapter(profileGalleryAdapter = new ProfileGalleryAdapter(this.getView().getContext(),galleryImages));
			
			initEmptyImageGallery();
	   } 
		else{
			List<GalleryImage> galleryImages;
			if(dog == null)
				galleryImages = new ArrayList<GalleryImage>();
			else
			galleryImages = dog.getImages();
		list.setAdapter(profileGalleryAdapter = new ProfileGalleryAdapter(this.getView().getContext(),galleryImages));
		// Clicking the button opens photo-only selection, whose result comes back through
		// onActivityResult.
		final ImageButton buttonAddPic = (ImageButton) getView().findViewById(R.id.profile_ad_picture_btn);
		buttonAddPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FlurryManager.sendActionEvent("Add Pictures");
				MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(ProfileFragment.this);
			}
		});
		
		// The library listener pauses image loading only while the list flings (not during a
		// normal scroll) and forwards events to the listener given here.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only the owner's own dog gets the add-picture button.
				if(dog.isCurrent()){
					AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
					fadeIn.setDuration(300);
					fadeIn.setAnimationListener(new AnimationEndPerformer(new Action() {
						
						@Override
						public void execute() {
							buttonAddPic.setVisibility(View.VISIBLE);
							
						}
					}));
					
					AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;
					fadeOut.setDuration(300);
					fadeOut.setAnimationListener(new AnimationEndPerformer(new Action() {
						
						@Override
						public void execute() {
							buttonAddPic.setVisibility(View.INVISIBLE);
							
						}
					}));
					// show the add-picture button once the list is scrolled past the headers
					if(view.getLastVisiblePosition() > 4)
					{
						// The tag records the button state: null means hidden, "VISIBLE" means
						// shown. Each animation therefore runs once per change and not on every
						// scroll callback. Headers take positions 0 to 5, so position 5, the
						// gallery title, or any image row on screen fades the button in.
						if(buttonAddPic.getTag() == null)
						{
							buttonAddPic.startAnimation(fadeIn);
							buttonAddPic.setTag("VISIBLE");
						}
					}
					else{
						if(buttonAddPic.getTag() != null)
						{
							buttonAddPic.startAnimation(fadeOut);
							buttonAddPic.setTag(null);
						}	
					}
				
				}
			}
		});
		
		list.setOnScrollListener(listener);

		}//end of else
		// A null dialog tells checkForNewImages there is nothing to dismiss.
		checkForNewImages(new Handler(),null);
	}


	/**
	 * Applies the empty-gallery look. Only for the current dog does it show the add-picture
	 * button, switch the title to the empty-profile image and make the title clickable. Every dog
	 * gets the green title and list background and the padding.
	 */
	private void initEmptyImageGallery() {
		if(dog.isCurrent()){
		final ImageButton buttonAddPic = (ImageButton) getView().findViewById(R.id.profile_ad_picture_btn);
		buttonAddPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(ProfileFragment.this);
			}
		});
		buttonAddPic.setVisibility(View.VISIBLE);
		galleryTitle.setImageResource(R.drawable.empty_profile);
		}
		galleryTitle.setBackgroundColor(getView().getContext().getResources().getColor(R.color.feed_background_green));
		if(dog.isCurrent())
		galleryTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(ProfileFragment.this);
			}
		});
		int padding = DpUtils.getPixelsFromDP(this.getView().getContext(), 20);
		galleryTitle.setPadding(padding, padding, padding, padding);
		getView().findViewById(R.id.profile_list).setBackgroundColor(getView().getContext().getResources().getColor(R.color.feed_background_green));
	}

	/**
	 * Fetches the images again and, on the handler's thread, dismisses the dialog if one was
	 * passed. It then feeds dog.getImages() into the adapter and switches between the empty and
	 * filled gallery looks. Before addHeadersAfterGallery has created the adapter, only the dialog
	 * is handled.
	 */
	private void checkForNewImages(final Handler handler, final WoofDialogPB pb) {
		new DogGalleryPicturesGetAll(getView().getContext()).get(dog, new TAction<List<GalleryImage>>() {
			
			@Override
			public void execute(List<GalleryImage> param) {
											
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													if(pb != null)
														pb.dismiss();
													if(profileGalleryAdapter != null)
													{
														List<GalleryImage> galleryImages;
														if(dog == null)
															galleryImages = new ArrayList<GalleryImage>();
														else	
														galleryImages = dog.getImages();
														profileGalleryAdapter.setPictures(galleryImages);
														profileGalleryAdapter.notifyDataSetChanged();
														// Non-empty to empty applies the empty look. Empty
														// to filled only restores the header image.
														if(!isGalleryEmpty && (galleryImages == null || galleryImages.size() == 0))
														{
															isGalleryEmpty = true;
															initEmptyImageGallery();
														}else if(isGalleryEmpty && galleryImages != null && galleryImages.size() > 0)
														{
															isGalleryEmpty = false;
															galleryTitle.setImageResource(R.drawable.profile_gallery_header);
														}
													}
												}
											});
										}
									}, new TAction<String>() {
										
										// Runs directly in the callback, not through the handler.
										@Override
										public void execute(String param) {
											if(pb != null)
												pb.dismiss();
										}
									});
		
	}
	
	@Override
	public void onResume() {

		if(this.getActivity() instanceof NavigationBarActivity && dog != null)
			((NavigationBarActivity)getActivity()).setTitle(dog.getName());
		
		
		ListView list = (ListView) getView().findViewById(R.id.profile_list);
		// Once headers are added, the ListView wraps the real adapter, so the wrapper is opened to
		// reach ProfileGalleryAdapter.
		if(list != null && list.getAdapter() instanceof WrapperListAdapter && ((WrapperListAdapter)list.getAdapter()).getWrappedAdapter() instanceof ProfileGalleryAdapter)	
		((ProfileGalleryAdapter)((WrapperListAdapter)list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Catches images removed while the fragment was paused and switches to the empty-gallery
		// look.
		if(!isGalleryEmpty && dog != null && (dog.getImages() == null || dog.getImages().size() == 0))
		{
			isGalleryEmpty = true;
			initEmptyImageGallery();
		}
			
		
		if(profileUserAndDogPartialController != null && profileUserAndDogView != null && dog != null)
			profileUserAndDogPartialController.refreshDog(dog);
		
		super.onResume();
	}

	
	/**
	 * Receives the uploaded media path and crops that same file in place: a square of at most
	 * 640x640. The result comes back to onActivityResult as request Crop.REQUEST_CROP.
	 */
	private class  UploadPhotosBroadCastReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			new Crop(Uri.parse("file://" + url)).output(Uri.parse("file://" + url)).asSquare().withMaxSize(640, 640).start(getView()
					.getContext(), ProfileFragment.this,true);
		}
		
	}

	/**
	 * Called by the user and dog card with the tapped drawable. It fades the preview layout in
	 * over 500 ms and sets it VISIBLE once the fade ends. A tap on the layout then starts
	 * hideImagePreview.
	 */
	public void showImagePreview(Drawable imageDrawable) {
		  
		final AlphaAnimation fadeInAnimation=new AlphaAnimation(0f, 1f);
		fadeInAnimation.setDuration(500);
		fadeInAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
			
			@Override
			public void execute() {
				if(getView() != null ) {
					getView().findViewById(R.id.image_preview_layout).setVisibility(View.VISIBLE);
					if(getView().findViewById(R.id.image_preview_layout).getAnimation() != null)
					getView().findViewById(R.id.image_preview_layout).clearAnimation();
				}
			}
		}));
		 ((CircularImageView)getView().findViewById(R.id.image_preview)).setImageDrawable(imageDrawable);
		// The drawable is set before the fade starts, so the new image shows from the first frame.
		getView().findViewById(R.id.image_preview_layout).startAnimation(fadeInAnimation);
		getView().findViewById(R.id.image_preview_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 hideImagePreview();
				
				
			}
		});
				 	 
		
    	
    
    
    }
    
    /**
     * Fades the preview out over 500 ms, then hides it and removes its click listener, so the
     * hidden layout takes no taps; showImagePreview sets the listener again.
     */
    public void hideImagePreview(){
    	  
		final AlphaAnimation fadeOutAnimation=new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
			
			@Override
			public void execute() {
				if(getView() != null ) {
					getView().findViewById(R.id.image_preview_layout).setVisibility(View.GONE);
					if(getView().findViewById(R.id.image_preview_layout).getAnimation() != null)
					getView().findViewById(R.id.image_preview_layout).clearAnimation();
					getView().findViewById(R.id.image_preview_layout).setOnClickListener(null);
				} 	
			}
		}));
		getView().findViewById(R.id.image_preview_layout).startAnimation(fadeOutAnimation);
		
    	 	    
    }

	/**
	 * Back is taken here only to leave the balloons' shake mode; true only when that mode was
	 * stopped, otherwise false.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isRet = false;
		if(profileDogWalkBaloons != null && walksBallons != null && profileDogWalkBaloons.isInShakeMode(walksBallons))
		{
			profileDogWalkBaloons.stopShakeMode(walksBallons);
			isRet = true;
		}
		return isRet;
	}

	
}
