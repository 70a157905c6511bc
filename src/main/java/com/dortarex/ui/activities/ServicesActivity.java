/*
 * Hosts the services browser. It places a ForYourDogFragment in the container and, in the
 * background, fetches all service categories. Once they arrive, an add button in the action bar
 * opens AddServiceActivity with a CategoriesManager built from them. Back is offered to the
 * fragment before the screen closes.
 */
package com.dortarex.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.CategoriesManager;
import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.fw.serverapi.service.ServiceCategoriesGetAll;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.fragments.ForYourDogFragment;

import java.util.List;

public class ServicesActivity extends SlideInActivity {

    public static FeedGet.Mode mode;
    /**
     * Null until the categories fetch succeeds. The add button is wired only after it is assigned,
     * so a click never sees null.
     */
    private CategoriesManager categoriesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no base screen layout, nothing else is set up: no fragment and no category fetch.
        if (getAllScreenLayout() == null) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new ForYourDogFragment();
        ft.replace(R.id.services_fragment_container, fragment);
        ft.commit();

        initCategories();
    }

    private void initCategories() {
        // Made on the UI thread so the fetch callback can post its view changes here.
        final Handler handler = new Handler();
        new ServiceCategoriesGetAll(this).get(new TAction<List<ServiceCategory>>() {
            @Override
            public void execute(List<ServiceCategory> serviceCategories) {
                // Assigned before the post, so the click listener attached inside the runnable
                // already finds the manager.
                categoriesManager = new CategoriesManager(serviceCategories);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //init action bar
                        ImageButton actionButton = (ImageButton) findViewById(R.id.action_bar_action_image_button);
                        // Some layouts may have no action-bar button; then the categories are kept
                        // but no add entry is offered.
                        if (actionButton != null) {
                            actionButton.setImageResource(R.drawable.btn_add_popup);
                            actionButton.setVisibility(View.VISIBLE);

                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AddServiceActivity.start(ServicesActivity.this, categoriesManager);
                                }
                            });
                        }
                    }
                });
            }
        }, new TAction<String>() {
            // A failed fetch does nothing, so this code never shows the add button and the
            // categories manager stays null.
            @Override
            public void execute(String s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The fragment takes Back first, going back to its category tiles; the screen closes
        // only when it returns false.
        if (!((ForYourDogFragment) getFragmentManager().findFragmentById(R.id.services_fragment_container)).onBackPressed())
            super.onBackPressed();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_services;
    }

    @Override
    public String getTopTitle() {
        // Unlike the single-service screen, the title is fixed text from resources rather than
        // data.
        return getResources().getString(R.string.explore_dog_service);
    }
}
