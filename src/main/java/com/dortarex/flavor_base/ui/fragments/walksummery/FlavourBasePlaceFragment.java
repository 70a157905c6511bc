/*
 * Shows five walk-place image buttons (park, beach, street, yard, out of town) and keeps at most
 * one of them highlighted as the chosen place. init must run before onCreateView, because
 * onCreateView reads the stored walk to highlight its saved place, and the later clicks push
 * changes through the stored pager. Each click dims the button recorded in lastClickID and then
 * highlights the tapped one. As a side effect, setClick updates selected and, on a user click,
 * sends it to the pager adapter's summary. The lastClickID and selected fields are shared by the
 * click handlers, setClick and getPressedImageAndSetSelected.
 */
package com.dortarex.flavor_base.ui.fragments.walksummery;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.enums.WalkPlaceType;
import com.dortarex.ui.adapters.DogWalkSummeryPagerAdapter;

public  abstract  class FlavourBasePlaceFragment extends Fragment {

    /**
     * The adapter of this pager is cast to DogWalkSummeryPagerAdapter in setClick, so it must be
     * one whenever a click asks for a summary update.
     */
    private ViewPager viewPager;
    private DogWalk dogWalk;
    /**
     * A value of -1 means nothing is highlighted yet; clearClick(-1) maps to no drawable and does
     * nothing, so the first tap only highlights.
     */
    protected int lastClickID = -1;
    /**
     * Changed only inside getPressedImageAndSetSelected, and only for a known button id.
     */
    protected WalkPlaceType selected = WalkPlaceType.WALK_PLACE_NONE;

    public FlavourBasePlaceFragment() {  }

    /**
     * Returns this so creation and setup can be chained. With a null walk, onCreateView simply
     * highlights nothing.
     */
    public FlavourBasePlaceFragment init(ViewPager viewPager, DogWalk dogWalk) {

        this.viewPager = viewPager;
        this.dogWalk = dogWalk;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_walk_summery_place, container, false);

        initButtons(dogWalk, view);
        initOnClicks(view);
        return view;
    }

    protected void initOnClicks(View view) {

        // All five handlers follow the same order: log the event, clear the old highlight, then
        // highlight the new button with a summary update. They use getView(), which is the view
        // returned by onCreateView.
        view.findViewById(R.id.park_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                FlurryManager.sendActionEvent("Location Selected");

                // This must run before setClick, which overwrites lastClickID. Tapping the already
                // highlighted button clears it and then highlights it again.
                clearClick(lastClickID);
                setClick(R.id.park_image_btn, true, getView());
            }
        });


        view.findViewById(R.id.beach_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                FlurryManager.sendActionEvent("Location Selected");

                clearClick(lastClickID);
                setClick(R.id.beach_image_btn, true, getView());
            }
        });

        view.findViewById(R.id.street_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                FlurryManager.sendActionEvent("Location Selected");

                clearClick(lastClickID);
                setClick(R.id.street_image_btn, true, getView());
            }
        });

        view.findViewById(R.id.yard_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                FlurryManager.sendActionEvent("Location Selected");

                clearClick(lastClickID);
                setClick(R.id.yard_image_btn, true, getView());
            }
        });

        view.findViewById(R.id.out_of_town_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                FlurryManager.sendActionEvent("Location Selected");

                clearClick(lastClickID);
                setClick(R.id.out_of_town_image_btn, true, getView());
            }
        });
    }

    /**
     * Passes false so that restoring the saved place does not push a summary update. A null place,
     * or one without a case here, leaves every button as inflated.
     */
    protected void initButtons(DogWalk dogWalk, View view) {

        if (dogWalk != null && dogWalk.getWalkPlaceType() != null) {
            switch (dogWalk.getWalkPlaceType()) {
                case WALK_PLACE_PARK:
                    setClick(R.id.park_image_btn, false,view);
                    break;
                case WALK_PLACE_BEACH:
                    setClick(R.id.beach_image_btn, false, view);
                    break;
                case WALK_PLACE_STREET:
                    setClick(R.id.street_image_btn, false, view);
                    break;
                case WALK_PLACE_YARD:
                    setClick(R.id.yard_image_btn, false, view);
                    break;
                case WALK_PLACE_OUT_OF_TOWN:
                    setClick(R.id.out_of_town_image_btn, false, view);
                    break;
            }
        }
    }
    /**
     * Gets the pressed drawable and sets selected in one call. A result of 0 means the id is not
     * one of the five buttons, so nothing changes, lastClickID included. Example: the park id
     * shows walk_park_btn_pressed at alpha 1, stores the park id in lastClickID, and sets selected
     * to WALK_PLACE_PARK before the adapter is updated.
     */
    protected void setClick(int ID, boolean isWithSummeryUpadte, View view) {

        int resID = getPressedImageAndSetSelected(ID);
        if (resID != 0) {

            ((ImageView) view.findViewById(ID)).setImageResource(resID);
            view.findViewById(ID).setAlpha(1);
            lastClickID = ID;

            if (isWithSummeryUpadte) {

                ((DogWalkSummeryPagerAdapter)viewPager.getAdapter()).updateSummery(selected);
            }
       }
    }
    /**
     * Dims the button to half alpha with its normal drawable, but leaves lastClickID and selected
     * unchanged. It reads getView(), so it works only once the view exists.
     */
    protected void clearClick(int ID){

        int resID = getNormalImage(ID);

        if (resID != 0) {

            ((ImageView) getView().findViewById(ID)).setImageResource(resID);
            getView().findViewById(ID).setAlpha((float) 0.5);
        }
    }

    /**
     * Returns 0 for any id outside the five image buttons, including the initial -1, and callers
     * treat 0 as "skip". The out-of-town button uses the country drawable.
     */
    protected int getNormalImage(int iD) {

        int resID = 0;
        switch (iD){
            case R.id.park_image_btn:
                resID = R.drawable.walk_park_btn_normal;
                break;
            case R.id.beach_image_btn:
                resID = R.drawable.walk_beach_btn_normal;
                break;
            case R.id.street_image_btn:
                resID = R.drawable.walk_street_btn_normal;
                break;
            case R.id.yard_image_btn:
                resID = R.drawable.walk_yard_btn_normal;
                break;
            case R.id.out_of_town_image_btn:
                resID = R.drawable.walk_country_btn_normal;
                break;
        }

        return resID;
    }
    /**
     * Unlike getNormalImage, this also writes selected, but only for the five known ids. An
     * unknown id returns 0 and leaves selected as it was.
     */
    protected int getPressedImageAndSetSelected(int iD) {

        int resID = 0;
        switch (iD){
            case R.id.park_image_btn:
                resID = R.drawable.walk_park_btn_pressed;
                selected = WalkPlaceType.WALK_PLACE_PARK;
                break;
            case R.id.beach_image_btn:
                resID = R.drawable.walk_beach_btn_pressed;
                selected = WalkPlaceType.WALK_PLACE_BEACH;
                break;
            case R.id.street_image_btn:
                resID = R.drawable.walk_street_btn_pressed;
                selected = WalkPlaceType.WALK_PLACE_STREET;
                break;
            case R.id.yard_image_btn:
                resID = R.drawable.walk_yard_btn_pressed;
                selected = WalkPlaceType.WALK_PLACE_YARD;
                break;
            case R.id.out_of_town_image_btn:
                resID = R.drawable.walk_country_btn_pressed;
                selected = WalkPlaceType.WALK_PLACE_OUT_OF_TOWN;
                break;
        }

        return resID;
    }
}
