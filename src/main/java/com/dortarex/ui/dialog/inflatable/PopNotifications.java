/*
 * Fills the notifications popup hosted by ActivityDialog. getReplacementAnimation supplies the
 * entry effect: a quick fade of the whole screen while the panel grows from its top-left corner.
 * initUI fills the list from the notification cache, or from a server fetch when the cache is
 * empty. Tapping a notification closes the popup, then runs that notification's action 300 ms
 * later.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.fw.caches.NotificationCache;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.user.UserNotificationsGetAll;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.adapters.SingleNotificationAdapter;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.util.ArrayList;
import java.util.List;

public class PopNotifications extends InflatableDialog {
	
	int ANIMATION_DURATION = 3000;
	
	private User user;
	
	private final Action onNoClick;
	private final TAction<Action> onYesClick;
	TextView btnNo;
	TextView btnYes;
	private final MainActivity mainActivity;
	
	public PopNotifications(MainActivity mainActivity,
		final TAction<Action> onYesClick,
		final Action onNoClick
	) {
		this.onYesClick = onYesClick;
		this.onNoClick = onNoClick;
		this.mainActivity = mainActivity;
	}
	
	@Override
	public int getLayout() {
		
		return R.layout.pop_up_notifications;
	}
	
	// Grows the notifications panel from its top-left corner instead of the default popup animation.
	@Override
	public boolean getReplacementAnimation() {
		LinearLayout mLinLayout = (LinearLayout) getActivityDialog().findViewById(R.id.notifications_container_with_triangle);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(100);
		
		getActivityDialog().getAllScreenLayout().startAnimation(alphaAnimation);
		
		// Pivot 0,0 relative to itself grows the panel from its top-left corner, at twice the host
		// duration.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		scaleAnimation.setInterpolator(new OvershootInterpolator());
		scaleAnimation.setDuration(getActivityDialog().ANIMATION_DURATION * 2);
		mLinLayout.startAnimation(scaleAnimation);
		
		scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
			@Override
			public void execute() {
				
			}
		}));
		
		// True makes showPopup skip its centred scale, since this panel is already animating.
		return true;
	}
	
	@Override
	public void initUI(Context ctx) {
		FlurryManager.sendTimedViewEvent(this);		
		// Null means nothing runs when the background fades end.
		getActivityDialog().showPopup(null);
		
		final ListView listView = (ListView) getActivityDialog()
			.findViewById(R.id.notifications_list_view);
		
		// The cache is used only when it exists and holds at least one entry. Notifications
		// flagged removed are left out.
		if (NotificationCache.getInstance() != null && NotificationCache.getInstance().getAllObjects() != null &&
			NotificationCache.getInstance().getAllObjects().size() != 0
		){
			List<Notification> notifications = new ArrayList<>();
			for(Notification n : NotificationCache.getInstance().getAllObjects()) {
				if(!n.isRemoved()) {
					notifications.add(n);
				}
			}
			listView.setAdapter(new SingleNotificationAdapter(mainActivity, notifications,
				new TAction<Action>() {
					@Override
					public void execute(final Action action) {
						// The popup is closed before the action runs 300 ms later. runOnUiThread
						// ensures the new Handler is bound to the main thread.
						getActivityDialog().finish();
						
						getActivityDialog().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (action != null) {
											action.execute();
										}
									}
								}, 300);
							}
						});
					}
				}
			));
		}
		else {
			final Handler handler = new Handler();
			new UserNotificationsGetAll(ctx).getAll(UserManager.getInstance().getCurrentUser().getId(),
				new TAction<List<Notification>>() {
					@Override
					public void execute(List<Notification> params) {
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								// After the fetch, the adapter reads the cache's list rather than
								// the callback's argument.
								listView.setAdapter(new SingleNotificationAdapter(mainActivity,
									NotificationCache.getInstance().getAllObjects(),
									new TAction<Action>() {
									@Override
									public void execute(final Action action) {
										getActivityDialog().finish();
		
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (action != null) {
													action.execute();
												}
											}
										}, 300);
									}
								}));
							}
						});
					}
				},
				new TAction<String>() {
					// A failed fetch is ignored, so the list gets no adapter.
					@Override
					public void execute(String params) {				
					}
				}
			);
		}
		
		getActivityDialog().findViewById(R.id.btn_notifications_in_pop_up)
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivityDialog().finish();
				}
			}
		);
	}

	@Override
	public void performCloseAnimation() {		
		
	}
}
