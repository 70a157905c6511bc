/*
 * Shows the dogs linked to a park in a grid, one cell per ParkAttendee. Each cell has the dog's
 * photo and name, a border color chosen by the dog's sex, and full opacity only while the dog is
 * in the park. Tapping a dog other than the current one opens its profile. reloadList swaps in a
 * new list and posts the refresh to the handler it is given.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.ParkAttendee;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

public class ParkAttendeessAdapter extends BaseAdapter {
	
	private static final int TRANSLATE_ANIMATION_DURATION = 200;

	public static class ViewHolderItem {
		CircularImageView image;
		TextView text;
	}

	private List<ParkAttendee> attendees;
	private Context context;
	private int lastPos = 0;

	public ParkAttendeessAdapter(Context context, List<ParkAttendee> attendees) {
		this.context = context;
		initFromATnds(attendees);
	}

	/**
	 * The handler should belong to the UI thread, since notifyDataSetChanged has to run there.
	 */
	public void reloadList(List<ParkAttendee> attendees, Handler handler) {
		initFromATnds(attendees);
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();

			}
		});

	}

	public void initFromATnds(List<ParkAttendee> attendees) {
		// Keeps the caller's list itself, so later changes to it show on the next refresh; a null
		// list gives a count of 0.
		this.attendees = attendees;
	}

	@Override
	public int getCount() {
		return attendees != null ? attendees.size() : 0;
	}

	@Override
	public ParkAttendee getItem(int position) {
		return attendees.get(position);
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
			convertView = inflater.inflate(
					R.layout.item_dog_in_grid, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.image = (CircularImageView) convertView
					.findViewById(R.id.dog_grid_image);
			viewHolder.text = (TextView) convertView.findViewById(R.id.dog_grid_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		final ParkAttendee currentItem = getItem(position);
		// Clears the recycled cell's old picture before the new one loads, or stays empty when the
		// dog has no picture URL.
		viewHolder.image.setImageDrawable(null);
		if (currentItem.getDog().getPictureUrl() != null) {
			ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getDog()
					.getPictureUrl(), viewHolder.image,false);
		}

		viewHolder.text.setText(currentItem.getDog().getName());
		if (currentItem.getDog().isMale()) {
			viewHolder.image.setBorderColor(Color.parseColor("#77B3AE"));
		} else {
			viewHolder.image.setBorderColor(Color.parseColor("#D86E6E"));
		}
		// Attendees not in the park are drawn at 60% opacity.
		if (currentItem.isInPark()) {
			viewHolder.image.setAlpha(1.0f);
		} else {
			viewHolder.image.setAlpha(0.6f);
		}

		// The current dog gets no profile link; the listener is cleared because a recycled cell
		// may still hold another dog's listener.
		if (!currentItem.getDog().isCurrent()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					FlurryManager.sendActionEvent("Open Dog Profile");	
					ProfileActivity.start((Activity) context, currentItem.getDog());
				}
			});
		}
			else{
				convertView.setOnClickListener(null);
			}

		return convertView;
	}

}
