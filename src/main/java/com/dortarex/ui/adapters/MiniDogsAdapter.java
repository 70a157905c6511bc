/*
 * Binds a list of dogs to compact rows showing the name, the owners' first names joined into one
 * line, the picture and a follow checkbox. Tapping the picture opens the dog's profile. Tapping
 * the checkbox sends a follow request for the current user's dog through DogFollowingCreate and
 * redraws the box from the dog's followed state when the request succeeds. Slide-in and slide-out
 * animations are driven by flags shared between the constructor, moveToRight, getView and the
 * animation listeners, with each refresh posted through a caller-supplied handler.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogFollowingCreate;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

public class MiniDogsAdapter extends BaseAdapter
{
    private Context context;
    private List<Dog> dogs;
    private int lastPos = 0;
    private static final int TRANSLATE_ANIMATION_DURATION = 200;
    /**
     * Stays true until the first slide-in that carries a listener starts, so every row bound
     * before that moment animates.
     */
    private boolean isAnimateToLeftNeeded = false;
    private boolean isAnimateToRightNeeded = false;
    private Action actionOnRightAnimFinish = null;
    /**
     * Marks that the next animated row should carry the listener that clears the animation flags.
     */
    private boolean isFirst = false;

    public MiniDogsAdapter(Context context, List<Dog> dogs)
    {
        this.context = context;
        this.dogs = dogs;
    }

    /**
     * This form switches on the slide-in for the first bind; isFirst follows the same flag so that
     * slide gets the listener that switches it off.
     */
    public MiniDogsAdapter(Context context, List<Dog> users, boolean isAnimateToLeftNeeded)
    {
        this(context, users);
        this.isAnimateToLeftNeeded = isAnimateToLeftNeeded;
        isFirst = isAnimateToLeftNeeded;
    }

    /**
     * The list reference is replaced and notifyDataSetChanged runs together on the handler's
     * thread, which should be the UI thread.
     */
    public void reloadList(final List<Dog> users, android.os.Handler handler)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                dogs = users;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The flags are set before the refresh is posted, so each row rebound by that refresh runs the
     * slide-out in getView.
     */
    public void moveToRight(Action action, android.os.Handler handler)
    {
        isAnimateToRightNeeded = true;
        actionOnRightAnimFinish = action;
        isFirst = true;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolderItem
    {
        TextView petName;
        TextView ownerName;
        CircularImageView image;
        CheckBox addRemoveBox;
    }

    @Override
    public int getCount()
    {
        return dogs != null ? dogs.size() : 0;
    }

    @Override
    public Dog getItem(int position)
    {
        // A position past the end falls back to the first dog. An empty list throws here, and so
        // does a null list, even though getCount treats null as zero.
        return dogs.size() <= position ? dogs.get(0) : dogs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolderItem viewHolder = null;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_dog_mini, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.petName = (TextView) convertView.findViewById(R.id.pet_name);
            viewHolder.ownerName = (TextView) convertView.findViewById(R.id.owners_name);
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.image);
            viewHolder.addRemoveBox = (CheckBox) convertView.findViewById(R.id.add_remove_button);

            // Set only when the row is inflated, because the border colour does not depend on the
            // dog.
            viewHolder.image.setBorderColor(context.getResources().getColor(R.color.bg_white));

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Dog currentItem = getItem(position);

        String ownerName = "";
        // Cleared before the null check so a recycled row does not keep the previous dog's owners
        // when this dog has none.
        viewHolder.ownerName.setText("");

        // Joins names as "A", "A & B" or "A, B & C". For two owners, ind 1 equals size-1, so " &
        // B" is added instead of ", B".
        int ind = 0;
        if (currentItem.getOwners() != null)
        {
            for (User owner : currentItem.getOwners())
            {
                if (ind == 0)
                {
                    ownerName += owner.getFirstName();
                    ind++;
                }
                else if (ind == currentItem.getOwners().size() - 1)
                {
                    ownerName += " & " + owner.getFirstName();
                    ind++;
                }
                else
                {
                    ownerName += ", " + owner.getFirstName();
                    ind++;
                }
            }

            viewHolder.ownerName.setText(ownerName);
        }

        viewHolder.petName.setText(currentItem.getName());

        // The placeholder goes in first so a recycled row never shows the previous dog's picture
        // while loading or when there is no URL.
        viewHolder.image.setImageResource(R.drawable.dog_placeholder);
        if (currentItem.getPictureUrl() != null)
            ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getPictureUrl(), viewHolder.image, false);

        // Set again on every bind because a recycled row must open its current dog. The cast needs
        // the adapter's context to be an Activity.
        viewHolder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FlurryManager.sendActionEvent("Open Dog Profile");
                ProfileActivity.start((Activity) context, currentItem);
            }
        });

        // The box shows the dog's followed state at bind time. Because the touch listener consumes
        // every event, this call and the success callback are what change the box.
        viewHolder.addRemoveBox.setChecked(currentItem.isFollowedByMe());

        // A final copy lets the anonymous listeners below reach this row's holder.
        final ViewHolderItem item = viewHolder;
        viewHolder.addRemoveBox.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // A request is sent only on finger-up, and only when a UserManager instance with a
                // current dog exists. Otherwise the tap is swallowed without effect.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && UserManager.getInstance() != null && UserManager.getInstance().getCurrentDog() != null)
                {
                    // Dimming and disabling the box keeps further taps from reaching this listener
                    // until a callback re-enables it, so a request cannot be repeated while one is
                    // pending.
                    item.addRemoveBox.setAlpha(0.5f);
                    item.addRemoveBox.setEnabled(false);
                    // Created on the touch thread, which is the UI thread, so both callbacks post
                    // their view changes back there.
                    final Handler handler = new Handler();
                    new DogFollowingCreate(context).followDog(UserManager.getInstance().getCurrentDog(), currentItem, new Action()
                    {
                        @Override
                        public void execute()
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    item.addRemoveBox.setAlpha(1.0f);
                                    item.addRemoveBox.setEnabled(true);
                                    // After success the check mark is read again from the dog
                                    // rather than toggled locally.
                                    item.addRemoveBox.setChecked(currentItem.isFollowedByMe());
                                }
                            });
                        }
                    }, new TAction<String>()
                    {
                        @Override
                        public void execute(String param)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    // On failure the box is only restored; its check state is left
                                    // as it was before the tap.
                                    item.addRemoveBox.setAlpha(1.0f);
                                    item.addRemoveBox.setEnabled(true);
                                }
                            });
                        }
                    });

                }

                // Returning true consumes the event, so the checkbox never toggles itself on a
                // click.
                return true;
            }
        });

        if (isAnimateToLeftNeeded || isAnimateToRightNeeded)
            startAnim(convertView, position);

        return convertView;
    }


    private void startAnim(View convertView, int position)
    {
        if (isAnimateToLeftNeeded)
        {
            // Starts one parent width to the right and slides the row into place over 200 ms.
            Animation animation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animation1.setDuration(TRANSLATE_ANIMATION_DURATION);

            if (isFirst)
            {
                animation1.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // Clearing the flag here stops rows bound after the slide starts from
                        // animating. Rows bound before the first start each get this listener,
                        // since isFirst is still true then.
                        isAnimateToLeftNeeded = false;
                        isFirst = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
            }

            convertView.startAnimation(animation1);
        }
        else if (isAnimateToRightNeeded)
        {
            // Slides the row from its place to one parent width to the right.
            Animation animation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animation1.setDuration(TRANSLATE_ANIMATION_DURATION);

            // isFirst is cleared as soon as one row gets this listener, so only that row carries
            // it and the finish action runs once.
            if (isFirst)
            {
                isFirst = false;
                animation1.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // Rows bound after this start are drawn in place without the slide-out.
                        isAnimateToRightNeeded = false;
                        isFirst = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Runs after the row carrying this listener finishes sliding out; a null
                        // action is skipped.
                        if (actionOnRightAnimFinish != null)
                            actionOnRightAnimFinish.execute();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
            }

            convertView.startAnimation(animation1);
        }
    }
}
