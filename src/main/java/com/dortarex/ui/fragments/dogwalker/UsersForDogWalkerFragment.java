/*
 * Shows the walkers passed to init, or a placeholder when there are none, and replaces that list
 * with a fresh fetch from DogDogWalkersGetAll on each resume. isWalkersListEmpty mirrors the
 * placeholder's visibility. A refresh then shows or hides the placeholder only when the list turns
 * empty or non-empty, and it always rebuilds the adapter on the UI thread through a Handler made
 * in onResume.
 */
package com.dortarex.ui.fragments.dogwalker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogDogWalkersGetAll;
import com.dortarex.ui.adapters.WalkersAdapter;

import java.util.List;

public class UsersForDogWalkerFragment extends Fragment{

	private List<User> users;
	private Context context;
	private boolean isWalkersListEmpty = false;

	public UsersForDogWalkerFragment init(Context context, List<User> users){
		this.context = context;
		this.users = users;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmnet_users_for_dog_walker, container, false);
		
		// Both init's context and an attached activity are needed; without either, the bare layout
		// is returned.
		if(context == null || getActivity() == null){
			return view;
		}
		
		if(users == null || users.isEmpty()){
			view.findViewById(R.id.walkers_empty_place_holder).setVisibility(View.VISIBLE);
			// This records that the placeholder is showing, so a later non-empty refresh knows to
			// hide it.
			isWalkersListEmpty = true;
			
			return view;
		}
		
		view.findViewById(R.id.walkers_empty_place_holder).setVisibility(View.GONE);
		
		ListView lv = (ListView) view.findViewById(R.id.walkersListView);
		
		lv.setAdapter(new WalkersAdapter(getActivity(), context, users));
		
		return view;
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		
		if (getView() == null) {
			return;
		}
		
		updateWalkers(new Handler());
	}
	
	private void updateWalkers(final Handler handler){
		new DogDogWalkersGetAll(getView().getContext()).get(
			new TAction<List<User>>() {
				
				@Override
				public void execute(List<User> param) {
					// The response may come after the view is destroyed, and then it is dropped
					// entirely.
					if (getView() != null) {
						users = param;
						
						// A null response keeps the old list, while an empty one goes on and may
						// show the placeholder.
						if (users == null)
							return;
						
						final ListView lv = (ListView) ( (getView() != null)? getView().findViewById(R.id.walkersListView) : null);
						
						if (lv != null) {
							// The placeholder changes only on a transition: empty to non-empty
							// hides it, non-empty to empty shows it.
							if (isWalkersListEmpty && param != null && param.size() > 0) {
								isWalkersListEmpty = false;
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										getView().findViewById(R.id.walkers_empty_place_holder).setVisibility(View.GONE);
									}
								});
							} else if (!isWalkersListEmpty && (param == null || param.size() == 0)) {
								isWalkersListEmpty = true;
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										getView().findViewById(R.id.walkers_empty_place_holder).setVisibility(View.VISIBLE);
									}
								});
							}
							
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A new adapter is built each time, with the view's context
									// cast to Activity.
									lv.setAdapter(new WalkersAdapter((Activity)getView().getContext(), getView().getContext(), users));
								}
							});
						}
					}
				}
			}, 
			
			new StandartErrorAction());
	}
}
