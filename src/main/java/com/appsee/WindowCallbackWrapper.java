/*
 * Stands in as a window's callback and forwards each call to the original callback returned by the
 * owning InputHandler, looked up afresh on every call. When no original is present, boolean
 * methods return false, view and action-mode methods return null, and void methods do nothing.
 * Touch dispatch is the exception: it falls back to the window itself. Touch and key events are
 * also handed to tracking tasks through ThreadUtils.runInline, touch both before and after
 * dispatch. Menu open and close update the owner's record of the opened menu. Several methods
 * check Build.VERSION.SDK_INT first and return the default on older platforms.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

class WindowCallbackWrapper implements Window.Callback
{
	@TargetApi(11)
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) 
	{
		// On devices older than API 11 no action mode is started and null is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Window.Callback window = owner.getOriginalCallback();
			if (window == null) { return null; }
			return window.onWindowStartingActionMode(callback);
		} else { return null; }
	}
	@TargetApi(23)
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type)
	{
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? null : window.onWindowStartingActionMode(callback, type);
	}
	@TargetApi(23)
	@Override
	public boolean onSearchRequested(SearchEvent searchEvent)
	{
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? false : window.onSearchRequested(searchEvent);
	}
	@Override
	public void onPanelClosed(int i0, Menu menu) 
	{
		Window.Callback window = owner.getOriginalCallback();
		if (window != null)
		{
			window.onPanelClosed(i0, menu);
			// The opened menu is cleared only after the original handled the close; with no
			// original it keeps its last value.
			owner.setOpenedMenu(null);
		}
	}
	@Override
	public boolean onCreatePanelMenu(int i0, Menu menu) 
	{
		Window.Callback window = owner.getOriginalCallback();
		if (window == null) { return false; }
		return window.onCreatePanelMenu(i0, menu);
	}
	@Override
	public boolean onMenuOpened(int i0, Menu menu) 
	{
		boolean toReturn;
		Window.Callback window = owner.getOriginalCallback();
		if (window == null) { toReturn = false; }
		else 
		{
			toReturn = window.onMenuOpened(i0, menu);
			// The menu is recorded after forwarding, whatever the original returned.
			owner.setOpenedMenu(menu);
		}
		return toReturn;
	}
	@TargetApi(11)
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) 
	{
		// Below API 11 the shortcut is reported as unhandled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Window.Callback window = owner.getOriginalCallback();
			if (window != null) return window.dispatchKeyShortcutEvent(keyEvent);
		}
		return false;
	}
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) 
	{
		Window.Callback window = owner.getOriginalCallback();
		if (window != null) { window.onWindowAttributesChanged(layoutParams); }
	}
	@Override
	public void onContentChanged() 
	{
		Window.Callback window = owner.getOriginalCallback();
		if (window != null) { window.onContentChanged(); }
	}
	@Override
	public void onWindowFocusChanged(boolean b0) 
	{
		Window.Callback window = owner.getOriginalCallback();
		if (window != null) { window.onWindowFocusChanged(b0); }
	}
	@TargetApi(11)
	@Override
	public void onActionModeStarted(ActionMode mode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Window.Callback window = owner.getOriginalCallback();
			if (window != null) window.onActionModeStarted(mode);
		}
	}
	@TargetApi(11)
	@Override
	public void onActionModeFinished(ActionMode mode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Window.Callback window = owner.getOriginalCallback();
			if (window != null) window.onActionModeFinished(mode);
		}
	}
	/**
	 * Supplies the original callback and the window, and receives the opened menu.
	 */
	final InputHandler owner;
	/**
	 * The owner must not be null, since every callback dereferences it at once.
	 */
	WindowCallbackWrapper(InputHandler owner)
	{
		this.owner = owner;
	}
	public InputHandler getOwner()
	{
		return owner;
	}
	@Override
	public boolean onMenuItemSelected(int featureId,MenuItem item) 
	{
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? false : window.onMenuItemSelected(featureId, item);
	}
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) 
	{
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? false : window.dispatchPopulateAccessibilityEvent(event);
	}	
	@Override
	public boolean onPreparePanel(int i0, View v, Menu menu) 
	{
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? false : window.onPreparePanel(i0, v, menu);
	}
	@Override
	public View onCreatePanelView(int featureId) 
	{
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? null : window.onCreatePanelView(featureId);
	}
	@Override
	public void onAttachedToWindow() 
	{
		Window.Callback window = owner.getOriginalCallback();
		if (window != null) { window.onAttachedToWindow(); }
	}
	@Override
	public void onDetachedFromWindow() 
	{
		Window.Callback window = owner.getOriginalCallback();
		if (window != null) { window.onDetachedFromWindow(); }
	}
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event)
	{
		// Runs before any dispatch, so tracking sees every touch whether or not it is later
		// consumed.
		ThreadUtils.runInline(new TouchEventTask2(owner, event));

		boolean result;
		Window.Callback window = owner.getOriginalCallback();
		// If the original callback is missing and the owner has no window either, false is
		// returned early and TouchUpTask does not run for this event.
		if (window == null) 
		{
			// no wrapped callback: fall back to the window's default dispatch
			if (owner.getWindow() == null) { return false; }
			result = owner.getWindow().superDispatchTouchEvent(event);
		}
		else { result = window.dispatchTouchEvent(event);}

		// The dispatch result, true when the event was consumed, is passed to TouchUpTask along
		// with the event.
		final boolean res = result;
		ThreadUtils.runInline(new TouchUpTask(this, res, event));
		return res;
	}
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) 
	{
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? false : window.dispatchTrackballEvent(event); 
	}
	@TargetApi(12)
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) 
	{
		// Generic motion dispatch starts at API 12; earlier devices get false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			Window.Callback window = owner.getOriginalCallback();
			return (window == null) ? false : window.dispatchGenericMotionEvent(event);
		} return false;
	}	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Every key event goes to BackKeyHandler before forwarding, even when no original callback
		// is present.
		ThreadUtils.runInline(new BackKeyHandler(this, event));
		
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? false : window.dispatchKeyEvent(event);
	}

	@Override
	public boolean onSearchRequested() 
	{
		// Returns false, so no search is started, when there is no original callback.
		Window.Callback window = owner.getOriginalCallback();
		return (window == null) ? false : window.onSearchRequested();
	}
}
