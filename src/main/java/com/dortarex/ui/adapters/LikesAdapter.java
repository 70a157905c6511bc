/*
 * Shows a list of users, each with a name and a profile picture. Tapping the picture opens that
 * user's profile. getView reuses rows through a holder kept in the row's tag and resets the
 * placeholder image before loading each user's picture.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.User;

import java.util.List;

public class LikesAdapter extends BaseAdapter
{
    public static class ViewHolderItem
    {
        TextView name;
        ImageView userPicture;
    }


    private Context context;
    /**
     * Holds the users shown. A null list makes getCount throw.
     */
    private List<User> comments;

    /**
     * The context must be an Activity, because the picture's click handler casts it.
     */
    public LikesAdapter(Context context, List<User> comments)
    {
        this.context = context;
        this.comments = comments;
    }

    @Override public int getCount()
    {
        return comments.size();
    }

    @Override public User getItem(int position)
    {
        return comments.get(position);
    }

    @Override public long getItemId(int position)
    {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolderItem viewHolder = null;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_like, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.name = (TextView) convertView.findViewById(R.id.like_adapter_name);
            viewHolder.userPicture = (ImageView) convertView.findViewById(R.id.like_adapter_image);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final User currentItem = getItem(position);
        // A null entry returns the row without rebinding it, so a recycled row keeps the previous
        // user's name and picture.
        if (currentItem == null) {
            return convertView;
        }
        final User user = currentItem;
        String userName = user != null ? user.getName() : "";
        String userProfilePicUrl = user != null ? user.getProfilePicUrl() : "";

        viewHolder.name.setText(userName);
        // The placeholder is set before the load so a recycled row does not show the previous
        // user's picture.
        viewHolder.userPicture.setImageResource(R.drawable.user_placeholder);

        viewHolder.userPicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                currentItem.displayUserProfile((Activity)context);
            }
        });

        // Called for every user, including one whose picture URL is null.
        ImageLoaderUtils.loadProfilePicWithUrlVerify(userProfilePicUrl, viewHolder.userPicture, true);

        return convertView;
    }

}
