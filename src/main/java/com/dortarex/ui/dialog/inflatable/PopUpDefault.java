/*
 * Shows a pop-up with header and body text and an OK button that bounces up from below once
 * showPopup runs its callback. Pressing OK runs performCloseAnimation. That method drops the
 * button off screen and shrinks the pop-up layout to its centre. When the shrink ends it finishes
 * the dialog and, 500 ms later, runs the caller's optional finish action.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpDefault extends InflatableDialog {

	private final String header;
	private final String body;
	private View popupLayout;
	/**
	 * May be null, in which case closing only finishes the dialog.
	 */
	private final Action onFinishAction;
	/**
	 * Length in milliseconds of both exit animations. The field is public and mutable, so a new
	 * value takes effect only if it is set before performCloseAnimation runs.
	 */
	public int ANIMATION_DURATION = 400;

	/**
	 * @param onFinishAction is action for execute if this pop up will finish.
	 * NOTE: this variant need add to layout btnOK
	 */
	public PopUpDefault(String header, String body, Action onFinishAction) {
		this.header = header;
		this.body = body;
		this.onFinishAction = onFinishAction;
	}

	@Override
	public int getLayout() {
		return R.layout.pop_up_default;
	}

	@Override
	public void initUI(final Context context) {
		getActivityDialog().setCloseOnBackgroundPress(true);
		
		// Kept in a field because performCloseAnimation scales this view. If it is null there, the
		// dialog finishes without animation.
		popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
		
		TextView text = (TextView) getActivityDialog().findViewById(R.id.pop_up_body);
		text.setText(body);
		text = (TextView) getActivityDialog().findViewById(R.id.pop_up_header);
		text.setText(header);
		
		// animation of popup
		getActivityDialog().showPopup(new Action() {
			@Override
			public void execute() {
				getActivityDialog().findViewById(R.id.ok_button).setVisibility(View.VISIBLE);
				Point p = WindowUtils.getScreenSize(context);
				// Goes from the screen height to the button's current y, so the button rises from
				// below the screen, bouncing over 1000 ms.
				ObjectAnimator oa1 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.ok_button), "y", new float[] { (float) p.y, getActivityDialog().findViewById(R.id.ok_button).getY() });
				oa1.setInterpolator(new BounceInterpolator());
				oa1.setDuration(1000);
				oa1.start();
			}
		});
		
		getActivityDialog().findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performCloseAnimation();
			}
		});
	}

	@Override
	public boolean shouldPerformCloseAnimationOnFinish() {
		return true;
	}

	@Override
	public void performCloseAnimation() {
		// Shrinks from full size to zero on both axes, pivoting on the view's own centre (0.5 of
		// its width and height).
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(ANIMATION_DURATION);
		
		// If the layout or the OK button is missing, there is nothing to animate, so the dialog
		// closes at once. With no dialog at all, the method does nothing.
		if (scaleAnimation == null || popupLayout == null || getActivityDialog() == null || getActivityDialog().findViewById(R.id.ok_button) == null) {
			if (getActivityDialog() == null) {
				return;
			}
			getActivityDialog().forceFinishWithNoAnim();
			return;
		}

		// animation of popup
		Point p = WindowUtils.getScreenSize(getActivityDialog());
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.ok_button), "y", new float[] { getActivityDialog().findViewById(R.id.ok_button).getY(), (float) p.y });
		oa1.setDuration(ANIMATION_DURATION);
		oa1.setInterpolator(new AccelerateInterpolator());
		oa1.start();
		// After the button is off screen, it is hidden and any view animation attached to it is
		// cleared.
		oa1.addListener(new AnimationEndPerformer(new Action() {
			@Override
			public void execute() {
				if (getActivityDialog().findViewById(R.id.ok_button) != null) {
					getActivityDialog().findViewById(R.id.ok_button).setVisibility(View.GONE);
					if(getActivityDialog().findViewById(R.id.ok_button).getAnimation() != null){
						getActivityDialog().findViewById(R.id.ok_button).clearAnimation();
					}
				}
			}
		}));

		if ((popupLayout != null) && (scaleAnimation != null)) {
			popupLayout.startAnimation(scaleAnimation);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (onFinishAction != null) {
						// The action is posted 500 ms later, while the dialog is finished
						// immediately below. The caller's action therefore runs after the dialog
						// has started closing.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								onFinishAction.execute();
							}
						}, 500);
					}
					if (getActivityDialog() != null) {
						getActivityDialog().forceFinishWithNoAnim();
					}
				}
			});		
		}
	}
}
