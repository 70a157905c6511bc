/*
 * Lists the dogs on a walk, each with its picture and the time since its current walk started. A
 * runnable posted from the constructor redraws the whole list every second through
 * notifyDataSetChanged. Each redraw rebinds the rows, so updateTime recomputes the elapsed text.
 * The loop ends once the list is null or empty, or when stopTimeUpdates is called. Tapping a row
 * opens the dog walker screen.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.fragments.DogWalkerFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.dortarex.ui.views.CircularImageView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DogsInWalkAdapter extends BaseAdapter {

	private static final int TRANSLATE_ANIMATION_DURATION = 200;
	
	private final Context context;
	private final List<Dog> dogs;

	private Runnable timeUpdateRunnable;
	private Handler timeUpdateHandler;

	public DogsInWalkAdapter(Context context, List<Dog> dogs) {

		this.context = context;
		this.dogs = dogs;

		// When the list is null or empty the runnable returns without reposting. Only the
		// constructor posts it, so dogs added later do not restart the loop.
		timeUpdateRunnable = new Runnable() {
			public void run() {

				if (context == null)
					return;

				if ((dogs == null) || (dogs.size() == 0))
					return;

				notifyDataSetChanged();
				timeUpdateHandler.postDelayed(this, 1000);

			}
		};

		// The runnable reads this field when it runs, so the field must be assigned before the
		// first post. The Handler binds to the calling thread's looper.
		timeUpdateHandler = new Handler();
		timeUpdateHandler.post(timeUpdateRunnable);
	}
	
	/**
	 * Stops the one-second redraw. The screen showing the list calls it when its view is destroyed.
	 */
	public void stopTimeUpdates() {
		timeUpdateHandler.removeCallbacks(timeUpdateRunnable);
	}

	@Override
	public int getCount() {
		return (dogs != null) ? dogs.size() : 0;
	}

	@Override
	public Dog getItem(int position) {
		// A position past the end returns a new, empty Dog instead of throwing.
		return (dogs.size() > position) ? dogs.get(position) : new Dog();
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		ViewHolderItem viewHolder;

		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_dogs_in_walk, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.timeText = (TextView) v.findViewById(R.id.time_text);
			viewHolder.image = (CircularImageView) v.findViewById(R.id.image);
			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (ViewHolderItem) v.getTag();
		}

		final Dog item = getItem(position);

		// A full rebind of the picture and listener happens only when the row now shows a
		// different dog id. The once-a-second redraw then updates just the time and does not
		// reload pictures.
		if (viewHolder.currentHandleId != item.getId()) {

			viewHolder.currentHandleId = item.getId();

			// The placeholder goes in first, so a recycled row never shows the previous dog's
			// picture, while loading or when this dog has no picture.
			viewHolder.image.setImageResource(R.drawable.dog_placeholder);
			if (item.getPictureUrl() != null) {
				ImageLoaderUtils.loadProfilePicWithUrlVerify(item.getPictureUrl(), viewHolder.image, false);
			}
			
			updateTime(viewHolder, item);			
			
			//Start walker dogs screen
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The context is cast to Activity, so this adapter must be built with an
					// Activity context.
					FragmentLoader.loadAndPushBack((Activity) context, new DogWalkerFragment().init(0));						
				}
			});
		} else {
			updateTime(viewHolder, item);
		}

		return v;
	}

	private void updateTime(ViewHolderItem viewHolder, Dog dog) {
		if (context == null)
			return;

		if (dog.getCurrentDogWalk() != null) {

			Date startDate = dog.getCurrentDogWalk().getStartTime();;
			Date currentDate = new Date();

			// For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so the
			// text reads "1:02:05". 125,000 ms gives "02:05", with no hours part. Hours are not
			// wrapped, so 25 hours shows as "25:...".
			long diff = currentDate.getTime() - startDate.getTime();

			int hours = (int) TimeUnit.MILLISECONDS.toHours(diff);
			int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
			int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(diff) % 60;

			String minutesStr = String.valueOf(minutes);
			if ((minutes >= 0) && (minutes < 10))
				minutesStr = "0" + minutesStr;

			String secondStr = String.valueOf(seconds);
			if (seconds < 10)
				secondStr = "0" + secondStr;

			String timeFormat = minutesStr + ":" + secondStr;
			if (hours != 0)
				timeFormat = hours + ":" + timeFormat;

			viewHolder.timeText.setText(timeFormat);
		}
	}

	public static class ViewHolderItem {
		Long currentHandleId;
		TextView timeText;
		CircularImageView image;
		Handler timeUpdateHandler;
		Runnable timeUpdateRunnable;
	}
}
