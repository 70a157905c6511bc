/*
 * Shows one gallery post or park event with its likes and comments, and lets the user add a
 * comment. A static start method stores the post and launches the screen with a mode extra.
 * onCreate builds a ListView whose two headers are the item and an expandable likes block, with
 * comments as the rows. Comments are refetched on open. A sent comment clears the input and
 * refreshes the list.
 */
package com.dortarex.ui.dialog.inflatable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.DpUtils;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.caches.ParkEventCache;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.gallery.GalleryPictureCommentCreate;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.adapters.LikesAdapter;
import com.dortarex.ui.adapters.ParkFeedEventsAdapter;
import com.dortarex.ui.adapters.ParkFeedPostsAdapter;
import com.dortarex.ui.adapters.PostCommentAdapter;
import com.dortarex.ui.views.SingleLikeView;

import java.util.ArrayList;
import java.util.List;

public class ActivityPostComments extends SlideInActivity {
	
	public static String INTENT_MODE_POST = "post";
	public static String INTENT_MODE_EVENT = "event";
	public static String ACTION_CODE_TYPE = "type";
	/**
	 * Static hand-off from the start methods to the new Activity. It must be set before launch,
	 * and each launch replaces it.
	 */
	private static GalleryImage post;
	
	@Override
	public int getLayout() {
		return R.layout.dialog_post_comments;
	}

	@Override
	public String getTopTitle() {
		return getString(R.string.post);
	}
	
	public static void start(Activity act, GalleryImage postt) {
		post = postt;
		
		Intent intent = new Intent();
		intent.putExtra(ACTION_CODE_TYPE, INTENT_MODE_POST);
		
		start(act, ActivityPostComments.class, intent);
	}
	
	/**
	 * Marks event mode. In that mode the header shows the cached park event with this post's id
	 * instead of the post.
	 */
	public static void startWithEvent(Activity act, GalleryImage postt) {
		post = postt;
		
		Intent intent = new Intent();
		intent.putExtra(ACTION_CODE_TYPE, INTENT_MODE_EVENT);
		
		start(act, ActivityPostComments.class, intent);
	}
	
	private boolean inPostMode = false;

	public void initUI(Context context) {
		FlurryManager.sendTimedViewEvent(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null screen layout means no layout was built; returning here skips wiring views that
		// are not there.
		if (getAllScreenLayout() == null) {
			return;
		}
		initCommentsUI();
	}
	
	private void initCommentsUI()
	{
		ListView listView = (ListView) findViewById(R.id.comment_pop_up_list_view);
		// The first adapter shows the comments already on the post until reloadComments swaps in
		// fetched ones.
		PostCommentAdapter commentAdapter = new PostCommentAdapter(this, post.getComments());
		
		List<GalleryImage> giList = new ArrayList<GalleryImage>();
		ListView hlv = new ListView(this);
		Intent intent = getIntent();
				
		hlv.setPadding(DpUtils.getPixelsFromDP(this, 6), DpUtils.getPixelsFromDP(this, 6),
				DpUtils.getPixelsFromDP(this, 6), 0);
		
		Point p2 = WindowUtils.getScreenSize(this);
		// Every launch must carry the type extra, as both start methods add it; getStringExtra
		// returns null without it.
		if(intent.getStringExtra(ACTION_CODE_TYPE).equals(INTENT_MODE_EVENT))
		{
			giList.add(ParkEventCache.getInstance().getObjectById(post.getId()));
			hlv.setAdapter(new ParkFeedEventsAdapter(this, new Park(), giList, true));
			// The event header gets a fixed size: the screen width minus the list's right padding,
			// and 290 dp tall.
			hlv.setLayoutParams(new AbsListView.LayoutParams(p2.x - listView.getPaddingRight(), DpUtils.getPixelsFromDP(this, 290)));
			inPostMode = false;
		} else {
			giList.add(post);	
			hlv.setAdapter(new ParkFeedPostsAdapter(this, giList, true));
			
			inPostMode = true;
		}
		// Headers go in before setAdapter, which ListView required before API 19. The order also
		// puts the item above the likes block.
		listView.addHeaderView(hlv);		
		listView.setDividerHeight(0);
		
		final ExpandableLayout expandableLayout = (ExpandableLayout) findViewById(R.id.first);
		
		List<User> users = new ArrayList<User>();
		post.getLikeUsers();
		if (post.getLikeUsers() != null) {
			users.addAll(post.getLikeUsers());
		}
		LikesAdapter adapter =  new LikesAdapter(this, users);
		LinearLayout contentLayout = (LinearLayout)expandableLayout.getContentRelativeLayout().findViewById(R.id.expandable_content_layout);
		if (post.getLikeUsers() != null) {
			Point p3 = WindowUtils.getScreenSize(this);
			for (User u : post.getLikeUsers()) {
				SingleLikeView likeView = new SingleLikeView(this, u);
				// Each liker row is the screen width minus 12 dp, matching the 6 dp side padding
				// given to the likes block below.
				likeView.setLayoutParams(new LinearLayout.LayoutParams(p3.x - DpUtils.getPixelsFromDP(this, 12), LayoutParams.WRAP_CONTENT));
				contentLayout.addView(likeView);
			}
		}
		
		// Move the likes block out of the layout and into the list header.
		LinearLayout parent = (LinearLayout)expandableLayout.getParent();
		// A view must leave its old parent before a ListView accepts it as a header, and headers
		// need AbsListView.LayoutParams.
		parent.removeView(expandableLayout);
		expandableLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		expandableLayout.setPadding(DpUtils.getPixelsFromDP(this, 6), 0, DpUtils.getPixelsFromDP(this, 6), 0);
		expandableLayout.getContentRelativeLayout().setMinimumWidth(1000);
		
		listView.addHeaderView(expandableLayout);
		
		
		// Stores the copy back, so a post with no likers holds an empty list rather than null.
		post.setLikeUsers(users);
		setupLikeUI();
		
		listView.setAdapter(commentAdapter);
		
		reloadComments();
		
		// Setup comment UI
		final EditText commentText = (EditText)findViewById(R.id.comment_pop_up_comment_text);
		findViewById(R.id.comment_pop_up_comment_btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input sends nothing. Any other text, including only spaces, is posted as
				// typed.
				if (!commentText.getText().toString().isEmpty()) {
					new GalleryPictureCommentCreate(ActivityPostComments.this).create(post.getDog(), post, commentText.getText().toString(),
							new TAction<Comment>() {
								@Override
								public void execute(Comment param) {	
									// Posts to the text field's handler so the view updates run on
									// the thread that owns the views.
									commentText.getHandler().post(new Runnable() {
										@Override
										public void run() {
											commentText.setText("");
											Adapter adapter = listView.getAdapter();
											// With headers added, getAdapter returns the
											// HeaderViewListAdapter wrapper, so the second branch
											// unwraps it to notify the comments adapter.
											if (adapter instanceof BaseAdapter) {
												((BaseAdapter)adapter).notifyDataSetChanged();
											} else if (adapter instanceof HeaderViewListAdapter){
												((BaseAdapter)(((HeaderViewListAdapter) adapter).getWrappedAdapter())).notifyDataSetChanged();
											}
											hideKeyboard();
										}
									});										
								}
							}, new TAction<String>() {
								@Override
								public void execute(String param) {
									commentText.getHandler().post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ActivityPostComments.this, "ERROR", Toast.LENGTH_LONG).show();
										}
									});
								}
							});
				}
			}
		});		
	}
	
	
	private void setupLikeUI() {
		ExpandableLayout expandableLayout = (ExpandableLayout) findViewById(R.id.first);
		TextView likesText = (TextView) expandableLayout.getHeaderRelativeLayout().findViewById(R.id.comment_pop_up_likes);
		String likeString = "";
		if (post.getLikeCount() == 0) {
			likesText.setText(Html.fromHtml("<B>" + "No likes" + "</B>"));	
		} else {
			if (post.getLikeCount() > 0) {
				// curent counts the names written so far, starting with "you" when the current
				// user liked the post.
				int curent = 0;
				
				if (post.isLikedByCurrentUser()) {
					likeString = likeString + "<B>" + WoofApplication.getContext().getString(R.string.pop_up_comments_you_txt) + "</b>";
					curent++;
				}
				
				
				if (post.getLikeUsers() != null) {
					
					// Name at most three likers, skipping the current user.
					for (User user : post.getLikeUsers()) {
						if (user.getId().equals(UserManager.getInstance().getCurrentUser().getId())) {
							continue;
						}	
						// The "and" string joins a name only when exactly one like remains
						// unnamed. Example: 2 likes by A and B, none by the user. A gets no
						// joiner; then 2 − 1 = 1, so B follows "and".
						if (post.getLikeCount() - curent == 1) {
							likeString += ((likeString.length() > 0) ?  WoofApplication.getContext().getString(R.string.pop_up_comments_and_txt) + "<B>" : "<B>") + user.getFirstName() + "</b>";
						} else if (post.getLikeCount() - curent != 1) {
							likeString += ((likeString.length() > 0) ?  ", <B>" : "<B>") + user.getFirstName() + "</b>";
						}
						
						
						
						// At most three names are written, counting "you". Example: 5 likes
						// including the user, likers A to D: you, A, B, then the cap. Then 5 − 3 =
						// 2 others is appended.
						if (++curent >= 3) {
							break;
						}
					}
					if (post.getLikeCount() > 3) {
						likeString += ((likeString.length() > 0) ? WoofApplication.getContext().getString(R.string.pop_up_comments_and_txt) + "<B>" : "") +
								(post.getLikeCount() - 3) + WoofApplication.getContext().getString(R.string.pop_up_comments_others_txt) + "</b>";
					}
					
					// The like_this string is used for more than one like, or for a single like by
					// the user. A single like by someone else uses likes_this.
					if (post.getLikeCount() > 1 || (post.getLikeCount() == 1 && post.isLikedByCurrentUser())) {
						likesText.setText(Html.fromHtml(likeString + WoofApplication.getContext().getString(R.string.pop_up_comments_like_this_txt)));
					} else if (post.getLikeCount() == 1) {
						likesText.setText(Html.fromHtml(likeString + WoofApplication.getContext().getString(R.string.pop_up_comments_likes_this_txt)));
					}
					
				}		
			}		
		}
	}
	
	private void reloadComments() {
		// Built in onCreate, so it posts to the UI thread.
		final Handler handler = new Handler();
		
		new GalleryPictureComments(this).getGalleryPictureComments(post.getDog(), post, new TAction<List<Comment>>() {
			@Override
			public void execute(List<Comment> param) {
				
				post.setComments(param);
				
				final PostCommentAdapter commentAdapter = new PostCommentAdapter(ActivityPostComments.this, post.getComments());
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						ListView listView = (ListView)(ActivityPostComments.this.findViewById(R.id.comment_pop_up_list_view));
						// Replaces the adapter set in initCommentsUI. The headers belong to the
						// ListView, so they stay.
						listView.setAdapter(commentAdapter);
					}
				});
				
			}
		}, new StandartErrorAction());
	}
}
