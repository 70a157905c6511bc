/*
 * Backs a list of dogs the current user can walk, building one row per dog with its name, picture
 * and walk controls. getView picks one of three button sets from the dog's current walk and from
 * who is walking it. It wires clicks that start a walk through DogWalkService, end it and open the
 * walk summary, open the dog's profile, pick photos, or remove the dog after a confirm dialog.
 * Service and server callbacks post their view updates back through a Handler made on the click's
 * thread. Each row's ViewHolderItem carries a repeating timer tied to one dog's id, which getView
 * cancels when a row is recycled and the end-walk path clears.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.serverapi.dog.DogDogWalkersRemove;
import com.dortarex.fw.service.DogWalkService;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.dialog.inflatable.PopUpTurnOnGPS;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.views.CircularImageView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DogsToWalkAdapter extends BaseAdapter
{
    /**
     * Length in milliseconds of each half of the button swap in switchButtons, so a full swap
     * takes 400 ms before its finish action runs.
     */
    private static final int TRANSLATE_ANIMATION_DURATION = 200;
    /**
     * Used to inflate rows, read resources and start activities; the profile click casts it to
     * Activity, so it must be one there. The timer tick also stops once it is null.
     */
    private Context context;
    /**
     * Backing rows, read by getCount and getItem; the removal callback deletes from it directly,
     * so it must be a mutable list.
     */
    private List<Dog> dogs;
    /**
     * Called with a row's dog just before the photo picker opens, so the caller knows which dog
     * the picked image belongs to.
     */
    private final TAction<Dog> saveDogForImageUpload;
    /**
     * Row index of the dog whose pictures are being updated; -1 means none, and getItem turns it
     * into null.
     */
    int uploadPictureIndex = -1;
    private int[] numberOfPictures;
    /**
     * Used for dialogs, the GPS check, starting and stopping location updates, and the server
     * removal call.
     */
    private Activity activity;
    /**
     * Handed to the photo picker, which reports its result through this fragment.
     */
    private BaseWoofFragment fragment;

    public DogsToWalkAdapter(Activity activity, BaseWoofFragment fragment, Context context, List<Dog> dogs, TAction<Dog> saveDogForImageUpload)
    {
        this.context = context;
        this.dogs = dogs;
        this.activity = activity;
        this.fragment = fragment;
        this.saveDogForImageUpload = saveDogForImageUpload;
        if(dogs != null)
            numberOfPictures = new int[dogs.size()];
    }

    /**
     * Returns null while uploadPictureIndex is -1; otherwise the dog at that index, or a blank Dog
     * when the index is past the list end.
     */
    public Dog getDogForImageUpdate()
    {
        return getItem(uploadPictureIndex);
    }

    @Override
    public int getCount()
    {
        // A null list shows as an empty list rather than failing.
        return dogs!=null ? dogs.size() : 0;
    }

    @Override
    public Dog getItem(int position)
    {
        // -1 gives null, and any index at or beyond the list size gives a new empty Dog instead of
        // throwing; with 3 dogs, position 5 yields a blank Dog and position 1 the second dog.
        return position == -1 ? null : (dogs.size() > position) ? dogs.get(position) : new Dog();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift when a dog is removed and are not stable across list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolderItem viewHolder;

        // On a row's first use, the layout is inflated once and its child views are cached in a
        // holder stored as the tag, so recycled rows skip the lookups.
        if(convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_dog_walk, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.petName = (TextView) convertView.findViewById(R.id.pet_name);
            viewHolder.image = (CircularImageView)convertView.findViewById(R.id.image);
            viewHolder.image.setBorderColor(context.getResources().getColor(R.color.bg_white));
            viewHolder.buttonsForStartWalk = (RelativeLayout)convertView.findViewById(R.id.buttons_for_start_walk);
            viewHolder.buttonsForEndWalk = (RelativeLayout)convertView.findViewById(R.id.buttons_for_end_walk);
            viewHolder.buttonsForIsWalking = (RelativeLayout)convertView.findViewById(R.id.buttons_for_is_walking);
            viewHolder.timeText = (TextView)convertView.findViewById(R.id.time_text);
            viewHolder.startWalk = (ImageButton)convertView.findViewById(R.id.start_walk_btn);
            viewHolder.endWalk = (ImageButton)convertView.findViewById(R.id.end_walk_btn);
            viewHolder.takePicture = (ImageButton)convertView.findViewById(R.id.camera_btn);
            viewHolder.numberOfPics = (TextView)convertView.findViewById(R.id.number_of_pictures_indicator);

            convertView.setTag(viewHolder);
        }else{
            // A recycled row may still be running the previous dog's elapsed-time timer; it is
            // cancelled and the holder's timer fields cleared so it cannot keep writing into a row
            // that now shows another dog.
            viewHolder = (ViewHolderItem)convertView.getTag();
            if(viewHolder.timeUpdateHandler != null && viewHolder.timeUpdateRunnable != null) {
                viewHolder.timeUpdateHandler.removeCallbacks(viewHolder.timeUpdateRunnable);
                viewHolder.timeUpdateHandler = null;
                viewHolder.timeUpdateRunnable = null;
                viewHolder.currentHandleId = null;
            }
        }

        final Dog currentItem = getItem(position);
        final ViewHolderItem item = viewHolder;

        viewHolder.petName.setText(currentItem.getName());
        // The placeholder is set first so a recycled row never shows the previous dog's picture
        // while the new one loads or when this dog has none.
        viewHolder.image.setImageResource(R.drawable.dog_placeholder);
        if(currentItem.getPictureUrl() != null)
        {
            ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getPictureUrl(), viewHolder.image, false);
        }

        viewHolder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentItem != null)
                {
                    FlurryManager.sendActionEvent("Open Dog Profile");
                    ProfileActivity.start((Activity)context, currentItem);
                }
            }
        });

        // Three states: no walk shows the start set; a walk by another user shows the walking
        // indicator; a walk by the current user shows the end set and starts the elapsed-time
        // timer.
        if (currentItem.getCurrentDogWalk() == null)
        {
            viewHolder.buttonsForStartWalk.setVisibility(View.VISIBLE);
            viewHolder.buttonsForEndWalk.setVisibility(View.INVISIBLE);
            viewHolder.buttonsForIsWalking.setVisibility(View.INVISIBLE);
        }
        else if (currentItem.getCurrentDogWalk() != null && currentItem.getCurrentDogWalk().getWalkingUser().getId() != UserManager.getInstance().getCurrentUser().getId())
        {
            viewHolder.buttonsForStartWalk.setVisibility(View.INVISIBLE);
            viewHolder.buttonsForEndWalk.setVisibility(View.INVISIBLE);
            viewHolder.buttonsForIsWalking.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.buttonsForStartWalk.setVisibility(View.INVISIBLE);
            viewHolder.buttonsForEndWalk.setVisibility(View.VISIBLE);
            viewHolder.buttonsForIsWalking.setVisibility(View.INVISIBLE);
            startTimerHandler(viewHolder, currentItem);
        }

        viewHolder.startWalk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FlurryManager.sendActionEvent("Start Walk");
                // Created on the UI thread inside the click, so callbacks from the service can
                // post their view updates back to this thread.
                final Handler handler = new Handler();
                final Action startWalkAction = new Action()
                {
                    @Override
                    public void execute()
                    {
                        // The button is disabled and dimmed while the service starts, to block
                        // repeated taps; the success and failure callbacks both restore it.
                        item.startWalk.setClickable(false);
                        item.startWalk.setAlpha(0.5f);
                        DogWalkService.startService(context, handler, currentItem, true, new Action()
                        {
                            @Override
                            public void execute()
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // On success, location updates begin and the start button
                                        // is restored before the start set slides out and the end
                                        // set slides in.
                                        LocManager.startUpdates(activity);
                                        item.startWalk.setClickable(true);
                                        item.startWalk.setAlpha(1f);
                                        switchButtons(item.buttonsForStartWalk, item.buttonsForEndWalk, new Action()
                                        {
                                            @Override
                                            public void execute()
                                            {
                                                // Attaches the timer only when the holder has none,
                                                // so the slide-in finish cannot add a second tick
                                                // loop to the row.
                                                if (item.currentHandleId == null)
                                                    startTimerHandler(item, currentItem);
                                            }
                                        });
                                    }
                                });
                            }
                        }, new Action()
                        {
                            @Override
                            public void execute()
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        item.startWalk.setClickable(true);
                                        item.startWalk.setAlpha(1f);
                                    }
                                });
                            }
                        });
                    }
                };


                // With GPS off, the walk starts only through the dialog's action; with it on, it
                // starts at once.
                if(!LocManager.isGPSisOn(activity))
                {
                    DialogGenerator.generate(activity, new PopUpTurnOnGPS(handler, context, new Action()
                    {
                        @Override
                        public void execute()
                        {
                            startWalkAction.execute();
                        }
                    }));
                }
                else
                {
                    startWalkAction.execute();
                }
            }
        });

        viewHolder.endWalk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FlurryManager.sendActionEvent("End Walk");
                final Handler handler = new Handler();
                // Locks the button until either stopService callback restores it.
                item.endWalk.setClickable(false);
                item.endWalk.setAlpha(0.5f);
                // The success callback receives the finished DogWalk, which goes to the summary
                // screen once the end set has slid out and the start set has slid in.
                DogWalkService.stopService(currentItem, new TAction<DogWalk>()
                {
                    @Override
                    public void execute(final DogWalk param)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LocManager.stopUpdates(activity);
                                item.endWalk.setClickable(true);
                                item.endWalk.setAlpha(1f);
                                switchButtons(item.buttonsForEndWalk, item.buttonsForStartWalk, new Action()
                                {
                                    @Override
                                    public void execute()
                                    {
                                        WalkSummeryActivity.startActivity(context, currentItem, param, true);
                                    }
                                });
                                // The timer is removed only when the holder's timer still tracks
                                // this dog; if the row was recycled to another dog meanwhile, that
                                // dog's timer is left running.
                                if (item.currentHandleId != null && item.currentHandleId.equals(currentItem.getId()) && item.timeUpdateHandler != null && item.timeUpdateRunnable != null)
                                {
                                    item.timeUpdateHandler.removeCallbacks(item.timeUpdateRunnable);
                                    // The holder's timer fields are cleared after ending this
                                    // dog's walk, so a later start can attach a new timer.
                                    item.timeUpdateHandler = null;
                                    item.timeUpdateRunnable = null;
                                    item.currentHandleId = null;
                                }
                            }
                        });
                    }
                }, new Action()
                {
                    @Override
                    public void execute()
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                item.endWalk.setClickable(true);
                                item.endWalk.setAlpha(1f);
                            }
                        });
                    }
                });
            }
        });

        // A long press asks for confirmation, then sends this dog and the current user to
        // DogDogWalkersRemove.
        convertView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                final Handler handler = new Handler();
                DialogGenerator.generate(activity, new PopUpGreenYesNo(WoofApplication.getContext().getString(R.string.dogs_to_walk_adapter_remove_dog_header_txt),
                                                                                     WoofApplication.getContext().getString(R.string.dogs_to_walk_adapter_remove_dog_body_1_txt) +
                                                                                     currentItem.getName() +
                                                                                    WoofApplication.getContext().getString(R.string.dogs_to_walk_adapter_remove_dog_body_2_txt),
                                                                                     null, null, new TAction<Action>()
                    {
                        @Override
                        public void execute(final Action onFinish)
                        {
                            // The dialog's onFinish is called on both success and failure so it
                            // can close either way; only success deletes the dog from the list.
                            new DogDogWalkersRemove(activity).remove(currentItem, UserManager.getInstance().getCurrentUser(), new Action()
                            {
                                @Override
                                public void execute()
                                {
                                    dogs.remove(currentItem);
                                    onFinish.execute();
                                    // The list change is applied at once, but the refresh is
                                    // posted through the handler made on the UI thread, so
                                    // notifyDataSetChanged runs there whatever thread delivered
                                    // the callback.
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }, new TAction<String>()
                            {
                                @Override
                                public void execute(String param)
                                {
                                    onFinish.execute();
                                }
                            });
                        }
                    }, null));
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        viewHolder.takePicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FlurryManager.sendActionEvent("Add Pictures");
                // The dog is stored before the picker opens because the picked image comes back
                // later through the fragment, not to this listener.
                saveDogForImageUpload.execute(currentItem);
                MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(fragment);
            }
        });

        // The picture count is written only when the current walk has an image list; otherwise the
        // text is left as it is.
        if (currentItem.getCurrentDogWalk() != null && currentItem.getCurrentDogWalk().getImages() != null)
            viewHolder.numberOfPics.setText(String.valueOf(currentItem.getCurrentDogWalk().getImages().size()));

        return convertView;
    }

    /**
     * Binds a repeating one-second tick to the holder that writes the elapsed time of the dog's
     * current walk into timeText. The dog's id is stored so the end-walk path can check which dog
     * the timer belongs to. The handler and runnable are kept on the holder so getView and the
     * end-walk path can cancel them.
     */
    private void startTimerHandler(final ViewHolderItem viewHolder, final Dog dog)
    {
        viewHolder.currentHandleId = dog.getId();
        viewHolder.timeUpdateHandler = new Handler();
        viewHolder.timeUpdateRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The tick does nothing once the adapter has no context or the row has left the
                // window, as when the screen is left.
                if (context == null || viewHolder.timeText.getWindowToken() == null)
                    return;

                final Dog d = dog;
                // The tick reschedules itself only while the dog still has a current walk; once
                // the walk is gone the loop ends without a further post.
                if (d.getCurrentDogWalk() != null)
                {
                    Date startDate = d.getCurrentDogWalk().getStartTime();
                    Date currentDate = new Date();
                    // Worked example: 3,725,000 ms gives 1 hour, 62 minutes mod 60 = 2 and 3725
                    // seconds mod 60 = 5, shown as 1:02:05; 125,000 ms gives 0 hours, so the hour
                    // part is dropped and 02:05 is shown.
                    long millis = (currentDate.getTime() - startDate.getTime());
                    int hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
                    int mins = ((int) TimeUnit.MILLISECONDS.toMinutes(millis)) % 60;
                    int seconds = ((int) TimeUnit.MILLISECONDS.toSeconds(millis)) % 60;
                    String m = String.valueOf(mins);
                    if (mins >= 0 && mins < 10)
                        m = "0" + m;
                    String s = String.valueOf(seconds);
                    if (seconds < 10)
                        s = "0" + s;
                    String diff = m + ":" + s;
                    if (hours != 0)
                        diff = hours + ":" + diff;
                    viewHolder.timeText.setText(diff);
                    // This re-post one second later is the only thing that keeps the loop going.
                    viewHolder.timeUpdateHandler.postDelayed(this, 1000L);
                }
            }
        };
        // Shows the end set directly, so the row shows the end button even when this is called
        // outside the animated swap.
        viewHolder.buttonsForStartWalk.setVisibility(View.INVISIBLE);
        viewHolder.buttonsForEndWalk.setVisibility(View.VISIBLE);
        // The first tick is posted rather than run, so it happens on the handler's thread after
        // this call returns.
        viewHolder.timeUpdateHandler.post(viewHolder.timeUpdateRunnable);
    }

    /**
     * Swaps two button sets in sequence: outLayout slides right by its parent's width over 200 ms,
     * then is hidden and inLayout slides in from the right over another 200 ms. After that,
     * inLayout is made visible and the optional finish action runs. The chain relies on the first
     * animation's end listener to start the second.
     */
    private void switchButtons(final RelativeLayout outLayout, final RelativeLayout inLayout, final Action onFinishAction)
    {
        Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                                 Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0,
                                 Animation.RELATIVE_TO_PARENT, 0);
        outToRight.setDuration(TRANSLATE_ANIMATION_DURATION);

        final Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        inFromRight.setDuration(TRANSLATE_ANIMATION_DURATION);

        outToRight.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (outLayout != null && inLayout != null && inFromRight != null)
                {
                    // GONE rather than INVISIBLE takes the slid-out set out of the layout once its
                    // animation has ended.
                    outLayout.setVisibility(View.GONE);
                    if (outLayout.getAnimation() != null)
                        outLayout.clearAnimation();

                    inLayout.startAnimation(inFromRight);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        inFromRight.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Made visible only after the slide-in, and the animation is cleared so the view
                // stays at its final place.
                inLayout.setVisibility(View.VISIBLE);
                inLayout.clearAnimation();

                if (onFinishAction != null)
                    onFinishAction.execute();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        outLayout.startAnimation(outToRight);
    }


    public void incPictureNumber()
    {
        if(uploadPictureIndex != -1)
        {
            Dog uploadPicDog = getItem(uploadPictureIndex);
            uploadPicDog.getCurrentDogWalk();
        }
    }

    /**
     * Replaces the list that getCount, getItem and the removal handler read; no refresh is started
     * here.
     */
    public void updateList(List<Dog> dogs)
    {
        this.dogs = dogs;
    }

    /**
     * Per-row cache of child views plus the row's timer state; startTimerHandler sets the handler,
     * runnable and dog id together, and the code that clears them also clears them together.
     */
    public static class ViewHolderItem
    {
        TextView petName;
        CircularImageView image;
        RelativeLayout buttonsForStartWalk;
        RelativeLayout buttonsForEndWalk;
        RelativeLayout buttonsForIsWalking;
        TextView timeText;
        ImageButton startWalk;
        ImageButton endWalk;
        ImageButton takePicture;
        TextView numberOfPics;
        Handler timeUpdateHandler;
        Runnable timeUpdateRunnable;
        /**
         * Id of the dog whose walk the timer tracks, or null when no timer is attached; it is
         * compared with equals because it is boxed.
         */
        Long currentHandleId;
    }
}
