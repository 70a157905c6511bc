/*
 * Holds the lifecycle shared by the app's screens and the notification badge chain. onStart calls
 * onLoaded, which asks the server for the current user's notification count; on feed, profile,
 * dog-walker, recommendations and news screens the count fills the notification_count view and the
 * full notification list is then fetched. After that fetch, the cached notifications are scanned
 * for an unread HTML notification to show as a pop-up. Each step posts its view changes to a
 * Handler made in onLoaded, and getView never returns null, so callers can chain calls on it after
 * the view is gone.
 */
package com.dortarex.ui.fragments.abs;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.caches.NotificationCache;
import com.dortarex.fw.managers.AppseeManager;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.HtmlNotification;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.serverapi.user.UserNotificationsGetAll;
import com.dortarex.fw.serverapi.user.UserNotificationsGetCount;
import com.dortarex.fw.serverapi.user.UserNotificationsGetHtml;
import com.dortarex.fw.serverapi.user.UserNotificationsMarkSpecificAsRead;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpHtml;
import com.dortarex.ui.fragments.DogWalkerFragment;
import com.dortarex.ui.fragments.EditProfileFragment;
import com.dortarex.ui.fragments.ExploreFragment;
import com.dortarex.ui.fragments.FeedFragment;
import com.dortarex.ui.fragments.NewRecommendationsFragment;
import com.dortarex.ui.fragments.NewsFragment;
import com.dortarex.ui.fragments.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for app screens. On resume it hides action-bar controls the screen does not use. It runs
 * onLoaded once per view and fetches the notification badge count.
 */
public abstract class BaseWoofFragment extends Fragment {
	/**
	 * The class name serves as tag: FragmentLoader compares it to skip loading a screen of the
	 * same class, so two instances of one class share a tag.
	 */
	public String getGeneratedTag() {
		return this.getClass().getName();
	}
	
	@Override
	public void onResume() {
		// Each control is hidden unless this screen's class uses it: the arrow stays for the feed,
		// the text button for edit profile, and the image button for explore, edit profile and
		// profile.
		final View actionBarArrow = getActivity().findViewById(R.id.screen_title_arrow);
    	if(actionBarArrow != null && !(this instanceof FeedFragment)) {
    		actionBarArrow.setVisibility(View.GONE);
    	}
    	final View actionBarButton = getActivity().findViewById(R.id.action_bar_action_button);
    	if(actionBarButton != null && !(this instanceof EditProfileFragment)) {
    		actionBarButton.setVisibility(View.GONE);
    	}
    	final View actionBarImageButton = getActivity().findViewById(R.id.action_bar_action_image_button);
    	if(actionBarImageButton != null && !(this instanceof ExploreFragment)  && !(this instanceof EditProfileFragment) && !(this instanceof ProfileFragment)) {
    		actionBarImageButton.setVisibility(View.GONE);
    	}
    	View arrowView = getActivity().findViewById(R.id.screen_title_arrow);
		if(arrowView != null && !(this instanceof FeedFragment)) {
			arrowView.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	/**
	 * Set on the first onStart and cleared when the view is destroyed, so onLoaded and the screen
	 * report run once per view, not on every restart.
	 */
	protected boolean started = false;
	
	@Override
	public void onStart() {
		super.onStart();
		if(!started){
			started = true;
			onLoaded();
			
			// The screen name is the simple class name, reported once per view together with
			// onLoaded.
			AppseeManager.setScreen(getClass().getSimpleName());
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cleared before the view goes, so the next onStart with a new view runs onLoaded again;
		// refreshFragmnet relies on this.
		started = false;
		super.onDestroyView();
	}
	
	/**
	 * Subclasses that override this call super to keep the badge update, as
	 * SingleRecommendationFragment does. Nothing is fetched without a logged-in user id, and a
	 * failed count request is only logged.
	 */
	public void onLoaded() {
		final Handler handler = new Handler();
		if(getView() != null && getView().getContext() != null && UserManager.getInstance().getCurrentUser()!=null&&UserManager.getInstance().getCurrentUser().getId()!=null)new UserNotificationsGetCount(getView().getContext()).getCount(UserManager.getInstance().getCurrentUser().getId(),new TAction<Integer>(){@Override public void execute(final Integer count){BaseWoofFragment.this.updateNotificationsIfNeeded(count,handler);}},new TAction<String>(){@Override public void execute(String s){RLog.d("BBBPPPOOOPPP","lololololo "+s);}});
	}
	/**
	 * Only the five listed screens show a badge. The shown number adds unread chat messages to the
	 * notification count, e.g. count 3 with 2 unread messages shows 5; a count of 0 or less hides
	 * the badge even when messages are unread. The full notification fetch starts after the badge
	 * update is queued, and its success triggers the HTML pop-up check.
	 */
	private void updateNotificationsIfNeeded(final Integer count,final Handler handler){if (getActivity() != null && (this instanceof FeedFragment ||this instanceof ProfileFragment||this instanceof DogWalkerFragment||this instanceof NewRecommendationsFragment||this instanceof NewsFragment)){if(getView() != null&&getView().findViewById(R.id.notification_count)!= null){final TextView notificationCount =(TextView)getView().findViewById(R.id.notification_count);if(notificationCount != null){handler.post(new Runnable(){@Override public void run(){if (count > 0){notificationCount.setText(""+(count+QuickBloxManager.getInstance().getUnreadMessageCount()));notificationCount.setVisibility(View.VISIBLE);}else{notificationCount.setVisibility(View.INVISIBLE);}}});new UserNotificationsGetAll(getView().getContext()).getAll(UserManager.getInstance().getCurrentUser().getId(),new TAction<List<Notification>>(){@Override public void execute(List<Notification> t){checkForNewHtmlNotification(handler);RLog.d("BBBPPPOOOPPP","lalalalalalalala "+t.size());}},new TAction<String>(){@Override public void execute(String s){RLog.d("BBBPPPOOOPPP","lalalalalalalala "+s);}});}}}}
	// Shows the first unread HTML notification (type 16) as a pop-up after marking it as read
	private void checkForNewHtmlNotification(final Handler handler){if(getView() != null && getView().getContext() != null){ArrayList<Notification> tempNotificationArray = new ArrayList<Notification>(NotificationCache.getInstance().getAllObjects());boolean wasFound = false;for(final Notification notification : tempNotificationArray){if(notification.getNotificationType() == 16 && !notification.isRead()){wasFound = true; new UserNotificationsMarkSpecificAsRead(getView().getContext()).markAsRead(UserManager.getInstance().getCurrentUser(), notification, new TAction<Notification>(){@Override public void execute(Notification t){new UserNotificationsGetHtml(getView().getContext()).get(notification.getNotificationObjectId(), new TAction<HtmlNotification>(){@Override public void execute(final HtmlNotification t){handler.post(new Runnable(){@Override public void run(){if(getActivity() != null){DialogGenerator.generate(getActivity(), new PopUpHtml(t.getContent()));}}});}}, new StandartErrorAction());}}, new StandartErrorAction());break;}}}}
	
	/**
	 * The base returns false; screens override it to report that they handled the back press
	 * themselves.
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public View getView() {
		// Falls back to a new placeholder on the application context on each call, so getContext
		// and findViewById still work after the view is destroyed; findViewById on it finds no
		// child id.
		return super.getView() == null ? new DummyView(WoofApplication.getContext()) : super.getView();
	}
	
	/**
	 * A bare View with no children and no id, used only as that fallback.
	 */
	private class DummyView extends View {

		public DummyView(Context context) {
			super(context);
		}

		public DummyView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public DummyView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
	}
	
	private Object mapBoxMap;
}
