/*
 * Shows the comments and likes of a gallery image in a popup. initUI logs a timed view event and
 * shows the popup. getReplacementAnimation fades in the whole screen, grows the inflated layout
 * from its bottom-right corner, and returns true. Only once that growth ends does initCommentsUI
 * fill the view with a like summary, a comment-count header, the comment list and posting of new
 * comments. Tapping the like summary switches the same list to the likers via initLikesUI; back
 * then returns to the comments instead of closing.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.gallery.GalleryPictureCommentCreate;
import com.dortarex.ui.adapters.CommentAdapter;
import com.dortarex.ui.adapters.LikesAdapter;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.util.ArrayList;

public class PopUpComments extends InflatableDialog {
	
	
	/**
	 * Shared with the comment callbacks, which replace its comment list and reset its comment
	 * count after each post.
	 */
	GalleryImage image;
	/**
	 * Kept from initUI because initCommentsUI runs later, from the animation-end callback.
	 */
	private Context context;
	
	
	public PopUpComments (GalleryImage image) {
		this.image = image;
	}
	
	@Override
	public int getLayout() {
		return R.layout.dialog_comments;
	}

	@Override
	public void initUI(Context context) {
		this.context = context;

		FlurryManager.sendTimedViewEvent(this);
		
		getActivityDialog().showPopup(null);
	}
	
	@Override
	public boolean getReplacementAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(getActivityDialog().ANIMATION_DURATION * 2);
		getActivityDialog().getAllScreenLayout().startAnimation(alphaAnimation);
		
		// Pivot 1.0/1.0 relative to itself is the bottom-right corner; the overshoot interpolator
		// grows slightly past full size before settling.
		final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		scaleAnimation.setInterpolator(new OvershootInterpolator());
		scaleAnimation.setDuration(getActivityDialog().ANIMATION_DURATION * 2);
		
		getActivityDialog().getActivityInflatedLayout().startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
			@Override
			public void execute() {
				initCommentsUI(context);
			}
		}));
		return true;
	}
	
	private void initCommentsUI (final Context context) {
		getActivityDialog().findViewById(R.id.comment_edit_layout).setVisibility(View.VISIBLE);
		getActivityDialog().findViewById(R.id.bottom_seperator).setVisibility(View.VISIBLE);
		
		// With no likes the summary view is left in its layout state and gets no click listener.
		if (image.getLikeCount() > 0) {
			TextView likesText = (TextView)getActivityDialog().findViewById(R.id.comment_pop_up_likes);
			likesText.setVisibility(View.VISIBLE);
			String likeString = "";
			
			// Build a summary of up to three liker names, followed by a count of the rest
			int userCount = 0;
			// The viewer is listed first as the "you" text and counts toward the three-name limit.
			if (image.isLikedByCurrentUser()) {
				likeString = "<B>"+WoofApplication.getContext().getString(R.string.pop_up_comments_you_txt)+"</b>";
				userCount++;
			}
			
			if (image.getLikeUsers() != null) {
				for (final User user : image.getLikeUsers()) {
					// The viewer is skipped here because the isLikedByCurrentUser branch already
					// listed them.
					if (user.getId().equals(UserManager.getInstance().getCurrentUser().getId())) continue; 
					
					// The "and" text is used before the last liker. Example: 2 likes, one by the
					// viewer and one by user A. After "you" userCount is 1, and 2 - 1 == 1, so the
					// text is "you" + and-text + "A".
					if (image.getLikeCount() - userCount == 1) {
						likeString += likeString.length() > 0 ? WoofApplication.getContext().getString(R.string.pop_up_comments_and_txt) + "<B>" : "<B>";
					}
					else if (image.getLikeCount() - userCount != 1) {
						likeString += likeString.length() > 0 ? ", <B>" : "<B>";
					}
					likeString += user.getFirstName() + "</b>";
					
					userCount++;
					// At most three names are listed, counting the viewer.
					if (userCount >= 3) break;
				}
				
				// Beyond three likes the rest are counted. Example: 5 likes give three names, then
				// the and-text, then "2" plus the others text.
				if (image.getLikeCount() > 3) {
					likeString += likeString.length() > 0 ? WoofApplication.getContext().getString(R.string.pop_up_comments_and_txt) + "<B>" : "";
					likeString += (image.getLikeCount() - 3) + WoofApplication.getContext().getString(R.string.pop_up_comments_others_txt) + "</b>";
				}
				
				// Uses like_this when there are several likes, or when the viewer is the single
				// liker. It uses likes_this when one other person is the single liker. The text is
				// set only when the liker list is non-null.
				if (image.getLikeCount() > 1 || (image.getLikeCount() == 1 && image.isLikedByCurrentUser())) {
					likesText.setText(Html.fromHtml(likeString + WoofApplication.getContext().getString(R.string.pop_up_comments_like_this_txt)));
				}
				else if (image.getLikeCount() == 1) {
					likesText.setText(Html.fromHtml(likeString + WoofApplication.getContext().getString(R.string.pop_up_comments_likes_this_txt)));
				}
				
				likesText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						initLikesUI(context);
					}
				});
			}
		}
		
		String commentssString = WoofApplication.getContext().getString(R.string.pop_up_comments_comment_header_txt);
		// Compares the count's text to "1", so the plural suffix is added for every count except
		// exactly 1, including 0.
		if (!"1".equals(String.valueOf(image.getCommentsNumber()))) commentssString += WoofApplication.getContext().getString(R.string.pop_up_comments_added_s_txt);
		((TextView)getActivityDialog().findViewById(R.id.comment_pop_up_title)).setText(image.getCommentsNumber() + commentssString);
		
		final ListView listView = (ListView)getActivityDialog().findViewById(R.id.comment_pop_up_list_view);
		CommentAdapter commentAdapter = new CommentAdapter(getActivityDialog(), image.getComments());
		listView.setAdapter(commentAdapter);
		
		final Handler handler = new Handler();
		getActivityDialog().findViewById(R.id.btn_post_comment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String textToSend = ((TextView)getActivityDialog().findViewById(R.id.comment_pop_up_comment_edit_text)).getText().toString();
				// Blank input sends nothing.
				if (textToSend == null || textToSend.isEmpty()) return;
				
				FlurryManager.sendActionEvent("Comment");
				// The request adds the comment on its own thread, so it gets a copy of the list
				// that the shown adapter holds; the new adapter is set on this thread.
				if (image.getComments() != null) image.setComments(new ArrayList<Comment>(image.getComments()));
				
				new GalleryPictureCommentCreate(getActivityDialog()).create(image.getDog(), image, textToSend, new TAction<Comment>() {
					@Override
					public void execute(Comment param) {
						// The adapter is built inside the callback from the comment list the
						// request updated; only setting it on the list view is posted to the
						// Handler's thread.
						final CommentAdapter commentAdapter = new CommentAdapter(getActivityDialog(), image.getComments());
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								listView.setAdapter(commentAdapter);
								((TextView)getActivityDialog().findViewById(R.id.comment_pop_up_comment_edit_text)).setText("");
								// The count is taken from the list size rather than incremented,
								// so it matches the comments now shown.
								image.setCommentsNumber(image.getComments().size());
								
								String commentssString = WoofApplication.getContext().getString(R.string.pop_up_comments_comment_header_txt);
								if (!"1".equals(String.valueOf(image.getCommentsNumber()))) commentssString += WoofApplication.getContext().getString(R.string.pop_up_comments_added_s_txt);
								((TextView)getActivityDialog().findViewById(R.id.comment_pop_up_title)).setText(image.getCommentsNumber() + commentssString);
								hideKeyboard();
							}
						});
					}
				}, new StandartErrorAction());
			}
		});
	}
	
	private void initLikesUI (final Context context) {
		// The comment input, separator and like summary are hidden while the likers are listed.
		getActivityDialog().findViewById(R.id.comment_edit_layout).setVisibility(View.GONE);
		getActivityDialog().findViewById(R.id.bottom_seperator).setVisibility(View.GONE);
		((TextView)getActivityDialog().findViewById(R.id.comment_pop_up_likes)).setVisibility(View.GONE);

		String likesString = WoofApplication.getContext().getString(R.string.pop_up_comments_like_txt);
		// The like count gets the same plural rule, adding the suffix for any count except 1.
		if (image.getLikeCount() != 1) likesString += WoofApplication.getContext().getString(R.string.pop_up_comments_added_s_txt);
		((TextView)getActivityDialog().findViewById(R.id.comment_pop_up_title)).setText(image.getLikeCount() + likesString);
		
		final ListView listView = (ListView)getActivityDialog().findViewById(R.id.comment_pop_up_list_view);
		listView.setAdapter(new LikesAdapter(getActivityDialog(), image.getLikeUsers()));
		
		// Back returns from the likes list to the comments view
		getActivityDialog().setOnBackPressAction(new Action() {
			@Override
			public void execute() {
				initCommentsUI(context);
				getActivityDialog().setBackEnabled(true);
				
				getActivityDialog().setOnBackPressAction(null);
			}
		});
		// Back stays disabled while the likers are shown. The action above re-enables it after
		// rebuilding the comments, then clears itself, so a later back press follows the dialog's
		// normal handling.
		getActivityDialog().setBackEnabled(false);
	}
	
	public void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager)getActivityDialog().getSystemService(
	        Context.INPUT_METHOD_SERVICE);
	    // Uses the window's decor view token, so the keyboard closes whichever view in the dialog
	    // holds focus.
	    imm.hideSoftInputFromWindow(getActivityDialog().getWindow().getDecorView().getWindowToken(), 0);
	}
}
