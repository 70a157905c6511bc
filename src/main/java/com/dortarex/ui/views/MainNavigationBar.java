/*
 * Exposes FlavourBaseMainNavigationBar under this name, passing both standard view constructors
 * straight to it.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dortarex.flavor_base.ui.views.FlavourBaseMainNavigationBar;

public class MainNavigationBar extends FlavourBaseMainNavigationBar {

	public MainNavigationBar(Context context) {
		super(context);
	}
	
	public MainNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
