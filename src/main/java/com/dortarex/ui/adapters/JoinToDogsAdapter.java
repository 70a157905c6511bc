/*
 * Binds a list of dogs to rows that show the dog's name, its owners' first names joined into one
 * line and its picture. Tapping the picture opens the dog's profile, and tapping the join button
 * passes the dog to an optional callback. getView fills a new or recycled row and, while an
 * animation flag is set, hands the row to startAnim. reloadList and moveToRight change the
 * adapter's state, then post notifyDataSetChanged through the given handler so the list rebinds
 * its visible rows. Rows slide in from the right when the constructor flag is set, and slide out
 * to the right after moveToRight.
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
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

public class JoinToDogsAdapter extends BaseAdapter
{
    private static final int TRANSLATE_ANIMATION_DURATION = 200;
    private Context context;
    private List<Dog> dogs;
    /**
     * Stays null with the two-argument constructor, so the join button then does nothing.
     */
    private TAction<Dog> onDogSelected;
    private int lastPos = 0;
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

    public JoinToDogsAdapter(Context context, List<Dog> dogs)
    {
        this.context = context;
        this.dogs = dogs;
    }

    public JoinToDogsAdapter(Context context, List<Dog> dogs, TAction<Dog> onDogSelected, boolean isAnimateToLeftNeeded)
    {
        this(context, dogs);
        this.isAnimateToLeftNeeded = isAnimateToLeftNeeded;
        isFirst = isAnimateToLeftNeeded;
        this.onDogSelected = onDogSelected;
    }

    /**
     * The list reference is swapped at once on the calling thread, but notifyDataSetChanged waits
     * for the handler's thread. getCount and getView calls made in between already see the new
     * list.
     */
    public void reloadList(List<Dog> dogs, android.os.Handler handler)
    {
        this.dogs = dogs;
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
        ImageButton joinButton;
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
            convertView = inflater.inflate(R.layout.item_join_to_dog, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.petName = (TextView) convertView.findViewById(R.id.pet_name);
            viewHolder.ownerName = (TextView) convertView.findViewById(R.id.owners_name);
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.image);
            viewHolder.joinButton = (ImageButton) convertView.findViewById(R.id.btn_join_dog);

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

        // Joins names as "A", "A & B" or "A, B & C". For three owners, ind 0 adds A, ind 1 is not
        // size-1 (2) so ", B" is added, and ind 2 adds " & C".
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

        // Listeners are set again on every bind because a recycled row must point at its current
        // dog. The cast needs the adapter's context to be an Activity.
        viewHolder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FlurryManager.sendActionEvent("Open Dog Profile");
                ProfileActivity.start((Activity) context, currentItem);
            }
        });

        viewHolder.joinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (onDogSelected != null)
                    onDogSelected.execute(currentItem);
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
