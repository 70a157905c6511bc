/*
 * Shows one park's details: its address, seven amenity icons, the star rating, which dogs are
 * there now and whether the current user has marked it as a favourite. onCreateView builds the
 * screen only when a park with a non-zero id has been set, and then runs the init steps one after
 * another. The five star images switch between two modes. They show the park's total rating as
 * fixed stars, or the user's own rating as tappable stars, and the rate button toggles between
 * them. Server calls report back through callbacks, which post their UI work to a Handler created
 * during view setup, so views are changed on that thread.
 */
package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.serverapi.park.ParkDogsInParkGet;
import com.dortarex.fw.serverapi.park.ParkRatingUpdate;
import com.dortarex.fw.serverapi.user.UserParkFavoriteNotFavorite;
import com.dortarex.fw.serverapi.user.UserParkGetFavorites;
import com.dortarex.ui.adapters.ParkDogsInAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.views.ParkThingView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class ParkInfoFragment extends BaseWoofFragment {

    /**
     * Park being shown. It must be set before onCreateView, and the rating and favourite handlers
     * read and change it later.
     */
    private Park       park;
    /**
     * True while the stars show the user's own rating and accept taps; the rate button flips it on
     * each press.
     */
    private boolean        isEditRatingMode = false;
    private static boolean isInit           = false;

    private int attendingHourDiff = 0;

    /**
     * Returns this so the fragment can be created and given its park in one expression.
     */
    public ParkInfoFragment setPark(Park park) {

        this.park = park;
        return this;
    }

    public Park getPark() {

        return this.park;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_park_info, container, false);

        FlurryManager.sendTimedViewEvent(ParkInfoFragment.this);

        // A missing or zero id leaves the inflated layout with its default contents and skips
        // every server request.
        if (park != null && (park.getId() != null && park.getId() != 0)) {

            try {
                initParkAddress(view);
                initParkThings(view);
                initTotalParkRating(view);
                initRateBtnBehaviour(view);
                initAttendingGrid(view);
                initFavoriteBehaviour(view);
            } catch (Exception e) {
            }
        }

        return view;
    }

    private void initParkAddress(View view) {

        // The address may come through as the literal text "null", which is treated like a missing
        // address so that word is never shown.
        if (park.getAddress() != null && !park.getAddress().equals("null")) {
            TextView parkAddress = (TextView) view.findViewById(R.id.park_info_address);
            parkAddress.setText(park.getAddress());
        }

    }

    public int getLayout() {

        return R.layout.activity_park;
    }

    /**
     * Pairs each of the seven amenity views with its label and its two images (normal and
     * selected), in a fixed order from drinking point to grass.
     */
    private void initParkThings(View view) {

        ParkThingView parkThingView1 = (ParkThingView) view.findViewById(R.id.park_thing_1);
        ParkThingView parkThingView2 = (ParkThingView) view.findViewById(R.id.park_thing_2);
        ParkThingView parkThingView3 = (ParkThingView) view.findViewById(R.id.park_thing_3);
        ParkThingView parkThingView4 = (ParkThingView) view.findViewById(R.id.park_thing_4);
        ParkThingView parkThingView5 = (ParkThingView) view.findViewById(R.id.park_thing_5);
        ParkThingView parkThingView6 = (ParkThingView) view.findViewById(R.id.park_thing_6);
        ParkThingView parkThingView7 = (ParkThingView) view.findViewById(R.id.park_thing_7);

        parkThingView1.setText(getString(R.string.park_activity_drinking_point_txt));
        parkThingView2.setText(getString(R.string.park_activity_bench_txt));
        parkThingView3.setText(getString(R.string.park_activity_facilities_txt));
        parkThingView4.setText(getString(R.string.park_activity_fence_txt));
        parkThingView5.setText(getString(R.string.park_activity_send_txt));
        parkThingView6.setText(getString(R.string.park_activity_shade_txt));
        parkThingView7.setText(getString(R.string.park_activity_grass_txt));

        parkThingView1.setImage(R.drawable.park_drinking_point_btn, R.drawable.park_drinking_point_btn_selected);
        parkThingView2.setImage(R.drawable.park_bench_btn, R.drawable.park_bench_btn_selected);
        parkThingView3.setImage(R.drawable.park_facilities_btn, R.drawable.park_facilities_btn_selected);
        parkThingView4.setImage(R.drawable.park_fence_btn, R.drawable.park_fence_btn_selected);
        parkThingView5.setImage(R.drawable.park_sand_btn, R.drawable.park_sand_btn_selected);
        parkThingView6.setImage(R.drawable.park_shadow_btn, R.drawable.park_shadow_btn_selected);
        parkThingView7.setImage(R.drawable.park_grass_btn, R.drawable.park_grass_btn_selected);

        // setVi is called only on the amenities the park has, so views for absent amenities keep
        // their default look.
        if (park.isHasWater()) parkThingView1.setVi();
        if (park.isHasBanch()) parkThingView2.setVi();
        if (park.isHasFacilities()) parkThingView3.setVi();
        if (park.isHasFence()) parkThingView4.setVi();
        if (park.isHasSand()) parkThingView5.setVi();
        if (park.isHasShadow()) parkThingView6.setVi();
        if (park.isHasGrass()) parkThingView7.setVi();

    }

    /**
     * Redraws the five stars from the user's own rating and makes each star clickable. A tap on
     * star n sets the rating to n and calls this method again, so the stars are redrawn right
     * away.
     */
    private void initParkRatingOfCurrentUser(final View view) {

        final ImageView parkRating1 = (ImageView) view.findViewById(R.id.park_rating_1);
        final ImageView parkRating2 = (ImageView) view.findViewById(R.id.park_rating_2);
        final ImageView parkRating3 = (ImageView) view.findViewById(R.id.park_rating_3);
        final ImageView parkRating4 = (ImageView) view.findViewById(R.id.park_rating_4);
        final ImageView parkRating5 = (ImageView) view.findViewById(R.id.park_rating_5);

        // All five are reset first so that lowering the rating (for example from 4 to 2) clears
        // the stars above it.
        parkRating1.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating2.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating3.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating4.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating5.setImageResource(R.drawable.park_rate_btn_normal);

        // The stars fill cumulatively: for a rating of 3, stars 1 to 3 pass their checks and show
        // pressed, and stars 4 and 5 stay normal.
        if (park.getMyRating().intValue() >= 1) parkRating1.setImageResource(R.drawable.park_rate_btn_pressed);

        if (park.getMyRating().intValue() >= 2) parkRating2.setImageResource(R.drawable.park_rate_btn_pressed);

        if (park.getMyRating().intValue() >= 3) parkRating3.setImageResource(R.drawable.park_rate_btn_pressed);

        if (park.getMyRating().intValue() >= 4) parkRating4.setImageResource(R.drawable.park_rate_btn_pressed);

        if (park.getMyRating().intValue() >= 5) parkRating5.setImageResource(R.drawable.park_rate_btn_pressed);

        parkRating1.setOnClickListener(new ParkRatingListener(1));
        parkRating2.setOnClickListener(new ParkRatingListener(2));
        parkRating3.setOnClickListener(new ParkRatingListener(3));
        parkRating4.setOnClickListener(new ParkRatingListener(4));
        parkRating5.setOnClickListener(new ParkRatingListener(5));

    }

    /**
     * Draws the park's overall rating on the same five star images, using the read-only images.
     */
    private void initTotalParkRating(final View view) {

        final ImageView parkRating1 = (ImageView) view.findViewById(R.id.park_rating_1);
        final ImageView parkRating2 = (ImageView) view.findViewById(R.id.park_rating_2);
        final ImageView parkRating3 = (ImageView) view.findViewById(R.id.park_rating_3);
        final ImageView parkRating4 = (ImageView) view.findViewById(R.id.park_rating_4);
        final ImageView parkRating5 = (ImageView) view.findViewById(R.id.park_rating_5);

        parkRating1.setImageResource(R.drawable.park_info_img_rate_empty);
        parkRating2.setImageResource(R.drawable.park_info_img_rate_empty);
        parkRating3.setImageResource(R.drawable.park_info_img_rate_empty);
        parkRating4.setImageResource(R.drawable.park_info_img_rate_empty);
        parkRating5.setImageResource(R.drawable.park_info_img_rate_empty);

        // With a rating of 3, stars 1 to 3 are full and 4 and 5 are empty. A rating below 1 leaves
        // every star empty.
        if (park.getRating() >= 1) parkRating1.setImageResource(R.drawable.park_info_img_rate_full);

        if (park.getRating() >= 2) parkRating2.setImageResource(R.drawable.park_info_img_rate_full);

        if (park.getRating() >= 3) parkRating3.setImageResource(R.drawable.park_info_img_rate_full);

        if (park.getRating() >= 4) parkRating4.setImageResource(R.drawable.park_info_img_rate_full);

        if (park.getRating() >= 5) parkRating5.setImageResource(R.drawable.park_info_img_rate_full);

        // Removes the listeners that initParkRatingOfCurrentUser attached, so the stars stop
        // responding once the read-only rating is shown again.
        parkRating1.setOnClickListener(null);
        parkRating2.setOnClickListener(null);
        parkRating3.setOnClickListener(null);
        parkRating4.setOnClickListener(null);
        parkRating5.setOnClickListener(null);
    }

    /**
     * The first press enters edit mode and shows the user's rating on a tinted bar. The next press
     * sends that rating to the server, and the total rating, bar background and button icon come
     * back only after the server succeeds.
     */
    private void initRateBtnBehaviour(final View view) {

        final ImageButton btnRate = (ImageButton) view.findViewById(R.id.park_btn_rate);
        // Created during onCreateView, so it posts the server callbacks back to the thread that
        // built the view.
        final Handler handler = new Handler();

        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is flipped before the branch, so the branch acts on the new mode:
                // entering edit mode when it becomes true, submitting when it becomes false.
                isEditRatingMode = !isEditRatingMode;

                if (isEditRatingMode) {

                    FlurryManager.sendActionEvent("Rate");

                    initParkRatingOfCurrentUser(view);
                    view.findViewById(R.id.rating_bar_layout).setBackgroundColor(
                            getResources().getColor(R.color.feed_background_green_with_33_opacity));
                    btnRate.setImageResource(R.drawable.park_done_btn);
                } else {

                    FlurryManager.sendActionEvent("Done Rating");

                    // Sends whatever park.getMyRating() holds at this moment, which is the value
                    // the star taps last set.
                    new ParkRatingUpdate(getView().getContext()).update(park, park.getMyRating(), new TAction<Park>() {

                        @Override
                        public void execute(Park param) {

                            // The success callback may run off the view's thread, so the redraw is
                            // posted through the handler.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    initTotalParkRating(view);
                                    view.findViewById(R.id.rating_bar_layout).setBackgroundDrawable(null);
                                    btnRate.setImageResource(R.drawable.park_info_btn_rate_green);
                                }
                            });
                        }
                    }, new StandartErrorAction());

                }

            }
        });

    }

    /**
     * Click handler for one star. It stores the rating of the star that was tapped, from 1 to 5.
     */
    private class ParkRatingListener implements View.OnClickListener {

        int rating = 0;

        public ParkRatingListener(int rating) {

            this.rating = rating;
        }

        @Override
        public void onClick(View v) {

            park.setMyRating(rating);
            // Uses the fragment's root view because the listener holds no view of its own.
            initParkRatingOfCurrentUser(getView());
        }

    }

    /**
     * Asks the server for the dogs now in the park and builds the list only once that request
     * succeeds. The request receives the park and the callback takes no arguments, so the result
     * is read from park.getDogsInPark() after it returns.
     */
    private void initAttendingGrid(final View view) {

        final Handler handler = new Handler();
        new ParkDogsInParkGet(view.getContext()).getAll(park, new Action() {

            @Override
            public void execute() {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        initAttendingGridUI(view);
                    }
                });
            }
        }, new StandartErrorAction());
    }

    /**
     * Shows either the horizontal list of dogs or the "no dogs" view, never both. The adapter is
     * set in both cases, even when the list is empty.
     */
    private void initAttendingGridUI(View view) {

        List<Dog> dogsInPark = new ArrayList<Dog>();

        dogsInPark = park.getDogsInPark();

        if (!dogsInPark.isEmpty()) {
            view.findViewById(R.id.park_info_dogs_in_park).setVisibility(View.VISIBLE);
            view.findViewById(R.id.park_attending_no_dogs).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.park_info_dogs_in_park).setVisibility(View.GONE);
            view.findViewById(R.id.park_attending_no_dogs).setVisibility(View.VISIBLE);
        }

        HListView gridDogsInPark = (HListView) view.findViewById(R.id.park_info_dogs_in_park);
        ParkDogsInAdapter adp = new ParkDogsInAdapter(view.getContext(), dogsInPark);
        gridDogsInPark.setAdapter(adp);
    }

    /**
     * Sets the favourite icon from the current user's list of favourite parks. A tap flips the
     * icon at once, before the server answers. If the server call fails, the icon is set again
     * from the park's own favourite flag and a short error toast is shown.
     */
    private void initFavoriteBehaviour(final View view) {

        if (UserManager.getInstance().getCurrentUser().getFavoriteParks().contains(park)) {
            ((ImageButton) view.findViewById(R.id.park_favorite_btn))
                    .setImageResource(R.drawable.park_info_favorite_pressed);
        } else {
            ((ImageButton) view.findViewById(R.id.park_favorite_btn))
                    .setImageResource(R.drawable.park_info_favorite_normal);
        }

        // Handler for posting the server callbacks' UI work; it is shared by the error action and
        // the success chain.
        final Handler handler = new Handler();
        view.findViewById(R.id.park_favorite_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // One error action serves both the toggle request and the follow-up favourites
                // fetch.
                final TAction onParkError = new TAction() {

                    @Override
                    public void execute(Object param) {

                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                // The fragment's view may be gone by the time the error arrives,
                                // and then the icon and toast are skipped.
                                if (view != null && getView() != null && getView().getContext() != null) {
                                    if (park.isFavoriteByCurrentUser()) {
                                        ((ImageButton) view.findViewById(R.id.park_favorite_btn))
                                                .setImageResource(R.drawable.park_info_favorite_pressed);
                                    } else {
                                        ((ImageButton) view.findViewById(R.id.park_favorite_btn))
                                                .setImageResource(R.drawable.park_info_favorite_normal);
                                    }

                                    Toast.makeText(getView().getContext(),
                                            WoofApplication.getContext().getString(R.string.park_info_fragment_error_txt),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };

                if (park != null) {
                    if (!park.isFavoriteByCurrentUser()) {
                        FlurryManager.sendActionEvent("Favorite");
                    } else {
                        FlurryManager.sendActionEvent("Unfavorite");
                    }
                }

                // Shows the state the tap is asking for, judged from the flag before the request:
                // a park that is not a favourite turns pressed, and a favourite turns normal.
                if (!park.isFavoriteByCurrentUser()) {
                    ((ImageButton) view.findViewById(R.id.park_favorite_btn))
                            .setImageResource(R.drawable.park_info_favorite_pressed);
                } else {
                    ((ImageButton) view.findViewById(R.id.park_favorite_btn))
                            .setImageResource(R.drawable.park_info_favorite_normal);
                }

                // Asks the server to change the favourite state for the current user and this
                // park.
                new UserParkFavoriteNotFavorite(getView().getContext()).setFavoriteNotFavorite(
                        UserManager.getInstance().getCurrentUser(),
                        park,
                        new Action() {

                            @Override
                            public void execute() {

                                // After a successful toggle, the user's favourites are fetched
                                // again. The fetched list is not used here, but the fetch has to
                                // succeed before the map is marked for refresh.
                                new UserParkGetFavorites(getView().getContext()).getAll(
                                        UserManager.getInstance().getCurrentUser(),
                                        new TAction<List<Park>>() {

                                            @Override
                                            public void execute(final List<Park> param) {

                                                handler.post(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        // Marks the live map to refresh the next time it
                                                        // resumes, so it reflects the new favourite state.
                                                        LiveMapFragment.setShouldUpdateOnResumeFlag();
                                                    }
                                                });

                                            }
                                        },
                                        onParkError);

                            }
                        },
                        onParkError);
            }
        });
    }

}
