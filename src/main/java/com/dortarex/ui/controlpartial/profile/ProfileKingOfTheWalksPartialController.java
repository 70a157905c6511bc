/*
 * Ranks a dog's owners by the time they spent walking the dog, showing up to five rows with a
 * name, a progress bar and a badge. It first sums each owner's distance and time over the dog's
 * walks, counting only walks whose walking user is one of the owners. Both maps are seeded from
 * the owner list, so their key sets match and the rows follow the number of owners. The owners are
 * sorted by time, and each owner's bar shows their share of all counted time. A badge goes on the
 * row with the largest time. Rows are chosen by number through the three getXFromNum helpers.
 */
package com.dortarex.ui.controlpartial.profile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProfileKingOfTheWalksPartialController {

	public ProfileKingOfTheWalksPartialController() {
		super();
	}
	
	public View generateView(Context context, Dog currentDog) {
		
		final View view = View.inflate(context, R.layout.profile_king_of_the_walks_partial_controller, null);
		
		List<DogWalk> eventList;
		
		if( currentDog != null && currentDog.getWalks() != null){
			eventList = currentDog.getWalks();
		}else{
			eventList = new ArrayList<DogWalk>();
		}
		
		double totalLength = 0;
		double totalTime = 0;
		// Every owner gets a zero entry up front, so owners with no walks still appear in the
		// ranking. Because of this, a map's size equals the number of distinct owners.
		final HashMap<User,Double> usersWithDistancesMap = new HashMap<User,Double>();
		final HashMap<User,Long> usersWithTimesMap = new HashMap<User,Long>();
		
		final List<User> owners = currentDog != null ? currentDog.getOwners() : new ArrayList<User>();
		for( User user : owners ){
			usersWithTimesMap.put(user, 0l);
			usersWithDistancesMap.put(user, 0d);
		}
		
		//--- Calc Distance ---
		for( DogWalk dogwalk : eventList ){
			// Owner matching uses User.equals, through contains here and through the map keys
			// below, so walks by anyone else are skipped for both the totals and the ranking.
			if( ! owners.contains(dogwalk.getWalkingUser())){
				continue;
			}
			totalLength += dogwalk.getDistanceInKm();
			if( usersWithDistancesMap.containsKey(dogwalk.getWalkingUser()) ){
				double oldVal = usersWithDistancesMap.get(dogwalk.getWalkingUser());
				usersWithDistancesMap.put(dogwalk.getWalkingUser(), oldVal + dogwalk.getDistanceInKm());
			}else{
				usersWithDistancesMap.put(dogwalk.getWalkingUser(), dogwalk.getDistanceInKm());
			}
	    }
		
		//--- Calc Hours  ---
		for( DogWalk dogwalk : eventList ){
			if( ! owners.contains(dogwalk.getWalkingUser())){
				continue;
			}
			totalTime += (double)dogwalk.getTimeLength();
			if( usersWithTimesMap.containsKey(dogwalk.getWalkingUser()) ){
				long oldVal = usersWithTimesMap.get(dogwalk.getWalkingUser());
				usersWithTimesMap.put(dogwalk.getWalkingUser(), oldVal + dogwalk.getTimeLength());
			}else{
				usersWithTimesMap.put(dogwalk.getWalkingUser(), dogwalk.getTimeLength());
			}
	    }
		
		// With no owners there is nothing to rank, so the whole stats title is hidden.
		if( usersWithDistancesMap.size() == 0){
			view.findViewById(R.id.walk_stats_title).setVisibility(View.GONE);
		}
		
		// Rows are only ever made visible here, one per owner, up to the fifth.
		if( usersWithDistancesMap.size() >= 1){
			view.findViewById(R.id.king_og_the_walks_item_1).setVisibility(View.VISIBLE);
		}
		if( usersWithDistancesMap.size() >= 2){
			view.findViewById(R.id.king_og_the_walks_item_2).setVisibility(View.VISIBLE);
		}
		if( usersWithDistancesMap.size() >= 3){
			view.findViewById(R.id.king_og_the_walks_item_3).setVisibility(View.VISIBLE);
		}
		if( usersWithDistancesMap.size() >= 4){
			view.findViewById(R.id.king_og_the_walks_item_4).setVisibility(View.VISIBLE);
		}
		if( usersWithDistancesMap.size() >= 5){
			view.findViewById(R.id.king_og_the_walks_item_5).setVisibility(View.VISIBLE);
		}
		
		int num = 0;
		
		double maxTime = 0;
		int maxTimeNum = 0;
		
		List<User> sortedDescUsers = new ArrayList<User>();
		
		for( User user : usersWithDistancesMap.keySet() ){
			sortedDescUsers.add(user);
		}
		
		// Collections.sort is stable, so after the second sort by time the order is by time,
		// descending. Owners with equal time keep the distance-descending order from this first
		// sort, which acts as the tiebreak.
		Collections.sort(sortedDescUsers, new Comparator<User>() {
			
			@Override
			public int compare(User user1, User user2) {
				return usersWithDistancesMap.get(user2).compareTo( usersWithDistancesMap.get(user1));
			}
		});
		
		Collections.sort(sortedDescUsers, new Comparator<User>() {
			
			@Override
			public int compare(User user1, User user2) {
				return usersWithTimesMap.get(user2).compareTo( usersWithTimesMap.get(user1));
			}
		});
		
		for( User user : sortedDescUsers ){
			
			num++;
			
			// This is never null: every sorted user is a key in both maps, since both were seeded
			// from the same owner list.
			Long time = usersWithTimesMap.get(user);
			
			getNameFieldFromNum(view,num).setText(user.getFirstName());
			getPBFromNum(view,num).setMax(100);
			
			if( totalTime > 0 ){
				// The bar shows this owner's share of the counted time as a percentage. For
				// example, times 30 and 90 give totalTime 120, so the bars read 30/120*100 = 25
				// and 90/120*100 = 75. The double division avoids integer truncation before the
				// multiply.
				getPBFromNum(view,num).setProgress((int)(time.intValue() / totalTime*100) );
			}else{
				getPBFromNum(view,num).setProgress(0);
			}
			
			// Because the list is sorted by time descending and the test is strict, the first row
			// with a positive time keeps the badge and later ties do not take it.
			if( time > maxTime ){
				maxTime = time;
				maxTimeNum = num;
			}
			
		}
		
		getBadgeFromNum(view,maxTimeNum).setVisibility(View.VISIBLE);
		
		return view;
	}

	/**
	 * Maps a row number to that row's name field. Numbers 1 to 5 pick the matching row, and any
	 * other value resolves to the fifth row's field.
	 */
	private TextView getNameFieldFromNum(View view,int num){
		
		TextView textFiled;
		
		switch(num){
		case 1:
			textFiled = (TextView)view.findViewById(R.id.king_og_the_walks_name_1);
			break;
		case 2:
			textFiled = (TextView)view.findViewById(R.id.king_og_the_walks_name_2);
			break;
		case 3:
			textFiled = (TextView)view.findViewById(R.id.king_og_the_walks_name_3);
			break;
		case 4:
			textFiled = (TextView)view.findViewById(R.id.king_og_the_walks_name_4);
			break;
		case 5:
			textFiled = (TextView)view.findViewById(R.id.king_og_the_walks_name_5);
			break;
		default:
			textFiled = (TextView)view.findViewById(R.id.king_og_the_walks_name_5);
		}
		
		return textFiled;
	}
	
	/**
	 * Maps a row number to that row's badge image. Numbers 1 to 5 pick the matching row, and any
	 * other value resolves to the fifth badge.
	 */
	private ImageView getBadgeFromNum(View view,int num){
		
		ImageView badgeView;
		
		switch(num){
		case 1:
			badgeView = (ImageView)view.findViewById(R.id.king_og_the_walks_badge_1);
			break;
		case 2:
			badgeView = (ImageView)view.findViewById(R.id.king_og_the_walks_badge_2);
			break;
		case 3:
			badgeView = (ImageView)view.findViewById(R.id.king_og_the_walks_badge_3);
			break;
		case 4:
			badgeView = (ImageView)view.findViewById(R.id.king_og_the_walks_badge_4);
			break;
		case 5:
			badgeView = (ImageView)view.findViewById(R.id.king_og_the_walks_badge_5);
			break;
		default:
			badgeView = (ImageView)view.findViewById(R.id.king_og_the_walks_badge_5);
		}
		
		return badgeView;
	}	
	
	/**
	 * Maps a row number to that row's progress bar. Numbers 1 to 5 pick the matching row, and any
	 * other value resolves to the fifth bar.
	 */
	private ProgressBar getPBFromNum(View view,int num){
		
		ProgressBar pgBar;
		
		switch(num){
		case 1:
			pgBar = (ProgressBar)view.findViewById(R.id.king_og_the_walks_pb_1);
			break;
		case 2:
			pgBar = (ProgressBar)view.findViewById(R.id.king_og_the_walks_pb_2);
			break;
		case 3:
			pgBar = (ProgressBar)view.findViewById(R.id.king_og_the_walks_pb_3);
			break;
		case 4:
			pgBar = (ProgressBar)view.findViewById(R.id.king_og_the_walks_pb_4);
			break;
		case 5:
			pgBar = (ProgressBar)view.findViewById(R.id.king_og_the_walks_pb_5);
			break;
		default:
			pgBar = (ProgressBar)view.findViewById(R.id.king_og_the_walks_pb_5);
		}
		
		return pgBar;
	}		
	
}
