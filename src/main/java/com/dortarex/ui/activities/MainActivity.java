/*
 * Runs the app's main screen. On creation it reads the launch extras, asks for one location fix
 * and makes sure the live map fragment is loaded, then opens any screen that an action code in the
 * intent asks for on top of the map. Chat through QuickBloxManager starts on creation and on every
 * return to the foreground, and logs out when the app goes to the background or the activity is
 * destroyed. A badge shows the user's notification count plus unread chat messages, and it is
 * refreshed on resume, when old messages are fetched and on each incoming message. A static class
 * reference lets other code make the next resume start another activity and close this one.
 */
package com.dortarex.ui.activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.CommonNotificationHandler;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.Foreground;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetSpecific;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.gallery.GalleryPictureGet;
import com.dortarex.fw.serverapi.park.ParkGetSpecific;
import com.dortarex.fw.serverapi.user.UserNotificationsGetCount;
import com.dortarex.fw.service.DogWalkService;
import com.dortarex.ui.activities.abs.NavigationBarActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpMoreOwners;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import java.util.ArrayList;

/**
 * Registered as a chat listener in initChat, so QuickBloxManager calls the three chat methods at
 * the end of the class.
 */
public class MainActivity extends NavigationBarActivity implements QuickBloxManager.ChatListener {
    /**
     * Loading parameters
     */
    public static String ACTION_EXTRA = "action_extra";
    public static String OBJECT_ID_EXTRA = "object_id_extra";
    public static String BOARD_ACTION_KEY = "board_action_key";
    public static String AD_ACTION_KEY = "ad_action_key";

    /**
     * Boolean extra read once in handleIntents; when it is true and a current dog exists, the
     * more-owners popup opens one second after creation.
     */
    public static final String SHOULD_DISPLAY_MORE_OWNERS_POPUP_EXTRA = "should_display_more_owners_extra";

    /**
     * Reload
     */
    private static Class classToReload = null;


    /**
     * Kept so onDestroy can remove LocManager's location updates; provider is always the network
     * provider, set in onCreate.
     */
    private LocationManager locationManager;
    private String provider;

    /**
     * Static, so the value outlives any one instance: the next onResume of a MainActivity starts
     * this class, clears the field so it fires once, and finishes itself.
     */
    public static void setClassToReload(Class classToReload) {
        MainActivity.classToReload = classToReload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any fragment is loaded; the popup it may schedule is posted with a
        // one-second delay, so it runs after onCreate has returned.
        handleIntents();
        // Get the location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Use the network location provider
        provider = LocationManager.NETWORK_PROVIDER;
        // With the network provider off, LocManager gets a single-update request and the map is
        // shown at once, without waiting for a fix.
        if (!locationManager.isProviderEnabled(provider)) {
            LocManager.getInstance();
            LocManager.initSingleUpdate(MainActivity.this);
            // loadFromExtra pushes the live map itself; the first-time push here matters only when
            // it returns false, meaning no action was handled.
            if (!loadFromExtra()) {
                FragmentLoader.loadAndPushBackFirstTime(this, new LiveMapFragment());
            }
        } else {
            try {
                // The screen is loaded before the fix arrives, so the map does not depend on the
                // location callback.
                if (!loadFromExtra()) {
                    FragmentLoader.loadAndPushBackFirstTime(this, new LiveMapFragment());
                }
                // Delivered on the main looper, so the listener can create a Handler inside
                // loadFromExtra and start activities. The fix goes to LocManager, which then
                // starts its own single update.
                locationManager.requestSingleUpdate(provider, new LocationListener() {

                    @Override
                    public void onLocationChanged(Location loc) {
                        LocManager.getInstance().onLocationChanged(loc);
                        LocManager.getInstance();
                        LocManager.initSingleUpdate(MainActivity.this);

                        // A null location shows a long toast, but the map is still loaded below.
                        if (loc == null) {
                            Toast.makeText(MainActivity.this, getString(R.string.main_activity_locaion_toast_txt), Toast.LENGTH_LONG).show();
                        }
                        // The first loadFromExtra call already removed the action extra, so this
                        // normally returns false and falls through to the first-time map push.
                        if (!loadFromExtra()) {
                            FragmentLoader.loadAndPushBackFirstTime(MainActivity.this, new LiveMapFragment());
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }

                }, getMainLooper());
            } catch (Exception ex) {
                // Any failure while requesting the update, for example a SecurityException when
                // location permission is missing, falls back to the disabled-provider path.
                LocManager.getInstance();
                LocManager.initSingleUpdate(MainActivity.this);
                if (!loadFromExtra()) {
                    FragmentLoader.loadAndPushBackFirstTime(this, new LiveMapFragment());
                }
            }
        }
        // Chat starts once here, then again on each foreground transition through the listener
        // registered just before.
        setupGlobalAppCallbacks();
        initChat();

    }

    private void setupGlobalAppCallbacks()
    {
        // This listener stays registered until onDestroy clears Foreground's listeners.
        Foreground.Listener myListener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                MainActivity.this.initChat();
            }

            @Override
            public void onBecameBackground() {
                MainActivity.this.closeChat();
            }
        };
        Foreground.get().addListener(myListener);
    }

    private void initChat() {
        // initApi always runs; the listener is added and the chat system started only when the
        // manager reports itself active.
        QuickBloxManager.getInstance().initApi();
        if (QuickBloxManager.getInstance().isActive()) {
            QuickBloxManager.getInstance().addChatListener(MainActivity.this);
            QuickBloxManager.getInstance().initChatSystem();
        }
    }


    private void closeChat() {
        // Runs on a new thread so the caller does not wait for the logout; updates are removed
        // before logging out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuickBloxManager.getInstance().removeAllUpdates();
                QuickBloxManager.getInstance().logout();
            }
        }).start();
    }

    private void handleIntents()
    {
        // Created on the main thread in onCreate, so the delayed popup runs on the UI thread.
        final Handler handler = new Handler();

        final Intent intent = this.getIntent();
        if(intent != null)
        {
            boolean shouldDisplayMoreOwnersPopUp =  intent.getBooleanExtra(SHOULD_DISPLAY_MORE_OWNERS_POPUP_EXTRA, false);
            if(shouldDisplayMoreOwnersPopUp)
            {
                // Without a current dog the popup is skipped, even when the extra asks for it.
                if(UserManager.getInstance().getCurrentDog() != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogGenerator.generate(MainActivity.this, new PopUpMoreOwners());
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Touches views, so it must run on the UI thread; each caller in this class reaches it through
     * a handler or runOnUiThread. Example: 2 notifications and 3 unread messages show 5. A sum of
     * 0 hides the badge with INVISIBLE, which keeps its space in the layout.
     */
    public void setBadgeInUI()
    {
        int notificationAndMessagesCount = UserManager.getInstance().getNotificationsCount() +  QuickBloxManager.getInstance().getUnreadMessageCount();

        if(notificationAndMessagesCount > 0) {
            ((TextView) findViewById(R.id.notification_count)).setText(notificationAndMessagesCount + "");
            ((TextView) findViewById(R.id.notification_count)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((TextView) findViewById(R.id.notification_count)).setVisibility(View.INVISIBLE);
        }
    }

    private void handleNotifications()
    {
        // The handler belongs to the calling thread; the count callback posts through it so the
        // badge updates on that thread.
        final Handler handler = new Handler();

        // Without a signed-in user id, neither the count request nor the notifications button
        // listener is set up.
        if(UserManager.getInstance() != null && UserManager.getInstance().getCurrentUser() != null && UserManager.getInstance().getCurrentUser().getId() != null) {
            // setBadgeInUI reads both counts from UserManager and QuickBloxManager rather than
            // taking this callback's value.
            new UserNotificationsGetCount(this).getCount(UserManager.getInstance().getCurrentUser().getId(), new TAction<Integer>() {
                @Override
                public void execute(Integer param) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setBadgeInUI();
                        }
                    });
                }
            }, new StandartErrorAction());

            // Set again on every call (each resume and each old-message fetch), replacing the
            // previous listener. The action given to SettingsActivity loads the live map.
            findViewById(R.id.btn_notifications).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryManager.sendActionEvent( "Settings");

                    SettingsActivity.start(MainActivity.this, new Action() {
                        @Override
                        public void execute() {
                            FragmentLoader.loadAndPushBack(MainActivity.this, new LiveMapFragment());
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field is cleared before finish so the relaunch happens once; handleNotifications
        // below still runs for this finishing instance.
        if (classToReload != null) {
            // start the requested class and close this activity
            startActivity(new Intent(this, classToReload));
            classToReload = null;
            this.finish();
        }

        handleNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back, and the tag is only read once a
        // current fragment is known to exist.
        if (FragmentLoader.getCurrentFragment() == null || FragmentLoader.getCurrentFragment().onBackPressed()) {
            // no fragment shown, or back was handled in the fragment. nothing to do.
        } else {
            // Back on the live map closes the activity; back on any other fragment loads the live
            // map instead of finishing.
            if (FragmentLoader.getCurrentFragmentTag().contains(LiveMapFragment.class.getName())) {
                finish();
            } else {
                FragmentLoader.loadAndPushBack(this, new LiveMapFragment());
            }
        }
    }

    /**
     * Always pushes the live map first, so any screen opened from the extras sits on top of it.
     * Returns true when the intent's action extra was taken as handled (even an unknown code; it is
     * removed, so a later call does not open the screen again), and
     * false when there is no action extra, for codes 7, 10 and 12, or for codes 5 and 8 without a current
     * dog.
     */
    public boolean loadFromExtra() {
        // Runs on every call, including the second call from the location callback.
        FragmentLoader.loadAndPushBackFirstTime(this, new LiveMapFragment());
        // Handler on the calling thread, which is the main thread for each call from onCreate or
        // the main-looper callback; server callbacks post through it so screens start from that
        // thread.
        final Handler loadHandler = new Handler();
        final Action loadAction = new Action() {
            @Override
            public void execute() {
            }
        };
        Intent intent = getIntent();
        if (intent.hasExtra(ACTION_EXTRA)) {
            // If the extra is not an int the action becomes -1, which hits default and still
            // returns true.
            int actionInt = intent.getIntExtra(ACTION_EXTRA, -1);
            int objectIdInt = intent.getIntExtra(OBJECT_ID_EXTRA, 0);
            // Removed before the switch, so even the cases that return false use up the action,
            // and any later call returns false.
            intent.removeExtra(ACTION_EXTRA);
            // The int id is widened to Long for the server calls; for example, an extra of 42
            // becomes 42L.
            final Long objectId = new Long(objectIdInt);
            RLog.d("INTENTINTENT", "-----------------");
            RLog.d("INTENTINTENT", "--->" + actionInt);
            RLog.d("INTENTINTENT", "--->" + objectId);
            switch (actionInt) {
                // These codes return false, so onCreate pushes the live map and nothing else
                // opens.
                case 7:
                case 10:
                case 12:
                    return false;
                case 14:
                    // The park is fetched by id and ParkActivity opens on the handler thread; on
                    // failure StandartErrorAction runs and no screen opens.
                    new ParkGetSpecific(this).get(new Long(objectIdInt), new TAction<Park>() {
                              @Override
                              public void execute(final Park getPark) {
                                  loadHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          ParkActivity.start(MainActivity.this, getPark);
                                      }
                                  });

                              }
                          }
                            , new StandartErrorAction());
                    break;
                case 3:
                case 4:
                case 6:
                    // Codes 3, 4 and 6 all open the profile of the dog whose id is the object id.
                    new DogGet(this).get(objectId, new TAction<Dog>() {
                                                 @Override
                                                 public void execute(final Dog param) {
                                                     loadHandler.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             ProfileActivity.start(MainActivity.this, param);
                                                         }
                                                     });

                                                 }
                                             }
                            , new StandartErrorAction()
                    );
                    break;

                case 5:
                    // The picture lookup needs the current dog's id, so without a current dog the
                    // call returns false.
                    if (UserManager.getInstance().getCurrentDog() == null) {
                        return false;
                    }
                    new GalleryPictureGet(this).get(UserManager.getInstance().getCurrentDog().getId(), new Long(objectIdInt), new TAction<GalleryImage>() {
                        @Override
                        public void execute(final GalleryImage param) {
                            loadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // BigPictureActivity gets a one-item list with index 0, so
                                    // only the fetched picture is shown.
                                    ArrayList<GalleryImage> tempArray = new ArrayList<GalleryImage>();
                                    tempArray.add(param);
                                    BigPictureActivity.start(MainActivity.this, tempArray, 0, false);
                                }
                            });                        }
                    }, new StandartErrorAction());
                    break;

                case 8:
                    if(UserManager.getInstance().getCurrentDog() != null) {
                        // The walk is fetched for the current dog; when it arrives, the dog is
                        // read from UserManager again for the summary screen.
                        new DogDogWalksGetSpecific(this).get(UserManager.getInstance().getCurrentDog(), new Long(objectIdInt), new TAction<DogWalk>() {
                            @Override
                            public void execute(final DogWalk param) {
                                loadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WalkSummeryActivity.startActivity(MainActivity.this, UserManager.getInstance().getCurrentDog(), param, false);
                                    }
                                });
                            }
                        }, new StandartErrorAction());
                    }
                    else
                    {
                        return false;
                    }
                    break;

                // Codes 20 and 28 to 30 pass false as the last argument to startPostScreen, while
                // codes 21 to 27 below pass true.
                case 20:
                case 28:
                case 29:
                case 30:
                    CommonNotificationHandler.startPostScreen(loadHandler, this, objectId, false);
                    break;

                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    CommonNotificationHandler.startPostScreen(loadHandler, this, objectId, true);
                    break;
                default:
                    break;
            }
            // Reached for each handled or unknown code, even when a fetch started above may still
            // fail later.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Teardown order: fragments first, then the walk service if one is needed, then location
        // updates, foreground listeners and chat.
        FragmentLoader.destroy();
        if (UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentDogWalk() != null &&
                UserManager.getInstance().getCurrentDogWalk().isWalkingUserIsTheCurrentUser()) {

            // Called only when the current user is the one walking the current dog's active walk.
            DogWalkService.validateStop();
        }
        if (locationManager != null) {
            // Removes LocManager as a listener on this activity's manager; the null check covers
            // an onCreate that never set it.
            locationManager.removeUpdates(LocManager.getInstance());
        }

        // Clearing here stops onBecameForeground from reopening chat for a destroyed activity.
        Foreground.get(this).clearListeners();
        closeChat();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        // The Flurry session spans onStart to onStop.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Flurry logging is turned off before the session starts.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }

    @Override
    public void onChatLogin() {

    }

    @Override
    public void onIncomingChatMessage(final ChatMessage chatMessage) {
        // Chat callbacks may arrive off the UI thread, so the badge update is moved onto it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBadgeInUI();
            }
        });

    }

    @Override
    public void onFetchOldMessages() {
        // Fetching old messages can change the unread count, so notifications are counted again
        // and the badge is refreshed.
        handleNotifications();
    }
}
