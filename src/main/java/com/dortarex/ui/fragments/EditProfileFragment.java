/*
 * Extends the base edit-profile screen with a city picker. After the base onLoaded runs,
 * handleSelectCity fills the city text from the current dog and opens SelectCityActivity on tap.
 * The chosen city reaches dogToSave and the text view through a static callback registered just
 * before the activity starts.
 */
package com.dortarex.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.flavor_base.ui.fragments.FlavourBaseEditProfileFragment;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.City;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.activities.SelectCityActivity;

public class EditProfileFragment extends FlavourBaseEditProfileFragment{

    public EditProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public void onLoaded() {
        // The base setup runs before the city handler is attached.
        super.onLoaded();

        handleSelectCity();
    }

    private void handleSelectCity() {
        final TextView cityTextView = (TextView) getView().findViewById(R.id.select_cities);
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryManager.sendActionEvent("City");
                // Registered before startActivity so it is in place when a city is picked. It
                // stores the city's id on dogToSave and shows its name.
                SelectCityActivity.setOnCitySelectedAction(new TAction<City>() {
                    @Override
                    public void execute(City param) {
                        dogToSave.setCityId(param.getId());
                        cityTextView.setText(param.getName());
                    }
                });
                startActivity(new Intent(getActivity(), SelectCityActivity.class));
            }
        });
        Dog currentDog = UserManager.getInstance().getCurrentDog();
        // With no current dog or no city, the text keeps whatever the layout set.
        if (currentDog != null && currentDog.getCity() != null) {
            cityTextView.setText(currentDog.getCity().getName());
        }
    }
}
