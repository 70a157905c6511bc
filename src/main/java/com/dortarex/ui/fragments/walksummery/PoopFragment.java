/*
 * Lets the user pick one of four poop types for a walk and highlights the choice. The walk's
 * stored type is shown on creation without notifying the summary. Each tap restores the previously
 * highlighted button through clearClick, highlights the tapped one through setClick, and sends the
 * chosen KakiType to the pager's DogWalkSummeryPagerAdapter. lastClickID and selected carry the
 * state between these calls, and init must set the pager and walk first.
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
import com.dortarex.fw.models.enums.KakiType;
import com.dortarex.ui.adapters.DogWalkSummeryPagerAdapter;

public class PoopFragment extends Fragment {
	
	private ViewPager viewPager;
	private DogWalk dogWalk;
	private Context context;
	
	/**
	 * -1 matches no button id, so clearClick does nothing before the first highlight.
	 */
	int lastClickID = -1;
	
	public PoopFragment init(ViewPager viewPager, DogWalk dogWalk){
		this.viewPager = viewPager;
		this.dogWalk = dogWalk;

		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// INFLATE THE VIEW
		final View view = inflater.inflate(R.layout.fragment_walk_summery_poop, container, false);

		// INITIALIZE THE BUTTONS
		initButtons(dogWalk, view);
		
		// LISTENER BUTTON CLIKCKED MASIIV 
		view.findViewById(R.id.massive_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Poop Selected");

				// Clear runs before set, so re-tapping the current choice keeps it highlighted.
				clearClick(lastClickID);
				// The listeners use the inflated view captured above for highlighting, while
				// clearClick looks buttons up through getView().
				setClick(R.id.massive_image_btn, true, view);
			}
		});

		// LISTENER BUTTON CLICKED MINI 
		view.findViewById(R.id.mini_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Poop Selected");

				clearClick(lastClickID);
				setClick(R.id.mini_image_btn, true, view);
			}
		});
		
		// LISTENER BUTTON CLIECKED NOTHING
		view.findViewById(R.id.nothing_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Poop Selected");

				clearClick(lastClickID);
				setClick(R.id.nothing_image_btn, true, view);
			}
		});
		
		// LISTENER BUTTON CLICKED SHILSHUL
		view.findViewById(R.id.shilshul_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Poop Selected");

				clearClick(lastClickID);
				setClick(R.id.shilshul_image_btn, true, view);
			}
		});

		// RETURN THE INFLATED VIEW
		return view;
	}
	
	// SETS THE BUTTONS STATE BASED UPON DOGWALK OBJECT
	private void initButtons(DogWalk dogWalk, View view) {
		// With no walk or no stored type, the buttons keep their layout look and selected stays
		// KAKI_TYPE_NONE.
		if(dogWalk  == null || dogWalk.getKakiType() == null)
			return;

		switch (dogWalk.getKakiType()) {
		case KAKI_TYPE_BIG:
			// Passing false restores the stored type without pushing it to the summary.
			setClick(R.id.massive_image_btn, false, view);
			break;
		case KAKI_TYPE_SMALL:
			setClick(R.id.mini_image_btn, false, view);
			break;
		case KAKI_TYPE_SHILSHUL:
			setClick(R.id.shilshul_image_btn, false, view);
			break;
		case KAKI_TYPE_NOTHING:
			setClick(R.id.nothing_image_btn, false, view);
			break;
		default:
			break;
		}
	}

	/**
	 * Each highlight with a known id overwrites this, and the tap path sends it to the adapter.
	 */
	KakiType selected = KakiType.KAKI_TYPE_NONE;

	/**
	 * An unknown id returns early, leaving the images, lastClickID and selected untouched.
	 */
	private void setClick(int id, boolean withSummeryUpdate, View view) {
		int highlightID = -1;
		
		switch(id) {
		case R.id.massive_image_btn: selected = KakiType.KAKI_TYPE_BIG; highlightID = R.drawable.walk_massiv_btn_pressed; break;
		case R.id.mini_image_btn: selected = KakiType.KAKI_TYPE_SMALL; highlightID = R.drawable.walk_mini_btn_pressed; break;
		case R.id.shilshul_image_btn: selected = KakiType.KAKI_TYPE_SHILSHUL; highlightID = R.drawable.walk_shilshul_btn_pressed; break;
		case R.id.nothing_image_btn: selected = KakiType.KAKI_TYPE_NOTHING; highlightID = R.drawable.walk_nothing_btn_pressed; break;
		default: return;
		}

		((ImageView)view.findViewById(id)).setImageResource(highlightID);
		view.findViewById(id).setAlpha(1.0f);
		lastClickID = id;
		
		// The cast requires the pager's adapter to be a DogWalkSummeryPagerAdapter.
		if (withSummeryUpdate) {
			((DogWalkSummeryPagerAdapter) viewPager.getAdapter()).updateSummery(selected);
		}
	}
	
	/**
	 * Puts back the normal drawable at alpha 0.5; -1 or an unknown id changes nothing.
	 */
	private void clearClick(int id) {
		int standartResource = -1;
		
		switch(id) {
		case R.id.massive_image_btn: standartResource = R.drawable.walk_massiv_btn_normal; break;
		case R.id.mini_image_btn: standartResource = R.drawable.walk_mini_btn_normal; break;
		case R.id.shilshul_image_btn: standartResource = R.drawable.walk_shilshul_btn_normal; break;
		case R.id.nothing_image_btn: standartResource = R.drawable.walk_nothing_btn_normal; break;
		default: return;
		}
		
		((ImageView)getView().findViewById(id)).setImageResource(standartResource);
		getView().findViewById(id).setAlpha(0.5f);
	}
}
