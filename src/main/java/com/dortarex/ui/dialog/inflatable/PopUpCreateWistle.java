/*
 * Shows a pop-up whose OK button slides up from below the screen with a bounce. Both the OK and
 * close buttons call performCloseAnimation, so either one drops the OK button back off screen,
 * hides it and finishes the dialog activity.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpCreateWistle extends InflatableDialog {

	ImageButton btnOk;
	ImageButton btnClose;
	
	@Override
	public int getLayout() {
		return R.layout.pop_up_create_whistle;
	}

	@Override
	public void initUI(Context context) {
		getActivityDialog().showPopup(null);
		
		btnOk = (ImageButton) getActivityDialog().findViewById(R.id.pop_up_ok);
		btnClose = (ImageButton) getActivityDialog().findViewById(R.id.pop_up_close);
		
		btnOk.setVisibility(View.VISIBLE);
		Point p = WindowUtils.getScreenSize(context);
		// Animates y from the screen height, just past the bottom edge, to the button's current
		// position, so the button rises into place over 300 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(btnOk, "y", new float[] { (float) p.y, btnOk.getY() });
		oa.setInterpolator(new BounceInterpolator());
		oa.setDuration(300);
		oa.start();
				
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				performCloseAnimation();
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				performCloseAnimation();
			}
		});
	}

	@Override
	public void performCloseAnimation() {
		// animation of popup
		Point p = WindowUtils.getScreenSize(getActivityDialog());
		// Runs the entrance in reverse with no bounce, from the button's current y down to the
		// screen height.
		ObjectAnimator oa = ObjectAnimator.ofFloat(btnOk, "y", new float[] { btnOk.getY(), (float) p.y });
		oa.setDuration(300);
		// Hiding the button and finishing the dialog wait for the slide to end, so the button is
		// seen leaving before the dialog goes.
		oa.addListener(new AnimationEndPerformer(new Action() {
			@Override
			public void execute() {
				btnOk.setVisibility(View.GONE);
				getActivityDialog().finish();
			}
		}));
		oa.start();
	}
}
