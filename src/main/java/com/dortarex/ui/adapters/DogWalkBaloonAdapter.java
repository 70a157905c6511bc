/*
 * Shows one dog's walks as a vertical chain of balloons in a list. Row 0 is a fixed header image,
 * and each later row shows the walker's first name and the walk's start time. Tapping a walk row
 * opens its summary. In shake mode a tap instead asks to confirm a delete: the row shrinks, the
 * item is dropped from the shared list when the animation ends, and a server delete is sent. When
 * the shown dog is the current dog, a long press turns on shake mode and redraws every walk row
 * with a wobble, using the items list and the inShakeMode flag shared by all rows.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.serverapi.dog.DogDogWalksDelete;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DogWalkBaloonAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list, not a copy. Index 0 holds the header added by the
	 * constructor, and later indexes hold walk items whose dogWalk getView reads.
	 */
	private final List<BaloonItem> items;
	private Context context;
	private final Dog dog;
	/**
	 * Set once in the constructor. The long-press listener that starts shake mode is attached only
	 * when this is true.
	 */
	private boolean isEditable = false;
	/**
	 * Set by a long press or by setInShakeMode, and read by getView on every bind. setInShakeMode
	 * does not redraw, so rows change only on the next bind.
	 */
	private boolean inShakeMode = false;

	public DogWalkBaloonAdapter(Context context, Dog dog, List<BaloonItem> models) {
		this.context = context;
		this.dog = dog;
		this.items = models;

		// The dogs are matched by id, not by reference, so a separate Dog object with the same id
		// still makes the list editable.
		if ((UserManager.getInstance().getCurrentDog() != null) && (UserManager.getInstance().getCurrentDog().getId() == dog.getId()))
			isEditable = true;

		// This inserts into the caller's list, so that list grows by one and every walk moves down
		// a position: the caller's index 0 shows at position 1.
		items.add(0, new BaloonItem(BaloonItem.TYPE_START_TEXT));
	}

	public void setInShakeMode(boolean inShakeMode) {
		this.inShakeMode = inShakeMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		final View v;
		ViewHolderItem viewHolder;
		
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_dog_walk_baloon, parent, false);
			
			viewHolder = new ViewHolderItem();
			viewHolder.balloon = (ImageView) v.findViewById(R.id.baloon_circle);
			viewHolder.branch = (ImageView) v.findViewById(R.id.baloon_branch);
			viewHolder.time = (TextView) v.findViewById(R.id.baloon_content);
			viewHolder.baloonFrame = (FrameLayout) v.findViewById(R.id.baloon_frame);
			viewHolder.name = (TextView) v.findViewById(R.id.baloon_name);
			viewHolder.deleteWalkBtn = (ImageButton) v.findViewById(R.id.baloon_btn_delete_walk);
			viewHolder.itemMain = (RelativeLayout) v.findViewById(R.id.baloon_main);

			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (ViewHolderItem) v.getTag();
		}

		// Both visibility branches are set on every bind because a recycled header view can come
		// back as a walk row, and the reverse.
		viewHolder.baloonFrame.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		viewHolder.name.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

		// With three walks the list has four items, so positions 1, 2 and 3 get lines a, b and c.
		// With a single walk, position 1 is also the last position, and the position 1 check wins,
		// so it gets line a.
		if (position == 0)
			viewHolder.branch.setImageResource(R.drawable.profile_view_walks_text);
		else if (position == 1)
			viewHolder.branch.setImageResource(R.drawable.profile_walks_line_a);
		else if (position == (items.size() - 1))
			viewHolder.branch.setImageResource(R.drawable.profile_walks_line_c);
		else
			viewHolder.branch.setImageResource(R.drawable.profile_walks_line_b);

		if (position > 0) {
			final BaloonItem item = items.get(position);
			if (item != null) {

		        // Walk rows are expected to come from the DogWalk constructor, because the int
		        // constructor leaves dogWalk null.
		        final DogWalk dogWalk = item.dogWalk;		        

		        viewHolder.name.setText(dogWalk.getWalkingUser().getFirstName());

				SimpleDateFormat yearFormat = new SimpleDateFormat("dd/MM");
				SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");
				String todayString = yearFormat.format(new Date());

				String dayStr = yearFormat.format(dogWalk.getStartTime());
				String timeStr = timeFormat.format(dogWalk.getStartTime());
				// The day is shown above the time only when the dd/MM text differs from today's.
				// Only day and month are compared, so a walk on the same day and month of another
				// year shows the time alone.
				if (!todayString.equals(dayStr))
					timeStr = dayStr + "\n" + timeStr;
				
				viewHolder.time.setText(timeStr);

				// A final copy of the holder, so the delete callback can animate this row's main
				// layout.
				final ViewHolderItem holderItem = viewHolder;
				
				// The listener is replaced on every bind and captures this bind's position and
				// item, so a recycled view acts on the walk it now shows.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {						 
						// Ownership is checked again at click time through the current dog,
						// separately from isEditable.
						if ((UserManager.getInstance().getCurrentDog() != null) && (UserManager.getInstance().getCurrentDog().isDogOfCurrentUser())) {
							RLog.d("walkballon", "position = " + position);
							if (position != 0) {
								if (inShakeMode) {
									if (context instanceof Activity) {
										DialogGenerator.generate((Activity) context, new PopUpGreenYesNo(WoofApplication.getContext().getString(R.string.dog_walk_baloon_adapter_delete_walker_header_txt),
												WoofApplication.getContext().getString(R.string.dog_walk_baloon_adapter_body_txt), WoofApplication.getContext().getString(R.string.dog_walk_baloon_adapter_yes_txt),
												WoofApplication.getContext().getString(R.string.dog_walk_baloon_adapter_no_txt),
												new TAction<Action>() {
													@Override
													public void execute(final Action param) {
														FlurryManager.sendActionEvent("Delete Walk");
														// Scales only the width, from full to zero about the
														// centre, over 300 ms, so the row folds in
														// horizontally.
														ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
																Animation.RELATIVE_TO_SELF, 0.5f);

														scaleAnimation.setDuration(300);

														// The item is removed from the list and the list
														// refreshed only when the animation ends, so the row
														// stays in place while it shrinks.
														scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
															
															@Override
															public void execute() {
																items.remove(item);
																notifyDataSetChanged();
															}
														}));

														holderItem.itemMain.startAnimation(scaleAnimation);

														// The server delete starts at the same time as the
														// animation. Both of its callbacks are empty, so the
														// local removal goes ahead whatever the request
														// returns.
														new DogDogWalksDelete(context).delete(dog, item.dogWalk, new Action() {

															@Override
															public void execute() {

															}
														}, new TAction<String>() {
															@Override
															public void execute(String param) {
															}
														});

														// Runs the Action that the dialog passes to the yes
														// callback, after the animation and the request have
														// started.
														param.execute();
													}
												}, new Action() {
													@Override
													public void execute() {
													}
												}));
									}
								} else { //Start walk info activity
									// Outside shake mode, a tap opens the summary screen for this
									// walk, with false as the last argument.
									WalkSummeryActivity.startActivity(context, dog, dogWalk, false);
								}
							}
						}
					}
				});

				// The balloon frame and the delete button swing between -15 and 15 degrees about
				// their centres, 150 ms each way, reversing without end.
				if(inShakeMode && position != 0 && position != items.size()){
					RotateAnimation rotateAnimation = new RotateAnimation(-15,15,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(150);
					rotateAnimation.setRepeatCount(Animation.INFINITE);
					rotateAnimation.setRepeatMode(Animation.REVERSE);
					
					RotateAnimation rotateAnimationRev = new RotateAnimation(-15,15,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimationRev.setDuration(150);
					rotateAnimationRev.setRepeatCount(Animation.INFINITE);
					rotateAnimationRev.setRepeatMode(Animation.REVERSE);
					
					viewHolder.baloonFrame.startAnimation(rotateAnimation);
					viewHolder.deleteWalkBtn.setVisibility(View.VISIBLE);;
					viewHolder.deleteWalkBtn.startAnimation(rotateAnimationRev);
				}
				else if(!inShakeMode && position != 0 && position != items.size()){
					// Clears any wobble left on a recycled view once shake mode is off. The delete
					// button is hidden only when it still carries an animation.
					if(viewHolder.baloonFrame != null && viewHolder.baloonFrame.getAnimation() != null)
						viewHolder.baloonFrame.clearAnimation();
					
					if(viewHolder.deleteWalkBtn != null && viewHolder.deleteWalkBtn.getAnimation() != null){
						viewHolder.deleteWalkBtn.setVisibility(View.GONE);	
						viewHolder.deleteWalkBtn.clearAnimation();
					}
				}
				
				if(isEditable){
					// isEditable is fixed for the adapter, so either every walk row gets this
					// listener or none does.
					v.setOnLongClickListener(new View.OnLongClickListener() {
					
						
						@Override
						public boolean onLongClick(View v) { 
							if ((UserManager.getInstance().getCurrentDog() != null) && (UserManager.getInstance().getCurrentDog().isDogOfCurrentUser())){
								// Turns on shake mode for the whole list and redraws it, so every
								// walk row picks up the wobble on rebind. Returning true consumes
								// the press.
								inShakeMode = true;	
								notifyDataSetChanged();
							}
							
							return true;
						}
					});
				}
			}
		}
		else{
			// The header view may have been a shaking walk row, so its frame and button are hidden
			// and its wobble is cleared.
			if(inShakeMode && position == 0){
				viewHolder.baloonFrame.setVisibility(View.GONE);
				viewHolder.deleteWalkBtn.setVisibility(View.GONE);
				
				if(viewHolder.baloonFrame.getAnimation() != null)
					viewHolder.baloonFrame.clearAnimation();
			}
			
			if (position == 0){
				// Removes any click listener carried over from a recycled walk row, so taps on the
				// header do nothing.
				v.setOnClickListener(null);
			}
		}
		
		return v;
	}

	/**
	 * Views found once at inflation and kept on the row's tag, so a rebind does not search the
	 * layout again.
	 */
	public static class ViewHolderItem {
		ImageView balloon;
		ImageView branch;
		TextView name;
		TextView time;
		FrameLayout baloonFrame;
		ImageButton deleteWalkBtn;
		RelativeLayout itemMain;
	}

	/**
	 * A list entry. The DogWalk constructor marks it TYPE_INFO, and the int constructor sets only
	 * a type and leaves dogWalk null.
	 */
	public static class BaloonItem {

		private DogWalk dogWalk;
		private int type;

		public static int TYPE_INFO = 0;
		public static int TYPE_START = 1;
		public static int TYPE_END = 2;
		public static int TYPE_MIDDLE = 3;
		public static int TYPE_START_TEXT = 4;

		public BaloonItem(DogWalk dogWalk) {
			this.dogWalk = dogWalk;
			this.type = TYPE_INFO;
		}

		public BaloonItem(int type) {
			this.type = type;			
		}
	}
	
	public boolean isInShakeMode(){
		return inShakeMode;
	}
}
