/*
 * Tracks the one fragment shown in main_fragment_container in static fields and swaps screens in
 * with replace transactions. loadAndPushBack first asks FragmentLoaderExtender for a marker
 * position; if there is one, the activity moves its marker and the load is passed along as the
 * action to run afterwards, otherwise the load runs at once. A load whose tag matches the current
 * one is skipped, and destroy clears the tracking so the next load is not skipped.
 */
package com.dortarex.ui.fragments.abs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.utils.RLog;
import com.dortarex.ui.activities.abs.NavigationBarActivity;

public class FragmentLoader {
    private static String currentFragmentTag = "";
    private static BaseWoofFragment currentFragment = null;

    public static void loadAndPushBackFirstTime(Activity activity,BaseWoofFragment fragmentToLoad){performLoadAndPushBack(activity,fragmentToLoad);}
    /**
     * The load runs only inside the action handed to changeUiScreenMarkers, so its timing is left
     * to the activity's marker change.
     */
    public static void loadAndPushBack(final Activity act,final BaseWoofFragment fragmentToLoad){if (new FragmentLoaderExtender().getScreenNumber(fragmentToLoad)!=-1){changeUiScreenMarkers(act,new FragmentLoaderExtender().getScreenNumber(fragmentToLoad),new Action(){@Override public void execute(){performLoadAndPushBack(act,fragmentToLoad);}});return;}performLoadAndPushBack(act,fragmentToLoad);}
    private static void performLoadAndPushBack(Activity act,BaseWoofFragment fragmentToLoad){
        try
        {
            if(act == null || fragmentToLoad == null)
            	return;
            // Example: with a FeedFragment shown, loading a new FeedFragment matches the tag and
            // does nothing, while a ProfileFragment replaces it.
            if(!currentFragmentTag.equals(fragmentToLoad.getGeneratedTag()))
            {
                FragmentTransaction ft = act.getFragmentManager().beginTransaction();
                ft.replace(R.id.main_fragment_container, fragmentToLoad);
                ft.commit();
                // Tracking is set after commit, which only schedules the transaction, so
                // currentFragment can refer to a fragment not yet attached.
                currentFragmentTag = fragmentToLoad.getGeneratedTag();
                currentFragment = fragmentToLoad;
            }
        }
        catch(Exception ex)
        {
        	// Exceptions are swallowed and logged only when they carry a message; the tracking
        	// fields keep the previous fragment.
        	if(ex.getMessage() != null)
        	RLog.d("fragmentLoader", "Error : " + ((ex != null) ? ex.getMessage() : ""));
        }
    }

    public static BaseWoofFragment getCurrentFragment() {
        return currentFragment;
    }

    public static String getCurrentFragmentTag() {
        return currentFragmentTag;
    }
    /**
     * Acts only for a NavigationBarActivity; for other activities afterAnimationAction is not
     * called here.
     */
    public static void changeUiScreenMarkers(Activity act,int where,Action afterAnimationAction){if(act instanceof NavigationBarActivity){((NavigationBarActivity)act).changeUIMarker(where,afterAnimationAction);}}

    public static void destroy()
    {
        currentFragment = null;
        currentFragmentTag = "";
    }

    /**
     * Detach then attach rebuilds the current fragment's view but keeps the same instance. Its
     * started flag is cleared with the old view, so onLoaded runs again.
     */
    public static void refreshFragmnet(final Activity act) {
        final Fragment frg = act.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        final FragmentTransaction ft = act.getFragmentManager().beginTransaction();
        ft.detach(frg);
        ft.attach(frg);
        ft.commit();
    }
}
