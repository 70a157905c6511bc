/*
 * Offers five tappable layouts, with the fragment itself as the click listener for all of them.
 * onClick routes by view id to dog search, services, the breed picker, or a filtered feed in
 * recommendations or pick-of-the-day mode. For a breed, the picked breed's id reaches the feed
 * through a static callback registered before SelectBreedActivity starts. The nested listener
 * interface and the two argument keys are not used in this class.
 */
package com.dortarex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.ui.activities.DogSearchActivity;
import com.dortarex.ui.activities.FilteredFeedActivity;
import com.dortarex.ui.activities.SelectBreedActivity;
import com.dortarex.ui.activities.ServicesActivity;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

public class ExploreFragment extends BaseWoofFragment implements View.OnClickListener
{
	/**
	 * One callback per explore layout.
	 */
	public interface exploreFragmentListener
	{
		void onUsersClick();

		void onTipsClick();

		void onServiceClick();

		void onBreedClick();

		void onBestPicClick();
	}

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public ExploreFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Attaches an empty argument bundle, so getArguments is non-null in onCreate for fragments
	 * made here.
	 */
	public static ExploreFragment newInstance()
	{
		ExploreFragment fragment = new ExploreFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false, so the fragment's container attaches the view itself.
		View rootView = inflater.inflate(R.layout.fragment_explore,
				container, false);

		View usersLayout = rootView.findViewById(R.id.userLayout);
		View serviceLayout = rootView.findViewById(R.id.dogServiceLayout);
		View tipsLayout = rootView.findViewById(R.id.tipsLayout);
		View breedLayout = rootView.findViewById(R.id.breedLayout);
		View bestPicLayout = rootView.findViewById(R.id.bestPicLayout);

		usersLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		tipsLayout.setOnClickListener(this);
		breedLayout.setOnClickListener(this);
		bestPicLayout.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		getActivity()
				.getFragmentManager().beginTransaction();
		// Clicks on any view id not listed here do nothing.
		switch (v.getId()) {
			case R.id.userLayout: {
				Intent intent = new Intent(getView().getContext(), DogSearchActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.dogServiceLayout: {
				ServicesActivity.start(getActivity(), ServicesActivity.class);
			}
			break;
			case R.id.tipsLayout: {
				FilteredFeedActivity.start(getActivity(), FeedGet.Mode.Recommendations);
			}
			break;
			case R.id.breedLayout: {
				// The breed id is set on FeedGet.Mode.Breed before the feed starts, so that feed
				// is filtered to the picked breed.
				SelectBreedActivity.setOnBreedSelectedAction(new TAction<Breed>() {
					@Override
					public void execute(Breed param) {
						FilteredFeedActivity.start(getActivity(), FeedGet.Mode.Breed.setId(param.getId()));
					}
				});
				// Started after the callback is registered, so a pick made in the activity finds
				// it.
				startActivity(new Intent(getView().getContext(), SelectBreedActivity.class));
			}
			break;
			case R.id.bestPicLayout: {
				FilteredFeedActivity.start(getActivity(), FeedGet.Mode.PickOfTheDay);
			}
			break;
		}
	}

}
