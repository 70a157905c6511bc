/*
 * Shows an error pop-up whose text is the "error" string of the message when the message is a JSON
 * object, and the message itself otherwise. Closing shrinks the pop-up layout to its centre, then
 * hides it and finishes the dialog. If the layout was never found, the dialog finishes at once.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import org.json.JSONObject;

public class PopUpError extends InflatableDialog {

	/**
	 * Length of the closing shrink in milliseconds. A new value only affects closes that start
	 * after it is set.
	 */
	public int ANIMATION_DURATION = 400;
	private final String body;
	private View popupLayout;

	public PopUpError(String body) {
		this.body = body;
	}

	@Override
	public int getLayout() {
		return R.layout.pop_up_error;
	}

	@Override
	public void initUI(Context context) {
		if (getActivityDialog() != null) {
			getActivityDialog().showPopup(null);
			getActivityDialog().setCloseOnBackgroundPress(true);

			popupLayout = getActivityDialog().findViewById(R.id.popup_layout);

			// show the "error" field of a JSON body, or the raw body otherwise
			try {
				// A body of {"error":"Bad token"} shows Bad token. A body that is not a JSON
				// object, or has no error key, throws here and falls to the catch, which shows the
				// body unchanged.
				JSONObject obj = new JSONObject(body);
				String err = obj.getString("error");
				TextView text = (TextView) getActivityDialog().findViewById(R.id.pop_up_body);
				text.setText(err);
			} catch (Exception e) {
				TextView text = (TextView) getActivityDialog().findViewById(R.id.pop_up_body);
				text.setText(body);
			}
		}
	}

	@Override
	public boolean shouldPerformCloseAnimationOnFinish() {
		return true;
	}

	@Override
	public void performCloseAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(ANIMATION_DURATION);

		if (popupLayout != null && scaleAnimation != null) {
			popupLayout.startAnimation(scaleAnimation);
			// The layout is hidden before the dialog finishes. A view animation does not keep its
			// final scale, so without this the card would snap back to full size when the shrink
			// ends.
			scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
				@Override
				public void execute() {
					if (popupLayout != null) {
						popupLayout.setVisibility(View.GONE);
						if (popupLayout.getAnimation() != null) {
							popupLayout.clearAnimation();
						}
					}
					if (getActivityDialog() != null) {
						getActivityDialog().forceFinishWithNoAnim();
					}
				}
			}));
		} else {
			getActivityDialog().forceFinishWithNoAnim();
		}
	}
}
