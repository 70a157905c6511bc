/*
 * Foreground service that tracks the dogs currently on a walk and sends their position to the
 * server on each location update. It also raises reminder notifications 5 and 60 minutes after the
 * reminder timers were last reset. startService adds a dog to a static walking list, creating a
 * server walk first when isNewWalk is true, then resets the timers on the supplied Handler and
 * starts the service once; onHandleIntent registers the service as a location listener.
 * stopService ends one dog's walk on the server, drops the dog from the list, and stops the timers
 * and the service once no dogs remain. The list, flags, Handler and Runnables are static, so every
 * instance shares them.
 */
package com.dortarex.fw.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.CoordinatesUpdateListener;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.StickyIntentService;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.caches.DogCache;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.Location;
import com.dortarex.fw.serverapi.dog.DogDogWalksCreate;
import com.dortarex.fw.serverapi.dog.DogDogWalksUpdate;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.SplashActivity;

import java.util.ArrayList;
import java.util.Date;

public class DogWalkService extends StickyIntentService implements CoordinatesUpdateListener {

	/**
	 * True until startService first starts the service itself; later calls skip that step.
	 */
	private static boolean isInit = true;
	/**
	 * Dogs on a walk, shared by the static methods and the running instance.
	 */
	private static ArrayList<Dog> walkingDogsInService = new ArrayList<Dog>();

	/**
	 * Set true once a reminder fires or when no dogs remain, so each reminder shows at most once
	 * per reset; startService clears both flags when it adds a dog.
	 */
	private static boolean wasShortPushShown = false;
	private static boolean wasLongPushShown = false;
	/**
	 * Set true by startService and false by stopService and validateStop.
	 */
	private static boolean keepRunning = false;

	private LocationManager locationManager;
	/**
	 * Handler supplied by startService; both reminder Runnables are posted on it and removed from
	 * it.
	 */
	private static Handler innerPushHandler;
	private long startTime = 0;
	private long currentTime = 0;
	private Context context;
	private int dortarexID = 9011;

	private static Runnable shortPushRunnable;
	private static Runnable longPushRunnable;

	public static final String TIME_ACTION = "TIME_ACTION";
	public static final String TIME_EXTRA = "TIME_EXTRA";
	public static final String LAT_EXTRA = "LAT_EXTRA";
	public static final String LON_EXTRA = "LON_EXTRA";
	/**
	 * Key for the long[] of walking dog ids put on the intent that restarts the service after a
	 * new walk is created.
	 */
	public static final String DOG_ID_ARRAY_EXTRA = "DOG_ID_EXTRA";

	public DogWalkService() {
		super("DogWalkService");
	}

	public DogWalkService(String name) {
		super(name);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The parent's return value is passed through unchanged; the foreground notification is
		// added on top of it.
		int ret = super.onStartCommand(intent, flags, startId);

		String message = getString(R.string.now_walking);

        Intent i=new Intent(this, MainActivity.class);

        // Tapping the ongoing notification opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                                i, 0);

        Notification note=new NotificationCompat.Builder(this)
                      .setContentTitle("Woof")
                      .setTicker(message)
                      .setSmallIcon(R.drawable.icon_now_walking_notification)
                      .setStyle (new NotificationCompat.InboxStyle())
                      .setContentText(message)
                      .setContentIntent(pi)
                      .build();

        // Runs the service in the foreground under notification id 1234; each start command
        // rebuilds and re-posts the same notification.
        startForeground(1234, note);

		return ret;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// From here on, every location update calls locationUpdated on this instance.
		LocManager.getInstance().addCoordinatesUpdateListener(this);
		
		RLog.d("walksUpdate", "started");
	}

	// business logic for dog walk update
	private void performDogWalkUpdateBuisenessLogic(ArrayList<Dog> dogs) {
		
		// With no walking dogs, both reminders are cancelled and both flags are set, so no
		// reminder can show until startService clears them again.
		if (dogs == null || dogs.size() == 0) {
			DogWalkService.cancelAllRunnables();
			wasShortPushShown = true;
			wasLongPushShown = true;
		} else {
			// Each update with dogs walking restarts both deadlines. If updates arrive every
			// minute, neither reminder fires; they fire only after 5 or 60 minutes with no update.
			reloadScheduledWalkReminders();
			
			// One request sends the last known LocManager position and the current time for all
			// walking dogs; errors go to StandartErrorAction.
			new DogDogWalksUpdate(getApplicationContext()).multiUpdateCurrent(dogs,
					new Location(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new Date()), 
					new Action() {
				@Override
				public void execute() {
					RLog.d("walksUpdate", "update");
				}
			}, new StandartErrorAction());
		}
	}

	private static void reloadScheduledWalkReminders() {
		
		RLog.d("notifyWalk", "reset");
		
		// Runnables are created once and reused; if one already exists, its pending post is
		// removed first, so the deadline restarts instead of a second copy being queued.
		if (shortPushRunnable == null) {
			shortPushRunnable = new Runnable() {

				public void run() {
					if (!wasShortPushShown) {
						showInnerPush(WoofApplication.getContext().getString(R.string.dog_walk_service_finish_walk_notification_txt));
						wasShortPushShown = true;
					}
				}
			};
		} else {
			innerPushHandler.removeCallbacks(shortPushRunnable);
		}
		if (longPushRunnable == null) {
			longPushRunnable = new Runnable() {

				public void run() {
					if (!wasLongPushShown) {
						showInnerPush(WoofApplication.getContext().getString(R.string.dog_walk_service_finish_walk_notification_txt));
						wasLongPushShown = true;
					}
				}
			};
		} else {
			innerPushHandler.removeCallbacks(longPushRunnable);
		}
		// Delays are in milliseconds: 1000*60*5 = 300000 and 1000*60*60 = 3600000.
		innerPushHandler.postDelayed(shortPushRunnable, 1000 * 60 * 5); // 5 min
		innerPushHandler.postDelayed(longPushRunnable, 1000 * 60 * 60); // 60 min
	}

	private static void cancelAllRunnables() {
		RLog.d("notifyWalk", "canceled");
		
		// Setting the Runnables to null makes the next reload build fresh ones.
		if (shortPushRunnable != null) {
			innerPushHandler.removeCallbacks(shortPushRunnable);
			shortPushRunnable = null;
		}
		if (longPushRunnable != null) {
			innerPushHandler.removeCallbacks(longPushRunnable);
			longPushRunnable = null;
		}
	}

	private static void showInnerPush(String header) {
		
		RLog.d("notifyWalk", "set");
		
		// If no dogs are walking when a timer fires, nothing is shown.
		if (walkingDogsInService != null && !walkingDogsInService.isEmpty()) {
			NotificationManager mNotificationManager = (NotificationManager) WoofApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WoofApplication.getContext()).setLights(Color.CYAN, 100, 50).setContentTitle(header)
					.setTicker(header).setSmallIcon(R.drawable.notification_icon).setVibrate(new long[] { 1000, 500, 250, 100, 50 }).setAutoCancel(true)
					.setContentText(WoofApplication.getContext().getString(R.string.dog_walk_service_go_back_txt));

			// The custom sound is added only when the "system_sound" preference is on, which it is
			// by default.
			boolean systemSound = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext()).getBoolean("system_sound", true);

			if (systemSound) {
				mBuilder.setSound(Uri.parse("android.resource://" + WoofApplication.getContext().getPackageName() + "/2131165185"));
			}

			// Creates an intent for the Activity
			Intent intent1 = new Intent(WoofApplication.getContext(), SplashActivity.class);
			// Opens SplashActivity in a new, cleared task that is kept out of the history;
			// FLAG_ONE_SHOT lets the PendingIntent be used once.
			intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// Sets the Activity to start in a new, empty task
			PendingIntent contentIntent = PendingIntent.getActivity(WoofApplication.getContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(contentIntent);

			RLog.d("notifyWalk", "notify");
			
			// The notification id comes from the current time, so each reminder is posted as a
			// separate notification instead of replacing the last one.
			mNotificationManager.notify((int) System.currentTimeMillis() % 100000000, mBuilder.build());
		}
	}

	/**
	 * This method starts the service
	 * 
	 * @param context for the class' purpose it should use the application context (all elements of the application inner context)
	 * @param handler after adding dog to walking list, reset alerts
	 * @param dogToWalk the dog that is now walking
	 */
	public static void startService(final Context context, Handler handler, final Dog dogToWalk, boolean isNewWalk, final Action onStart, final Action onFail) {
		
		// The Handler is replaced on every call, even when the dog is already walking.
		innerPushHandler = handler;
		
		// Check to see if this dog is already walking.
		boolean alreadyExists = false;
		// Dogs are compared by id, so a different Dog object for a dog already in the list counts
		// as a match, and nothing is added or reset.
		for(Dog d : walkingDogsInService) {
			if(d != null && d.getId() == dogToWalk.getId()) {
				alreadyExists = true;
			}
		}
		
		// A dog not yet walking restarts both timers and clears the shown flags. A resumed walk
		// (isNewWalk false) joins the list right away with no server call.
		if(!alreadyExists) {
			if (innerPushHandler == null) {
				reloadScheduledWalkReminders();
			} else {
				cancelAllRunnables();
				reloadScheduledWalkReminders();
			}
			wasShortPushShown = false;
			wasLongPushShown = false;
		
			//if not resumed - start new walk and add to walking list
			if (isNewWalk) {
				// A new walk is created on the server first. Only the success callback adds the
				// dog to the list and restarts the service with every walking id, so a failed
				// create leaves the list unchanged and runs onFail.
				new DogDogWalksCreate(context).start(dogToWalk, LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), 
					new TAction<DogWalk>() {
					@Override
					public void execute(DogWalk param) {
						// Set Current DogWalk.
						dogToWalk.setCurrentDogWalk(param);
						
						walkingDogsInService.add(dogToWalk);
						
						// Re-register service.
						Intent intent = new Intent(context, DogWalkService.class);
						// Put array of IDs.
						long[] dogsId = new long[walkingDogsInService.size()];
						// Copies each walking dog's id into the array in list order.
						for(int i=0; i<walkingDogsInService.size(); ++i) {
							dogsId[i] = walkingDogsInService.get(i).getId();
						}
						intent.putExtra(DOG_ID_ARRAY_EXTRA, dogsId);
	
						context.startService(intent);
						
						if(onStart != null) {
							onStart.execute();
						}
					}
				}, new TAction<String>() {
					@Override
					public void execute(String param) {
						if(onFail != null) {
							onFail.execute();
						}
					}
				});				
				
			} else {
				// Add dog to DogWalkService style list.
				if(walkingDogsInService != null && dogToWalk != null)
					walkingDogsInService.add(dogToWalk);
			}
		}
		
		// The service is started only on the first call that has a non-null context. A null
		// context returns here, before keepRunning is set.
		if (isInit) {
			if (context == null)
				return;
			
			// Start the service.
			Intent intent = new Intent(context, DogWalkService.class);

			context.startService(intent);
			
			isInit = false;
		}
		
		keepRunning = true;
	}


	public static void stopService(final Dog dog, final TAction<DogWalk> onStop, final Action onFail) {
		// Updates the dog's current walk on the server with the last known position; the dog's
		// current walk is cleared only when the server confirms.
		new DogDogWalksUpdate(WoofApplication.getContext()).updateCurrent(dog, dog.getCurrentDogWalk(), true, null, null, null, null, 
				new Location(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new Date()), new TAction<DogWalk>() {
			@Override
			public void execute(DogWalk param) {
				// Re-set Current DogWalk.
				dog.setCurrentDogWalk(null);
				
				if(onStop != null) {
					onStop.execute(param);
				}
			}
		}, new TAction<String>() {
			@Override
			public void execute(String param) {
				if(onFail != null) {
					onFail.execute();
				}
			}
		});
		
		// The dog leaves the list at once, without waiting for the server reply above.
		walkingDogsInService.remove(dog);

		// With no dogs left, the reminders are cancelled and the service is stopped, provided the
		// application context is available.
		if (walkingDogsInService.isEmpty() || walkingDogsInService == null) {
			
			cancelAllRunnables();
			
			if(WoofApplication.getContext() != null){
				Intent intent = new Intent(WoofApplication.getContext(), DogWalkService.class);
				WoofApplication.getContext().stopService(intent);
			}
		}
		
		keepRunning = false;
	}
	
	/**
	 * Clears the keep-running flag.
	 */
	public static void validateStop(){
		keepRunning = false;
	}

	public static void registerBroadcast(Context context, BroadcastReceiver reciever)	{
		// Receivers registered here get TIME_ACTION broadcasts in the default category.
		IntentFilter intentFilter = new IntentFilter(DogWalkService.TIME_ACTION);

		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		context.registerReceiver(reciever, intentFilter);
	}

	public static void unregisterReciever(Context context, BroadcastReceiver reciever){
		context.unregisterReceiver(reciever);
	}
	
	@Override
	public void locationUpdated(LatLng latLng) {
		
		// Each walking dog is reloaded from DogCache by id, so the update sends the cached object
		// for that id rather than the one held in the list.
		ArrayList<Dog> walkingDogs = new ArrayList<Dog>();
		
		for (Dog tempDog : walkingDogsInService) {
			Dog dog = DogCache.getInstance().getObjectById(tempDog.getId());
			walkingDogs.add(dog);
		}
		
		performDogWalkUpdateBuisenessLogic(walkingDogs);
	}
	
}
