/*
 * Builds a five-slot bottom navigation bar from an inflated layout and keeps its visual selection
 * in step with taps. Slots are numbered 0 feed, 1 profile, 2 live map, 3 the 4UrDog button and 4
 * dog walker, and the static placeTo helpers turn a slot number into its button, layout, pressed
 * drawable or title. Callers register a click listener per slot, and each tap first redraws the
 * title and the pressed button through chaneUIMarker, then runs the caller's listener, which can
 * call animateLine to slide the indicator under the slot. onSizeChanged must run before
 * animateLine, because it finds and sizes the indicator line that animateLine moves. The profile
 * slot is skipped while the user has no current dog.
 */
package com.dortarex.flavor_base.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.DpUtils;
import com.dortarex.fw.managers.UserManager;

public class FlavourBaseMainNavigationBar extends LinearLayout {

    /**
     * Button references cached by onSizeChanged; the click and marker methods look the buttons up
     * again by id instead of reading these fields.
     */
    ImageButton btnProfile, btnFeed, btnMap, btn4UrDog, btnDogWalker;
    /**
     * Indicator under the selected slot; it stays null until onSizeChanged finds it, and
     * animateLine skips the animation while it is null.
     */
    ImageView navigationLine;
    /**
     * Kept from the constructor for the window manager lookup and the dp conversions in
     * onSizeChanged.
     */
    Context context;
    /**
     * Full display width in pixels, not this view's width; it is 0 until the first onSizeChanged,
     * so before then destFromWhere has no slot width to work with.
     */
    int screenWidth = 0;
    public FlavourBaseMainNavigationBar(Context context) {
        super(context);
        init(context);
    }

    public FlavourBaseMainNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // Slot positions come from the display size rather than the new w, so they line up with
        // the buttons only when the bar spans the full display width.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int y = size.y;
        screenWidth = width;
        navigationLine = (ImageView) findViewById(R.id.navigation_line);
        if(context != null && navigationLine != null) {
            // Resets the line to 72dp wide, 10 pixels high and 15dp below the top, then places it
            // under the live map slot (2) as the starting selection.
            LayoutParams params = new LayoutParams(DpUtils.getPixelsFromDP(context, 72),10);
            params.setMargins(0, DpUtils.getPixelsFromDP(context, 15), 0, 0);
            navigationLine.setLayoutParams(params);
            navigationLine.setX(destFromWhere(2));
        }
        btnDogWalker = (ImageButton) findViewById(R.id.navigation_bar_dog_walker_button);
        btn4UrDog = (ImageButton) findViewById(R.id.navigation_bar_4_ur_dog_button);
        btnMap = (ImageButton) findViewById(R.id.navigation_bar_live_map_button);
        btnProfile = (ImageButton) findViewById(R.id.navigation_bar_profile_button);
        btnFeed = (ImageButton) findViewById(R.id.navigation_bar_feed_button);
    }

    /**
     * Inflates the menu layout into this view, so every findViewById in the class searches its
     * children; a null inflater leaves the bar empty.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.main_navigation_menu, this);
        }
    }

    public void setProfileOnClickListener(View.OnClickListener onClickListener){
        setOnClickListenerForButtonInPlace(onClickListener, 1);
    }

    public void setFeedOnClickListener(View.OnClickListener onClickListener){
        setOnClickListenerForButtonInPlace(onClickListener, 0);
    }

    public void setLiveMapOnClickListener(View.OnClickListener onClickListener){
        setOnClickListenerForButtonInPlace(onClickListener, 2);
    }

    public void set4UrDogOnClickListener(View.OnClickListener onClickListener){
        setOnClickListenerForButtonInPlace(onClickListener, 3);
    }

    public void setDogWalkerOnClickListener(View.OnClickListener onClickListener){
        setOnClickListenerForButtonInPlace(onClickListener, 4);
    }

    /**
     * Wraps the caller's listener twice: the outer wrapper updates the title and pressed drawable,
     * then the inner one passes the click on to the caller. Setting a listener again for the same
     * slot replaces the earlier chain.
     */
    private void setOnClickListenerForButtonInPlace(View.OnClickListener onClickListener ,int buttonPlace){
        ImageButton imageButton = placeToImageButton(this, buttonPlace);
        imageButton.setOnClickListener(new OnClickWithSelectionWrapper(new OnClickWithAnimationWrapper(onClickListener, buttonPlace), buttonPlace));
    }

    private float destFromWhere(int where) {
        //Calculate the width of each slot in the navigation bar and center the line in the given slot
        float gap = screenWidth / 5;
        // screenWidth / 5 is integer division, so 1082 pixels gives a gap of 216; with a 200-pixel
        // line and slot 2 the result is 432 + (216 - 200) * 0.5 = 440.
        float dest = (gap * where) + ((gap - navigationLine.getWidth())*0.5f);
        return dest;
    }

    /**
     * Slides the line from its current x to the target slot with an overshoot and runs
     * afterAnimationAction when the animation ends. In the preventive case the line stays put and
     * the action runs at once. If the line has not been found yet, neither the animation nor the
     * action runs.
     */
    public void animateLine(int where, final Action afterAnimationAction){
        if (!isPreventiveCase(where)) {
            if (navigationLine != null) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(navigationLine, "x", navigationLine.getX(), destFromWhere(where));
                oa.setInterpolator(new OvershootInterpolator());
                oa.addListener(new AnimationEndPerformer(afterAnimationAction));
                oa.start();
            }
        } else {
            afterAnimationAction.execute();
        }
    }

    /**
     * True only for the profile slot while no current dog is selected; animateLine and
     * chaneUIMarker then leave the bar's selection as it was.
     */
    private boolean isPreventiveCase(int place) {
        return (place == 1 && UserManager.getInstance().getCurrentDog() == null);
    }

    /**
     * Sets the header text and shows the pressed drawable on exactly one button; every button is
     * reset first, so the earlier selection is cleared.
     */
    public void chaneUIMarker(int where){
        if (!isPreventiveCase(where)) {
            ((TextView) findViewById(R.id.screen_title)).setText(placeToTitle(where));
            clearButtons();
            ImageButton imageButton = placeToImageButton(this, where);
            imageButton.setImageResource(placeToPressedDrawable(where));
        }
    }

    /**
     * Restores the normal drawable of all five buttons; the dog walker button gets the explore
     * selector.
     */
    private void clearButtons() {
        ((ImageButton) findViewById(R.id.navigation_bar_dog_walker_button)).setImageResource(R.drawable.btn_explore_selector);
        ((ImageButton) findViewById(R.id.navigation_bar_feed_button)).setImageResource(R.drawable.menu_wooofeed_btn);
        ((ImageButton) findViewById(R.id.navigation_bar_4_ur_dog_button)).setImageResource(R.drawable.btn_news);
        ((ImageButton) findViewById(R.id.navigation_bar_live_map_button)).setImageResource(R.drawable.menu_live_map_btn);
        ((ImageButton) findViewById(R.id.navigation_bar_profile_button)).setImageResource(R.drawable.menu_profile_btn);
    }

    /**
     * Slots 0 to 3 each have their own pressed drawable; 4 and any other value fall back to the
     * explore pressed drawable.
     */
    public static int placeToPressedDrawable(int place) {
        int imageButtonRecource = R.drawable.btn_explore_pressed;
        switch (place) {
            case 0:
                imageButtonRecource = R.drawable.menu_wooofeed_btn_pressed;
                break;
            case 2:
                imageButtonRecource = R.drawable.menu_live_map_btn_pressed;
                break;
            case 3:
                imageButtonRecource = R.drawable.btn_news_pressed;
                break;
            case 1:
                imageButtonRecource = R.drawable.menu_profile_btn_pressed;
                break;
        }

        return imageButtonRecource;
    }

    /**
     * Slot 1 gives the current dog's name when one is set. Slot 4 gives the explore header, and
     * any value outside 0 to 4 gives the walker header. Strings come from the application context,
     * so the method needs no view.
     */
    public static String placeToTitle(int where) {
        String titleString;
        switch (where) {
            case 1:
                if (UserManager.getInstance() != null && UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentDog().getName() != null) {
                    titleString = UserManager.getInstance().getCurrentDog().getName();
                    break;
                }
                // Without a dog name the profile falls back to the feed title
            case 0:
                titleString = WoofApplication.getContext().getString(R.string.main_navigation_bar_woofeed_all_header_txt);
                break;
            case 2:
                titleString = WoofApplication.getContext().getString(R.string.main_navigation_bar_map_header_txt);
                break;
            case 3:
                titleString = WoofApplication.getContext().getString(R.string.news);
                break;
            case 4:
                titleString = WoofApplication.getContext().getString(R.string.main_navigation_bar_explore_header_txt);
                break;
            default:
                titleString = WoofApplication.getContext().getString(R.string.main_navigation_bar_walker_header_txt);
                break;
        }
        return titleString;
    }

    /**
     * Maps a slot to its button inside v; 4 and any unlisted value give the dog walker button. v
     * must contain the inflated menu, or the result is null.
     */
    public static ImageButton placeToImageButton(View v, int place) {
        ImageButton imageButton;
        switch (place) {
            case 0:
                imageButton = (ImageButton) v.findViewById(R.id.navigation_bar_feed_button);
                break;
            case 1:
                imageButton = (ImageButton) v.findViewById(R.id.navigation_bar_profile_button);
                break;
            case 2:
                imageButton = (ImageButton) v.findViewById(R.id.navigation_bar_live_map_button);
                break;
            case 3:
                imageButton = (ImageButton) v.findViewById(R.id.navigation_bar_4_ur_dog_button);
                break;
            default:
                imageButton = (ImageButton) v.findViewById(R.id.navigation_bar_dog_walker_button);
                break;
        }
        return imageButton;
    }

    /**
     * Uses the same slot mapping as placeToImageButton but returns the layout that holds each
     * button.
     */
    public static LinearLayout placeToButtonLayout(View v, int place) {
        LinearLayout linearLayout;
        switch (place) {
            case 0:
                linearLayout = (LinearLayout) v.findViewById(R.id.navigation_bar_feed_layout);
                break;
            case 1:
                linearLayout = (LinearLayout) v.findViewById(R.id.navigation_bar_profile_layout);
                break;
            case 2:
                linearLayout = (LinearLayout) v.findViewById(R.id.navigation_bar_live_map_layout);
                break;
            case 3:
                linearLayout = (LinearLayout) v.findViewById(R.id.navigation_bar_4_ur_dog_layout);
                break;
            default:
                linearLayout = (LinearLayout) v.findViewById(R.id.navigation_bar_dog_walker_layout);
                break;
        }
        return linearLayout;
    }

    /**
     * Inner link of the click chain; it keeps the slot number alongside the caller's listener and
     * passes each click straight through to that listener.
     */
    private class OnClickWithAnimationWrapper implements View.OnClickListener {
        View.OnClickListener onClickListener;
        int where = 0;
        public OnClickWithAnimationWrapper(View.OnClickListener onClickListener, int where) {
            this.onClickListener = onClickListener;
            this.where = where;
        }

        @Override
        public void onClick(View v) {
            onClickListener.onClick(v);
        }
    }

    /**
     * Outer link of the click chain: because the marker is updated before the inner listener is
     * called, the caller's code already sees the new title and pressed button.
     */
    private class OnClickWithSelectionWrapper implements View.OnClickListener {
        private View.OnClickListener  onClickListener;
        private int place;
        public OnClickWithSelectionWrapper(View.OnClickListener onClickListener, int place) {
            this.onClickListener = onClickListener;
            this.place = place;
        }

        @Override
        public void onClick(View v) {
            chaneUIMarker(place);
            onClickListener.onClick(v);
        }
    }
}
