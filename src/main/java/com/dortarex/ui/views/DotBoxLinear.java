/*
 * A LinearLayout that draws itself normally and then lets a DotBoxHelper paint on the same canvas.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dortarex.ui.views.helpers.DotBoxHelper;

public class DotBoxLinear extends LinearLayout{

	private DotBoxHelper dotBoxHelper;
	private Context context;

	public DotBoxLinear(Context context) {
		super(context);
		// The helper is created before init because init hands this view to it.
		this.dotBoxHelper = new DotBoxHelper();
		init(context);
	}
	
	public DotBoxLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.dotBoxHelper = new DotBoxHelper();
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		dotBoxHelper.init(context, this);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// super runs first, so whatever the helper paints lands over the layout's own drawing.
		super.onDraw(canvas);
		dotBoxHelper.onDraw(canvas);
	}
	
}
