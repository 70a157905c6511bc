/*
 * Backs a list of cities in which tapping a row selects it. Each row shows the city name with its
 * image hidden, and only the row at the stored selected position shows its highlight layout. Row
 * clicks set that one index, reloadList clears it, and getSelectedCity reads it back as a City.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.models.City;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

public class SingleCityAdapter extends BaseAdapter {

	private Context context;
	private List<City> cities;
	/**
	 * Index of the selected row, or -1 for none. It is a list position, so it only means something
	 * while the list stays unchanged.
	 */
	private int selectedWalker = -1;

	private static final int TRANSLATE_ANIMATION_DURATION = 200;

	public SingleCityAdapter(Context context, List<City> breeds) {
		this.context = context;
		this.cities = breeds;
	}

	/**
	 * Swaps in the new list and posts the redraw through the given handler. It clears the
	 * selection because an old index could now name a different city.
	 */
	public void reloadList(final List<City> users, Handler handler) {
		cities = users;
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
		selectedWalker = -1;
	}

	public City getSelectedCity() {
		// Yields null when nothing is selected or the index is past the end, e.g. index 3 with a
		// two-city list.
		return selectedWalker != -1 && cities.size() > selectedWalker ? cities
				.get(selectedWalker) : null;
	}

	@Override
	public int getCount() {
		return cities != null ? cities.size() : 0;
	}

	@Override
	public City getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The next two lines tie the pieces of our java code to the XML
			// file that
			// defined the row layout
			convertView = inflater.inflate(R.layout.item_user_walker, parent,
					false);
			viewHolder = new ViewHolderItem();

			// store the holder with the view.
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.image = (CircularImageView) convertView
					.findViewById(R.id.image);
			viewHolder.image.setBorderColor(context.getResources().getColor(
					R.color.bg_white));
			viewHolder.backgroundLayout = (RelativeLayout) convertView
					.findViewById(R.id.background_layout_selected);
			convertView.setTag(viewHolder);
		} else {
			// we've just avoided calling findViewById() on resource
			// everytime
			// just use the viewHolder
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// object item based on the position
		City currentItem = getItem(position);
		viewHolder.userName.setText(currentItem.getName());
		// The image view stays in the row layout but is set to GONE on every bind for cities.
		viewHolder.image.setVisibility(View.GONE);

		if (position == selectedWalker) {
			viewHolder.backgroundLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.backgroundLayout.setVisibility(View.GONE);
		}

		// The listener is bound on every call because a recycled view would otherwise keep the
		// listener, and so the position, of the row it showed before. The refresh redraws all
		// rows, so only the tapped one keeps its highlight.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedWalker = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public static class ViewHolderItem {
		TextView userName;
		CircularImageView image;
		RelativeLayout backgroundLayout;
	}

}
