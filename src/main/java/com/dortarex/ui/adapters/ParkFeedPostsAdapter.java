/*
 * Backs a list of park feed posts, where each row shows the poster, the caption, the elapsed time,
 * an optional picture, like and comment counters and up to two preview comments. The feed list is
 * kept sorted newest first. The same list is handed whole to BigPictureActivity on a single tap,
 * and delete removes posts from it directly. Row buttons and taps lead to an optimistic like
 * toggle with a heart animation and sound, a comments screen that opens only after three chained
 * server requests, and a confirm-then-delete request. In header-only mode the comment paths do
 * nothing, and rows lose their padding and the heart overlay.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.fw.serverapi.gallery.GalleryPictureDelete;
import com.dortarex.fw.serverapi.gallery.GalleryPictureGet;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUnlike;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUsers;
import com.dortarex.ui.activities.BigPictureActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.ActivityPostComments;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.views.OwnerPetImageView;
import com.dortarex.ui.views.PostFeedCommentView;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ParkFeedPostsAdapter extends BaseAdapter {
    /**
     * Delay in milliseconds that the tap handler on the main image waits before deciding whether a
     * tap was single or double; it is passed to Handler.postDelayed.
     */
    private static final int DOUBLE_TAP_GAP_INTERVAL = 400;
    /**
     * Milliseconds during which further taps on the main image are ignored after a third rapid
     * tap.
     */
    private static final int DOUBLE_TAP_LOCK_INTERVAL = 1000;
    private static final int FADE_IN_ANIMATION_DURATION = 550;
    /**
     * Length in milliseconds of the whole heart animation set; it is set on the AnimationSet,
     * which applies it to both child animations.
     */
    private static final int HEART_LIKE_ANIM_DURATION = 800;
    private static final int ITEM_MOVE_UP_ANIMATION_DURATION = 800;
    private static final int LEFT_IN_ANIMATION_DURATION = 200;

    private Context context;
    /**
     * The list the adapter displays and mutates: sorted in place, appended to by addToList and
     * shrunk by a successful delete.
     */
    private List<GalleryImage> feed;
    /**
     * When true, comment dialogs are suppressed, and getView and setPreviewComments strip padding,
     * the heart overlay and the comment previews.
     */
    private boolean headerOnlyMode;

    private int lastPos = 0;

    /**
     * One player is shared by all rows; showHeartLike resets it and reloads the sound each time,
     * so a new like cuts off a sound still playing.
     */
    private final MediaPlayer mediaPlayer;

    /**
     * Caches the views of one inflated row in its tag so that recycled rows skip findViewById;
     * postFeedComments holds exactly two preview slots.
     */
    public static class ViewHolderItem {
        TextView bodyText;
        TextView headerText;
        TextView likesCounter;
        TextView commentsCounter;
        TextView timeStamp;
        OwnerPetImageView ownerImageView;
        ImageView mainImage;
        ImageButton deleteButton;
        ImageButton likeButton;
        ImageButton commentButton;
        TextView itemMoreComments;
        ImageView itemMoreSep;
        RelativeLayout imageLayout;
        RelativeLayout mainLayout;
        public ImageView heartAnimation;
        LinearLayout innerLayout;

        PostFeedCommentView[] postFeedComments;
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered too.
     */
    public ParkFeedPostsAdapter(Context cx, List<GalleryImage> data){
        context = cx;
        feed = data;
        Collections.sort(feed, new Comparator<GalleryImage>() {
            public int compare(GalleryImage object1,
                               GalleryImage object2) {
                // Arguments are swapped to get a descending order: timestamps 100, 300, 200 become
                // 300, 200, 100, newest first. A null timestamp would throw here.
                return Long.compare(object2.getTimestamp().getTime(), object1.getTimestamp().getTime());
            }
        });
        // Created from the same raw sound that showHeartLike later reloads into this player.
        mediaPlayer = MediaPlayer.create(cx, R.raw.lick);
    }

    public ParkFeedPostsAdapter(Context cx, List<GalleryImage> data, boolean headerOnlyMode){
        // Runs the two-argument constructor first, so the feed is already sorted when the flag is
        // set.
        this(cx, data);
        this.headerOnlyMode = headerOnlyMode;
    }

    /**
     * Replaces the feed with the new list and sorts it on the calling thread, then posts the
     * refresh through the given handler so that notifyDataSetChanged runs on that handler's
     * thread.
     */
    public void reloadList(List<GalleryImage> data, Handler handler) {
        feed = data;
        Collections.sort(feed, new Comparator<GalleryImage>() {
            public int compare(GalleryImage object1,
                               GalleryImage object2) {
                return Long.compare(object2.getTimestamp().getTime(), object1.getTimestamp().getTime());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends the page into the current feed list (the one passed in earlier), re-sorts everything
     * so the new items interleave by timestamp, then posts the refresh through the handler.
     */
    public void addToList(List<GalleryImage> data, Handler pagingListHandler) {
        this.feed.addAll(data);
        Collections.sort(feed, new Comparator<GalleryImage>() {
            public int compare(GalleryImage object1,
                               GalleryImage object2) {
                return Long.compare(object2.getTimestamp().getTime(), object1.getTimestamp().getTime());
            }
        });
        pagingListHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // A null feed counts as empty, so the list shows no rows instead of throwing.
        return (feed != null) ? feed.size() : 0;
    }

    @Override
    public GalleryImage getItem(int position) {
        return feed.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever sorting or deletion shifts items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        View thisConvertView;
        final GalleryImage currentItem;
        // Standard holder pattern: inflate and look up views once per new row, and reuse the
        // cached holder from the tag on recycled rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_park_feed_post, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.bodyText = (TextView) convertView.findViewById(R.id.item_text);
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.item_header);
            viewHolder.likesCounter = (TextView) convertView.findViewById(R.id.item_likes_count);
            viewHolder.commentsCounter = (TextView) convertView.findViewById(R.id.item_comments_count);
            viewHolder.timeStamp = (TextView) convertView.findViewById(R.id.item_timestamp);
            viewHolder.mainImage = (ImageView) convertView.findViewById(R.id.item_image);
            viewHolder.ownerImageView = (OwnerPetImageView) convertView.findViewById(R.id.item_owner_pet_image);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_button);
            viewHolder.likeButton = (ImageButton) convertView.findViewById(R.id.like_button);
            viewHolder.commentButton = (ImageButton) convertView.findViewById(R.id.comment_button);
            viewHolder.itemMoreComments = (TextView) convertView.findViewById(R.id.item_more_comments);
            viewHolder.itemMoreSep = (ImageView) convertView.findViewById(R.id.see_all_sep);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.body_layout);
            viewHolder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_item_layout);
            viewHolder.heartAnimation = (ImageView) convertView.findViewById(R.id.big_picture_heart_for_animation);
            // Always two slots, which is the limit that setPreviewComments fills.
            viewHolder.postFeedComments = new PostFeedCommentView[2];
            viewHolder.postFeedComments[0] = (PostFeedCommentView) convertView.findViewById(R.id.item_post_feed_comment_1);
            viewHolder.postFeedComments[1] = (PostFeedCommentView) convertView.findViewById(R.id.item_post_feed_comment_2);
            viewHolder.innerLayout = (LinearLayout) convertView.findViewById(R.id.innet_item_container_layout);
            convertView.setTag(viewHolder);
            thisConvertView = convertView;
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
            thisConvertView = convertView;
        }
        // Everything below rebinds all state, because a recycled row still carries the previous
        // post's text, listeners and visibility.
        currentItem = getItem(position);

        viewHolder.headerText.setText(currentItem.getCreator().getFirstName());

        // A title stored as the literal text "null" is treated like a missing or empty one, and
        // the caption is hidden.
        if ((currentItem.getTitle() != null) && (!currentItem.getTitle().isEmpty()) && (!currentItem.getTitle().equals("null"))) {
            viewHolder.bodyText.setVisibility(View.VISIBLE);
            viewHolder.bodyText.setText(currentItem.getTitle());
        } else {
            // INVISIBLE rather than GONE keeps the caption's space in the row layout.
            viewHolder.bodyText.setVisibility(View.INVISIBLE);
        }


        // Listeners are replaced on every bind so that each captures the post now shown in this
        // row.
        viewHolder.itemMoreComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!headerOnlyMode){
                    displayCommentsDialog(currentItem);
                }

            }
        });


        viewHolder.ownerImageView.setMainResource(R.drawable.dog_placeholder);
        viewHolder.ownerImageView.setOwnerAndDog(currentItem.getCreator(), currentItem.getDog());


        // Passes the elapsed milliseconds between now and the post time; DateUtils turns that span
        // into the displayed "ago" text.
        viewHolder.timeStamp.setText(DateUtils.getMinDisplayAgoString(new Date().getTime() - currentItem.getTimestamp().getTime()));


        // Called before the click and counter setup, and it first hides and clears the image so a
        // recycled row never shows an old picture.
        setImageOfPost(currentItem, viewHolder);

        initSpecialOnClick(convertView, viewHolder, currentItem, position);

        setCommentsLikesCounters(viewHolder, currentItem, position);

        setCommentLikeDeleteBar(thisConvertView, viewHolder, currentItem);

        setPreviewComments(currentItem, viewHolder);

        // Applied after all other binding, so these layout changes override anything set above on
        // every bind.
        if (headerOnlyMode) {
            viewHolder.mainLayout.setPadding(0, 0, 0, 0);
            viewHolder.heartAnimation.setVisibility(View.GONE);
            // The row's main layout is given list-item params of full width and content height.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.mainLayout.setLayoutParams(lp);
        }

        return thisConvertView;
    }

    /**
     * Builds both counter labels and makes each one open the comments dialog; the position
     * argument is not used by this method.
     */
    private void setCommentsLikesCounters(final ViewHolderItem viewHolder, final GalleryImage currentItem, int position) {
        String likeString = currentItem.getLikeCount() + WoofApplication.getContext().getString(R.string.feed_adapter_like_txt);
        // Pluralizes by appending the suffix for any count other than one: a count of 0 or 2 gets
        // the suffix, and exactly 1 stays singular.
        if (currentItem.getLikeCount() != 1)
            likeString += WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        // Separator placed between the likes text and the comments text shown beside it.
        likeString += " |  ";
        viewHolder.likesCounter.setText(likeString);
        viewHolder.likesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!headerOnlyMode){
                    displayCommentsDialog(currentItem);
                }

            }
        });

        String commentsString = currentItem.getCommentsNumber() + WoofApplication.getContext().getString(R.string.feed_adapter_comment_txt);
        if (currentItem.getCommentsNumber() != 1)
            commentsString += WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        viewHolder.commentsCounter.setText(commentsString);
        viewHolder.commentsCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!headerOnlyMode) {
                    displayCommentsDialog(currentItem);
                }
            }
        });
    }

    private void setCommentLikeDeleteBar(final View thisConvertView, final ViewHolderItem viewHolder, final GalleryImage currentItem) {
        viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!headerOnlyMode) {
                    displayCommentsDialog(currentItem);
                }
            }
        });

        // The icon reflects the locally stored liked flag, which setLikeUnlike flips
        // optimistically.
        if (currentItem.isLikedByCurrentUser()) {
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_pressed);
        } else {
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_normal);
        }
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Handler created inside a click callback is bound to the UI thread, so the
                // error toast in setLikeUnlike is posted back there.
                final Handler handler = new Handler();
                setLikeUnlike(currentItem, viewHolder, thisConvertView, handler);
            }
        });

        // Compares by reference, so the delete button shows only when the creator is the same
        // object instance that UserManager holds as the current user.
        viewHolder.deleteButton.setVisibility(currentItem.getCreator() == UserManager.getInstance().getCurrentUser() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a confirm dialog; only the confirm action sends the delete request, and
                // cancel does nothing.
                DialogGenerator.generate((Activity) context, new PopUpGreenYesNo("Delete", "Delete post?", "Delete", "Cancel", new TAction<Action>() {
                    @Override
                    public void execute(final Action closeDialogAction) {
                        new GalleryPictureDelete(context).delete(UserManager.getInstance().getCurrentDog(), currentItem, new TAction<GalleryImage>() {
                            @Override
                            public void execute(final GalleryImage param) {
                                // Results run on the activity's UI thread, even when the row is
                                // no longer attached to a window.
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removing the post and refreshing must happen on the UI
                                        // thread, because the adapter's list is read during
                                        // layout; the dialog closes only after a success.
                                        feed.remove(currentItem);
                                        notifyDataSetChanged();
                                        closeDialogAction.execute();
                                    }
                                });
                            }
                        }, new TAction<String>() {
                            @Override
                            public void execute(final String param) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the confirm dialog stays open and only a
                                        // toast is shown.
                                        Toast.makeText(context, "An error occurred...", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void execute() {

                    }
                }));
            }
        });
    }

    /**
     * Installs a per-row tap handler on the main image. Its flags live in the anonymous listener,
     * so each rebind starts a fresh state. Example: taps at 0 ms and 250 ms set both flags; the
     * 400 ms check sees the second tap and skips; the 650 ms check likes the post and clears the
     * flags. A lone tap opens the big picture at 400 ms instead.
     */
    private void initSpecialOnClick(final View thisConvertView, final ViewHolderItem viewHolder, final GalleryImage currentItem, final int position) {
        RLog.d("currentItem", currentItem.getId() + "");
        viewHolder.mainImage.setOnClickListener(new View.OnClickListener() {

            boolean isFirstTap = false;
            boolean isSecondTap = false;
            boolean isLocked = false;
            Handler lockHandler;
            Runnable lockRunnable;

            @Override
            public void onClick(View v) {
                if (!isLocked) {
                    // First tap: start a window, and if no second tap has arrived when it ends,
                    // open the full-screen gallery at this position.
                    if (!isFirstTap && !isSecondTap) {
                        isFirstTap = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && currentItem != null && !isLocked && isFirstTap && !isSecondTap) {
                                    // Gets the whole feed and this row's position, so the gallery
                                    // can page through all posts.
                                    BigPictureActivity.start(context, feed, position);
                                    isFirstTap = false;
                                }
                            }
                        }, DOUBLE_TAP_GAP_INTERVAL);
                    } else if (isFirstTap && !isSecondTap) {
                        isSecondTap = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && currentItem != null && viewHolder != null && thisConvertView != null && !isLocked && isFirstTap && isSecondTap) {
                                    setLikeUnlike(currentItem, viewHolder, thisConvertView, new Handler());
                                    isFirstTap = false;
                                    isSecondTap = false;

                                }
                            }
                        }, DOUBLE_TAP_GAP_INTERVAL);
                    } else if (isFirstTap && isSecondTap) {
                        isLocked = true;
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

    /**
     * This updates optimistically: the icon, the count and the liked flag change at once. Each
     * request toggles the like on the server, so a second tap before the answer undoes the first.
     */
    private void setLikeUnlike(final GalleryImage currentItem, final ViewHolderItem viewHolder, final View thisConvertView, final Handler handler) {
        // Updates the icon and count before the server answers; the heart animation and sound play
        // only on like, not on unlike.
        if (!currentItem.isLikedByCurrentUser()) {
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_pressed);
            currentItem.setLikeCount(currentItem.getLikeCount() + 1);
            showHeartLike(thisConvertView);
        } else {
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_normal);
            currentItem.setLikeCount(currentItem.getLikeCount() - 1);
        }
        // Same pluralization as setCommentsLikesCounters: a count of 1 gets no suffix.
        String likeString = currentItem.getLikeCount() + WoofApplication.getContext().getString(R.string.feed_adapter_like_txt);
        if (currentItem.getLikeCount() != 1)
            likeString += WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        viewHolder.likesCounter.setText(likeString);
        // The success callback does nothing; on failure only a toast is shown, and the local count
        // and flag keep their changed values.
        new GalleryPictureLikeUnlike(context).likeUnlike(currentItem.getDog(), currentItem, new Action() {
            @Override
            public void execute() {
            }
        }, new TAction<String>() {
            @Override
            public void execute(final String param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, WoofApplication.getContext().getString(R.string.feed_adapter_error_txt), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        // Flipped after the request is sent, so the branch above and this flip stay paired on
        // every call.
        currentItem.setLikedByCurrentUser(!currentItem.isLikedByCurrentUser());
    }

    private void showHeartLike(View thisConvertView) {
        // Sound plays only when the user's system sound setting is on.
        if (UserManager.getInstance().getSystemSound()) {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.lick);
            try {
                // MediaPlayer needs reset, then setDataSource, then prepare, before start; prepare
                // is synchronous here. An IOException is printed and skips the sound, but the
                // animation still runs.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The overlay is looked up inside the given row view, so the animation plays on the row
        // that was liked.
        ImageView heartAnimationView = (ImageView) thisConvertView.findViewById(R.id.big_picture_heart_for_animation);
        heartAnimationView.setVisibility(View.VISIBLE);

        final View view = thisConvertView;
        view.setEnabled(true);

        // The false argument lets each child keep its own interpolator, while the duration set on
        // the set applies to both.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(HEART_LIKE_ANIM_DURATION);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Grows from nothing to 1.5 times size around the view's center while the alpha animation
        // fades it from opaque to clear.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.5f, 0, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        // When the animation ends the overlay is set to GONE, so it takes no space until the next
        // like shows it again.
        animationSet.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                ImageView heartAnimationView = (ImageView) view.findViewById(R.id.big_picture_heart_for_animation);
                heartAnimationView.setVisibility(View.GONE);
            }
        }));
        heartAnimationView.startAnimation(animationSet);
    }

    /**
     * This does nothing in header-only mode. Otherwise it refetches the post, then its comments,
     * then its like users, and only after all three succeed does it open ActivityPostComments with
     * the refreshed post. The progress dialog is dismissed on that success or on any failure.
     */
    private void displayCommentsDialog(final GalleryImage post) {
        if(!headerOnlyMode) {
            final WoofDialogPB pb = WoofDialogPB.show(context);
            final Handler handler = new Handler();
            // The request chain starts from the post's dog id and post id; each step's success
            // starts the next, and either of the first two failures goes to StandartErrorAction
            // with the same handler and progress dialog.
            new GalleryPictureGet(context).get(post.getDog().getId(), post.getId(), new TAction<GalleryImage>() {
                @Override
                public void execute(final GalleryImage galleryImage) {
                    // The comment list returned here is not used; this step only has to succeed
                    // before the like users are fetched.
                    new GalleryPictureComments(context).getGalleryPictureComments(galleryImage.getDog(), galleryImage, new TAction<List<Comment>>() {
                        @Override
                        public void execute(List<Comment> param) {
                            // The handler was created on the calling (UI) thread, so this and the
                            // later posts run the next step and all dialog changes on that thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new GalleryPictureLikeUsers(context).getLikeUsers(galleryImage.getDog(), galleryImage, new TAction<List<User>>() {
                                        @Override
                                        public void execute(List<User> param) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pb.dismiss();
                                                    FlurryManager.sendActionEvent("Show Comments");
                                                    // Opens the screen with the refetched post, not the
                                                    // possibly stale one from the feed.
                                                    ActivityPostComments.start((Activity) context, galleryImage);
                                                }
                                            });
                                        }
                                    }, new TAction<String>() {
                                        @Override
                                        public void execute(String param) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On a like users failure the progress dialog is
                                                    // dismissed and nothing opens.
                                                    pb.dismiss();
                                                }
                                            });
                                        }
                                    });
                                }
                            });

                        }
                    }, new StandartErrorAction(handler, pb));
                }
            }, new StandartErrorAction(handler, pb));
        }
    }

    private void setImageOfPost(GalleryImage post, ViewHolderItem viewHolder) {
        // Hidden and cleared first, so posts without a usable URL show no picture area.
        viewHolder.imageLayout.setVisibility(View.GONE);
        viewHolder.mainImage.setImageDrawable(null);
        if (post.getImageURL() != null) {
            if ((!post.getImageURL().isEmpty()) && (post.getImageURL().toLowerCase().startsWith("http"))) {
                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadPictureWithUrlVerify(post.getImageURL(), viewHolder.mainImage, true);
            }
        }
    }

    private void setPreviewComments(GalleryImage post, ViewHolderItem viewHolder) {
        if (headerOnlyMode) {
            // Header-only mode removes only the vertical padding here; getView later zeroes all
            // padding in that mode anyway.
            viewHolder.mainLayout.setPadding(viewHolder.mainLayout.getPaddingLeft(), 0, viewHolder.mainLayout.getPaddingRight(), 0);
        }
        List<Comment> comments = post.getComments();
        // The "see all" link shows only when more comments exist than the two preview slots can
        // hold: a count of 3 shows it, 2 does not.
        if (post != null && post.getCommentsNumber() > 2 && !headerOnlyMode) {
            viewHolder.itemMoreSep.setVisibility(View.VISIBLE);
            viewHolder.itemMoreComments.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemMoreSep.setVisibility(View.GONE);
            viewHolder.itemMoreComments.setVisibility(View.GONE);
        }

        // Both slots are hidden before filling, so a recycled row never keeps a comment from an
        // earlier post.
        for (int i = 0; i < 2; i++) {
            viewHolder.postFeedComments[i].setVisibility(View.GONE);
        }

        if (comments != null) {
            // Sorts the post's own comment list in place, oldest first, so the newest comments end
            // up last.
            Collections.sort(comments, new Comparator<Comment>() {
                public int compare(Comment object1,
                                   Comment object2) {
                    return Long.compare(object1.getTimestamp().getTime(), object2.getTimestamp().getTime());
                }
            });
        }

        // Show up to the two newest comments as a preview
        if (comments != null && !headerOnlyMode) {
            int counter = 0;
            // The loop starts at size - 2 (0 for a single comment) and fills the slots in order.
            // For example, with 5 comments it puts indices 3 and 4 into slots 0 and 1, which are
            // the two newest after the ascending sort.
            for (int i = Math.max(comments.size() - 2, 0); i >= 0 && i < comments.size() && counter < 2; i++, counter++) {
                viewHolder.postFeedComments[counter].setVisibility(View.VISIBLE);
                viewHolder.postFeedComments[counter].setComment(comments.get(i));
            }
        }

    }

}
