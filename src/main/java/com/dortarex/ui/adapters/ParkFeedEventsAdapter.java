/*
 * Shows a park's events as list rows, newest first, and ties each row's like, comment, delete and
 * join or edit controls to server requests. The constructor sorts the caller's list in place and
 * loads one MediaPlayer for the like sound. getView then fills a recycled row through a chain of
 * helpers that set the header, counters, going button, invited-dogs strip and privacy icon. A like
 * tap updates the item and the row at once and then sends a toggle request. A comment tap chains
 * three fetches before opening the comments screen, and a delete removes the item from the shared
 * list once the server confirms it. Header-only mode stops comment taps from opening anything and
 * strips the row's padding and heart overlay.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.models.ParkEventInvitation;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.fw.serverapi.gallery.GalleryPictureGet;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUnlike;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUsers;
import com.dortarex.fw.serverapi.park.ParkEventsDelete;
import com.dortarex.fw.serverapi.park.ParkJoinEventInvitation;
import com.dortarex.ui.activities.ParkCreateOrEditEventActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.ActivityPostComments;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.views.OwnerImageView;
import com.dortarex.ui.views.WoofDialogPB;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Several helpers cast each item to ParkEvent, and setTimeOfEvent does it outside any try, so
 * every element of feed must be a ParkEvent for getView to finish.
 */
public class ParkFeedEventsAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy. The constructor sorts it in place and a confirmed
     * delete removes items from it, so the caller sees both changes.
     */
    private List<GalleryImage> feed;
    private Context context;
    private int lastPos = 0;
    private static final int ITEM_MOVE_UP_ANIMATION_DURATION = 800;
    /**
     * Length of the heart overlay animation in milliseconds. showHeartLike sets it on the whole
     * AnimationSet, which passes it down to the fade and the scale.
     */
    private static final int HEART_LIKE_ANIM_DURATION = 800;
    private static final int FADE_IN_ANIMATION_DURATION = 550;
    private static final int LEFT_IN_ANIMATION_DURATION = 200;
    private static final int DOUBLE_TAP_GAP_INTERVAL = 400;
    private static final int DOUBLE_TAP_LOCK_INTERVAL = 1000;
    /**
     * One player per adapter. showHeartLike resets it and sets its data source again for every
     * like, so plays never overlap.
     */
    private final MediaPlayer mediaPlayer;
    /**
     * Park whose events are listed. It is passed along to the delete, join and edit calls.
     */
    private Park park;

    /**
     * Cached child views kept in the row's tag, so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolderItem {
        TextView headerText;
        TextView bodyText;
        TextView likesCounter;
        TextView commentsCounter;
        TextView itemTimeOfEvent;
        OwnerImageView ownerImageView;
        ImageButton deleteButton;
        ImageButton likeButton;
        ImageButton commentButton;
        RelativeLayout imageLayout;
        RelativeLayout mainLayout;
        ImageView publicPrivateIcon;
        HListView invitationsList;
        Button btnGoing;
        Button btnNotGoing;
        ImageView heartAnimation;
    }

    /**
     * loadInvitations replaces this on every bind, so it always refers to the invited-dogs adapter
     * of the row that was bound last.
     */
    private ParkSelectToInviteAdapter adapter;
    private TextView timeOfEvent;

    /**
     * False unless the four-argument constructor sets it. Because it never changes afterwards,
     * every row of one adapter is laid out the same way.
     */
    private boolean headerOnlyMode;

    public ParkFeedEventsAdapter(Context context, Park park, List<GalleryImage> feed) {
        this.context=context;
        this.feed=feed;
        this.park = park;


        // Sorting happens only here. Later changes to feed are shown in whatever order the list
        // then has, because notifyDataSetChanged does not sort.
        Collections.sort(this.feed, new Comparator<GalleryImage>() {
            @Override
            public int compare(GalleryImage model, GalleryImage model2) {
                // Newest timestamp first. Equal timestamps return 0, and a null timestamp
                // throws here.
                return Long.compare(model2.getTimestamp().getTime(), model.getTimestamp().getTime());
            }
        });
        // MediaPlayer.create returns a prepared player. showHeartLike still resets it before each
        // play.
        mediaPlayer = MediaPlayer.create(context, R.raw.lick);
    }

    public ParkFeedEventsAdapter(Context context, Park park, List<GalleryImage> feed, boolean headerOnly) {
        this(context, park, feed);
        // The flag is set after the delegated constructor has already sorted the list and created
        // the player.
        this.headerOnlyMode = headerOnly;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return feed != null ? feed.size() : 0;
    }

    @Override
    public GalleryImage getItem(int position) {
        return feed.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a delete every later item's id shifts down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {
            LayoutInflater inflater =(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the row itself, while parent still
            // supplies the layout params.
            convertView = inflater.inflate(R.layout.item_park_feed_event, parent, false);

            // set up the ViewHolder
            viewHolder = new ViewHolderItem();
            viewHolder.bodyText = (TextView) convertView.findViewById(R.id.item_text);
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.item_header);
            viewHolder.likesCounter = (TextView) convertView.findViewById(R.id.item_likes_count);
            viewHolder.commentsCounter = (TextView) convertView.findViewById(R.id.item_comments_count);
            viewHolder.itemTimeOfEvent = (TextView) convertView.findViewById(R.id.item_time_of_event);
            viewHolder.ownerImageView = (OwnerImageView) convertView.findViewById(R.id.item_owner_pet_image);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_button);
            viewHolder.likeButton = (ImageButton) convertView.findViewById(R.id.like_button);
            viewHolder.commentButton = (ImageButton) convertView.findViewById(R.id.comment_button);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.body_layout);
            viewHolder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_item_layout);
            viewHolder.publicPrivateIcon = (ImageView) convertView.findViewById(R.id.item_privacy_of_event_icon);
            viewHolder.invitationsList = (HListView) convertView.findViewById(R.id.park_events_invitations);
            viewHolder.btnGoing = (Button) convertView.findViewById(R.id.park_event_btn_going);
            viewHolder.btnNotGoing = (Button) convertView.findViewById(R.id.park_event_btn_going);
            viewHolder.heartAnimation = (ImageView)convertView.findViewById(R.id.big_picture_heart_for_animation);

            // The holder is stored as the tag so that the else branch can fetch it when the row is
            // recycled.
            convertView.setTag(viewHolder);

        } else {
            // recycle the already inflated view
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final GalleryImage currentItem = getItem(position);

        try {
            // Example: creator "Ann" with dog "Rex" gives "Ann & Rex", and with no dog just "Ann".
            // Any exception, such as a null creator, leaves the header text that the recycled row
            // showed before.
            viewHolder.headerText.setText(currentItem.getCreator().getName() + (currentItem.getDog() != null ? " & " + currentItem.getDog().getName() : ""));
        } catch (Exception e) {
        }

        // The literal text "null" is treated as no title. INVISIBLE hides the body text but keeps
        // its space, so the row height stays the same.
        if (currentItem.getTitle()!=null && !currentItem.getTitle().isEmpty() && !currentItem.getTitle().equals("null")){
            viewHolder.bodyText.setVisibility(View.VISIBLE);
            viewHolder.bodyText.setText(currentItem.getTitle());
        } else {
            viewHolder.bodyText.setVisibility(View.INVISIBLE);
        }

        viewHolder.ownerImageView.setMainResource(R.drawable.dog_placeholder);
        viewHolder.ownerImageView.setOwnerOnly(currentItem.getCreator(), currentItem.getDog());

        // Each helper below sets its views and listeners again on every bind, because a recycled
        // row still holds the previous item's values and closures.
        setTimeOfEvent(viewHolder, currentItem);
        setCommentsLikesCounters(viewHolder, currentItem, position);
        initSpecialOnClick(convertView, viewHolder, currentItem, position);

        setupJoinEventBehaviour(viewHolder, currentItem);

        setCommentLikeDeleteBar(convertView, viewHolder, currentItem);

        setWhoIsGoingInUI(viewHolder, currentItem);
        loadInvitations(currentItem, viewHolder);

        setPublicPrivate(currentItem, viewHolder);

        // The padding and layout params are never restored. This works only because the mode is
        // fixed for the adapter's lifetime.
        if (headerOnlyMode) {
            viewHolder.mainLayout.setPadding(0,0,0,0);
            viewHolder.heartAnimation.setVisibility(View.GONE);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            viewHolder.mainLayout.setLayoutParams(lp);
        }

        return convertView;
    }



    /**
     * The text is cleared first, so a null time or a ParseException always leaves the field empty
     * and never shows the recycled row's old time.
     */
    public void setTimeOfEvent(ViewHolderItem viewHolder, GalleryImage currentItem){
        ParkEvent parkEvent  = (ParkEvent) currentItem;
        viewHolder.itemTimeOfEvent.setText("");
        try{
            if(parkEvent.getTimeOfEvent() != null ) {
                viewHolder.itemTimeOfEvent.setText(DateUtils.toTwoLinesDateTimeDisplay(parkEvent.getTimeOfEvent()));
            }else{
                viewHolder.itemTimeOfEvent.setText("");
            }
        } catch (ParseException e) {
            viewHolder.itemTimeOfEvent.setText("");
        }
    }

    /**
     * The likes text is the count plus the like string. When the count is not 1, the plural suffix
     * and a " | " separator are added, so 1 gives "1" plus the like string, and 3 or 0 get both
     * additions.
     */
    private void setCommentsLikesCounters(ViewHolderItem viewHolder, final GalleryImage currentItem, int position) {
        String likeString = currentItem.getLikeCount() + WoofApplication.getContext().getString(R.string.feed_adapter_like_txt);
        if (currentItem.getLikeCount() != 1) {
            likeString += WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt) + " | ";
        }

        viewHolder.likesCounter.setText(likeString);
        // The listener is replaced on each bind so that it captures this row's current item and
        // not the item the row showed before.
        viewHolder.likesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!headerOnlyMode) {
                    displayCommentsDialog(currentItem);
                }
            }
        });

        // The comments text follows the same rule without the separator: 1 stays singular, and any
        // other count, including 0, gets the suffix.
        String commentsString = currentItem.getCommentsNumber() + WoofApplication.getContext().getString(R.string.feed_adapter_comment_txt);
        if (currentItem.getCommentsNumber() != 1) {
            commentsString += WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        }
        viewHolder.commentsCounter.setText(commentsString);
        viewHolder.commentsCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!headerOnlyMode) {
                    displayCommentsDialog(currentItem);
                }
            }
        });
    }

    private void setupJoinEventBehaviour(ViewHolderItem viewHolder, final GalleryImage currentItem) {
    }

    private void setCommentLikeDeleteBar(View convertView, ViewHolderItem viewHolder, final GalleryImage currentItem) {
        viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!headerOnlyMode) {
                    displayCommentsDialog(currentItem);
                }
            }
        });

        // The icon is set on every bind, because a recycled row would otherwise keep the previous
        // item's liked state.
        if(currentItem.isLikedByCurrentUser())
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_pressed);
        else
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_normal);

        // Keeps the row view so showHeartLike can find this row's heart overlay.
        final View finalConvertView1 = convertView;
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created inside the click, so it is bound to the main thread, and
                // the error toast from the like request is posted back there.
                Handler handler = new Handler();
                setLikeUnlike(currentItem, viewHolder, finalConvertView1, handler);
            }
        });
        // The check compares references with ==, so the button shows only when the creator is the
        // very same User object that UserManager holds. INVISIBLE keeps the button's space in the
        // bar.
        viewHolder.deleteButton.setVisibility(currentItem.getCreator() == UserManager.getInstance().getCurrentUser() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires context to be an Activity. The confirm action gets an action
                // that closes the dialog, and the code below runs it only after a successful
                // delete.
                DialogGenerator.generate((Activity) context, new PopUpGreenYesNo(context.getString(R.string.delete), context.getString(R.string.delete_event),
                        context.getString(R.string.delete), context.getString(R.string.cancel), new TAction<Action>() {
                    @Override
                    public void execute(final Action closeDialogAction) {
                        // Both callbacks switch to the UI thread before they touch views or the
                        // adapter.
                        new ParkEventsDelete(context).delete(park, (ParkEvent) currentItem, new TAction<ParkEvent>() {
                            @Override
                            public void execute(ParkEvent param) {
                                // The delete callback runs on the activity's UI thread, so the
                                // list change and notifyDataSetChanged run on the main thread. The
                                // item is removed from the caller's list, and the dialog closes
                                // only on success.
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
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
                                        // On failure the item stays in the list and the dialog is
                                        // not closed here.
                                        Toast.makeText(context, "An error occurred...", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    }
                }, new Action() {
                    // Nothing is done here when the user cancels.
                    @Override
                    public void execute() {

                    }
                }));
            }
        });

    }

    private void setupEditButtonBehaviour(ViewHolderItem viewHolder, final GalleryImage currentItem) {
    }

    /**
     * The creator check uses references, and when it holds the invitation loop is skipped. In the
     * loop, matching the current user sets 1 with no guard, and state 2 requires whoIsGoing != 1,
     * so 1 wins whatever the order. Example: invitations [dog of current user with status 2 from
     * "Ann", then the current user] give 2 with "Ann" and then 1. If several invitations qualify
     * for 2, the last one's first name is used.
     */
    private void setWhoIsGoingInUI(ViewHolderItem viewHolder, final GalleryImage currentItem) {

        //0 not going
        //1 you are going
        //2 someone else is going
        //3 you are creator
        int whoIsGoing = 0;
        String goingUserName = "";
        if (currentItem.getCreator() != UserManager.getInstance().getCurrentUser()) {
            for (ParkEventInvitation parkEventInvitation:
                    ((ParkEvent)currentItem).getParkEventInvitations()){
                if (parkEventInvitation.getUser() == UserManager.getInstance().getCurrentUser()) {
                    whoIsGoing = 1;
                } else if (parkEventInvitation.getDog() == UserManager.getInstance().getCurrentDog()
                        && parkEventInvitation.getStatus()!= null && parkEventInvitation.getStatus()==2
                        && parkEventInvitation.getUser() != UserManager.getInstance().getCurrentUser()
                        && whoIsGoing!=1) {
                        whoIsGoing = 2;
                        if (parkEventInvitation.getUser() != null) {
                            goingUserName = parkEventInvitation.getUser().getFirstName();
                        } else {
                            goingUserName = "";
                        }
                }
            }
        } else {
            whoIsGoing = 3;
        }

        // Only one branch runs. Each setter sets the text, colours and listener of btnGoing again,
        // so nothing is left over from a recycled row.
        if (whoIsGoing == 0) {
            setJoinNobodyIsGoing(viewHolder, (ParkEvent) currentItem);
        } else if (whoIsGoing == 1) {
            setJoinYouAreGoing(viewHolder);
        } else if (whoIsGoing == 2) {
            setJoinOtherIsGoing(viewHolder, goingUserName);
        } else if (whoIsGoing == 3) {
            setYouAreTheCreator(viewHolder, (ParkEvent) currentItem);
        }
    }

    /**
     * The listener is cleared so the label cannot be tapped, and the background is removed so only
     * the green text shows.
     */
    private void setJoinYouAreGoing(ViewHolderItem viewHolder) {
        viewHolder.btnGoing.setTextColor(context.getResources().getColor(R.color.feed_header_green));
        viewHolder.btnGoing.setBackgroundDrawable(null);
        viewHolder.btnGoing.setText(context.getString(R.string.im_going));
        viewHolder.btnGoing.setOnClickListener(null);
    }

    private void setJoinOtherIsGoing(ViewHolderItem viewHolder, String goingUserName) {
        viewHolder.btnGoing.setTextColor(context.getResources().getColor(R.color.feed_header_green));
        viewHolder.btnGoing.setBackgroundDrawable(null);
        String s = UserManager.getInstance().getCurrentDog() != null ? UserManager.getInstance().getCurrentDog().getName() : "";
        // Example: "Ann", then the is_going_with text, then the current dog's name. The dog part
        // is empty when there is no current dog.
        viewHolder.btnGoing.setText(goingUserName + context.getString(R.string.is_going_with) + s);
        viewHolder.btnGoing.setOnClickListener(null);
    }

    /**
     * The button joins the event. On success the UI changes only when a current dog exists: the
     * dog is added to this row's invitations adapter, and the label and non-alpha marking are
     * updated in a post to the button's own handler.
     */
    private void setJoinNobodyIsGoing(final ViewHolderItem viewHolder, final ParkEvent event) {
        viewHolder.btnGoing.setBackgroundResource(R.color.salad_green);
        viewHolder.btnGoing.setTextColor(context.getResources().getColor(R.color.white));
        viewHolder.btnGoing.setText(context.getString(R.string.join_this_meet));
        viewHolder.btnGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ParkJoinEventInvitation(context).join(park, event, new TAction<ParkEventInvitation>() {
                    @Override
                    public void execute(ParkEventInvitation param) {
                        if (UserManager.getInstance().getCurrentDog() != null) {
                            ((ParkSelectToInviteAdapter) viewHolder.invitationsList.getAdapter()).addDog(UserManager.getInstance().getCurrentDog());
                            viewHolder.btnGoing.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setJoinYouAreGoing(viewHolder);
                                    if (adapter != null) {
                                        // This reaches the adapter field, which belongs to the row
                                        // bound last, and not the viewHolder of the tapped row.
                                        adapter.addNonAlphaDog(UserManager.getInstance().getCurrentDog());
                                    }
                                }
                            });
                        }
                    }
                }, new StandartErrorAction());
            }
        });
    }

    /**
     * For the creator the button reads Edit and opens the edit screen for this event in place of
     * joining.
     */
    private void setYouAreTheCreator(final ViewHolderItem viewHolder, final ParkEvent event) {
        viewHolder.btnGoing.setBackgroundResource(R.color.salad_green);
        viewHolder.btnGoing.setTextColor(context.getResources().getColor(R.color.white));
        viewHolder.btnGoing.setText(context.getResources().getString(R.string.edit));
        viewHolder.btnGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParkCreateOrEditEventActivity.startWithEvent((Activity)context, park, event);
            }
        });
    }

    /**
     * Builds the dog list from every invitation's dog (nulls included), then the creator's dog.
     * Dogs whose invitation has status 2, plus the creator's dog, go into nonAlphaDogs. Example: A
     * with status 2, B with status 0 and creator dog C give dogs [A, B, C] and nonAlphaDogs {A,
     * C}.
     */
    private void loadInvitations(final GalleryImage currentItem, ViewHolderItem viewHolder) {
        try {
            List<Dog> dogs = new ArrayList<Dog>();
            Set<Dog> nonAlphaDogs = new HashSet<>();
            for (ParkEventInvitation pe : ((ParkEvent) currentItem).getParkEventInvitations()) {
                dogs.add(pe.getDog());
                if (pe.getStatus() != null && pe.getDog() != null && pe.getStatus().equals(2)) {
                    nonAlphaDogs.add(pe.getDog());
                }
            }
            Dog creatingDog = ((ParkEvent) currentItem).getDog();
            if (creatingDog != null) {
                dogs.add(creatingDog);
                nonAlphaDogs.add(creatingDog);
            }
            // Uses id equality, unlike the identity checks elsewhere. A null creator or null
            // current user skips this branch.
            User currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser != null && currentItem.getCreator() != null
                    && currentItem.getCreator().getId().equals(currentUser.getId())) {
                if (UserManager.getInstance().getCurrentDog() != null) {
                    // contains uses equals, so the current dog is added only when no equal dog is
                    // already in the list. This avoids a duplicate when it is also the creator's
                    // dog.
                    if (!dogs.contains(UserManager.getInstance().getCurrentDog())) {
                        dogs.add(UserManager.getInstance().getCurrentDog());
                        nonAlphaDogs.add(UserManager.getInstance().getCurrentDog());
                    }
                }
            }
            // The selection callback does nothing and withNoSelect is applied, so the strip only
            // displays dogs.
            adapter = new ParkSelectToInviteAdapter(context, dogs, new TAction<Integer>() {
                @Override
                public void execute(Integer dogId) {
                }
            }).withNoSelect();
            viewHolder.invitationsList.setAdapter(adapter);
            // The non-alpha set is given after the adapter is attached. Both are rebuilt on every
            // bind.
            adapter.setNonAlphaDogs(nonAlphaDogs);
        } catch (Exception e) {
            // Any exception above, such as a failed cast or a null invitation list, switches the
            // strip to a ParkEventInvitationAdapter over the invitation list set on the locally
            // built event below, not the server data.
            ParkEvent pe = new ParkEvent();
            ParkEventInvitation pei = new ParkEventInvitation();
            pei.setUser(UserManager.getInstance().getCurrentUser());
            pei.setDog(UserManager.getInstance().getCurrentDog());
            pei.setStatus(0);
            List<ParkEventInvitation> peil = new ArrayList<ParkEventInvitation>();
            pe.setParkEventInvitations(peil);
            pe.setTitle("BLA");
            pe.setTimeOfEvent(new Date());
            pe.setPublic(true);

            pe.setCreator(UserManager.getInstance().getCurrentUser());
            pe.setDog(UserManager.getInstance().getCurrentDog());
            viewHolder.invitationsList.setAdapter(new ParkEventInvitationAdapter(context, pe.getParkEventInvitations()));
        }
    }


    private void initSpecialOnClick(View convertView, final ViewHolderItem viewHolder, final GalleryImage currentItem, final int position) {

        // The only action is logging the item id under the tag "currentItem". No click handling is
        // attached.
        RLog.d("currentItem", String.valueOf(currentItem.getId()));

    }

    /**
     * The icon, the count and the liked flag change at once, before the server answers. Each
     * request toggles the like on the server, so a second tap before the answer undoes the first.
     */
    private void setLikeUnlike(final GalleryImage currentItem, final ViewHolderItem viewHolder, final View view, Handler handler) {
        // The branch reads the old liked flag. Example: not liked with count 4 shows the pressed
        // icon, sets the count to 5, plays the heart and shows "5" plus the like text and the
        // plural suffix.
        if (!currentItem.isLikedByCurrentUser()) {
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_pressed);
            currentItem.setLikeCount(currentItem.getLikeCount() + 1);
            showHeartLike(view);
        } else {
            viewHolder.likeButton.setImageResource(R.drawable.park_feed_btn_like_normal);
            currentItem.setLikeCount(currentItem.getLikeCount() - 1);
        }
        String likeString = currentItem.getLikeCount() + WoofApplication.getContext().getString(R.string.feed_adapter_like_txt);
        if (currentItem.getLikeCount() !=1) {
            likeString += WoofApplication.getContext().getString(R.string.feed_adapter_added_s_txt);
        }
        viewHolder.likesCounter.setText(likeString);
        // The success action does nothing. On error a toast is posted through the click-time
        // handler, and the icon, count and flag changed here are not rolled back.
        new GalleryPictureLikeUnlike(context).likeUnlike(
                currentItem.getDog(), currentItem,  new Action() {
            @Override
            public void execute() {
            }
        }, new TAction<String>() {
            @Override
            public void execute(String errMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, WoofApplication.getContext().getString(R.string.feed_adapter_error_txt), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The flag is flipped last, after the branch and the counter text above have used the old
        // value.
        currentItem.setLikedByCurrentUser(!currentItem.isLikedByCurrentUser());
    }


    private void showHeartLike(View view) {
        // The sound plays only when the system sound setting is on. The heart animation runs
        // either way.
        if (UserManager.getInstance().getSystemSound()) {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.lick);

            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The descriptor is closed only after a successful start. On an IOException the
                // stack trace is printed and the animation still runs.
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        view.findViewById(R.id.big_picture_heart_for_animation).setVisibility(View.VISIBLE);
        view.setEnabled(true);
        // Passing false lets each child animation keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(HEART_LIKE_ANIM_DURATION);
        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        // Grows from 0 to 1.5 times its size about its own centre while the alpha fades from 1 to
        // 0, both over the set's duration.
        Animation scaleAnim = new ScaleAnimation(0, 1.5F, 0, 1.5F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(scaleAnim);
        animationSet.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                // Hides the overlay again when the animation ends, so it only appears during a
                // like.
                view.findViewById(R.id.big_picture_heart_for_animation).setVisibility(View.GONE);
            }
        }));
        view.findViewById(R.id.big_picture_heart_for_animation).startAnimation(animationSet);
    }

    /**
     * Three requests run in sequence (the post, its comments, its like users), and the comments
     * screen opens only after all three succeed. The progress dialog is dismissed on that
     * final success or on any failure.
     */
    private void displayCommentsDialog(final GalleryImage post) {
        // The inner check repeats the callers' own headerOnlyMode check, so direct calls are also
        // ignored in header-only mode.
        if (!headerOnlyMode) {
            final WoofDialogPB pb = WoofDialogPB.show(context);
            final Handler handler = new Handler();
            // The post is fetched again by dog id and post id. The callback parameter shadows the
            // outer post, so every later step and the comments screen use the fresh server copy.
            new GalleryPictureGet(context).get(post.getDog().getId(), post.getId(), new TAction<GalleryImage>() {
                @Override
                public void execute(final GalleryImage post) {
                    new GalleryPictureComments(context).getGalleryPictureComments(post.getDog(), post, new TAction<List<Comment>>() {
                        @Override
                        public void execute(List<Comment> param) {
                            // The fetched comments are not passed on. The post moves the
                            // like-users request onto the handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new GalleryPictureLikeUsers(context).getLikeUsers(

                                            post.getDog(),
                                            post,
                                            new TAction<List<User>>() {
                                                @Override
                                                public void execute(List<User> likeUsers1) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pb.dismiss();
                                                            FlurryManager.sendActionEvent("Show Comments");
                                                            // Opens the comments screen with the freshly fetched
                                                            // post after the progress dialog is dismissed.
                                                            ActivityPostComments.startWithEvent((Activity) context, post);
                                                        }
                                                    });
                                                }
                                            }, new StandartErrorAction(handler, pb)
                                    );
                                }
                            });
                        }
                    }, new StandartErrorAction(handler, pb));
                }
            }, new StandartErrorAction(handler, pb));
        }
    }

    private void setPublicPrivate(GalleryImage post, ViewHolderItem viewHolder) {
        // Reads the isPublic field directly after casting to ParkEvent. Both branches set the
        // icon, so a recycled row always shows the current item's privacy.
        if (((ParkEvent)post).isPublic) {
            viewHolder.publicPrivateIcon.setImageResource(R.drawable.park_feed_public_icon);
        } else {
            viewHolder.publicPrivateIcon.setImageResource(R.drawable.park_feed_private_icon);
        }

    }


}
