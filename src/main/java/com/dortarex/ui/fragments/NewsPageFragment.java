/*
 * Shows the user's notifications in a list and marks them all seen. onLoaded first fills the list
 * through initUI, from NotificationCache when it holds entries or else from a server fetch. It
 * then asks the server to mark every notification seen, refreshing MainActivity's badge on
 * success. Callbacks that touch views are posted to a Handler made on the calling thread.
 */
package com.dortarex.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.caches.NotificationCache;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.user.UserNotificationsGetAll;
import com.dortarex.fw.serverapi.user.UserNotificationsMarkAllSeen;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.adapters.NewsNotificationAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsPageFragment extends BaseWoofFragment {

	TextView btnNo;
	TextView btnYes;
	private User user;
	int ANIMATION_DURATION = 3000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_news_tab, container,
				false);

		return view;
	}

	@Override
	public void onLoaded() {
		super.onLoaded();

		final Handler handler = new Handler();

		// Assumes the view exists and UserManager has a current user; both are dereferenced
		// without checks here and in initUI.
		initUI(getView().getContext());
		
		UserNotificationsMarkAllSeen markSeen = new UserNotificationsMarkAllSeen(getView().getContext());
		markSeen.markSeen(UserManager.getInstance().getCurrentUser().getId(), new Action() {
			
			@Override
			public void execute() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The badge is refreshed only when the host is MainActivity.
						if (getActivity() instanceof MainActivity) {
							((MainActivity) getActivity()).setBadgeInUI();
						}
					}

				});
			}
		}, new StandartErrorAction());
	}
	
	public void initUI(Context context) {
		final Handler handler = new Handler();
		
		final ListView listView = (ListView) getView().findViewById(
				R.id.notifications_list_view);
		
		// A null cache, a null list or an empty list all fall through to the server fetch.
		if (NotificationCache.getInstance() != null
				&& NotificationCache.getInstance().getAllObjects() != null && NotificationCache.getInstance().getAllObjects().size()!=0) {
			List<Notification> notifications = new ArrayList<Notification>();
			for (Notification n : NotificationCache.getInstance()
					.getAllObjects()) {
				// Removed notifications are filtered out; the adapter gets a new list, not the
				// cache's own list.
				if (!n.isRemoved()) {
					notifications.add(n);
				}
			}

			listView.setAdapter(new NewsNotificationAdapter(getActivity(),
					notifications, new TAction<Action>() {

						@Override
						public void execute(final Action action) {

							// Each action the adapter hands back runs 300 ms later on the
							// handler's thread, and a null action is ignored.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (action != null) {
										action.execute();
									}
								}
							}, 300);
						}
					}));
		} else {

			UserNotificationsGetAll getAll = new UserNotificationsGetAll(
					context);
			getAll.getAll(UserManager.getInstance().getCurrentUser().getId(),
					new TAction<List<Notification>>() {

						@Override
						public void execute(List<Notification> param) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									// After the fetch the adapter is built from
									// NotificationCache's list rather than from the callback
									// parameter.
									listView.setAdapter(new NewsNotificationAdapter(
											getActivity(), NotificationCache
													.getInstance()
													.getAllObjects(),
											new TAction<Action>() {

												@Override
												public void execute(
														final Action action) {
													handler.postDelayed(
															new Runnable() {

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
					}, new TAction<String>() {

						// Fetch errors are ignored, so the list is left without an adapter.
						@Override
						public void execute(String param) {

						}
					});
		}
	}
}
