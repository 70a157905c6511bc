/*
 * Shows recommendations as rows with title, subtitle, date, picture and an unread marker, and runs
 * the slides between this list and a single-recommendation view. A row tap marks the item read on
 * the server when needed and hands it to loadRecommend. When switchToSingleRecommend is set, the
 * tap also raises the slide-left flags and re-binds every row, so each visible row slides out and
 * the ListView is hidden. switchToListView does the reverse: it shows the ListView and re-binds
 * the rows so they slide in from the left. getView and the animation listeners share the flags,
 * and the listeners clear them when the first slide starts.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.serverapi.user.UserRecommendationMarkAsRead;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    private static final int TRANSLATE_ANIMATION_DURATION = 200;
    private final ListView lv;
    private int lastPos = 0;
    /**
     * isAnimateToLeftNeeded and isAnimateToRightNeeded pick the slide for the next binds. isFirst
     * makes the binds of that pass attach the listener that clears the flags.
     */
    private boolean isAnimateToLeftNeeded = false;
    private boolean isFirst = false;
    private boolean isAnimateToRightNeeded = false;
    private Context context;
    private List<Recommendation> recommendations;
    private final TAction<Recommendation> loadRecommend;
    private final Action switchToSingleRecommend;
    /**
     * When false, startAnim returns at once, so rows never slide and the adapter never hides the
     * ListView.
     */
    private boolean isAnimated = true;

    public RecommendAdapter(Context context, List<Recommendation> recommendations, ListView listView, boolean isAnimated, TAction<Recommendation> loadRecommend, Action switchToSingleRecommend) {
        this.context = context;
        this.recommendations = recommendations;
        this.loadRecommend = loadRecommend;
        this.switchToSingleRecommend = switchToSingleRecommend;
        this.isAnimated = isAnimated;
        lv = listView;
    }

    /**
     * The list is swapped on the calling thread and only the refresh is posted to handler. models
     * is kept by reference and may be null, which gives a count of zero.
     */
    public void reloadList(List<Recommendation> models, Handler handler) {
        recommendations = models;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Flags are set before the post so the rows re-bound by that refresh slide in. Visibility is
     * restored because the slide-out path leaves the ListView invisible.
     */
    public void switchToListView(Handler handler) {
        isAnimateToRightNeeded = true;
        isFirst = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (lv != null) {
                    lv.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
            }
        });
    }

    public static class ViewHolderItem {
        TextView headerText;
        TextView bodyText;
        ImageView image;
        TextView timestamp;
        ImageView newMarker;
    }

    @Override
    public int getCount() {
        return recommendations != null ? recommendations.size() : 0;
    }

    @Override
    public Recommendation getItem(int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolderItem viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_4dogs, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.bodyText = (TextView) convertView.findViewById(R.id.text_body);
            viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.newMarker = (ImageView) convertView.findViewById(R.id.new_marker);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        final Recommendation currentItem = getItem(position);

        if (currentItem.isRead()) {
            viewHolder.newMarker.setVisibility(View.GONE);
        } else {
            viewHolder.newMarker.setVisibility(View.VISIBLE);
        }

        viewHolder.headerText.setText(currentItem.getTitile());
        viewHolder.bodyText.setText(currentItem.getSubtitle());
        String timestampString = "";
        // Gives day and month without leading zeros and a two-digit year, in the default locale
        // and time zone.
        DateFormat df = new SimpleDateFormat("d/M/yy");
        timestampString += df.format(currentItem.getTimestamp());
        viewHolder.timestamp.setText(timestampString);
        // Cleared first so a recycled row shows no stale picture, and none at all when the URL is
        // null.
        viewHolder.image.setImageDrawable(null);
        if (currentItem.getPictureUrl() != null) {
            ImageLoaderUtils.loadPictureWithUrlVerify(currentItem.getPictureUrl(), viewHolder.image, false);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The server call runs only for unread items with a signed-in user. Success marks
                // the item read and failure keeps it unread; the marker itself changes only when
                // the row is bound again.
                if (!currentItem.isRead() && UserManager.getInstance() != null && UserManager.getInstance().getCurrentUser() != null) {
                    new UserRecommendationMarkAsRead(context).markAsRead(UserManager.getInstance().getCurrentUser(), currentItem, new TAction<Recommendation>() {
                        @Override
                        public void execute(Recommendation param) {
                            currentItem.setRead(true);
                        }
                    }, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            currentItem.setRead(false);
                        }
                    });
                }
                // Runs on every tap, read or not, before any switch, and is called without a null
                // check.
                loadRecommend.execute(currentItem);
                if (switchToSingleRecommend != null) {
                    isAnimateToLeftNeeded = true;
                    isFirst = true;
                    switchToSingleRecommend.execute();
                    // Re-binding every visible row is what starts the slide-out, since startAnim
                    // runs from getView.
                    RecommendAdapter.this.notifyDataSetChanged();
                }
            }
        });

        startAnim(convertView, position);

        return convertView;
    }

    /**
     * Runs on every bind. Each slide moves the row one parent width sideways over
     * TRANSLATE_ANIMATION_DURATION milliseconds. The flags clear only in onAnimationStart, so
     * every row bound before the first slide begins gets the slide and a listener, and rows bound
     * afterwards stay still.
     */
    private void startAnim(View convertView, final int position) {
        if (!isAnimated) {
            return;
        }
        if (isAnimateToLeftNeeded) {
            Animation outToLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outToLeft.setDuration(TRANSLATE_ANIMATION_DURATION);

            if (isFirst) {
                outToLeft.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimateToLeftNeeded = false;
                        isFirst = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each row carrying this listener hides the ListView when its slide ends,
                        // so the list stays hidden until switchToListView.
                        if (lv != null) {
                            lv.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            convertView.startAnimation(outToLeft);
        } else if (isAnimateToRightNeeded) {
            // Slides in from one parent width to the left. Unlike the left slide, it starts only
            // while isFirst is set, so rows bound after the first slide begins appear without
            // animation.
            Animation outToLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outToLeft.setDuration(TRANSLATE_ANIMATION_DURATION);
            if (isFirst) {
                outToLeft.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimateToRightNeeded = false;
                        isFirst = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                convertView.startAnimation(outToLeft);
            }
        }
    }

}
