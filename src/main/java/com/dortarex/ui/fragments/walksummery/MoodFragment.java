/*
 * Lets the user choose one of four moods, shows it by swapping the chosen button's image and
 * raising its alpha, and dims the others. The walk's stored mood is highlighted on creation
 * without notifying anyone. A tap first restores the previously highlighted button, then
 * highlights the new one and passes the chosen MoodType to the ViewPager's
 * DogWalkSummeryPagerAdapter. init must supply the pager and the walk before the view is built.
 */
package com.dortarex.ui.fragments.walksummery;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.enums.MoodType;
import com.dortarex.ui.adapters.DogWalkSummeryPagerAdapter;

public class MoodFragment extends Fragment {

	private ViewPager viewPager;
	private DogWalk dogWalk;
	private Context context;
	
	public MoodFragment init(ViewPager viewPager, DogWalk dogWalk){
		this.viewPager = viewPager;
		this.dogWalk = dogWalk;

		return this;
	}
	
	// Remembered so the previous button can be reverted to its default look
	private int lastClickID = -1;
	
	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.fragment_walk_summery_mood, container, false);
		
		initButtons(dogWalk, view);
		
		// Taps land on the outer containers, but the highlight is applied to the inner image
		// buttons by their own ids.
		view.findViewById(R.id.angel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Mood Selected");
				
				// Clearing comes before setting, so tapping the already chosen button leaves it
				// highlighted.
				clearClick(lastClickID);
				setClick(R.id.angel_image_btn, true, getView());
			}
		});

		view.findViewById(R.id.devil_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Mood Selected");
				
				clearClick(lastClickID);
				setClick(R.id.devil_image_btn, true, getView());
			}
		});

		view.findViewById(R.id.sporty_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Mood Selected");
				
				clearClick(lastClickID);
				setClick(R.id.sporty_image_btn, true, getView());
			}
		});
		
		view.findViewById(R.id.tired_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Mood Selected");
				
				clearClick(lastClickID);
				setClick(R.id.tired_image_btn, true, getView());
			}
		});
		return view;
	}
	
	private MoodType selected = MoodType.WALK_MOOD_NONE;

	private void initButtons(DogWalk dogWalk, View view) {
		// With no walk or no stored mood, every button keeps its layout look and selected stays
		// WALK_MOOD_NONE.
		if(dogWalk  == null || dogWalk.getMoodType() == null)
			return;
		
		switch (dogWalk.getMoodType()) {
		case WALK_MOOD_ANGEL:
			// Passing false shows the stored mood without sending it back to the summary.
			setClick(R.id.angel_image_btn, false, view);
			break;
		case WALK_MOOD_SPORTY:
			setClick(R.id.sporty_image_btn, false, view);
			break;
		case WALK_MOOD_SATAN:
			setClick(R.id.devil_image_btn, false, view);
			break;
		case WALK_MOOD_TIRED:
			setClick(R.id.tired_image_btn, false, view);
			break;
		default:
			break;
		}
	}	

	/**
	 * Maps an image-button id to its pressed drawable and MoodType; an unknown id returns with
	 * nothing changed, lastClickID included.
	 */
	private void setClick(int id, boolean withSummeryUpdate, View view) {

		int highlightID = -1;
		
		switch(id) {
		case R.id.angel_image_btn: highlightID = R.drawable.walk_angel_btn_pressed; selected = MoodType.WALK_MOOD_ANGEL; break;
		case R.id.devil_image_btn: highlightID = R.drawable.walk_devil_btn_pressed; selected = MoodType.WALK_MOOD_SATAN; break;
		case R.id.tired_image_btn: highlightID = R.drawable.walk_tired_btn_pressed; selected = MoodType.WALK_MOOD_TIRED; break;
		case R.id.sporty_image_btn: highlightID = R.drawable.walk_sporty_btn_pressed; selected = MoodType.WALK_MOOD_SPORTY; break;
		default: return;
		}

		((ImageView)view.findViewById(id)).setImageResource(highlightID);
		view.findViewById(id).setAlpha(1.0f);
		lastClickID = id;
		
		// This needs the pager's adapter to be a DogWalkSummeryPagerAdapter, or the cast fails.
		if (withSummeryUpdate) {
			((DogWalkSummeryPagerAdapter) viewPager.getAdapter()).updateSummery(selected);
		}
	}
	
	/**
	 * Restores the normal drawable at alpha 0.5; -1 and unknown ids return, so the first tap only
	 * highlights.
	 */
	private void clearClick(int id) {
		int standartResource = -1;
		
		switch(id) {
		case R.id.angel_image_btn: standartResource = R.drawable.walk_angel_btn_normal; break;
		case R.id.devil_image_btn: standartResource = R.drawable.walk_devil_btn_normal; break;
		case R.id.tired_image_btn: standartResource = R.drawable.walk_tired_btn_normal; break;
		case R.id.sporty_image_btn: standartResource = R.drawable.walk_sporty_btn_normal; break;
		default: return;
		}
		
		((ImageView)getView().findViewById(id)).setImageResource(standartResource);
		getView().findViewById(id).setAlpha(0.5f);
	}
}
