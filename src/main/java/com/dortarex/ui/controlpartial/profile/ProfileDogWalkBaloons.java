/*
 * Builds the horizontal list of a dog's walks on the profile screen and lets callers query or end
 * the list's shake mode. generateView inflates a fresh layout and fills its HListView. reloadWalks
 * repeats the same walk-to-item mapping on a view that is already inflated. The shake-mode methods
 * find the list again by id each time and act only when its adapter is a DogWalkBaloonAdapter, so
 * a view without that list or adapter reads as not shaking and is left untouched.
 */
package com.dortarex.ui.controlpartial.profile;

import android.content.Context;
import android.view.View;

import com.dortarex.R;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.ui.adapters.DogWalkBaloonAdapter;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileDogWalkBaloons {

	public ProfileDogWalkBaloons(){
		
	}
	
	/**
	 * A null dog, or a dog whose walks are null, gives an empty item list, so the adapter is still
	 * installed. currentDog is handed to the adapter even when it is null.
	 */
	public View generateView(Context context, Dog currentDog){
		
		final View view = View.inflate(context, R.layout.fragment_profile_walk_baloons, null);
		
		HListView listWalkBaloons = (HListView)view.findViewById(R.id.dog_walk_baloons_list);

		List<DogWalk> eventList;
		
		if( currentDog != null && currentDog.getWalks() != null){
			eventList = currentDog.getWalks();
		}else{
			eventList = new ArrayList<DogWalk>();
		}
				
		List<DogWalkBaloonAdapter.BaloonItem> itemList = new ArrayList<DogWalkBaloonAdapter.BaloonItem>();
		for( DogWalk dogWalk : eventList){
			itemList.add( new DogWalkBaloonAdapter.BaloonItem( dogWalk ));
		}
		
		listWalkBaloons.setAdapter( new DogWalkBaloonAdapter( context, currentDog, itemList));
		
		return view;
	}
	
	/**
	 * Installs a new adapter instead of changing the old one, so anything the previous adapter
	 * held, shake mode included, goes with it.
	 */
	public void reloadWalks(Context context, View view, Dog currentDog){
		
		HListView listWalkBaloons = (HListView)view.findViewById(R.id.dog_walk_baloons_list);

		List<DogWalk> eventList;
		
		if( currentDog != null && currentDog.getWalks() != null){
			eventList = currentDog.getWalks();
		}else{
			eventList = new ArrayList<DogWalk>();
		}
				
		List<DogWalkBaloonAdapter.BaloonItem> itemList = new ArrayList<DogWalkBaloonAdapter.BaloonItem>();
		for( DogWalk dogWalk : eventList){
			itemList.add( new DogWalkBaloonAdapter.BaloonItem( dogWalk ));
		}
		
		listWalkBaloons.setAdapter( new DogWalkBaloonAdapter( context, currentDog, itemList));
		
	}
	
	public boolean isInShakeMode(View view){
		
		boolean isInShakeMode = false;
		
		HListView listWalkBaloons = (HListView)view.findViewById(R.id.dog_walk_baloons_list);
		
		// instanceof is false for a null adapter, so this check also covers a list that has no
		// adapter yet.
		if( listWalkBaloons != null && listWalkBaloons.getAdapter() instanceof DogWalkBaloonAdapter){
			DogWalkBaloonAdapter adapter = (DogWalkBaloonAdapter)listWalkBaloons.getAdapter();
			isInShakeMode = adapter.isInShakeMode();
		}
		
		return isInShakeMode;
	}
	
	public void stopShakeMode(View view){
		HListView listWalkBaloons = (HListView)view.findViewById(R.id.dog_walk_baloons_list);
		
		if( listWalkBaloons != null && listWalkBaloons.getAdapter() instanceof DogWalkBaloonAdapter){
			DogWalkBaloonAdapter adapter = (DogWalkBaloonAdapter)listWalkBaloons.getAdapter();
			adapter.setInShakeMode(false);
			// Without this notify, rows already on screen keep drawing in shake mode until the
			// list redraws for some other reason.
			adapter.notifyDataSetChanged();
		}
	}
	
}
