/*
 * Shows a user's notifications newest first and turns a tap on a row into the screen, popup or
 * server call for its numeric notification type. Rows of type 33 use a second layout with accept
 * and decline buttons. Those buttons go through handleOwnerShipRequest, which finds the matching
 * ownership request on the current dog and sends the answer to the server. Most tap and button
 * outcomes are wrapped in an Action and handed to onSelectedAction, so the caller decides when and
 * how they run. Server callbacks that touch views or open popups are posted through a Handler
 * created when the click or button press was handled.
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

public class SingleNotificationAdapter extends BaseAdapter {

	private Context context;
	private List<Notification> notifications;
	/**
	 * These are the view type codes returned by getItemViewType. BaseAdapter requires them to stay
	 * in the range 0 to getViewTypeCount() - 1, which is why getViewTypeCount returns 2.
	 */
	private static int TYPE_NORMAL = 0;
	private static int TYPE_ACCEPT_DECLINE = 1;
	/**
	 * Receives each wrapped action a tap or button press wants performed. The adapter passes these
	 * along without running them itself.
	 */
	private TAction<Action> onSelectedAction;

	public SingleNotificationAdapter(Context context, Collection<Notification> all,
			TAction<Action> onSelectedAction) {
		this.context = context;
		// The notifications are copied into a new list so that sorting does not reorder the
		// caller's collection.
		this.notifications = new ArrayList<>();
		for (Notification n : all) {
			notifications.add(n);
		}
		// Sorts newest first by comparing rhs to lhs: timestamps 100 and 200 end up ordered 200,
		// then 100.
		Collections.sort(notifications, new Comparator<Notification>() {

			@Override
			public int compare(Notification lhs, Notification rhs) {
				return Long.compare(rhs.getTimestamp().getTime(), lhs.getTimestamp().getTime());
			}
		});
		this.onSelectedAction = onSelectedAction;
	}

	@Override
	public int getCount() {
		return notifications != null ? notifications.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 33 rows get the accept/decline layout. getView picks the layout and the extra views
		// from this same type, so a recycled view always has the buttons its row needs.
		Notification currentItem = getItem(position);
		if (currentItem != null) {
			// ownership request rows show accept / decline buttons
			if (currentItem.getNotificationType() == 33) {
				return TYPE_ACCEPT_DECLINE;
			}
		}
		return TYPE_NORMAL;
	}

	@Override
	public Notification getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolderItem viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (type == TYPE_ACCEPT_DECLINE) {
				convertView = inflater.inflate(
						R.layout.item_notification_accept_decline, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.item_notification, parent, false);
			}

			viewHolder = new ViewHolderItem();

			// store the holder with the view.

			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.imageSingle = (CircularImageView) convertView.findViewById(R.id.image_single);
			viewHolder.imageOwnerPet = (OwnerPetImageView) convertView
					.findViewById(R.id.image_owner_pet);
			viewHolder.imageSingle.setBorderColor(context.getResources().getColor(R.color.bg_white));
			viewHolder.main = (RelativeLayout) convertView.findViewById(R.id.item_notification_main);
			viewHolder.date = (TextView) convertView.findViewById(R.id.item_notifications_time);
			viewHolder.kivkoov = (ImageView) convertView.findViewById(R.id.notification_kivkoov);
			// Only the accept/decline layout has these buttons and the progress bar, so in plain
			// rows these holder fields stay null.
			if (type == TYPE_ACCEPT_DECLINE) {
				viewHolder.accept = (Button) convertView
						.findViewById(R.id.image_notification_accept);
				viewHolder.decline = (Button) convertView
						.findViewById(R.id.image_notification_decline);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			}
			convertView.setTag(viewHolder);
		} else {
			// we've just avoided calling findViewById() on resource
			// everytime
			// just use the viewHolder
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// object item based on the position
		final Notification currentItem = getItem(position);

		// Read and unread rows differ only in background color. Both branches are needed because a
		// recycled view keeps the last color set on it.
		if (currentItem.isRead()) {
			viewHolder.main.setBackgroundColor(context.getResources().getColor(R.color.salad_green));
		} else {
			viewHolder.main.setBackgroundColor(context.getResources().getColor(
					R.color.green_toggle_background));
		}
		// The kivkoov image is hidden on the last row only and shown on every other row.
		if (position == notifications.size() - 1) {
			viewHolder.kivkoov.setVisibility(View.GONE);
		} else {
			viewHolder.kivkoov.setVisibility(View.VISIBLE);
		}

		viewHolder.userName.setText(currentItem.getText());

		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
		// Timestamps from earlier days show a full date and time. Today's show elapsed time: a
		// notification from 90 seconds ago passes 90000 ms to getMaxDisplayAgoString.
		if (currentItem != null && currentItem.getTimestamp() != null
				&& !DateUtils.isToday(currentItem.getTimestamp().getTime())) {
			viewHolder.date.setText(df.format(currentItem.getTimestamp()));
		} else {
			viewHolder.date.setText(com.dortarex.common.utils.DateUtils.getMaxDisplayAgoString(new Date().getTime()
					- currentItem.getTimestamp().getTime()));
		}
		setImage(currentItem, viewHolder);
		if (type == TYPE_ACCEPT_DECLINE) {
			final ViewHolderItem item = viewHolder;
			// A recycled row may still show the spinner from an earlier request, so each bind
			// hides the progress bar and shows the buttons again.
			if (item.pb != null) {
				item.pb.setVisibility(View.GONE);
				item.accept.setVisibility(View.VISIBLE);
				item.decline.setVisibility(View.VISIBLE);
			}
			// Listeners are rebound on every bind so they capture this row's holder and
			// notification, not those of the row the view showed before.
			viewHolder.accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleOwnerShipRequest(item, currentItem, true);
				}
			});
			viewHolder.decline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleOwnerShipRequest(item, currentItem, false);
				}
			});
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created during the click, so runnables posted to it run on that thread's looper
				// and can touch views when the server answers.
				final Handler handler = new Handler();
				// The read mark is sent without waiting, and the switch below runs at once. The
				// list redraws when the server confirms, which picks up the read background.
				new UserNotificationsMarkSpecificAsRead(context).markAsRead(UserManager
						.getInstance().getCurrentUser(), currentItem, new TAction<Notification>() {

					@Override
					public void execute(Notification param) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
				}, new StandartErrorAction());
				// Each group of numeric types maps to one target. Types with no case, and any
				// unknown type, do nothing beyond the read mark.
				switch (currentItem.getNotificationType()) {
				case 0:
				case 1:
				case 2:
				case 5: {
					// FRIEND PICTURE - POP UP

					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							final Handler handler = new Handler();
							// Fetches the single gallery picture named by the notification's
							// object id for its dog, then opens it as a one-item gallery at index
							// 0. The last flag is true only for types 1 and 2.
							new GalleryPictureGet(context).get(currentItem.getDog().getId(),
									currentItem.getNotificationObjectId(),
									new TAction<GalleryImage>() {

										@Override
										public void execute(GalleryImage param) {
											final ArrayList<GalleryImage> tempArray = new ArrayList<>();
											tempArray.add(param);
											handler.post(new Runnable() {

												@Override
												public void run() {
													BigPictureActivity.start(context, tempArray, 0,
															currentItem.getNotificationType() == 1
																	|| currentItem
																			.getNotificationType() == 2);
												}
											});

										}
									}, new StandartErrorAction());

						}
					});

					break;
				}
				case 3:
				case 4:
				case 9:
				case 11:
				case 15: {
					// OPEN PROFILE

					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							// The profile opens only when the host context is MainActivity;
							// otherwise the tap shows nothing beyond the read mark.
							if (context instanceof MainActivity) {
								ProfileActivity.start((Activity) context, currentItem.getDog());
							}
						}
					});
					break;
				}
				case 7:
				case 10:
				case 12:
				case 13: {
					// Open the live map
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							if (context instanceof MainActivity) {

								// This case uses the same host check as the profile case, and the
								// live map fragment is pushed onto the back stack.
								FragmentLoader.loadAndPushBack((Activity) context,
										new LiveMapFragment());
							}
						}
					});
					break;
				}
				case 6:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							if (context instanceof MainActivity) {
								ProfileActivity.start((Activity) context, currentItem.getDog());
							}
						}
					});
					break;
				case 33: {
					// Handle in button
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							DialogGenerator.generate(
									(Activity) context,
									new PopUpGreenYesNo("Owner request",
											"Accept ownership request?", "Accept", "Decline",
											new TAction<Action>() {

												@Override
												public void execute(Action param) {
												}
											}, new Action() {

												@Override
												public void execute() {
												}
											}));
						}
					});
					break;
				}
				case 8: {
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							// A cached walk opens at once. On a cache miss, the walk is fetched by
							// the notification's object id before the summary opens.
							DogWalk dogWalk = DogWalkCache.getInstance().getObjectById(
									currentItem.getNotificationObjectId());
							if (dogWalk != null) {
								WalkSummeryActivity.startActivity(context, currentItem.getDog(),
										dogWalk, false);
							} else {
								new DogDogWalksGetSpecific(context).get(currentItem.getDog(),
										currentItem.getNotificationObjectId(),
										new TAction<DogWalk>() {

											@Override
											public void execute(DogWalk param) {
												WalkSummeryActivity.startActivity(context,
														currentItem.getDog(), param, false);
											}
										}, new StandartErrorAction());
							}

						}
					});

					break;
				}
				case 14:
					// Unlike the other cases, this park fetch starts right away rather than being
					// handed to onSelectedAction.
					new ParkGetSpecific(context).get(currentItem.getNotificationObjectId(),
							new TAction<Park>() {

								@Override
								public void execute(Park param) {
									ParkActivity.start((Activity) context, param);
								}
							}, new StandartErrorAction());
					break;
				case 16:
					onSelectedAction.execute(new Action() {

						@Override
						public void execute() {
							final Handler handler = new Handler();
							// Fetches HTML content by the notification's object id and shows it in
							// a popup, posted to the handler once it arrives.
							new UserNotificationsGetHtml(context).get(
									currentItem.getNotificationObjectId(),
									new TAction<HtmlNotification>() {

										@Override
										public void execute(final HtmlNotification param) {
											handler.post(new Runnable() {

												@Override
												public void run() {
													DialogGenerator.generate((Activity) context,
															new PopUpHtml(param.getContent()));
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
							// Both post groups call startPostScreen with the click's handler and
							// differ only in the last flag: false for 20 and 28 to 30, true for 21
							// to 27.
							CommonNotificationHandler.startPostScreen(handler, context,
									currentItem, false);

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
							CommonNotificationHandler.startPostScreen(handler, context,
									currentItem, true);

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
	 * Answers the ownership request linked to a type 33 notification, accepting when isAccept is
	 * true and declining otherwise. It does nothing without a current dog. If that dog's requests
	 * are not loaded yet, it fetches them first and runs the lookup on the handler's thread once
	 * they return.
	 */
	private void handleOwnerShipRequest(final ViewHolderItem viewHolder,
			final Notification currentItem, final boolean isAccept) {
		final Handler handler = new Handler();
		if (UserManager.getInstance().getCurrentDog() != null) {
			List<OwnershipRequest> ownershipRequests = UserManager.getInstance()
					.getCurrentDog().getOwnershipRequests();
			// A one-slot array lets the anonymous action below store the match it finds.
			final OwnershipRequest[] ownershipRequest = new OwnershipRequest[1];
			final Action handleOwnerShipRequests = new Action() {

				@Override
				public void execute() {
					// Reads the list from the current dog at the time it runs, not the list
					// captured before the action was built.
					List<OwnershipRequest> ownershipRequests = UserManager.getInstance()
							.getCurrentDog().getOwnershipRequests();
					Long linkedId = currentItem.getNotificationObjectId();
					// Matches a request whose id equals the notification's object id; with
					// duplicate ids the last match wins. With no match nothing is sent and the
					// buttons stay as they are.
					for (OwnershipRequest or : ownershipRequests) {
						if (or.getId().equals(linkedId)) {
							ownershipRequest[0] = or;
						}
					}
					// The spinner replaces the buttons only when a request will actually be sent.
					if (viewHolder.pb != null && ownershipRequest[0] != null) {
						viewHolder.pb.setVisibility(View.VISIBLE);
						viewHolder.accept.setVisibility(View.GONE);
						viewHolder.decline.setVisibility(View.GONE);
					}
					if (ownershipRequest[0] != null) {
						new DogOwnershipRequest(context).setStatus(isAccept, ownershipRequest[0],
								new Action() {

									@Override
									public void execute() {
										// On success the spinner hide goes through
										// onSelectedAction and is then posted to the handler. The
										// buttons stay gone until the row is bound again.
										onSelectedAction.execute(new Action() {

											@Override
											public void execute() {
												handler.post(new Runnable() {

													@Override
													public void run() {
														if (viewHolder.pb != null) {
															viewHolder.pb
																	.setVisibility(View.GONE);
														}
													}
												});
											}
										});

									}
								}, new TAction<String>() {

									@Override
									public void execute(String param) {
										// On failure the buttons come back, so the user can answer
										// again.
										handler.post(new Runnable() {

											@Override
											public void run() {
												if (viewHolder.pb != null) {
													viewHolder.pb.setVisibility(View.GONE);
													viewHolder.accept.setVisibility(View.VISIBLE);
													viewHolder.decline.setVisibility(View.VISIBLE);
												}
												onSelectedAction.execute(new Action() {

													@Override
													public void execute() {
													}
												});
											}
										});

										Log.d("PPPAAAA", "BLA BLA +   " + param);
									}
								});
					}

				}
			};
			// A null list triggers a fetch of the dog's ownership requests. The lookup action then
			// runs through the handler once the fetch returns.
			if (ownershipRequests == null) {
				new DogOwnershipRequest(context).get(UserManager.getInstance().getCurrentDog(),
						new TAction<List<OwnershipRequest>>() {

							@Override
							public void execute(List<OwnershipRequest> ownershipRequests) {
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
			// The notification is flagged removed right after the work starts. This happens before
			// any server answer and even when no matching request turns out to exist.
			currentItem.setRemoved(true);
		}

	}

	/**
	 * Resets both image views to placeholders and hides them first, so a recycled row never shows
	 * the previous notification's picture. The type then decides which single view is shown, and
	 * types without a case, such as 16 and 33, show no image.
	 */
	private void setImage(Notification currentItem, ViewHolderItem viewHolder) {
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
		case 30: {
			// User profile picture

			viewHolder.imageSingle.setVisibility(View.VISIBLE);
			ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getUser()
					.getProfilePicUrl(), viewHolder.imageSingle, false);
			break;
		}
		case 7:
		case 8:
		case 9:
		case 11:
		case 14: {
			// Dog profile picture
			viewHolder.imageSingle.setVisibility(View.VISIBLE);
			// With no dog the view is still shown, holding the dog placeholder set above.
			if (currentItem.getDog() != null) {
				ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getDog().getPictureUrl(),
						viewHolder.imageSingle, false);
			}
			break;
		}
		case 3:
		case 4: {
			// Medal image
			viewHolder.imageSingle.setVisibility(View.VISIBLE);
			viewHolder.imageSingle.setImageResource(R.drawable.notifications_kingofwalks_icon);
			break;
		}
		case 15:
			viewHolder.imageSingle.setVisibility(View.VISIBLE);
			viewHolder.imageSingle.setImageResource(R.drawable.btn_male_dog);
			
			break;
		// Types 6 and 12 use the combined owner-and-pet view instead of the single circular image.
		case 6:
			viewHolder.imageOwnerPet.setVisibility(View.VISIBLE);
			ImageLoaderUtils.loadPetOwnerPictureWithUrlVerify(currentItem.getUser(),
					currentItem.getDog(), viewHolder.imageOwnerPet, false);
			break;
		case 12: {
			viewHolder.imageOwnerPet.setVisibility(View.VISIBLE);
			ImageLoaderUtils.loadPetOwnerPictureWithUrlVerify(currentItem.getUser(),
					currentItem.getDog(), viewHolder.imageOwnerPet, false);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Holds a row's views after one findViewById pass. accept, decline and pb are set only for
	 * accept/decline rows and stay null otherwise.
	 */
	public static class ViewHolderItem {
		TextView userName;
		CircularImageView imageSingle;
		OwnerPetImageView imageOwnerPet;
		Button accept;
		Button decline;
		ProgressBar pb;
		TextView date;
		RelativeLayout main;
		ImageView kivkoov;
	}

}
