/*
 * Builds analytics events and sends them to Flurry through FlurryAgent. Each event carries a
 * shared parameter set from putGeneralParams: device, date, platform, app version code, last known
 * location from LocManager, and the current user and dog ids from UserManager. View events turn a
 * screen object into a page name through getFragmentName and prefix it with VIEW_EVENT. The static
 * lastEvent links the calls: a timed view stays open until the next view call ends it, and action
 * events tag themselves with that page. startSession and endSession bracket the Flurry session
 * around these calls.
 */
package com.dortarex.fw.managers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.dortarex.WoofApplication;
import com.dortarex.common.utils.RLog;
import com.dortarex.ui.activities.AboutActivity;
import com.dortarex.ui.activities.AddWalkerActivity;
import com.dortarex.ui.activities.BigPictureActivity;
import com.dortarex.ui.activities.EditProfileActivity;
import com.dortarex.ui.activities.FollowListActivity;
import com.dortarex.ui.activities.InviteUserActivity;
import com.dortarex.ui.activities.ParkActivity;
import com.dortarex.ui.activities.SelectBreedActivity;
import com.dortarex.ui.activities.SettingsActivity;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.activities.TermsOfServiceActivity;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.activities.WebkitActivity;
import com.dortarex.ui.dialog.inflatable.PopNotifications;
import com.dortarex.ui.dialog.inflatable.PopUpComments;
import com.dortarex.ui.dialog.inflatable.PopUpTutorial;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;
import com.dortarex.ui.fragments.EditProfileFragment;
import com.dortarex.ui.fragments.FeedFragment;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.RecommendationsListFragment;
import com.dortarex.ui.fragments.SingleRecommendationFragment;
import com.dortarex.ui.fragments.dogwalker.DogsForDogWalkerFragment;
import com.dortarex.ui.fragments.dogwalker.UsersForDogWalkerFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlurryManager {

    /**
     * Event name used by sendLoginEvent; the Via argument is added as a parameter when it is
     * non-empty.
     */
    private static final String LOGIN_EVENT = "Login Event";

    /**
     * Prefix for every view event name, joined to a page name, so HOME_PAGE gives "View Event -
     * Map"; lastEvent keeps the page name without this prefix.
     */
    private static final String VIEW_EVENT = "View Event - ";
    //	all the pages
    public static final String DOG_PROFILE_PAGE = "Dog Profile";
    /**
     * Page names below are what getFragmentName returns. Some share text with action labels, such
     * as PARK_PAGE and ACTION_PARK both being "Park", but sendActionEvent keeps them apart under
     * the Page and Action parameters.
     */
    public static final String HOME_PAGE = "Map";
    public static final String BREED_PAGE = "Breed Chooser";
    public static final String PARK_PAGE = "Park";
    public static final String CREATE_DOG_PAGE = "Create/edit Dog";
    public static final String COMMENTS_PAGE = "Comments";
    public static final String BIG_PROFILE_PIC_PAGE = "Big Profile Picture";
    public static final String FOR_YOUR_DOG_PAGE = "For Your Dog";
    public static final String RECOMMENDATION_PAGE = "Recommendation";
    public static final String LOGIN_PAGE = "Login";
    public static final String DOG_TO_WALK_PAGE = "Dog to Walk";
    public static final String DOG_WALKER_PAGE = "Dog Walker";
    public static final String ADD_DOG_WALKER_PAGE = "Add Dog Walker";
    public static final String SETTINGS_PAGE = "Settings";
    public static final String ABOUT_PAGE = "About";
    public static final String TERMS_PAGE = "Terms";
    public static final String FEED_PAGE = "Wooofeed";
    public static final String FOLLOW_PAGE = "Follow";
    public static final String BIG_PICTURE_PAGE = "Big Picture";
    public static final String INVITE_PAGE = "Invite";
    public static final String TUTORIAL_PAGE = "Tutorial";
    public static final String NOTIFICATIONS_PAGE = "Notifications";
    public static final String WALK_DETAILS_PAGE = "Walk Details";
    public static final String WEBVIEW_PAGE = "In App Web View";

    //	actions
    public static final String ACTION_VIEW_PROFILE = "View Profile";
    public static final String ACTION_ADD_PICTURES = "Add Pictures";
    public static final String ACTION_EDIT_PROFILE = "edit Profile";
    public static final String ACTION_VET = "Vet";
    public static final String ACTION_PARK = "Park";
    public static final String ACTION_SHELTER = "Shelter";
    public static final String ACTION_CAFFE = "Caffe";
    public static final String ACTION_SHOP = "Shop";
    public static final String ACTION_POISONER = "Poisoner";
    public static final String ACTION_FOLLOW = "Follow";
    public static final String ACTION_UNFOLLOW = "Unfollow";
    public static final String ACTION_NEXT_HOUR = "Next Hour";
    public static final String ACTION_PREV_HOUR = "Prev Hour";
    public static final String ACTION_FOLLOWERS = "Followers";
    public static final String ACTION_FOLLOWING = "Following";
    public static final String ACTION_CREATE_WHISTLE = "Create Whistle";
    public static final String ACTION_ADD_WHISTLE = "Add Whistle";
    public static final String ACTION_START_WALK = "Start Walk";
    public static final String ACTION_END_WALK = "End Walk";
    public static final String ACTION_SHARE = "Share";
    public static final String ACTION_FAVORITE = "Favorite";
    public static final String ACTION_UNFAVORITE = "Unfavorite";
    public static final String ACTION_SHOW_TUTORIAL = "Show Tutorial";
    public static final String ACTION_COMMENT = "Comment";
    public static final String ACTION_VIEW_SITE = "View Site";
    public static final String ACTION_READ_MORE = "Read More";
    public static final String ACTION_SAVE = "Save";
    public static final String ACTION_CAMERA = "Camera";
    public static final String ACTION_LIKE = "Like";
    public static final String ACTION_UNLIKE = "Unlike";
    public static final String ACTION_LOCATION_SELECTED = "Location Selected";
    public static final String ACTION_MOOD_SELECTED = "Mood Selected";
    public static final String ACTION_POOP_SELECTED = "Poop Selected";
    public static final String ACTION_JOIN = "Join";
    public static final String ACTION_UNJOIN = "Unjoin";
    public static final String ACTION_EMAIL_FACEBOOK = "Login With Email";
    public static final String ACTION_DOG = "Dog";
    public static final String ACTION_OWNER = "Owner";
    public static final String ACTION_SEARCH_DOGS = "Search Dogs";
    public static final String ACTION_TOGGLE_DOGS = "Toggle Dogs";
    public static final String ACTION_TOGGLE_WALKERS = "Toggle Dog Walkers";
    public static final String ACTION_RATE = "Rate";
    public static final String ACTION_SEND_THOUGHTS = "Send Thoughts";
    public static final String ACTION_ADD_DOG_WALKER = "Add Dog Walker";
    public static final String ACTION_THANKS = "Thanks";
    public static final String ACTION_BUSINESS = "BUSINESS";
    public static final String ACTION_LOGIN_FACEBOOK = "Login With Facebook";
    public static final String ACTION_LOGOUT = "Logout";
    public static final String ACTION_ZOOM = "Zoom";
    public static final String ACTION_BIRTHDATE = "Birthdate";
    public static final String ACTION_GENDER = "Gender";
    public static final String ACTION_BREED = "Breed";
    public static final String ACTION_CHOOSE_BREED = "Choose Breed";
    public static final String ACTION_UNLINK = "Unlink";
    public static final String ACTION_CANCEL_INVITATION = "Cancel Owner Invitation";
    public static final String ACTION_INVITE = "Invite";
    public static final String ACTION_SEND_INVITATION = "Send Invitation";
    public static final String ACTION_INVITE_OWNER = "Invite Owner";
    public static final String ACTION_INVITE_FRIENDS = "Invite Friends";
    public static final String ACTION_SEARCH_FRIENDS = "Search More Friends";
    public static final String ACTION_DONE_RATING = "Done Rating";
    public static final String ACTION_SHOW_PRIVACY = "Show Privacy Policy";
    public static final String ACTION_SHOW_TERMS = "Show Terms of Services";
    public static final String ACTION_SELECT_PRIVACT_0 = "Privacy Setting 0 Chosen";
    public static final String ACTION_SELECT_PRIVACT_1 = "Privacy Setting 1 Chosen";
    public static final String ACTION_SELECT_PRIVACT_2 = "Privacy Setting 2 Chosen";
    public static final String ACTION_EXPAND_PRIVACY = "Expand Privacy";
    public static final String ACTION_COLLAPSE_PRIVACY = "Collapse Privacy";
    public static final String ACTION_DOG_PICTURE = "Dog Picture";
    public static final String ACTION_PROFILE_PICTURE = "Profile Picture";
    public static final String ACTION_MAP_MODE = "Map Mode";
    public static final String ACTION_SHOW_COMMENTS = "Show Comments";
    public static final String ACTION_DELETE_COMMENT = "Delete Comment";
    /**
     * Labels are sent as-is, so changing the case of these lowercase ones changes the recorded
     * value.
     */
    public static final String ACTION_SOUND_ON = "system sound on";
    public static final String ACTION_SOUND_OFF = "system sound off";
    public static final String ACTION_ABOUT = "About";
    public static final String ACTION_DELETE_WALK = "Delete Walk";
    public static final String ACTION_DELETE_PICTURE = "Delete Picture";
    public static final String ACTION_UPLOAD_IMAGE = "Upload Image";
    public static final String ACTION_OPEN_DOG_PROFILE = "Open Dog Profile";
    public static final String ACTION_DELETE_WALKER = "Delete Dog Walker";
    /**
     * Event name rather than an action label: sendActionEvent logs every action under this one
     * name and carries the specific label in the Action parameter.
     */
    public static final String ACTION_EVENT = "Action Event";
    public static final String ACTION_SELF = "Self";
    public static final String ACTION_CITY = "City";
    public static final String ACTION_WHISTLE = "Whistle";
    public static final String ACTION_SETTINGS = "Settings";
    public static final String ACTION_TERMS = "Terms";
    /**
     * Page name of the timed view that is currently open, without VIEW_EVENT; it is null or empty
     * when none is open. sendTimedViewEvent sets it, sendViewEvent clears it, and sendActionEvent
     * reads it as the Page parameter.
     */
    private static String lastEvent;
    /**
     * Created on first use by getCurrentDate and reused afterwards.
     */
    private static SimpleDateFormat sdf;
    /**
     * App version code as text, cached by getVersionNumber; null or empty means it has not been
     * read yet.
     */
    private static String versionNumber = null;

    /**
     * Opens a timed view event for an Activity or android.app.Fragment that has a known page name,
     * after ending the previous timed one. InflatableDialog objects are not accepted here, unlike
     * in sendViewEvent. Unknown screens return without touching lastEvent, so the earlier timed
     * view stays open.
     */
    public static void sendTimedViewEvent(Object object) {
        if (object != null)
            if (object instanceof Activity || object instanceof Fragment) {
                String fragmentName = getFragmentName(object);
                if (!fragmentName.isEmpty()) {
                    fragmentName = VIEW_EVENT + fragmentName;
                    Map<String, String> eventParams = new HashMap<>();
                    putGeneralParams(eventParams);
                    // Ends the open timed view by rebuilding its full name. This must run before
                    // lastEvent is overwritten below, or that event would never be ended.
                    if (lastEvent != null && !lastEvent.isEmpty())
                        FlurryAgent.endTimedEvent(VIEW_EVENT + lastEvent);
                    // Stores the bare page name, such as "Map", so sendActionEvent tags later
                    // actions with it.
                    lastEvent = getFragmentName(object);
                    // The third argument true marks the event as timed, so Flurry measures its
                    // duration until endTimedEvent is called with the same name.
                    FlurryAgent.logEvent(fragmentName, eventParams, true);
                }
            }
    }

    /**
     * Only writes the name to RLog; nothing is ended in Flurry.
     */
    private static void fakeEndEvent(String lastEvent2) {
        RLog.d("DortarexFlurry", "ending event: " + lastEvent2);

    }

    /**
     * Fills the parameters shared by every event under the keys Device, Date, Platform, Version,
     * Location, UserId and DogId. In sendViewEvent the caller's map is merged after this step, so
     * its same-named keys win.
     */
    private static void putGeneralParams(Map<String, String> eventParams) {
        eventParams.put("Device", getDevice());
        eventParams.put("Date", getCurrentDate());
        eventParams.put("Platform", "Android");
        eventParams.put("Version", getVersionNumber());
        // Location is reported only when both coordinates are nonzero, so a fix with latitude 0
        // and longitude 34.5 still gives N/A. The value is "lat,lon" built with String.valueOf,
        // for example "32.08,34.78".
        if (LocManager.getInstance() != null && LocManager.getInstance().getLastLat() != 0 && LocManager.getInstance().getLastLon() != 0)
            eventParams.put("Location", String.valueOf(LocManager.getInstance().getLastLat()) + "," + String.valueOf(LocManager.getInstance()
                                                                                                                             .getLastLon()));
        else
            eventParams.put("Location", "N/A");
        // Each link of the chain is checked, so a missing manager, user or id yields N/A instead
        // of an exception.
        if (UserManager.getInstance() != null && UserManager.getInstance().getCurrentUser() != null && UserManager.getInstance()
                                                                                                                   .getCurrentUser()
                                                                                                                   .getId() != null)
            eventParams.put("UserId", String.valueOf(UserManager.getInstance().getCurrentUser().getId()));
        else
            eventParams.put("UserId", "N/A");
        // The same null chain applies for the current dog.
        if (UserManager.getInstance() != null && UserManager.getInstance()
                                                           .getCurrentDog() != null && UserManager.getInstance()
                                                                                                  .getCurrentDog()
                                                                                                  .getId() != null)
            eventParams.put("DogId", String.valueOf(UserManager.getInstance().getCurrentDog().getId()));
        else
            eventParams.put("DogId", "N/A");
    }

    /**
     * Maps a screen object to its page name by instanceof tests in order. The first match wins, so
     * an object matching two listed types gets the earlier name. Both edit profile classes share
     * CREATE_DOG_PAGE. Any other object returns an empty string, which both view senders treat as
     * a signal not to log.
     */
    private static String getFragmentName(Object object) {
        if (object instanceof SplashActivity)
            return LOGIN_PAGE;
        if (object instanceof ProfileFragment)
            return DOG_PROFILE_PAGE;
        if (object instanceof LiveMapFragment)
            return HOME_PAGE;
        if (object instanceof ParkActivity)
            return PARK_PAGE;
        if (object instanceof RecommendationsListFragment)
            return FOR_YOUR_DOG_PAGE;
        if (object instanceof SingleRecommendationFragment)
            return RECOMMENDATION_PAGE;
        if (object instanceof DogsForDogWalkerFragment)
            return DOG_TO_WALK_PAGE;
        if (object instanceof UsersForDogWalkerFragment)
            return DOG_WALKER_PAGE;
        if (object instanceof AddWalkerActivity)
            return ADD_DOG_WALKER_PAGE;
        if (object instanceof SettingsActivity)
            return SETTINGS_PAGE;
        if (object instanceof AboutActivity)
            return ABOUT_PAGE;
        if (object instanceof TermsOfServiceActivity)
            return TERMS_PAGE;
        if (object instanceof FeedFragment)
            return FEED_PAGE;
        if (object instanceof FollowListActivity)
            return FOLLOW_PAGE;
        if (object instanceof BigPictureActivity)
            return BIG_PICTURE_PAGE;
        if (object instanceof SelectBreedActivity)
            return BREED_PAGE;
        if (object instanceof InviteUserActivity)
            return INVITE_PAGE;
        if (object instanceof EditProfileFragment || object instanceof EditProfileActivity)
            return CREATE_DOG_PAGE;
        if (object instanceof PopUpTutorial)
            return TUTORIAL_PAGE;
        if (object instanceof PopNotifications)
            return NOTIFICATIONS_PAGE;
        if (object instanceof PopUpComments)
            return COMMENTS_PAGE;
        if (object instanceof WalkSummeryActivity)
            return WALK_DETAILS_PAGE;
        if (object instanceof PopNotifications)
            return NOTIFICATIONS_PAGE;
        if (object instanceof WebkitActivity)
            return WEBVIEW_PAGE;
        return "";
    }

    /**
     * Logs an untimed view event and also accepts InflatableDialog screens. Caller parameters are
     * merged after the general ones, so passing a key such as Location replaces the general value.
     * A null or empty map adds nothing.
     */
    public static void sendViewEvent(Object object, Map<String, String> moreEventParams) {
        if (object != null)
            if (object instanceof Activity || object instanceof Fragment || object instanceof InflatableDialog) {
                String fragmentName = getFragmentName(object);
                if (!fragmentName.isEmpty()) {
                    fragmentName = VIEW_EVENT + fragmentName;
                    Map<String, String> eventParams = new HashMap<>();
                    putGeneralParams(eventParams);
                    if (moreEventParams != null && !moreEventParams.isEmpty())
                        eventParams.putAll(moreEventParams);
                    // Closes any open timed view and clears lastEvent, so after this call
                    // sendActionEvent sends no Page parameter until the next timed view.
                    if (lastEvent != null && !lastEvent.isEmpty())
                        FlurryAgent.endTimedEvent(VIEW_EVENT + lastEvent);
                    lastEvent = "";
                    // The two-argument logEvent records the event without a duration.
                    FlurryAgent.logEvent(fragmentName, eventParams);
                }
            }
    }

    /**
     * Writes the event name and parameters to RLog debug output only; nothing is sent to
     * FlurryAgent.
     */
    private static void fakeLogEvent(String fragmentName, Map<String, String> eventParams) {
        RLog.d("DortarexFlurry", "fake event: " + fragmentName);
        RLog.d("DortarexFlurry", "fake event params: " + eventParams);

    }

    /**
     * Starts the Flurry session with one of two keys, chosen by EnvHolder's isRussian check; pair
     * it with endSession on the same context.
     */
    public static void startSession(Context context) {
        if (!new EnvHolder().isRussian())
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
        else
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY_RUSSIA");

    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * Formats today as day.month.year, with a two-digit day and month and a four-digit year, using
     * the device's default time zone and locale.
     */
    public static String getCurrentDate() {
        if (sdf == null)
            sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(new Date());
    }

    /**
     * Reads versionCode from the package info once and caches it as text, so code 42 becomes "42";
     * later calls return the cache.
     */
    public static String getVersionNumber() {
        if (versionNumber == null || versionNumber.isEmpty()) {
            PackageInfo pInfo = null;
            try {
                pInfo = WoofApplication.getContext().getPackageManager().getPackageInfo(
                        WoofApplication.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionNumber = String.valueOf(pInfo.versionCode);
        }
        return versionNumber;
    }

    /**
     * Joins Build.MANUFACTURER and Build.MODEL with " - ".
     */
    public static String getDevice() {
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    /**
     * Builds the login parameters, adding Via only when it is non-empty, and passes them to
     * fakeLogEvent. The login event therefore goes to RLog rather than to Flurry.
     */
    public static void sendLoginEvent(String via) {
        Map<String, String> eventParams = new HashMap<>();
        putGeneralParams(eventParams);
        if (via != null && !via.isEmpty())
            eventParams.put("Via", via);
        fakeLogEvent(LOGIN_EVENT, eventParams);

    }

    /**
     * Logs every action under the single name ACTION_EVENT. Action and Page are added before the
     * general parameters, and their keys differ from those, so nothing is overwritten. Page is the
     * bare name of the open timed view, such as "Map", and is left out when no timed view is open.
     */
    public static void sendActionEvent(String action) {
        Map<String, String> eventParams = new HashMap<>();
        if (action != null && !action.isEmpty())
            eventParams.put("Action", action);
        if (lastEvent != null && !lastEvent.isEmpty())
            eventParams.put("Page", lastEvent);
        putGeneralParams(eventParams);
        FlurryAgent.logEvent(ACTION_EVENT, eventParams);

    }
}
