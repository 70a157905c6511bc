/*
 * Shows the user's notifications as a list, newest first, and handles taps on them. The
 * constructor copies and sorts the notifications once, and getView builds each row from that
 * sorted list. Each notification's type code picks the row layout, the icon that setImage shows
 * and what a tap does. A tap marks the notification as read on the server, then usually hands a
 * navigation Action to onSelectedAction. Ownership requests (type 33) get accept and decline
 * buttons, which run through handleOwnerShipRequest. Handlers made on the calling thread and
 * runOnUiThread bring server callbacks back to the UI thread.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.caches.DogWalkCache;
import com.dortarex.fw.managers.CommonNotificationHandler;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.HtmlNotification;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.OwnershipRequest;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetSpecific;
import com.dortarex.fw.serverapi.dog.DogOwnershipRequest;
import com.dortarex.fw.serverapi.gallery.GalleryPictureGet;
import com.dortarex.fw.serverapi.park.ParkGetSpecific;
import com.dortarex.fw.serverapi.user.UserNotificationsGetHtml;
import com.dortarex.fw.serverapi.user.UserNotificationsMarkSpecificAsRead;
import com.dortarex.ui.activities.BigPictureActivity;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.ParkActivity;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.dialog.inflatable.PopUpHtml;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.dortarex.ui.views.CircularImageView;
import com.dortarex.ui.views.OwnerPetImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * List adapter that turns Notification objects into rows with two layouts.
 */
public class NewsNotificationAdapter extends BaseAdapter {

	/**
	 * A sorted private list, so sorting never reorders the collection the caller passed in.
	 */
	private List<Notification> notifications;
	private Context context;
	/**
	 * Gets every tap action wrapped in an Action, so the owner decides when, or whether, to run
	 * it.
	 */
	private TAction<Action> onSelectedAction;

	public NewsNotificationAdapter(Context context, Collection<Notification> notifications,
			TAction<Action> onSelectedAction) {
		this.context = context;
		this.notifications = new ArrayList<>();
		for (Notification n : notifications) {
			this.notifications.add(n);
		}
		// Sorts by timestamp, descending: timestamps 1000 and 2000 come out as 2000 then 1000.
		Collections.sort(this.notifications, new Comparator<Notification>() {

			@Override
			public int compare(Notification notif1, Notification notif2) {
				return Long.compare(notif2.getTimestamp().getTime(), notif1.getTimestamp().getTime());
			}

		});
		this.onSelectedAction = onSelectedAction;
	}

	/**
	 * Row layout codes; they must stay within 0 to getViewTypeCount() - 1 so the list can recycle
	 * views by type.
	 */
	private static int TYPE_NORMAL = 0;
	private static int TYPE_ACCEPT_DECLINE = 1;

	@Override
	public int getCount() {
		return notifications != null ? notifications.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values that getItemViewType can return.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Notification currentItem = getItem(position);
		// type 33 is an ownership request, shown with accept / decline buttons
		return currentItem != null ? currentItem.getNotificationType() == 33 ? TYPE_ACCEPT_DECLINE
				: TYPE_NORMAL
				: TYPE_NORMAL;
	}

	@Override
	public Notification getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just list positions, so they are not stable ids for a notification.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		final ViewHolderItem viewHolder;
		// The list hands back a recycled view only of the same view type, so a holder from getTag
		// always matches this row's layout.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (type == TYPE_ACCEPT_DECLINE) {

				convertView = inflater.inflate(
						R.layout.item_news_notification_accept_decline, parent,
						false);

			} else {
				convertView = inflater.inflate(R.layout.item_news_notification,
						parent, false);
			}
			viewHolder = new ViewHolderItem();
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.imageSingle = (CircularImageView) convertView
					.findViewById(R.id.image_single);
			viewHolder.imageOwnerPet = (OwnerPetImageView) convertView
					.findViewById(R.id.image_owner_pet);
			viewHolder.imageSingle.setBorderColor(context.getResources()
					.getColor(R.color.bg_white));
			viewHolder.main = (RelativeLayout) convertView
					.findViewById(R.id.item_notification_main);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.item_notifications_time);
			viewHolder.divider = (ImageView) convertView
					.findViewById(R.id.notification_kivkoov);
			// The accept, decline and progress bar fields are filled only for the
			// ownership-request layout and stay null in normal rows.
			if (type == TYPE_ACCEPT_DECLINE) {
				viewHolder.accept = (Button) convertView
						.findViewById(R.id.image_notification_accept);
				viewHolder.decline = (Button) convertView
						.findViewById(R.id.image_notification_decline);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.pb);
			}
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		final Notification currentItem = getItem(position);
		// Read and unread rows get different backgrounds; both branches set a color because
		// recycled views keep the last one.
		if (currentItem.isRead()) {
			viewHolder.main.setBackgroundColor(context.getResources().getColor(
					R.color.orange_white));
		} else {
			viewHolder.main.setBackgroundColor(context.getResources().getColor(
					R.color.tasman));
		}
		// Hides the divider under the last row only.
		if (position == notifications.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		viewHolder.userName.setText(currentItem.getText());
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
		// Notifications from today show elapsed time since the timestamp; older ones show an
		// absolute date such as "05.03.2014, 14:30".
		if (currentItem == null || currentItem.getTimestamp() == null
				|| DateUtils.isToday(currentItem.getTimestamp().getTime())) {
			viewHolder.date.setText(com.dortarex.common.utils.DateUtils.getMaxDisplayAgoString((new Date()
					.getTime() - currentItem.getTimestamp().getTime())));
		} else {
			viewHolder.date.setText(df.format(currentItem.getTimestamp()));
		}

		// Sets the row icon from the notification type; see setImage.
		setImage(currentItem, viewHolder);
		
		if (type == TYPE_ACCEPT_DECLINE) {
			final ViewHolderItem item = viewHolder;
			// Resets a recycled row, which may still show the spinner from an earlier request,
			// back to showing both buttons.
			if (item.progressBar != null) {
				item.progressBar.setVisibility(View.GONE);
				item.accept.setVisibility(View.VISIBLE);
				item.decline.setVisibility(View.VISIBLE);
			}
			viewHolder.accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleOwnerShipRequest(item,currentItem, true);

				}
			});
			viewHolder.decline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleOwnerShipRequest(item,currentItem, false);

				}
			});
		}

		// A tap first asks the server to mark the notification read, then picks a screen from the
		// notification type.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Made on the UI thread inside onClick, so later posts to it run on the UI thread.
				final Handler handler = new Handler();
				new UserNotificationsMarkSpecificAsRead(context).markAsRead(
						UserManager.getInstance().getCurrentUser(),
						currentItem, new TAction<Notification>() {
							@Override
							public void execute(Notification param) {
								((Activity) context)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												notifyDataSetChanged();

											}
										});

							}
						}, new StandartErrorAction());
				switch (currentItem.getNotificationType()) {

				case 0:
				case 1:
				case 2:
				case 5:
					// Types 0, 1, 2 and 5 load one gallery picture, then open it full screen as a
					// one-item list at index 0.
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							final Handler handler = new Handler();
							new GalleryPictureGet(context).get(currentItem
									.getDog().getId(), currentItem
									.getNotificationObjectId(),
									new TAction<GalleryImage>() {

										@Override
										public void execute(
												final GalleryImage param) {
											final ArrayList<GalleryImage> tempArray = new ArrayList<GalleryImage>();
											tempArray.add(param);

											handler.post(new Runnable() {

												@Override
												public void run() {
													// The last argument is true only for types 1 and 2.
													BigPictureActivity
															.start(context,
																	tempArray,
																	0,
																	currentItem
																			.getNotificationType() == 1
																			|| currentItem
																					.getNotificationType() == 2);
												}
											});
										}
									}, new StandartErrorAction());
						}
					});
					break;
				case 3:
				case 4:
				case 9:
				case 11:
				case 15:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							// Profile screens open only when the adapter lives in MainActivity.
							if (context instanceof MainActivity) {
								ProfileActivity.start((Activity) context,
										currentItem.getDog());
							}
						}
					});
					break;
				case 6:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							if (context instanceof MainActivity) {
								ProfileActivity.start((Activity) context,
										currentItem.getDog());
							}
						}
					});
					break;
				case 7:
				case 10:
				case 12:
				case 13:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							if (context instanceof MainActivity) {
								FragmentLoader.loadAndPushBack(
										(Activity) context,
										new LiveMapFragment());
							}
						}
					});
					break;
				case 8:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							// Uses the cached walk if there is one, and fetches it from the server
							// only on a cache miss.
							DogWalk dogWalk = DogWalkCache.getInstance()
									.getObjectById(
											currentItem
													.getNotificationObjectId());
							if (dogWalk != null) {
								WalkSummeryActivity.startActivity(context,
										currentItem.getDog(), dogWalk, false);
							} else {
								new DogDogWalksGetSpecific(context).get(
										currentItem.getDog(),
										currentItem.getNotificationObjectId(),
										new TAction<DogWalk>() {

											@Override
											public void execute(
													final DogWalk param) {
												WalkSummeryActivity
														.startActivity(context,
																currentItem
																		.getDog(),
																param, false);
											}
										}, new StandartErrorAction());
							}
						}
					});
					break;
				case 14:
					// Unlike the other cases, type 14 opens the park at once without going through
					// onSelectedAction.
					new ParkGetSpecific(context).get(currentItem.getNotificationObjectId(), new TAction<Park>() {
						
						@Override
						public void execute(Park park) {
							ParkActivity.start((Activity) context, park);
						}
					}, new StandartErrorAction());
					break;
				case 16:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							// Made on the thread that runs the action; the HTML popup is posted
							// through it.
							final Handler handler1=new Handler();
							new UserNotificationsGetHtml(context).get(
									currentItem.getNotificationObjectId(),
									new TAction<HtmlNotification>() {

										@Override
										public void execute(
												final HtmlNotification param) {
											handler1
													.post(new Runnable() {

														@Override
														public void run() {
															DialogGenerator
																	.generate(
																			(Activity) context,
																			new PopUpHtml(
																					param.getContent()));
														}
													});
										}
									}, new StandartErrorAction());
						}
					});
					break;
				case 20:
				case 28:
				case 29:
				case 30:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							// Types 20 and 28 to 30 open the post screen with false as the last
							// argument; types 21 to 27 pass true.
							CommonNotificationHandler.startPostScreen(handler,
									context, currentItem, false);
						}
					});
					break;
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {

							CommonNotificationHandler.startPostScreen(handler,
									context, currentItem, true);
						}
					});
					break;
				case 33:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							DialogGenerator.generate(
									(Activity) context,
									new PopUpGreenYesNo("Owner request",
											"Accept ownership request?",
											"Accept", "Decline",
											new TAction<Action>() {

												@Override
												public void execute(
														Action param) {
			
												}
											}, new Action() {

												@Override
												public void execute() {

												}
											}));
						}
					});
					break;
				default:
					break;
				}

			}
		});
		return convertView;
	}

	
	/**
	 * Accepts or declines the ownership request linked to a notification, for the current user's
	 * dog. If the dog's request list is not loaded yet, it first fetches it from the server and
	 * then runs the shared step through the handler. That step finds the request whose id equals
	 * the notification's object id; if several match, the last one wins. It swaps the buttons for
	 * a spinner and sends the new status. Nothing happens when there is no current dog. The
	 * notification is marked removed as soon as the request starts, before any server reply.
	 */
	private void handleOwnerShipRequest(final ViewHolderItem viewHolder,final Notification currentItem,final boolean isAccept) {
		// Created on the caller's (UI) thread, so server callbacks can update the row through it.
		final Handler handler=new Handler();
		if (UserManager.getInstance().getCurrentDog() != null) {
			List<OwnershipRequest> ownershipRequests = UserManager
					.getInstance().getCurrentDog().getOwnershipRequests();
			// A one-element array, because the anonymous Action can't assign a captured local.
			final OwnershipRequest ownershipRequest[] = new OwnershipRequest[1];
			final Action handleOwnerShipRequests = new Action() {
				
				@Override
				public void execute() {
					List<OwnershipRequest> ownershipRequests = UserManager
							.getInstance().getCurrentDog().getOwnershipRequests();
					Long linkedId = currentItem
							.getNotificationObjectId();
					for (OwnershipRequest or : ownershipRequests) {
						if (or.getId().equals(
								linkedId)) {
							ownershipRequest[0] = or;
						}
					}
					// Only the accept/decline layout has a progress bar. While the request is
					// sent, the spinner replaces both buttons. Success hides only the spinner;
					// failure brings the buttons back.
					if(viewHolder.progressBar!=null && ownershipRequest[0] != null){
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.accept.setVisibility(View.GONE);
						viewHolder.decline.setVisibility(View.GONE);
					}
					// No status is sent when no request matches the notification's object id.
					if (ownershipRequest[0] != null) {
						new DogOwnershipRequest(
								context)
								.setStatus(
										isAccept,
										ownershipRequest[0],
										new Action() {
			
											@Override
											public void execute() {
												onSelectedAction
														.execute(new Action() {
			
															@Override
															public void execute() {
																// On success, only the spinner is hidden; the
																// buttons stay hidden.
																handler.post(new Runnable() {
																	
																	@Override
																	public void run() {
																		if(viewHolder.progressBar!=null){
																			viewHolder.progressBar.setVisibility(View.GONE);
																		}
																		
																	}
																});
																
															}
														});
											}
										},
										new TAction<String>() {
			
											@Override
											public void execute(
													String error) {
												// On failure, the buttons come back so the user can
												// try again.
												handler.post(new Runnable() {
													
													@Override
													public void run() {
														if(viewHolder.progressBar!=null){
															viewHolder.progressBar.setVisibility(View.GONE);
															viewHolder.accept.setVisibility(View.VISIBLE);
															viewHolder.decline.setVisibility(View.VISIBLE);
														}
														onSelectedAction
														.execute(new Action() {
			
															@Override
															public void execute() {
			
															}
														});
													}
												});
												
												Log.d("PPPAAAA",
														"BLA BLA +   "
																+ error);
			
											}
										});
					}
				}
			};
			if (ownershipRequests == null) {
				new DogOwnershipRequest(context).get(
						UserManager.getInstance()
								.getCurrentDog(),
						new TAction<List<OwnershipRequest>>() {
		
							@Override
							public void execute(
									List<OwnershipRequest> param) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										handleOwnerShipRequests.execute();
									}
								});
								
							}
						}, new StandartErrorAction());
		
			} else {
				handleOwnerShipRequests.execute();
				
			}
			currentItem.setRemoved(true);
		}
		
	}
	
	
	/**
	 * Sets the row's icon from the notification type. It first resets both image views to
	 * placeholders and hides them, so a recycled row never shows the last row's picture. Each case
	 * then shows one view: the user's photo, the dog's photo, a fixed drawable, or an
	 * owner-and-pet image. Types not listed keep both views hidden.
	 */
	private void setImage(Notification currentItem,
			NewsNotificationAdapter.ViewHolderItem viewHolder) {
		viewHolder.imageSingle.setImageResource(R.drawable.dog_placeholder);
		viewHolder.imageOwnerPet.setMainResource(R.drawable.dog_placeholder);
		viewHolder.imageOwnerPet.setSecondResource(R.drawable.user_placeholder);
		viewHolder.imageSingle.setVisibility(View.INVISIBLE);
		viewHolder.imageOwnerPet.setVisibility(View.INVISIBLE);
		switch (currentItem.getNotificationType()) {

		case 0:
		case 1:
		case 2:
		case 5:
		case 10:
		case 13:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			viewHolder.imageSingle.setVisibility(View.VISIBLE);
			// Without a user or a photo URL, the visible view keeps the dog placeholder set above.
			if(currentItem.getUser()!=null && currentItem.getUser().getProfilePicUrl()!=null){
				ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getUser()
						.getProfilePicUrl(), viewHolder.imageSingle,false);
			}
			
			break;
		case 3:
		case 4:
			viewHolder.imageSingle.setVisibility(View.VISIBLE);
			 viewHolder.imageSingle.setImageResource(R.drawable.notifications_kingofwalks_icon);

			break;
		case 6:
			viewHolder.imageOwnerPet.setVisibility(View.VISIBLE);
			ImageLoaderUtils.loadPetOwnerPictureWithUrlVerify(currentItem.getUser(),
					currentItem.getDog(), viewHolder.imageOwnerPet, false);
			break;
		case 7:
		case 8:
		case 9:
		case 11:
		case 14:
			viewHolder.imageSingle.setVisibility(View.VISIBLE);
			 // Without a dog, the placeholder stays.
			 if(currentItem.getDog()!=null){
				 ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getDog()
							.getPictureUrl(), viewHolder.imageSingle,false);
			 }
			
			break;
		case 12:
			viewHolder.imageOwnerPet.setVisibility(View.VISIBLE);
			ImageLoaderUtils.loadPetOwnerPictureWithUrlVerify(currentItem.getUser(),
					currentItem.getDog(), viewHolder.imageOwnerPet, false);
			break;
		case 15:
			 viewHolder.imageSingle.setVisibility(View.VISIBLE);
			 viewHolder.imageSingle.setImageResource(R.drawable.btn_male_dog);
			
			break;
		default:
			break;

		}

	}

	/**
	 * Holds the child views found once per inflated row, kept in the row's tag for reuse.
	 */
	public static class ViewHolderItem {
		TextView userName;
		CircularImageView imageSingle;
		OwnerPetImageView imageOwnerPet;
		RelativeLayout main;
		TextView date;
		ImageView divider;
		Button accept;
		Button decline;
		ProgressBar progressBar;
	}
}
