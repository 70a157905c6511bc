/*
 * Shows a park's events in a list with a header for creating a new event; setPark must be called
 * first, since every fetch and adapter uses the park. onLoaded shows a progress dialog, fetches
 * the park's first events and adds the header; the result is posted to a Handler that dismisses
 * the dialog and installs a filled adapter or an empty one with a placeholder. onResume refreshes
 * rows and reloads when the static shouldReloadOnResume flag is set.
 */
package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.serverapi.park.ParkEventsGet;
import com.dortarex.ui.activities.ParkCreateOrEditEventActivity;
import com.dortarex.ui.adapters.ParkFeedEventsAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.views.WoofDialogPB;

import java.util.ArrayList;
import java.util.List;

public class ParkEventsFragment extends BaseWoofFragment {
	/**
	 * Static, so setting it affects every instance; onResume clears it only once the list has its
	 * adapter, so it survives resumes that happen before the first load.
	 */
	public static boolean shouldReloadOnResume = false;

	private List<ParkEvent> parkEvents = null;

	private Park park;
	private boolean isEmptyFeed;

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public ParkEventsFragment setPark(Park park) {

		this.park = park;

		return this;
	}

	public Park getPark() {
		return this.park;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_posts_events, container,
				false);

		return view;
	}

	@Override
	public void onLoaded() {
		super.onLoaded();

		FlurryManager.sendTimedViewEvent(this);

		WoofDialogPB pb = WoofDialogPB.show(getView().getContext());

		checkForNewFeed(new Handler(), pb);

		// The header is added synchronously, while the adapter arrives in a later Handler post, so
		// the header is already in the list when the adapter is set; ListView then wraps the
		// adapter in a HeaderViewListAdapter, which onResume relies on.
		generateTopDataInputHeader();
	}

	/**
	 * Fetches again without adding a second header.
	 */
	public void reloadData() {
		WoofDialogPB pb = WoofDialogPB.show(getView().getContext());

		checkForNewFeed(new Handler(), pb);
	}

	private void generateTopDataInputHeader() {

		final ListView lv = (ListView) getView().findViewById(
				R.id.feed_list_view);

		View view = View.inflate(getView().getContext(),
				R.layout.header_park_events_fragment, null);
		lv.addHeaderView(view);

		view.findViewById(R.id.layout_invite_friends).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ParkCreateOrEditEventActivity.startWithPark(
								getActivity(), park);
					}
				});
	}

	private void loadEmptyFeed() {
		// Replaces any adapter with an empty one and shows the placeholder; returns early, leaving
		// isEmptyFeed unchanged, when the list view is missing.
		if (getView().findViewById(R.id.feed_list_view) == null) {
			return;
		}
		this.isEmptyFeed = true;

		ParkFeedEventsAdapter parkFeedEventsAdapter = new ParkFeedEventsAdapter(
				getView().getContext(), park, new ArrayList<GalleryImage>());
		final ListView lv = (ListView) getView().findViewById(
				R.id.feed_list_view);

		getView().findViewById(R.id.empty_place_holder).setVisibility(View.VISIBLE);

		lv.setAdapter(parkFeedEventsAdapter);
	}

	private static List<GalleryImage> feedListToImageList(
			List<ParkEvent> feed) {
		List<GalleryImage> gi = new ArrayList<GalleryImage>();

		// Each ParkEvent is a GalleryImage, so events are copied in order into a new list of that
		// type for the adapter.
		for (ParkEvent p : feed) {
			gi.add(p);
		}

		return gi;
	}

	private void continueWithLoad(List<ParkEvent> param) {

		this.isEmptyFeed = false;

		if (getView() != null && getView().getContext() != null) {

			if (getView() != null) {
				View placeHolder = getView().findViewById(
						R.id.empty_place_holder);
				if (placeHolder != null) {
					placeHolder.setVisibility(View.GONE);
				}
			}

			ParkFeedEventsAdapter parkFeedEventsAdapter = new ParkFeedEventsAdapter(
					getView().getContext(), park, feedListToImageList(param));
			final ListView lv = (ListView) getView().findViewById(
					R.id.feed_list_view);

			if (lv != null) {
				lv.setAdapter(parkFeedEventsAdapter);
			}

			// An empty result shows the placeholder again and sets isEmptyFeed back to true.
			if (param.isEmpty()) {
				loadEmptyFeed();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final ListView lv = (ListView) getView().findViewById(
				R.id.feed_list_view);

		// notifyDataSetChanged redraws the rows with the adapter's current data before any reload.
		if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof ParkFeedEventsAdapter) {
			((ParkFeedEventsAdapter) ((HeaderViewListAdapter) lv.getAdapter())
					.getWrappedAdapter()).notifyDataSetChanged();

			if (shouldReloadOnResume) {
				reloadData();
			}

			shouldReloadOnResume = false;
		}
	}

	private void checkForNewFeed(final android.os.Handler handler,
			final WoofDialogPB pb) {

		new ParkEventsGet(getView().getContext()).getFirst(park,
				new TAction<List<ParkEvent>>() {

					@Override
					public void execute(final List<ParkEvent> param) {
						// The dialog is dismissed before the list is rebuilt, and parkEvents is
						// updated only after continueWithLoad.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (pb != null) {
									pb.dismiss();
								}

								continueWithLoad(param);

								parkEvents = param;
							}
						});
					}
				}, new StandartErrorAction(handler, pb));
	}

}
