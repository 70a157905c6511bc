/*
 * Shows one park's details: its amenities, its rating, which dogs attend at a chosen hour, and
 * buttons to join that hour and to favorite the park. The park comes in through a static field
 * that start sets before launching, and onCreate sends the user to the splash screen instead when
 * that setup has not happened. Server calls for rating, attendance, joining and favorites answer
 * through callbacks. Those callbacks post view changes to a Handler created on the main thread.
 * attendingHourDiff is the hour offset shared by the attendance label, the attendee grid and the
 * join button.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkAttendee;
import com.dortarex.fw.serverapi.park.ParkAttendingGetAll;
import com.dortarex.fw.serverapi.park.ParkAttendingSetDog;
import com.dortarex.fw.serverapi.park.ParkRatingUpdate;
import com.dortarex.fw.serverapi.user.UserParkFavoriteNotFavorite;
import com.dortarex.fw.serverapi.user.UserParkGetFavorites;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.adapters.ParkAttendeessAdapter;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.views.ParkThingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ParkActivity extends SlideInActivity {

	/**
	 * Shared by all instances and set only by start; the init methods read it without null checks,
	 * so they depend on onCreate's isInit guard.
	 */
	private static Park park;
	/**
	 * Set to true only in start and never reset here; while it is false, onCreate redirects to the
	 * splash screen.
	 */
	private static boolean isInit = false;
	/**
	 * False shows the park's overall rating read-only; true shows the user's own rating with
	 * tappable stars.
	 */
	private boolean isEditRatingMode = false;
	/**
	 * Hours ahead of now, kept between 0 and 24 by the next and previous buttons; for example 3
	 * selects the slot that starts at the top of the hour three hours from now.
	 */
	private int attendingHourDiff = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Without start having run, park may be null and every init below would dereference it, so
		// the activity hands off to the splash screen and closes itself.
		if (!isInit) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        } else {
        	FlurryManager.sendTimedViewEvent(this);
        	// The address is skipped both when it is null and when it is the literal text "null",
        	// leaving the layout's default text in place.
        	if (park.getAddress() != null && !park.getAddress().equals("null")) {
        		((TextView)findViewById(R.id.park_address)).setText(park.getAddress());
        	}        	
        	// Every init reads the static park; initAttendingGrid also starts a server fetch whose
        	// result fills the grid later.
        	initParkThings();
        	initParkRating();
        	initRateBtnBehaviour();        	
        	initAttendingButtonBehaviour();
        	initJoinParkBehaviour();
        	initAttendingGrid();
        	initFavoriteBehaviour();
        	getAllScreenLayout().setBackgroundColor(getResources().getColor(R.color.salad_green));
        }
 	}
	
	@Override
	public int getLayout() {
		return R.layout.activity_park;
	}
	
	@Override
	public String getTopTitle() {
		// May be asked for the title before park is set, so it falls back to an empty string.
		return park != null ? park.getName() : "";
	}
	
	/**
	 * The way to open this screen: it stores the park and sets isInit before the generic start
	 * launches the activity, so onCreate finds both ready.
	 */
	public static void start(Activity activity, Park park) {
		ParkActivity.park = park;
		isInit = true;
		ParkActivity.start(activity, ParkActivity.class);
	}
	
	/**
	 * Labels and images seven amenity views, then calls setVi only on those whose flag on park is
	 * true.
	 */
	private void initParkThings() {
		ParkThingView drinkingPoint = (ParkThingView)findViewById(R.id.park_thing_1);
		ParkThingView bench = (ParkThingView)findViewById(R.id.park_thing_2);
		ParkThingView facilities = (ParkThingView)findViewById(R.id.park_thing_3);
		ParkThingView fence = (ParkThingView)findViewById(R.id.park_thing_4);
		ParkThingView sand = (ParkThingView)findViewById(R.id.park_thing_5);
		ParkThingView shade = (ParkThingView)findViewById(R.id.park_thing_6);		
		ParkThingView grass = (ParkThingView)findViewById(R.id.park_thing_7);
		
		drinkingPoint.setText(getString(R.string.park_activity_drinking_point_txt));
		bench.setText(getString(R.string.park_activity_bench_txt));
		facilities.setText(getString(R.string.park_activity_facilities_txt));
		fence.setText(getString(R.string.park_activity_fence_txt));
		sand.setText(getString(R.string.park_activity_send_txt));
		shade.setText(getString(R.string.park_activity_shade_txt));
		grass.setText(getString(R.string.park_activity_grass_txt));
		
		drinkingPoint.setImage(R.drawable.park_drinking_point_btn, R.drawable.park_drinking_point_btn_selected);
		bench.setImage(R.drawable.park_bench_btn, R.drawable.park_bench_btn_selected);
		facilities.setImage(R.drawable.park_facilities_btn, R.drawable.park_facilities_btn_selected);
		fence.setImage(R.drawable.park_fence_btn, R.drawable.park_fence_btn_selected);
		sand.setImage(R.drawable.park_sand_btn, R.drawable.park_sand_btn_selected);
		shade.setImage(R.drawable.park_shadow_btn, R.drawable.park_shadow_btn_selected);
		grass.setImage(R.drawable.park_grass_btn, R.drawable.park_grass_btn_selected);
		
		if (park.isHasWater()) {
			drinkingPoint.setVi();
		}
		if (park.isHasBanch()) {
			bench.setVi();
		}
		if (park.isHasFacilities()) {
			facilities.setVi();
		}
		if (park.isHasFence()) {
			fence.setVi();
		}
		if (park.isHasSand()) {
			sand.setVi();
		}
		if (park.isHasShadow()) {
			shade.setVi();
		}
		if (park.isHasGrass()) {
			grass.setVi();
		}
	}
	
	/**
	 * Paints the park's overall rating as five stars, where star i is pressed when the rating is
	 * at least i; a rating of 3 lights stars 1 to 3 and leaves 4 and 5 normal.
	 */
	private void initParkRating() {
		ImageView parkRating1 = (ImageView)findViewById(R.id.park_rating_1);
		ImageView parkRating2 = (ImageView)findViewById(R.id.park_rating_2);
		ImageView parkRating3 = (ImageView)findViewById(R.id.park_rating_3);
		ImageView parkRating4 = (ImageView)findViewById(R.id.park_rating_4);
		ImageView parkRating5 = (ImageView)findViewById(R.id.park_rating_5);
		parkRating1.setImageResource(R.drawable.park_rate_btn_normal);
		parkRating2.setImageResource(R.drawable.park_rate_btn_normal);
		parkRating3.setImageResource(R.drawable.park_rate_btn_normal);
		parkRating4.setImageResource(R.drawable.park_rate_btn_normal);
		parkRating5.setImageResource(R.drawable.park_rate_btn_normal);
		
		if (park.getRating() >= 1) {
			parkRating1.setImageResource(R.drawable.park_rate_btn_pressed);
		} 
		if (park.getRating() >= 2) {
			parkRating2.setImageResource(R.drawable.park_rate_btn_pressed);
		} 
		if (park.getRating() >= 3) {
			parkRating3.setImageResource(R.drawable.park_rate_btn_pressed);
		} 
		if (park.getRating() >= 4) {
			parkRating4.setImageResource(R.drawable.park_rate_btn_pressed);
		} 
		if (park.getRating() >= 5) {
			parkRating5.setImageResource(R.drawable.park_rate_btn_pressed);
		}
		
		// Clearing the listeners removes the ParkRatingListener objects that initMyParkRating
		// attached, so the row is read-only again after editing.
		parkRating1.setOnClickListener(null);
		parkRating2.setOnClickListener(null);
		parkRating3.setOnClickListener(null);
		parkRating4.setOnClickListener(null);
		parkRating5.setOnClickListener(null);
	}
	
	/**
	 * Uses the same five views with different drawables to show the user's own rating, and gives
	 * each star a listener carrying its value from 1 to 5.
	 */
	private void initMyParkRating() {
		ImageView parkRating1 = (ImageView)findViewById(R.id.park_rating_1);
		ImageView parkRating2 = (ImageView)findViewById(R.id.park_rating_2);
		ImageView parkRating3 = (ImageView)findViewById(R.id.park_rating_3);
		ImageView parkRating4 = (ImageView)findViewById(R.id.park_rating_4);
		ImageView parkRating5 = (ImageView)findViewById(R.id.park_rating_5);
		parkRating1.setImageResource(R.drawable.park_ur_rate_btn_normal);
		parkRating2.setImageResource(R.drawable.park_ur_rate_btn_normal);
		parkRating3.setImageResource(R.drawable.park_ur_rate_btn_normal);
		parkRating4.setImageResource(R.drawable.park_ur_rate_btn_normal);
		parkRating5.setImageResource(R.drawable.park_ur_rate_btn_normal);
		
		if (park.getMyRating().intValue() >= 1) {
			parkRating1.setImageResource(R.drawable.park_ur_rate_btn_pressed);
		} 
		if (park.getMyRating().intValue() >= 2) {
			parkRating2.setImageResource(R.drawable.park_ur_rate_btn_pressed);
		} 
		if (park.getMyRating().intValue() >= 3) {
			parkRating3.setImageResource(R.drawable.park_ur_rate_btn_pressed);
		} 
		if (park.getMyRating().intValue() >= 4) {
			parkRating4.setImageResource(R.drawable.park_ur_rate_btn_pressed);
		} 
		if (park.getMyRating().intValue() >= 5) {
			parkRating5.setImageResource(R.drawable.park_ur_rate_btn_pressed);
		}
		
		// Each tap goes through ParkRatingListener, which stores the value on park and calls this
		// method again to repaint.
		parkRating1.setOnClickListener(new ParkRatingListener(1));
		parkRating2.setOnClickListener(new ParkRatingListener(2));
		parkRating3.setOnClickListener(new ParkRatingListener(3));
		parkRating4.setOnClickListener(new ParkRatingListener(4));
		parkRating5.setOnClickListener(new ParkRatingListener(5));
	}
	
	/**
	 * The rate button toggles between editing the user's rating and submitting it.
	 */
	private void initRateBtnBehaviour() {
		final ImageButton btnRate = (ImageButton)findViewById(R.id.park_btn_rate);
		// Created on the main thread so that the server callback, which may run elsewhere, can
		// post view changes back to it.
		final Handler handler = new Handler();
		btnRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mode flips before the branch runs, so the first tap enters editing and the
				// second tap submits.
				isEditRatingMode = !isEditRatingMode;
				if (isEditRatingMode) {
					FlurryManager.sendActionEvent("Rate");
					initMyParkRating();	
					// The white background marks edit mode; the success callback below removes it.
					findViewById(R.id.rating_bar_layout).setBackgroundColor(getResources().getColor(R.color.bg_white));
					btnRate.setImageResource(R.drawable.park_done_btn);
				} else {
					FlurryManager.sendActionEvent("Done Rating");
					// Sends park.getMyRating() to the server; the read-only view comes back only
					// in the success callback, and StandartErrorAction handles failures.
					new ParkRatingUpdate(ParkActivity.this).update(park, park.getMyRating(), new TAction<Park>() {
						
						@Override
						public void execute(Park p) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Repaints from park.getRating(), which also restores the null
									// listeners on the stars.
									initParkRating();
									findViewById(R.id.rating_bar_layout).setBackgroundDrawable(null);
									btnRate.setImageResource(R.drawable.park_rate);
								}
							});
							
						}
					}, new StandartErrorAction());
				}
			}
		});
	}
	
	/**
	 * Steps the selected hour forward or back, then refreshes the label and attendees for the new
	 * hour.
	 */
	private void initAttendingButtonBehaviour() {
		findViewById(R.id.btn_attending_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Next Hour");
				// The upper limit lets the offset reach 24, which is the same hour tomorrow;
				// further taps still refresh but do not move.
				if (attendingHourDiff < 24) {
					attendingHourDiff++;
				}
				setAttendingTextAndAttendiessAndGetDate();
			}
		});
		findViewById(R.id.btn_attending_before).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Prev Hour");
				if (attendingHourDiff > 0) {
					attendingHourDiff--;
				}
				setAttendingTextAndAttendiessAndGetDate();
			}
		});
	}
	
	/**
	 * Builds the start of the selected hour, updates the label and starts an attendee refresh. It
	 * returns that hour at once, before the refresh finishes. With the time 14:37 and offset 2,
	 * the hour is 16:00:00 and the label reads 16 followed by the hour suffix string.
	 */
	private Date setAttendingTextAndAttendiessAndGetDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Adding to HOUR_OF_DAY rolls over into the next day, so 23:10 with offset 3 gives 02:00
		// tomorrow.
		cal.add(Calendar.HOUR_OF_DAY, attendingHourDiff);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		// Offset 0 shows the "now" text instead of an hour number.
		if(attendingHourDiff == 0) {
			((TextView)findViewById(R.id.attending_text)).setText(getString(R.string.activity_park_now_at_txt));
		} else {
			((TextView)findViewById(R.id.attending_text)).setText(cal.get(Calendar.HOUR_OF_DAY) + getString(R.string.park_activity_hour_ender_txt));
		}
		
		final Handler h = new Handler();
		// The list passed to the callback is not used; initAttendingGridUI reads attendees from
		// park.getAttendeesForTime instead.
		new ParkAttendingGetAll(ParkActivity.this).getAll(park, new TAction<List<ParkAttendee>>() {
			
			@Override
			public void execute(List<ParkAttendee> arg0) {
				h.post(new Runnable() {
					
					@Override
					public void run() {
						initAttendingGridUI();
					}
				});				
			}
		}, new StandartErrorAction());
		return cal.getTime();
	}
	
	private void initJoinParkBehaviour() {
		// Joining needs a current dog; without one the button is dimmed and gets no click
		// listener.
		boolean isRegistered = (UserManager.getInstance() !=null && UserManager.getInstance().getCurrentDog() != null);
		if (isRegistered) {
			final Handler handler = new Handler();
			findViewById(R.id.btn_join_park).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dimmed while the request runs; the refresh callback below sets it back to
					// full opacity.
					findViewById(R.id.btn_join_park).setAlpha(0.5f);
					// Gives the hour to join and also refreshes the label and grid for it.
					final Date date = setAttendingTextAndAttendiessAndGetDate();
					// After the dog is set for that hour, the join button is re-evaluated with
					// analytics on, then attendees are fetched again and the grid is rebuilt.
					new ParkAttendingSetDog(ParkActivity.this).update(park, date, UserManager.getInstance().getCurrentDog(), new com.dortarex.common.interfaces.Action() {
						
						@Override
						public void execute() {
							// Runs before the fetch below, so it judges membership from the
							// attendees park holds at this moment.
							changeJoinButton(date, handler,true);
							
							new ParkAttendingGetAll(ParkActivity.this).getAll(park, new TAction<List<ParkAttendee>>() {
								
								@Override
								public void execute(List<ParkAttendee> arg0) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											findViewById(R.id.btn_join_park).setAlpha(1f);
											initAttendingGrid();	
										}
									});
								}
							}, new StandartErrorAction());
						}
					}, new StandartErrorAction());
				}
			});
		} else {
			findViewById(R.id.btn_join_park).setAlpha(0.5f);
		}
	}
	
	/**
	 * Shows the cancel image when the current dog is among the park's attendees for the given
	 * hour, and the join image otherwise. isReport is true only after a join tap and false during
	 * grid rebuilds, so Join or Unjoin is logged once per tap. Image changes go through the
	 * handler so that callbacks can call this method.
	 */
	private void changeJoinButton(Date date,Handler handler, final boolean isReport) {
		// Returns without touching the button when there is no user manager or no current dog.
		if (UserManager.getInstance() == null || UserManager.getInstance().getCurrentDog() == null)
			return;
		List<ParkAttendee> tempArray = park.getAttendeesForTime(date);
		boolean isFound = false;
		for (ParkAttendee parkAttendee : tempArray) {
			// Attendees are matched by dog id using equals, not by object identity.
			if (parkAttendee.getDog().getId().equals(UserManager.getInstance().getCurrentDog().getId())) {
				isFound = true;
				break;
			}
		}
		if (isFound) {
			if (isReport)
				FlurryManager.sendActionEvent("Join");
			handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							((ImageView)findViewById(R.id.btn_join_park)).setImageResource(R.drawable.park_cancle_btn);							
						}
					});			
		} else {
			if (isReport)
				FlurryManager.sendActionEvent("Unjoin");
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					((ImageView)findViewById(R.id.btn_join_park)).setImageResource(R.drawable.park_join_btn);						
				}
			});
		}
	}
	
	/**
	 * Fetches the park's attendees and rebuilds the grid on the main thread through a Handler
	 * created here.
	 */
	private void initAttendingGrid() {
		final Handler h = new Handler();
		new ParkAttendingGetAll(ParkActivity.this).getAll(park, new TAction<List<ParkAttendee>>() {
			
			@Override
			public void execute(List<ParkAttendee> arg0) {
				h.post(new Runnable() {
					
					@Override
					public void run() {
						initAttendingGridUI();
					}
				});	
				
			}
		}, new StandartErrorAction());
	}
	
	/**
	 * Rebuilds the attendee grid for the selected hour. An empty result hides the grid and shows
	 * the no-dogs view. The join button is synced without analytics.
	 */
	private void initAttendingGridUI() {
		GridView gridview = (GridView)findViewById(R.id.park_attending_gridview);
		List<ParkAttendee> parkAttendees = new ArrayList<ParkAttendee>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Same hour rule as setAttendingTextAndAttendiessAndGetDate; the two must stay in step, or
		// the grid would show a different hour than the label.
		cal.add(Calendar.HOUR_OF_DAY, attendingHourDiff);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		parkAttendees = park.getAttendeesForTime(cal.getTime());
		if (!parkAttendees.isEmpty()) {
			gridview.setVisibility(View.VISIBLE);
			findViewById(R.id.park_attending_no_dogs).setVisibility(View.GONE);
		} else {
			gridview.setVisibility(View.GONE);
			findViewById(R.id.park_attending_no_dogs).setVisibility(View.VISIBLE);
		}
		// The adapter is replaced even for an empty list, so cells from an earlier hour do not
		// remain.
		gridview.setAdapter(new ParkAttendeessAdapter(ParkActivity.this, parkAttendees));
		// A new Handler works here because this method runs inside a Runnable posted to the main
		// thread.
		changeJoinButton(cal.getTime(), new Handler(), false);
	}
	
	private void initFavoriteBehaviour() {			
		// The initial icon depends on the current user's favorite list containing this park, so it
		// relies on Park's equals.
		if (UserManager.getInstance().getCurrentUser().getFavoriteParks().contains(park)) {
			((ImageButton) findViewById(R.id.park_favorite_btn)).setImageResource(R.drawable.park_favorite_pressed);
		} else {
			((ImageButton) findViewById(R.id.park_favorite_btn)).setImageResource(R.drawable.park_favorite_normal);
		}
		
		final Handler handler = new Handler();
		findViewById(R.id.park_favorite_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event name is chosen from the park's state before the toggle request is
				// sent.
				if (park != null) {
					if (!park.isFavoriteByCurrentUser()) {
						FlurryManager.sendActionEvent("Favorite");
					} else {
						FlurryManager.sendActionEvent("Unfavorite");
					}
				}
				// Toggles the favorite on the server, then fetches the whole favorites list again
				// and sets the icon from that list rather than from a local guess.
				new UserParkFavoriteNotFavorite(ParkActivity.this).setFavoriteNotFavorite(UserManager.getInstance().getCurrentUser(), park, new com.dortarex.common.interfaces.Action() {
					
					@Override
					public void execute() {
						new UserParkGetFavorites(ParkActivity.this).getAll(UserManager.getInstance().getCurrentUser(), new TAction<List<Park>>() {
							
							@Override
							public void execute(final List<Park> param) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										if (param.contains(park)) {
											((ImageButton) findViewById(R.id.park_favorite_btn)).setImageResource(R.drawable.park_favorite_pressed);
										} else {
											((ImageButton) findViewById(R.id.park_favorite_btn)).setImageResource(R.drawable.park_favorite_normal);
										}
										
										// indicate the live map to update with
										// new favorites
										LiveMapFragment.setShouldUpdateOnResumeFlag();
									}
								});
							}
						}, new StandartErrorAction());
					}
				}, new StandartErrorAction());
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Ends the analytics session that onStart began, so each visible period is one session.
		FlurryManager.endSession(this);
		super.onStop();
	}
	@Override
	protected void onStart() {
		// Turns off the analytics library's logging before the session starts.
		FlurryAgent.setLogEnabled(false);
		FlurryManager.startSession(this);
		super.onStart();
	}
	
	/**
	 * Handles a tap on one star in edit mode. It only changes park locally; the server is updated
	 * when the rate button is pressed again.
	 */
	private class ParkRatingListener implements View.OnClickListener {

		int rating = 0;
		
		public ParkRatingListener(int rating) {
			this.rating = rating;
		}
		
		@Override
		public void onClick(View v) {
			park.setMyRating(rating);	
			initMyParkRating();
		}
		
	}

}
