/*
 * Dialog with no title bar that can be cancelled, whose window background is replaced by the
 * transparent_bkg drawable.
 */
package com.dortarex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dortarex.R;

public class TransparentDialog extends Dialog {
		
	public TransparentDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setTitle("");
		getWindow().setBackgroundDrawableResource(R.drawable.transparent_bkg);
	}
}
