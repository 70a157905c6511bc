/*
 * Shows one recommendation in a fragment and, if it is unread, asks the server to mark it read for
 * the current user. The recommendation reaches the screen through a static field that start sets
 * just before launching, so it is shared by all instances and the latest call wins. The local read
 * flag changes only in the request's callbacks: true on success, false on error.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.serverapi.user.UserRecommendationMarkAsRead;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.fragments.SingleRecommendationFragment;

public class SignleRecommendationActivity extends SlideInActivity {

    private static Recommendation recommendation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // With no recommendation stored, no fragment is added and no request is made, so the
        // container stays empty.
        if(recommendation != null){

            ft.replace(R.id.FragmentContainer, new SingleRecommendationFragment().init(recommendation));
            ft.commit();

            if(!recommendation.isRead()){

                // Skips marking when no user is signed in; the fragment is still shown and the
                // item stays unread.
                if(UserManager.getInstance() != null && UserManager.getInstance().getCurrentUser() != null){
                    new UserRecommendationMarkAsRead(this).markAsRead(UserManager.getInstance().getCurrentUser(),
                            recommendation, new TAction<Recommendation>() {
                                @Override
                                public void execute(Recommendation param) {

                                    recommendation.setRead(true);

                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String param) {
                                    recommendation.setRead(false);
                                }
                            });
                }
            }
        }


    }

    @Override
    public int getLayout() {
        return R.layout.activity_recomendation;
    }

    @Override
    public String getTopTitle() {
        return getString(R.string.explore_our_tips);
    }


    /**
     * Stores the item before the generic start launches the screen, so onCreate can read it.
     */
    public static void start(Activity activity, Recommendation recommendation1){

        recommendation = recommendation1;

        start(activity,SignleRecommendationActivity.class);


    }
}
