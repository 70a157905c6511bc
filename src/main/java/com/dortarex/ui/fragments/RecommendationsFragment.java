/*
 * Loads the current user's recommendations when the fragment reports it has loaded, and fills a
 * list with them. Tapping an item puts its title, subtitle, body, date and picture into a
 * single-recommendation panel, and a second adapter callback slides that panel in from the right.
 * isInSingleRecommendMode records that the panel is open, so onBackPressed can slide it back out
 * and return the adapter to list display instead of letting the back press go further.
 */
package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.serverapi.user.UserRecommendationGetAll;
import com.dortarex.ui.adapters.RecommendAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecommendationsFragment extends BaseWoofFragment {

    /**
     * True from the slide-in until the next back press. onBackPressed reads it to decide whether
     * the back press is consumed here.
     */
    private boolean isInSingleRecommendMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recommendations, container, false);

        return view;
    }

    /**
     * Called through the base fragment once the view exists, since it relies on getView() being
     * non-null for the request's context.
     */
    @Override
    public void onLoaded() {

        super.onLoaded();

        final Handler handler = new Handler();

        // Requests every recommendation for the current user's id and builds the list in the
        // success callback.
        new UserRecommendationGetAll(getView().getContext()).getAll(
                UserManager.getInstance().getCurrentUser().getId(),
                new TAction<List<Recommendation>>() {

                    @Override
                    public void execute(final List<Recommendation> param) {

                        // The view may have been destroyed while the request was pending, and then
                        // the list is never built.
                        if (RecommendationsFragment.this.getView() != null) {


                            final ListView lv = (ListView) RecommendationsFragment.this.getView()
                                    .findViewById(
                                            R.id.recommend_list_view);

                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    if (lv != null) {
                                        // Two callbacks go to the adapter. The first loads the
                                        // chosen recommendation's contents into the panel, and the
                                        // second runs the slide-in animation.
                                        lv.setAdapter(new RecommendAdapter(RecommendationsFragment.this.getView().getContext(), param, lv, true,
                                                new TAction<Recommendation>() {

                                                    @Override
                                                    public void execute(Recommendation recommendation) {

                                                        loadRecommend(recommendation);

                                                    }
                                                },
                                                new Action() {

                                                    @Override
                                                    public void execute() {

                                                        if (RecommendationsFragment.this.getView() != null) {


                                                            final Handler handler = new Handler();

                                                            // Set before the animation starts, so a back press
                                                            // during the slide-in already closes the panel.
                                                            isInSingleRecommendMode = true;

                                                            // Moves the panel horizontally from one full parent
                                                            // width to the right (1.0) to its normal position
                                                            // (0.0), with no vertical movement.
                                                            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                                                                    1.0f,
                                                                    Animation.RELATIVE_TO_PARENT,
                                                                    0.0f,
                                                                    Animation.RELATIVE_TO_PARENT,
                                                                    0.0f,
                                                                    Animation.RELATIVE_TO_PARENT,
                                                                    0.0f);
                                                            a.setDuration(200);
                                                            a.setAnimationListener(new Animation.AnimationListener() {

                                                                @Override
                                                                public void onAnimationStart(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {

                                                                    // Makes the panel visible at the end of the slide
                                                                    // and clears the finished animation. The view is
                                                                    // checked again because the fragment may be gone by
                                                                    // then.
                                                                    if (RecommendationsFragment.this.getView() != null &&
                                                                            RecommendationsFragment.this.getView()
                                                                                    .findViewById(
                                                                                            R.id.single_recommend_view) != null) {
                                                                        RecommendationsFragment.this
                                                                                .getView()
                                                                                .findViewById(
                                                                                        R.id.single_recommend_view)
                                                                                .setVisibility(
                                                                                        View.VISIBLE);
                                                                        RecommendationsFragment.this
                                                                                .getView()
                                                                                .findViewById(
                                                                                        R.id.single_recommend_view)
                                                                                .clearAnimation();
                                                                    }
                                                                }

                                                            });
                                                            RecommendationsFragment.this.getView()
                                                                    .findViewById(
                                                                            R.id.single_recommend_view)
                                                                    .startAnimation(
                                                                            a);
                                                        }
                                                    }
                                                }));
                                    }
                                }
                            });
                        }
                    }
                },
                new StandartErrorAction());
    }

    /**
     * Fills the single-recommendation panel from one recommendation. The adapter calls it when an
     * item is chosen, and it does nothing if the fragment has no view.
     */
    private void loadRecommend(Recommendation recommendation) {

        if (getView() != null) {
            // Resets the panel's scroll, so a new recommendation opens at its top and not where
            // the last one was left.
            getView().findViewById(R.id.single_recommend_view).scrollTo(0, 0);
            ((TextView) getView().findViewById(R.id.single_text_header)).setText(recommendation.getTitile());
            ((TextView) getView().findViewById(R.id.single_text_subtitle)).setText(recommendation.getSubtitle());
            ((TextView) getView().findViewById(R.id.single_text_body)).setText(recommendation.getText());

            // The date line is a fixed prefix followed by the timestamp, with day and month
            // without leading zeros and a two-digit year.
            String timestampString = "פורסם ב-";
            DateFormat df = new SimpleDateFormat("d/M/yy");
            timestampString += df.format(recommendation.getTimestamp());
            ((TextView) getView().findViewById(R.id.single_timestamp)).setText(timestampString);

            ((ImageView) getView().findViewById(R.id.single_image)).setImageDrawable(null);
            // The old image is cleared just above, so a recommendation without a picture URL shows
            // no image instead of the previous one.
            if (recommendation.getPictureUrl() != null && !recommendation.getPictureUrl().isEmpty()) {
                ImageLoaderUtils.loadPictureWithUrlVerify(recommendation.getPictureUrl(),
                        (ImageView) getView().findViewById(R.id.single_image),
                        true);
            }
        }
    }

    /**
     * Returns true when the back press closed the single-recommendation panel, and false when the
     * panel was not open.
     */
    @Override
    public boolean onBackPressed() {

        boolean extBroke = false;
        if (isInSingleRecommendMode) {

            extBroke = true;

            isInSingleRecommendMode = false;

            final Handler handler = new Handler();

            // The reverse of the slide-in: moves the panel from its place to one full parent width
            // to the right over the same 200 ms.
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f,
                    Animation.RELATIVE_TO_PARENT,
                    1.0f,
                    Animation.RELATIVE_TO_PARENT,
                    0.0f,
                    Animation.RELATIVE_TO_PARENT,
                    0.0f);
            a.setDuration(200);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    // As the slide-out begins, the adapter is told to switch back to list display,
                    // so the list is ready under the moving panel.
                    if (RecommendationsFragment.this.getView() != null &&
                            RecommendationsFragment.this.getView().findViewById(R.id.recommend_list_view) != null) {
                        ListView lv = (ListView) RecommendationsFragment.this.getView().findViewById(
                                R.id.recommend_list_view);
                        if (lv.getAdapter() instanceof RecommendAdapter) {
                            ((RecommendAdapter) lv.getAdapter()).switchToListView(handler);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // At the end the panel is made invisible, not gone, and its animation is
                    // cleared so it stays hidden where it lies.
                    if (RecommendationsFragment.this.getView() != null &&
                            RecommendationsFragment.this.getView().findViewById(R.id.single_recommend_view) != null) {
                        RecommendationsFragment.this.getView()
                                .findViewById(R.id.single_recommend_view)
                                .setVisibility(View.INVISIBLE);
                        RecommendationsFragment.this.getView()
                                .findViewById(R.id.single_recommend_view)
                                .clearAnimation();
                    }
                }
            });
            getView().findViewById(R.id.single_recommend_view).startAnimation(a);

        }

        // False lets the caller handle the back press normally.
        return extBroke;
    }
}
