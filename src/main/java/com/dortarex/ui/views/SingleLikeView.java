/*
 * Shows one user who gave a like, with a name and a profile picture; tapping the picture opens
 * that user's profile.
 */
package com.dortarex.ui.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.User;

public class SingleLikeView extends LinearLayout
{
	private Context		context;
	private User user;

	public SingleLikeView(Context context, User u)
	{
		super(context);
		this.context = context;
		this.user = u;
		init();
	}


	/**
	 * This constructor skips init and leaves user null, so a later init call only inflates the
	 * layout, with no name, picture or click handler.
	 */
	public SingleLikeView(Context context)
	{
		super(context);
		this.context = context;
	}

	public View init()
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout and returns this view, so the
		// ViewHolderItem tag is set on the like view itself.
		View convertView = mInflater.inflate(R.layout.item_like_view, this);
		ViewHolderItem viewHolder = new ViewHolderItem();
		viewHolder.name = ((TextView) convertView.findViewById(R.id.like_adapter_name));
		viewHolder.userPicture = (ImageView) convertView.findViewById(R.id.like_adapter_image);
		convertView.setTag(viewHolder);
		User currentItem = user;
		if (currentItem != null) {
			String userName = "";
			if (currentItem != null)
				userName = currentItem.getName();
			String profilePicUrl = "";
			if (currentItem != null)
				profilePicUrl = currentItem.getProfilePicUrl();
			viewHolder.name.setText(userName);
			// The placeholder is shown before the profile picture load is requested.
			viewHolder.userPicture.setImageResource(R.drawable.user_placeholder);
			final User user = currentItem;
			viewHolder.userPicture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The context must be an Activity for this cast to succeed.
					user.displayUserProfile((Activity)context);
					
				}
			});
			ImageLoaderUtils.loadProfilePicWithUrlVerify(profilePicUrl, viewHolder.userPicture, true);
		}
		return convertView;
	}
	

	public static class ViewHolderItem
	{
		TextView  name;
		ImageView  userPicture;
	}


}
