/*
 * Holds the feed filter picked in a sliding panel (breed, city and gender) and wires the panel's
 * buttons so that each tap updates both this state and the buttons' look. init must be called once
 * with the panel's root view before the buttons do anything. Breed and city are chosen in separate
 * activities, which report back through an action registered on that activity class just before it
 * is launched. The search button runs the caller's action, which can then read the getters, and
 * collapses the panel.
 */
package com.dortarex.controlpartial.feed;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.models.City;
import com.dortarex.ui.activities.SelectBreedActivity;
import com.dortarex.ui.activities.SelectCityActivity;

public class SlidingMenuPartial {
    /**
     * Gender codes kept in the gender field; changeUiByGeneder compares against the same values.
     */
    private static final int GENDER_BOTH = 0;
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;
    private Breed breed = null;
    private City city = null;
    private int gender = GENDER_BOTH;


    public Breed getBreed() {
        return breed;
    }

    public City getCity() {
        return city;
    }

    /**
     * @return null if its both male and female
     */
    public Boolean isMale() {
        // Maps 1 to TRUE, 2 to FALSE and 0 (both) to null; the literals match GENDER_MALE and
        // GENDER_FEMALE.
        return gender == 1 ? Boolean.valueOf(true) : gender == 2 ? Boolean.valueOf(false) : null;
    }

    public void init(final View mainView, SlidingUpPanelLayout slidingPanelLayout, final Action searchAction) {
        // Highlights "both" so the UI matches the initial value of the gender field.
        changeUiByGeneder(mainView, GENDER_BOTH);

        mainView.findViewById(R.id.sliding_menu_btn_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = GENDER_MALE;
                changeUiByGeneder(mainView, gender);
            }
        });
        mainView.findViewById(R.id.sliding_menu_btn_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = GENDER_FEMALE;
                changeUiByGeneder(mainView, gender);
            }
        });
        mainView.findViewById(R.id.sliding_menu_btn_both).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = GENDER_BOTH;
                changeUiByGeneder(mainView, gender);
            }
        });


        //breed & city selector
        mainView.findViewById(R.id.sliding_menu_btn_breed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is registered before the activity starts, so the chosen breed is
                // stored here and shown on the breed button.
                SelectBreedActivity.setOnBreedSelectedAction(new TAction<Breed>() {
                    @Override
                    public void execute(Breed param) {
                        setBreed(mainView, param);
                    }
                });
                mainView.getContext().startActivity(new Intent(mainView.getContext(), SelectBreedActivity.class));
            }
        });
        mainView.findViewById(R.id.sliding_menu_btn_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as breed: register the callback, then launch the picker.
                SelectCityActivity.setOnCitySelectedAction(new TAction<City>() {
                    @Override
                    public void execute(City param) {
                        setCity(mainView, param);
                    }
                });
                mainView.getContext().startActivity(new Intent(mainView.getContext(), SelectCityActivity.class));
            }
        });

        //delete selection
        mainView.findViewById(R.id.sliding_menu_btn_breed_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null clears the stored breed and puts the placeholder text back on the
                // button.
                setBreed(mainView, null);
            }
        });
        mainView.findViewById(R.id.sliding_menu_btn_city_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(mainView, null);
            }
        });


        //search
        mainView.findViewById(R.id.sliding_menu_btn_v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no search action the button does nothing and the panel stays as it is.
                if (searchAction != null) {
                    searchAction.execute();
                    slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
    }

    /**
     * Stores the breed and shows its name on the button, or the placeholder string when the breed
     * is null.
     */
    private void setBreed(View mainView, Breed breed) {
        this.breed = breed;
        Button breedTxt = mainView.findViewById(R.id.sliding_menu_btn_breed);
        breedTxt.setText(breed == null ? mainView.getContext().getString(R.string.edit_profile_fragment_breed_txt) : breed.getName());
    }

    /**
     * Stores the city and shows its name, or the placeholder string when null.
     */
    private void setCity(View mainView, City city) {
        this.city = city;
        Button cityTxt = mainView.findViewById(R.id.sliding_menu_btn_city);
        cityTxt.setText(city == null ? mainView.getContext().getString(R.string.select_city_activity_city) : city.getName());
    }

    /**
     * Background resource 0 removes the background from all three gender buttons before one is
     * highlighted again.
     */
    private void clearGender(View mainView) {
        ((ImageButton)mainView.findViewById(R.id.sliding_menu_btn_male)).setBackgroundResource(0);
        ((ImageButton)mainView.findViewById(R.id.sliding_menu_btn_female)).setBackgroundResource(0);
        ((ImageButton)mainView.findViewById(R.id.sliding_menu_btn_both)).setBackgroundResource(0);
    }

    /**
     * Uses the gender argument, not the field. All three are cleared first, so exactly one button
     * is colored for 0, 1 or 2, and none for any other value.
     */
    public void changeUiByGeneder(View mainView, int gender) {
        clearGender(mainView);
        if (gender == GENDER_MALE) {
            ((ImageButton)mainView.findViewById(R.id.sliding_menu_btn_male)).setBackgroundColor(Color.parseColor("#517B78"));
        }
        if (gender == GENDER_FEMALE) {
            ((ImageButton)mainView.findViewById(R.id.sliding_menu_btn_female)).setBackgroundColor(Color.parseColor("#517B78"));
        }
        if (gender == GENDER_BOTH) {
            ((ImageButton)mainView.findViewById(R.id.sliding_menu_btn_both)).setBackgroundColor(Color.parseColor("#517B78"));
        }
    }
}
