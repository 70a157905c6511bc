/*
 * Shows the chosen poop type, mood and place of a walk as images, together with an editable
 * comment. At creation it copies the walk's saved values into walkOptionsTemp and draws them.
 * Other pages then call setPoop, setPlace and setMood to change the pending values, and updateWalk
 * writes all of them back into the walk. Tapping a summary image moves the pager to page 1, 2 or
 * 3, but only for the user who walked the dog. The first change, whether a setter call or a
 * comment edit, runs switchToDone once, guarded by isInDoneMode.
 */
package com.dortarex.flavor_base.ui.fragments.walksummery;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.enums.KakiType;
import com.dortarex.fw.models.enums.MoodType;
import com.dortarex.fw.models.enums.WalkPlaceType;

public class FlavourBaseSummeryFragment extends  Fragment {

    /**
     * This one-shot flag is shared by the comment watcher and the change*Pic methods. Once it is
     * true, switchToDone is not run again by this instance.
     */
    private boolean isInDoneMode = false;
    private Context context;
    private ViewPager viewPager;
    private DogWalk dogWalk;
    private Action switchToDone;
    /**
     * Holds the pending choices until updateWalk copies them into the walk. The NONE defaults
     * leave each summary image as inflated.
     */
    protected WalkOptionsTemp walkOptionsTemp = new WalkOptionsTemp();
    private MoodType selectedMood;
    private WalkPlaceType selectedWalkPlace;
    private KakiType selectedKaki;


    public FlavourBaseSummeryFragment() {  }

    /**
     * Must be called before the view is created. switchToDone is run on the first change, so it
     * has to be set by then.
     */
    public FlavourBaseSummeryFragment init(ViewPager viewPager, DogWalk dogWalk, Action switchToDone) {

        this.viewPager = viewPager;
        this.dogWalk = dogWalk;
        this.switchToDone = switchToDone;

       return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_walk_summery_summery, container, false);

        // Saved values are drawn through the init*Pic methods rather than change*Pic, so restoring
        // them does not switch to done mode.
        if (dogWalk != null) {

            if (dogWalk.getKakiType() != null) {
                walkOptionsTemp.kakiType = dogWalk.getKakiType();
                initKakiPic(view);
            }

            if (dogWalk.getWalkPlaceType() != null) {
                walkOptionsTemp.placeType =  dogWalk.getWalkPlaceType();
                initPlacePic(view);
            }

            if (dogWalk.getMoodType() != null) {
                walkOptionsTemp.moodType = dogWalk.getMoodType();
                initMoodPic(view);
            }
        }

        // buttons
        view.findViewById(R.id.poop_summery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the walker can jump to an editing page; for anyone else the tap does
                // nothing.
                if (isMe())
                    viewPager.setCurrentItem(1, true);
            }
        });

        view.findViewById(R.id.mood_summery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isMe())
                    viewPager.setCurrentItem(2, true);
            }
        });

        view.findViewById(R.id.place_summery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isMe())
                 viewPager.setCurrentItem(3, true);
            }
        });

        // The text "null" counts as no comment. The text is set before the watcher is added below,
        // so pre-filling it does not trigger done mode.
        if (dogWalk != null && dogWalk.getComment() != null && !dogWalk.getComment().equals("null")) {

            ((EditText)view.findViewById(R.id.walk_comment)).setText(dogWalk.getComment());
        }


        ((EditText)view.findViewById(R.id.walk_comment)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The first real edit runs switchToDone, and the watcher then removes itself so
                // that later keystrokes cause no more callbacks.
                if (!isInDoneMode) {

                    isInDoneMode = true;
                    switchToDone.execute();
                    ((EditText)view.findViewById(R.id.walk_comment)).removeTextChangedListener(this);
                }
            }
        });


        return view;
    }

    private boolean isMe() {
        // Compares the walk's walking user with the currently logged-in user through their ids.
        return dogWalk.getWalkingUser().getId() == UserManager.getInstance().getCurrentUser().getId();
    }

    /**
     * Called from another page. It reads getView(), so the view must already exist. The first call
     * of any of the three setters switches to done mode.
     */
    public void setPoop(KakiType value) {

        walkOptionsTemp.kakiType = value;
        changeKakiPic(getView());
    }

    public void setPlace(WalkPlaceType value) {

        walkOptionsTemp.placeType = value;
        changePlacePic(getView());
    }

    public void setMood(MoodType value) {

        walkOptionsTemp.moodType = value;
        changeMoodPic(getView());
    }


    /**
     * Holds one pending value each for poop, place and mood, each starting as its NONE constant.
     */
    protected class WalkOptionsTemp {

        KakiType kakiType = KakiType.KAKI_TYPE_NONE;
        public WalkPlaceType placeType = WalkPlaceType.WALK_PLACE_NONE;
        MoodType moodType = MoodType.WALK_MOOD_NONE;
    }



    /**
     * All three change*Pic methods first redraw the image and then trigger done mode at most once.
     */
    private void changeKakiPic(View view) {

        initKakiPic(view);

        if (!isInDoneMode) {

            isInDoneMode = true;
            switchToDone.execute();
        }
    }

    private void changePlacePic(View view) {

        initPlacePic(view);

        if (!isInDoneMode) {

            isInDoneMode = true;
            switchToDone.execute();
        }
    }

    private void changeMoodPic(View view) {

        initMoodPic(view);

        if (!isInDoneMode) {

            isInDoneMode = true;
            switchToDone.execute();
        }
   }

    private void initKakiPic(View view) {

        int resID;

        // Each case writes back the same value it matched, so walkOptionsTemp is not changed here.
        // NONE, or any value without a case, returns early and leaves the image as it was. For
        // example, setPoop(KAKI_TYPE_NONE) after KAKI_TYPE_BIG keeps the big image shown while the
        // pending value becomes NONE.
        switch (walkOptionsTemp.kakiType){

            case KAKI_TYPE_BIG:
                resID = R.drawable.walk_massiv_btn_pressed;
                walkOptionsTemp.kakiType = KakiType.KAKI_TYPE_BIG;
                break;
            case KAKI_TYPE_SMALL:
                resID = R.drawable.walk_mini_btn_pressed;
                walkOptionsTemp.kakiType = KakiType.KAKI_TYPE_SMALL;
                break;
            case KAKI_TYPE_SHILSHUL:
                resID = R.drawable.walk_shilshul_btn_pressed;
                walkOptionsTemp.kakiType = KakiType.KAKI_TYPE_SHILSHUL;
                break;
            case KAKI_TYPE_NOTHING:
                resID = R.drawable.walk_nothing_btn_pressed;
                walkOptionsTemp.kakiType = KakiType.KAKI_TYPE_NOTHING;
                break;
            default:
                // outta here
                return;
        }

            ((ImageView) view.findViewById(R.id.poop_summery_image_btn)).setImageResource(resID);
            view.findViewById(R.id.poop_summery_image_btn).setAlpha(1);
    }

    /**
     * This method is protected, so subclasses can call it; it follows the same rules as
     * initKakiPic, with the out-of-town place drawn using the country image.
     */
    protected void initPlacePic(View view) {

        int resID;

        switch (walkOptionsTemp.placeType){

            case WALK_PLACE_BEACH:
                resID = R.drawable.walk_beach_btn_pressed;
                walkOptionsTemp.placeType = WalkPlaceType.WALK_PLACE_BEACH;
                break;
            case WALK_PLACE_STREET:
                resID = R.drawable.walk_street_btn_pressed;
                walkOptionsTemp.placeType = WalkPlaceType.WALK_PLACE_STREET;
                break;
            case WALK_PLACE_PARK:
                resID = R.drawable.walk_park_btn_pressed;
                walkOptionsTemp.placeType = WalkPlaceType.WALK_PLACE_PARK;
                break;
            case WALK_PLACE_YARD:
                resID = R.drawable.walk_yard_btn_pressed;
                walkOptionsTemp.placeType = WalkPlaceType.WALK_PLACE_YARD;
                break;
            case WALK_PLACE_OUT_OF_TOWN:
                resID = R.drawable.walk_country_btn_pressed;
                walkOptionsTemp.placeType = WalkPlaceType.WALK_PLACE_OUT_OF_TOWN;
                break;
            default:
                // outta here
                return;
        }

        ((ImageView) view.findViewById(R.id.place_summery_image_btn)).setImageResource(resID);
        view.findViewById(R.id.place_summery_image_btn).setAlpha(1);
     }

    private void initMoodPic(View view) {

        int resID;

        // Only the four listed moods get an image; WALK_MOOD_NONE falls to the early return.
        switch (walkOptionsTemp.moodType){

            case WALK_MOOD_ANGEL:
                resID = R.drawable.walk_angel_btn_pressed;
                walkOptionsTemp.moodType = MoodType.WALK_MOOD_ANGEL;
                break;
            case WALK_MOOD_SATAN:
                resID = R.drawable.walk_devil_btn_pressed;
                walkOptionsTemp.moodType = MoodType.WALK_MOOD_SATAN;
                break;
            case WALK_MOOD_SPORTY:
                resID = R.drawable.walk_sporty_btn_pressed;
                walkOptionsTemp.moodType = MoodType.WALK_MOOD_SPORTY;
                break;
            case WALK_MOOD_TIRED:
                resID = R.drawable.walk_tired_btn_pressed;
                walkOptionsTemp.moodType = MoodType.WALK_MOOD_TIRED;
                break;
            default:
                // outta here
                return;
        }
        ((ImageView) view.findViewById(R.id.mood_summery_image_btn)).setImageResource(resID);
        view.findViewById(R.id.mood_summery_image_btn).setAlpha(1);
    }

    /**
     * Returns false and changes nothing when there is no walk. Otherwise it copies all three
     * pending values, NONE included, over the walk's fields and returns true. It reads the comment
     * through getView(), so the view must exist.
     */
    public boolean updateWalk(){

        if (dogWalk == null) {

            return false;
        }

        dogWalk.setKakiType(walkOptionsTemp.kakiType);
        dogWalk.setWalkPlaceType(walkOptionsTemp.placeType);
        dogWalk.setMoodType(walkOptionsTemp.moodType);

        // An empty comment box stores "" instead of keeping the walk's previous comment.
        if (!((EditText)getView().findViewById(R.id.walk_comment)).getText().toString().isEmpty()){

                dogWalk.setComment(((EditText) getView().findViewById(R.id.walk_comment)).getText().toString());

        }  else {

            dogWalk.setComment("");
        }

        return true;
    }
}
