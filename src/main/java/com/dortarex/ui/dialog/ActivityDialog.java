/*
 * Shows a full-screen popup Activity whose content comes from the static InflatableDialog assigned
 * before launch. onCreate registers itself with that dialog, stacks a dark background under the
 * dialog's inflated layout, and then calls initUI. showPopup, usually called from initUI, reveals
 * the layers with scale and fade animations. With no dialog set, it sends the app to
 * SplashActivity instead. Both statics are shared by every instance, so they must be set before
 * the Activity starts.
 */
package com.dortarex.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class ActivityDialog extends Activity {

	public static final int POPUP_ID = 6162; 
	/**
	 * Static and shared. When set, a half-transparent copy of this bitmap sits over a black view;
	 * when null, a translucent black view is used alone.
	 */
	protected static Bitmap backBlured = null;
	protected static InflatableDialog inflatableDialog = null;
	private Action actionBack;
	
	private boolean finishLockUp = false;
	
	/**
	 * Duration in milliseconds for the popup scale and the background fades. PopNotifications
	 * doubles it to 800 ms at the default.
	 */
	public int ANIMATION_DURATION = 400;
	
	private RelativeLayout allScreenLayout = null;
	private View activityInflatedLayout = null;
	private ImageView backgroundBlur;
	private View backgroundBlack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (inflatableDialog == null) {
			// No dialog to show; restart from the splash screen.
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
		    startActivity(intent);
		    // Because inflatableDialog is null here, finish() takes the forceFinishWithNoAnim
		    // path.
		    finish();
		} else {
		
			// Registered first so the dialog can reach the views built below through
			// getActivityDialog, as PopNotifications does.
			inflatableDialog.setActivityDialog(this);
			
			allScreenLayout = new RelativeLayout(this);
			allScreenLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			if (backBlured != null) {
				
				// Black is added before the blur, so the 0.5-alpha blur draws on top and darkens
				// over black. Every layer stays INVISIBLE until showPopup.
				backgroundBlur = new ImageView(this);
				backgroundBlur.setImageBitmap(backBlured);
				backgroundBlur.setAlpha(0.5f);
				backgroundBlur.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				backgroundBlur.setVisibility(View.INVISIBLE);
				
				backgroundBlack = new View(this);
				backgroundBlack.setBackgroundColor(Color.parseColor("#000000"));
				backgroundBlack.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				backgroundBlack.setVisibility(View.INVISIBLE);
				allScreenLayout.addView(backgroundBlack);
				
				allScreenLayout.addView(backgroundBlur);
			} else {
				backgroundBlack = new View(this);
				// ARGB hex with alpha 0x80 (128 of 255), so this is roughly half-opaque black.
				backgroundBlack.setBackgroundColor(Color.parseColor("#80000000"));
				backgroundBlack.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				backgroundBlack.setVisibility(View.INVISIBLE);
				allScreenLayout.addView(backgroundBlack);
			}
			
			// It is inflated without a parent, so MATCH_PARENT params are set after adding. Added
			// last, it draws above the background layers.
			View view = getLayoutInflater().inflate(inflatableDialog.getLayout(), null);
			
			allScreenLayout.addView(view);
			
			activityInflatedLayout = view;
			
			view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			setContentView(allScreenLayout);
			
			inflatableDialog.initUI(this);
		}
	}
	
	public ActivityDialog showPopup(Action action) {
		// This call can have side effects: a dialog that starts its own entry animation returns
		// true, and the default scale below is skipped.
		if (!inflatableDialog.getReplacementAnimation()) {
			// Pivot type 1 is Animation.RELATIVE_TO_SELF. With 0.5f pivots, the layout grows from
			// nothing about its own centre and overshoots slightly.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f,0f, 1f,1,0.5f,1,0.5f);
			
			scaleAnimation.setInterpolator(new OvershootInterpolator());
			scaleAnimation.setDuration(ANIMATION_DURATION);
			
			activityInflatedLayout.setVisibility(View.VISIBLE);
			
			activityInflatedLayout.startAnimation(scaleAnimation);
		}
		
		if (backgroundBlur != null) {
			backgroundBlur.setVisibility(View.VISIBLE);
		}
		backgroundBlack.setVisibility(View.VISIBLE);
		
		Animation animation1 = new AlphaAnimation(0f, 1f);
		animation1.setInterpolator(new DecelerateInterpolator());
        animation1.setDuration(ANIMATION_DURATION);
        
        Animation animation2 = new AlphaAnimation(0f, 1f);
        animation2.setInterpolator(new DecelerateInterpolator());
        animation2.setDuration(ANIMATION_DURATION);
        
        // The same action goes to both fades. When a blur layer exists, only the fade that ends
        // first runs it.
        if (action != null) {
        	// The flag makes the action shared by both listeners execute at most once.
        	Action once = new Action() {
				private boolean done;

				@Override
				public void execute() {
					if (!done) {
						done = true;
						action.execute();
					}
				}
			};
        	animation1.setAnimationListener(new AnimationEndPerformer(once));
        	animation2.setAnimationListener(new AnimationEndPerformer(once));
        }
        
        if (backgroundBlur != null) {       
        	backgroundBlur.startAnimation(animation1);
        }
        backgroundBlack.startAnimation(animation2);
        
        return this;
	}
	
	// The first call runs the dialog's close animation; later calls finish right away.
	@Override
	public void finish() {
		// finishLockUp is set once the close animation starts, so any later finish() goes straight
		// to forceFinishWithNoAnim.
		if (inflatableDialog != null && inflatableDialog.shouldPerformCloseAnimationOnFinish() && !finishLockUp) {
			inflatableDialog.performCloseAnimation();
			finishLockUp = true;
		} else {
			forceFinishWithNoAnim();
		}
	}
	
	public RelativeLayout getAllScreenLayout() {
		return allScreenLayout;
	}
	
	public View getActivityInflatedLayout() {
		return activityInflatedLayout;
	}
	
	public void forceFinishWithNoAnim() {
		super.finish();
		// Called right after super.finish() so the default exit transition is replaced by none.
		overridePendingTransition(0, 0);
	}
	
	private boolean isBackEnabled = true;

	@Override
	public void onBackPressed() {
		// With back disabled, the press is swallowed and only actionBack runs, if one was set.
		if(isBackEnabled) {
			super.onBackPressed();
		} else {
			if(actionBack != null) {
				actionBack.execute();
			}
		}
	}
	
	public void setBackEnabled(boolean enable) {
		isBackEnabled = enable;
	}
	
	public void setOnBackPressAction(Action action) {
		actionBack = action;
	}
	
	public void setCloseOnBackgroundPress(boolean close) {
		// Clicks go to the topmost background layer: the blur when present, otherwise the black
		// view. onCreate must have built them first. Passing false clears the listener.
		if(backgroundBlur != null) {
			if(close) {
				backgroundBlur.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				backgroundBlur.setOnClickListener(null);
			}
		} else {
			if(close) {
				backgroundBlack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				backgroundBlack.setOnClickListener(null);
			}
		}
	}
}
