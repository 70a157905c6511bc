/*
 * Binds a list of gallery posts to a list view using two row layouts: picture posts, and
 * recommendation posts built from item_4dogs. getView picks the layout from the item's
 * attachment-type ordinal and reuses recycled rows through a tag-stored holder.
 * setBaseLikeUnlikeBehaviour fills the like and comment counters that both row kinds share, and
 * wires the like button to setLikeUnlike. setLikeUnlike updates the row at once, calls
 * GalleryPictureLikeUnlike, and uses pendingLikes to drop repeat taps while a request is in
 * flight. Picture rows also get double-tap liking from initSpecialOnClick and entry animations
 * from startAnim, which read and write the adapter-wide lastPos and isAnimateToLeftNeeded fields.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUnlike;
import com.dortarex.ui.activities.BigPictureActivity;
import com.dortarex.ui.activities.SignleRecommendationActivity;
import com.dortarex.ui.views.OwnerPetImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the backing list, which callers can swap or extend, plus the animation state and
 * like-request state that all rows share.
 */
public class FeedAdapter extends BaseAdapter {

    /**
     * Used for inflation, for starting activities and for toasts. Recommendation clicks cast it to
     * Activity, so it must be an Activity for those rows.
     */
    private Context context;

    /**
     * Read directly by getView, getCount and the BigPictureActivity launches, so whatever list is
     * held here is what the screens receive.
     */
    private List<GalleryImage> feed;

    /**
     * Position of the last picture row that ran the fade-in animation. It is compared with the
     * next bound position to tell forward scrolling from backward scrolling.
     */
    private int lastPos = 0;
    /**
     * When true, the next bind of position 0 as a picture row slides in from the left instead of
     * fading in. The flag is cleared when that slide ends.
     */
    private boolean isAnimateToLeftNeeded = false;

    /**
     * Holds the views that both row kinds have, so the like and counter code can work on either
     * holder type.
     */
    public static class BaseViewHolder {
        ImageButton likeButton;
        ImageButton commentButton;
        TextView likesCounter;
        TextView commentsCounter;
    }

    /**
     * Cached child views of a picture row, stored as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    public static class PhotoViewHolderItem extends BaseViewHolder {
        TextView headerText;
        TextView bodyText;
        TextView timeStamp;
        ImageView mainImage;
        ImageView pickOfTheDay;
        OwnerPetImageView ownerPetImage;
    }



    /**
     * Cached child views of a recommendation row, stored as the row's tag in the same way.
     */
    public static class RecommendationViewHolderItem extends BaseViewHolder {
        TextView headerText;
        TextView bodyText;
        TextView timestamp;
        ImageView image;
        ImageView newMarker;
    }


    private final static int ITEM_MOVE_UP_ANIMATION_DURATION = 800;
    private final static int HEART_LIKE_ANIM_DURATION = 800;
    private final static int FADE_IN_ANIMATION_DURATION = 550;
    private final static int LEFT_IN_ANIMATION_DURATION = 200;

    /**
     * Time in milliseconds that a tap waits for a following tap before it is acted on.
     */
    private final static int DOUBLE_TAP_GAP_INTERVAL = 400;
    /**
     * Time in milliseconds that a third quick tap locks the image against further taps.
     */
    private final static int DOUBLE_TAP_LOCK_INTERVAL = 1000;


    /**
     * A single player shared by all rows. showHeartLike resets it and reloads the sound before
     * each play.
     */
    private final MediaPlayer mediaPlayer;

    /**
     * Items whose like request is still in flight. Membership depends on GalleryImage equality,
     * and the synchronized wrapper makes each add and remove atomic.
     */
    private final Set<GalleryImage> pendingLikes = Collections.synchronizedSet(new HashSet<GalleryImage>());

    public FeedAdapter(Context context, List<GalleryImage> feed) {
        this.context = context;
        this.feed = feed;
        // The player is created from the same raw sound that showHeartLike loads again after
        // resetting it.
        mediaPlayer = MediaPlayer.create(context,R.raw.lick);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return. The list view
        // requires every returned type to lie between 0 and this count minus 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list directly, with no dummy fallback as in getItem. Because the enum ordinal
        // is used as the view type, it must stay below 2.
        return feed.get(position).getAttachmentType().ordinal();
    }

    /**
     * Setting the flag here makes the first bind of position 0 slide in.
     */
    public FeedAdapter(Context context, List<GalleryImage> feed, boolean isAnimateToLeftNeeded) {
        this(context,feed);
        this.isAnimateToLeftNeeded = isAnimateToLeftNeeded;
    }

    public void reloadList(final List<GalleryImage> feed, Handler handler) {
        // The list is swapped and observers are told together on the handler's thread. A null
        // list is also posted, and getCount then reports 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FeedAdapter.this.feed = feed;
                FeedAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * The items are appended at once on the caller's thread, and only the change notice is posted
     * to the handler. It expects the current list to be non-null.
     */
    public void addToList(List<GalleryImage> feed, Handler pagingListHandler) {
        this.feed.addAll(feed);
        pagingListHandler.post(new Runnable() {
            @Override
            public void run() {
                FeedAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Takes effect only when the row at position 0 is next bound, so the caller must trigger a
     * rebind for the slide to play.
     */
    public void animateToLeft(){
        isAnimateToLeftNeeded = true;
    }

    @Override
    public int getCount() {
        return feed != null ?feed.size():0;
    }

    @Override
    public GalleryImage getItem(int position) {
        // Any failure to read the list, such as a position outside the list or a null list, yields
        // GalleryImage.getDummy() instead of an exception.
        GalleryImage ret;
        try{
             ret = feed.get(position);
        }catch (Exception e){
            ret = GalleryImage.getDummy();
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot and not a particular post, and it
        // changes after reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both holders are created up front so the binding code below always has a non-null
        // object. Only the one matching the row type gets its views filled.
        PhotoViewHolderItem photoViewHolder = new PhotoViewHolderItem();
        RecommendationViewHolderItem recommendationsViewHolder = new RecommendationViewHolderItem();

        // Because the list view passes back only recycled views of the same type, the getTag casts
        // below match the layout that was inflated.
        int type = getItemViewType(position);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(type==GalleryImage.AttachmentType.PICTURE.ordinal()){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_feed, parent, false);
                photoViewHolder = new PhotoViewHolderItem();

                photoViewHolder.bodyText = (TextView) convertView.findViewById(R.id.item_text);
                photoViewHolder.headerText = (TextView) convertView.findViewById(R.id.item_header);
                photoViewHolder.likesCounter = (TextView) convertView.findViewById(R.id.item_likes_count);
                photoViewHolder.commentsCounter = (TextView) convertView.findViewById(R.id.item_comments_count);
                photoViewHolder.timeStamp = (TextView) convertView.findViewById(R.id.item_timestamp);
                photoViewHolder.mainImage = (ImageView) convertView.findViewById(R.id.item_image);
                photoViewHolder.ownerPetImage = (OwnerPetImageView) convertView.findViewById(R.id.item_owner_pet_image);
                photoViewHolder.likeButton = (ImageButton) convertView.findViewById(R.id.like_button);
                photoViewHolder.commentButton = (ImageButton) convertView.findViewById(R.id.comment_button);
                photoViewHolder.pickOfTheDay = (ImageView) convertView.findViewById(R.id.item_pick_of_the_day);

                convertView.setTag(photoViewHolder);
            } else {
                photoViewHolder = (PhotoViewHolderItem) convertView.getTag();
            }

        }else{


        // Any type other than PICTURE falls into this branch and gets the recommendation layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_4dogs, parent, false);
            recommendationsViewHolder = new RecommendationViewHolderItem();

            recommendationsViewHolder.headerText = (TextView) convertView.findViewById(R.id.text_header);
            recommendationsViewHolder.bodyText = (TextView) convertView.findViewById(R.id.text_body);
            recommendationsViewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            recommendationsViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            recommendationsViewHolder.newMarker = (ImageView) convertView.findViewById(R.id.new_marker);

            recommendationsViewHolder.likesCounter = (TextView) convertView.findViewById(R.id.item_likes_count);
            recommendationsViewHolder.commentsCounter = (TextView) convertView.findViewById(R.id.item_comments_count);
            recommendationsViewHolder.likeButton = (ImageButton) convertView.findViewById(R.id.like_button);
            recommendationsViewHolder.commentButton = (ImageButton) convertView.findViewById(R.id.comment_button);


            convertView.setTag(recommendationsViewHolder);
        } else {
            recommendationsViewHolder = (RecommendationViewHolderItem) convertView.getTag();
        }

        }

        // Binding happens on every call, whether the row is new or recycled, so every field and
        // listener is set again for the current item.
        if(type==GalleryImage.AttachmentType.PICTURE.ordinal()){

                final GalleryImage currentItem = getItem(position);
                // The header reads creator name, then an ampersand, then dog name.
                photoViewHolder.headerText.setText(currentItem.getCreator().getName() + " & " + currentItem.getDog().getName());
                // The title is shown only when it is non-null, non-empty and not the literal text
                // "null". INVISIBLE is used instead of GONE, so the row keeps its height.
                if(currentItem.getTitle()!=null&&!currentItem.getTitle().isEmpty()&&!currentItem.getTitle().equals("null")) {
                    photoViewHolder.bodyText.setVisibility(View.VISIBLE);
                    photoViewHolder.bodyText.setText(currentItem.getTitle());
                } else {
                    photoViewHolder.bodyText.setVisibility(View.INVISIBLE);
                }

                // Must run before the listeners below. It installs empty click handlers on the
                // counters and the comment button, which the following calls then replace for
                // picture rows.
                setBaseLikeUnlikeBehaviour(convertView,currentItem,photoViewHolder);

                photoViewHolder.likesCounter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra true argument is passed on all three counter and comment
                        // paths, but not on the plain single-tap path in initSpecialOnClick.
                        BigPictureActivity.start(context,feed,position,true);
                    }
                });

                photoViewHolder.commentsCounter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BigPictureActivity.start(context,feed,position,true);
                    }
                });

                photoViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BigPictureActivity.start(context,feed,position,true);
                    }
                });



                // Cleared first so a recycled row does not show the previous item's picture while
                // the new one loads.
                photoViewHolder.mainImage.setImageDrawable(null);
                ImageLoaderUtils.loadPictureWithUrlVerify( currentItem.getImageURL(), photoViewHolder.mainImage, true);

                initSpecialOnClick(convertView, photoViewHolder, currentItem,position);

                photoViewHolder.ownerPetImage.setMainResource(R.drawable.dog_placeholder);
                photoViewHolder.ownerPetImage.setSecondResource(R.drawable.user_placeholder);
                photoViewHolder.ownerPetImage.setDogAndOwner(currentItem.getDog(), currentItem.getCreator());


                // Passes the elapsed milliseconds since posting. For example, a post stamped 90000
                // ms before now passes 90000.
                photoViewHolder.timeStamp.setText(DateUtils.getMinDisplayAgoString(new Date().getTime() - currentItem.getTimestamp().getTime()));

                photoViewHolder.pickOfTheDay.setVisibility(currentItem.isPickOfTheDay() ? View.VISIBLE : View.GONE);


                // Only picture rows animate, so lastPos is only ever updated by picture positions.
                startAnim(convertView, position);






        }else if(type==GalleryImage.AttachmentType.RECOMMENDATION.ordinal()){
            final GalleryImage currentItemPost = getItem(position);
            // Reads the same list item again to get its recommendation. currentItemPost is kept
            // for the shared like logic, because likes apply to the post and not to the
            // recommendation.
            final Recommendation currentItem = getItem(position).getRecommendation();

            if(currentItem.isRead()){
                recommendationsViewHolder.newMarker.setVisibility(View.GONE);
            }else{
                recommendationsViewHolder.newMarker.setVisibility(View.VISIBLE);
            }

            recommendationsViewHolder.headerText.setText(currentItem.getTitile());
            recommendationsViewHolder.bodyText.setText(currentItem.getSubtitle());

            String timestampString = "";
            // The pattern gives day and month without zero padding and a two-digit year. A new
            // formatter is built on each bind.
            DateFormat df = new SimpleDateFormat("d/M/yy");
            timestampString += df.format(currentItem.getTimestamp());
            recommendationsViewHolder.timestamp.setText(timestampString);

            // Cleared before the null check, so a recommendation without a picture URL shows an
            // empty image instead of one left over from a recycled row.
            recommendationsViewHolder.image.setImageDrawable(null);
            if(currentItem.getPictureUrl()!=null) {
                ImageLoaderUtils.loadPictureWithUrlVerify( currentItem.getPictureUrl(), recommendationsViewHolder.image, false);
            }

            // Tapping anywhere on a recommendation row opens that recommendation. The cast
            // requires context to be an Activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    SignleRecommendationActivity.start((Activity) context,currentItem);
                }
            });
            // Called after the row click is set, and it leaves the likes counter with an empty
            // handler. Only the comments counter and the comment button are rebound after it.
            setBaseLikeUnlikeBehaviour(convertView,currentItemPost,recommendationsViewHolder);
            recommendationsViewHolder.commentsCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignleRecommendationActivity.start((Activity) context,currentItem);
                }
            });
            recommendationsViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignleRecommendationActivity.start((Activity) context,currentItem);
                }
            });

        }
        return convertView;

    }


    /**
     * Counter text is the count followed by a localized word, plus a plural suffix for any count
     * other than 1. For example, 0 and 3 get the suffix, and 1 does not.
     */
    private void setBaseLikeUnlikeBehaviour(View convertView,final GalleryImage currentItem,final BaseViewHolder viewHolder){
        String likeString = currentItem.getLikeCount() + WoofApplication.getContext().getString(R.string.feed_adapter_like_txt);
        if(currentItem.getLikeCount()!=1){
            likeString+=WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        }

        viewHolder.likesCounter.setText(likeString);
        // The empty handlers replace any listener a recycled row kept from an earlier bind.
        // Callers that want real actions set them after this method returns.
        viewHolder.likesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        String commentsString = currentItem.getCommentsNumber() + WoofApplication.getContext().getString(R.string.feed_adapter_comment_txt);
        if(currentItem.getCommentsNumber()!=1){
            commentsString+=WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        }

        viewHolder.commentsCounter.setText(commentsString);
        viewHolder.commentsCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final View finalConvertView1 = convertView;
        final BaseViewHolder finalRecommendationsViewHolder = viewHolder;
        // A new Handler is made inside onClick, which runs on the UI thread, so setLikeUnlike's
        // error path posts back to the UI thread.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                setLikeUnlike(currentItem, finalRecommendationsViewHolder, finalConvertView1, handler);
            }
        });


        // The icon follows the stored flag, which setLikeUnlike changes only after the server
        // confirms.
        if(currentItem.isLikedByCurrentUser()){
          viewHolder.likeButton.setImageResource(R.drawable.feed_like_btn_pressed);
        }else{
            viewHolder.likeButton.setImageResource(R.drawable.feed_like_btn_normal);
        }


    }

    // Single tap opens the picture, double tap likes it, a further tap locks the image briefly.
    private void initSpecialOnClick(final View convertView, final PhotoViewHolderItem viewHolder, final GalleryImage currentItem, final int position) {
        RLog.d("currentItem", String.valueOf(currentItem.getId()));
        // The tap state lives in this listener instance, and each bind installs a new one, so a
        // recycled row starts with clean state.
        viewHolder.mainImage.setOnClickListener(new View.OnClickListener() {
            boolean isFirstTap = false;
            boolean isSecondTap = false;
            boolean isLocked = false;
            Handler lockHandler;
            Runnable lockRunnable;

            @Override
            public void onClick(View view) {
                if(!isLocked) {
                    // First tap: it arms a check after the gap interval. If no second tap has come
                    // by then, the picture opens and the first-tap flag is cleared.
                    if (!isFirstTap && !isSecondTap) {
                        isFirstTap = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A second tap inside the gap sets isSecondTap, so this check
                                // fails and the single-tap action is skipped.
                                if (FeedAdapter.this.context != null && currentItem != null && !isLocked && isFirstTap && !isSecondTap) {
                                    BigPictureActivity.start(FeedAdapter.this.context, feed, position);
                                    isFirstTap = false;
                                }
                            }
                        }, DOUBLE_TAP_GAP_INTERVAL);
                    } else if (isFirstTap && !isSecondTap) {
                        isSecondTap = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (FeedAdapter.this.context != null && currentItem != null && viewHolder != null && convertView != null && !isLocked && isFirstTap && isSecondTap) {
                                    setLikeUnlike(currentItem, viewHolder, convertView, new Handler());
                                    isFirstTap = false;
                                    isSecondTap = false;
                                }
                            }
                        }, DOUBLE_TAP_GAP_INTERVAL);

                    } else if (isFirstTap && isSecondTap) {
                        isLocked = true;
                        // Any earlier pending unlock is cancelled, so only one unlock runnable is
                        // ever queued by this listener.
                        if (lockHandler != null && lockRunnable != null) {
                            lockHandler.removeCallbacks(lockRunnable);
                        }
                        lockHandler = new Handler();
                        lockRunnable = new Runnable() {
                            @Override
                            public void run() {
                                isLocked = false;
                                isFirstTap = false;
                                isSecondTap = false;
                            }
                        };
                        lockHandler.postDelayed(lockRunnable, DOUBLE_TAP_LOCK_INTERVAL);
                    }
                }
            }

        });
    }

    private void setLikeUnlike(final GalleryImage currentItem, BaseViewHolder viewHolder, final View view, final Handler handler) {
        // The icon and count update right away. The liked flag flips only when the server call
        // succeeds, so it lags the UI until then. Further taps are ignored while a request for
        // the item is pending.
        if(!pendingLikes.add(currentItem)){
            return;
        }
        // Saved so the error path knows which way to undo the count.
        final boolean wasLiked = currentItem.isLikedByCurrentUser();
        if(!currentItem.isLikedByCurrentUser()){
            viewHolder.likeButton.setImageResource(R.drawable.feed_like_btn_pressed);
            currentItem.setLikeCount(currentItem.getLikeCount()+1);
            // The heart animation and the sound play only when liking, not when unliking.
            showHeartLike(view);

        }else{
            viewHolder.likeButton.setImageResource(R.drawable.feed_like_btn_normal);
            currentItem.setLikeCount(currentItem.getLikeCount()-1);
        }

        String likeString = currentItem.getLikeCount() + WoofApplication.getContext().getString(R.string.feed_adapter_like_txt);
        if(currentItem.getLikeCount()!=1){
            likeString+=WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        }
        viewHolder.likesCounter.setText(likeString);


        // On success the stored flag flips and the item leaves the pending set. No rebind happens,
        // because the row already shows the new state.
        new GalleryPictureLikeUnlike(context).likeUnlike(currentItem.getDog(), currentItem, new Action() {
            @Override
            public void execute() {
                currentItem.setLikedByCurrentUser(!currentItem.isLikedByCurrentUser());
                pendingLikes.remove(currentItem);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String error) {
                // The rollback is posted to the handler so that the count change, the rebind and
                // the toast run on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingLikes.remove(currentItem);
                        // Undoes the earlier change. For example, 4 likes shown as 5 after a like
                        // return to 4, and an unlike from 4 to 3 returns to 4.
                        currentItem.setLikeCount(currentItem.getLikeCount() + (wasLiked ? 1 : -1));
                        // The rebind redraws the count and resets the icon from the unchanged
                        // liked flag.
                        FeedAdapter.this.notifyDataSetChanged();
                        Toast.makeText(FeedAdapter.this.context, WoofApplication.getContext().getString(R.string.feed_adapter_error_txt), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showHeartLike(final View view) {
        // Sound plays only when the user's system-sound setting is on. The animation below runs
        // either way.
        if(UserManager.getInstance().getSystemSound()){
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.lick);

            try {
                // reset lets the shared player take a new data source even if it is already
                // prepared or playing. prepare blocks until the sound is ready.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());

                mediaPlayer.prepare();
                mediaPlayer.start();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        ((ImageView)view.findViewById(R.id.big_picture_heart_for_animation)).setVisibility(View.VISIBLE);
        // The heart view is looked up inside the row passed in, so the row layout must contain it.
        view.setEnabled(true);
        // The set's duration is applied to both children, so the fade and the scale each last 800
        // ms together. Passing false lets each child keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(HEART_LIKE_ANIM_DURATION);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);

        // Grows from nothing to one and a half times size around the view's center while fading
        // from opaque to clear.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.5f, 0.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        // Once the animation ends the heart is set to GONE, so it takes no space until the next
        // like shows it again.
        animationSet.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
               ((ImageView)view.findViewById(R.id.big_picture_heart_for_animation)).setVisibility(View.GONE);
            }
        }));

        ((ImageView)view.findViewById(R.id.big_picture_heart_for_animation)).startAnimation(animationSet);
    }

    private void startAnim(final View convertView, final int position) {
        // The left slide applies only to position 0 and only while the flag is set, and it leaves
        // lastPos unchanged.
        if(position==0&&isAnimateToLeftNeeded){
            RLog.d("test", "animating");

            // Starts one full parent width to the left and moves to its resting place in 200 ms.
            Animation outToLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,-1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            outToLeft.setDuration(LEFT_IN_ANIMATION_DURATION);
            convertView.findViewById(R.id.main_item_layout).setVisibility(View.VISIBLE);
            convertView.startAnimation(outToLeft);

            outToLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the flag here means the slide plays once for each time the flag is
                    // set.
                    FeedAdapter.this.isAnimateToLeftNeeded = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }else {
            AnimationSet aminSet = new AnimationSet(false);

            // The slide-up runs only when the position is not below lastPos, that is, when
            // scrolling forward. For example, with lastPos 5, binding 6 slides up and fades in,
            // while binding 4 only fades in.
            if (lastPos <= position) {
                // Moves from 100 pixels below its resting place up to it.
                Animation translateAnim = new TranslateAnimation(0, 0, 100, 0);
                translateAnim.setDuration(ITEM_MOVE_UP_ANIMATION_DURATION);
                translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                aminSet.addAnimation(translateAnim);
            }

            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(FADE_IN_ANIMATION_DURATION);
            aminSet.addAnimation(fadeInAnimation);
            // fillAfter keeps the final faded-in state after the set ends, until the end listener
            // clears it.
            aminSet.setFillAfter(true);

            aminSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished animation and setting the layout visible leaves the
                    // row in a plain visible state, with no animation still attached to it.
                    if(convertView.findViewById(R.id.main_item_layout)!=null) {
                        if(convertView.findViewById(R.id.main_item_layout).getAnimation()!=null){
                            convertView.findViewById(R.id.main_item_layout).clearAnimation();
                        }
                        convertView.findViewById(R.id.main_item_layout).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            convertView.findViewById(R.id.main_item_layout).startAnimation(aminSet);
            // Updated after each fade-in, so the next call compares against this position.
            lastPos = position;
        }

    }

}
