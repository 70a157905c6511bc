/*
 * Feeds a ListView with recommendation rows and drives a sliding transition between the list and a
 * single-recommendation view. getView binds each row through a cached ViewHolderItem and attaches
 * a click handler that marks the item read on the server, passes it to loadRecommend and, when
 * switchToSingleRecommend is set, raises the left-slide flags and refreshes. switchToListView
 * raises the right-slide flags instead. startAnim reads those flags as rows are rebound, and the
 * animation listeners clear them. The flags are mutable state shared by click handlers, handler
 * posts and animation callbacks.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.serverapi.user.UserRecommendationMarkAsRead;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class NewRecommendAdapter extends BaseAdapter {

	private Context context;
	private List<Recommendation> recommendations;
	private static final int TRANSLATE_ANIMATION_DURATION = 200;
	private final TAction<Recommendation> loadRecommend;
	private final Action switchToSingleRecommend ;
	private int lastPos = 0 ;
	/**
	 * Slide-direction flags that startAnim reads; isFirst decides whether the animation being
	 * built gets a listener that clears the flags.
	 */
	private boolean isAnimateToLeftNeeded = false;
	private boolean isFirst = false;
	private boolean isAnimateToRightNeeded = false;
	private boolean isAnimated = true;
	private final ListView lv ;
	/**
	 * lv may be null, and then the visibility changes are skipped; with a null
	 * switchToSingleRecommend a click only loads the item and no slide runs.
	 */
	public NewRecommendAdapter( Context context, List<Recommendation> recommendations , ListView lv , boolean isAnimated, TAction<Recommendation> loadRecommend , Action switchToSingleRecommend) {
		this.context = context;
		this.recommendations = recommendations;
		this.loadRecommend = loadRecommend;
		this.switchToSingleRecommend = switchToSingleRecommend;
		this.isAnimated = isAnimated;
		this.lv = lv;
	}

	public void reloadList(final List<Recommendation> recommendations,Handler handler) {
		// The list reference is swapped on the handler's thread together with the refresh.
		handler.post(new Runnable() {
			public void run() {
				NewRecommendAdapter.this.recommendations = recommendations;
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The flags are set at once on the caller's thread, while showing the list and rebinding are
	 * posted to the handler so startAnim slides the rows back in.
	 */
	public void switchToListView(Handler handler) {
		this.isAnimateToRightNeeded  = true;
		this.isFirst = true;
		handler.post(new Runnable() {
			public void run() {
				if(lv!= null) {
					lv.setVisibility(View.VISIBLE);
				}
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are not reached for it.
		return recommendations != null ? recommendations.size() : 0;
	}

	@Override
	public Recommendation getItem(int position) {
		return recommendations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		// A view is inflated only when there is none to recycle; the holder stored as the tag
		// spares later findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_recommend, parent, false);

			viewHolder = new ViewHolderItem();
			viewHolder.headerText = (TextView) convertView.findViewById(R.id.text_header);
			viewHolder.bodyText = (TextView) convertView.findViewById(R.id.text_body);
			viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			viewHolder.commentCounter = (TextView) convertView.findViewById(R.id.comment_counter);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.newMarker = (ImageView) convertView.findViewById(R.id.new_marker);

			convertView.setTag(viewHolder);
		} else { 
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		final Recommendation currentItem = getItem(position);

		if (currentItem.isRead()) {
			viewHolder.newMarker.setVisibility(View.GONE);
		} else {
			viewHolder.newMarker.setVisibility(View.VISIBLE);
		}

		viewHolder.headerText.setText(currentItem.getTitile());
		viewHolder.bodyText.setText(currentItem.getSubtitle());
		String timestampString = "";
		// The pattern has no zero padding and a two-digit year, and it uses the default locale.
		DateFormat df = new SimpleDateFormat("d/M/yy");
		timestampString += df.format(currentItem.getTimestamp());
		viewHolder.timestamp.setText(timestampString);
		// For a count of 3 the row shows "3" followed by the string resource, underlined as one
		// run.
		viewHolder.commentCounter.setText(Html.fromHtml("<u>" + String.valueOf(currentItem.getCommentsCount()) + context.getString(R.string.new_recommend_adapter_comments_txt) + "</u>"));
		
		// Clearing first keeps a recycled row from showing the previous item's picture while the
		// new one loads or when the item has no URL.
		viewHolder.image.setImageDrawable(null);
		if (currentItem.getPictureUrl() != null) {
			ImageLoaderUtils.loadSmallPictureWithUrlVerify(currentItem.getPictureUrl(), viewHolder.image, false);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only for unread items with a signed-in user; the success
				// callback sets the read flag and the failure callback clears it, and the marker
				// changes only on a later rebind.
				if (!currentItem.isRead() && UserManager.getInstance() != null && UserManager.getInstance().getCurrentUser() != null) {
					UserRecommendationMarkAsRead markAsRepliedServerApi = new UserRecommendationMarkAsRead(context);
					markAsRepliedServerApi.markAsRead(UserManager.getInstance().getCurrentUser(), currentItem, new TAction<Recommendation>() {
						@Override
						public void execute(Recommendation param) {
							currentItem.setRead(true);
						}
					}, new TAction<String>() {
						@Override
						public void execute(String param) {
							currentItem.setRead(false);
						}
					});
				}
				// loadRecommend runs on every click, whether or not a mark-as-read request was
				// sent.
				loadRecommend.execute(currentItem);
				// The flags are raised before the refresh so the rows rebound by
				// notifyDataSetChanged slide out to the left.
				if(switchToSingleRecommend != null) {
					isAnimateToLeftNeeded  = true;
					isFirst = true;
					switchToSingleRecommend.execute();
					notifyDataSetChanged();
				}
			}
		});
		// This runs for every bound row, including recycled ones, so rows that scroll in while a
		// flag is set animate too.
		startAnim(convertView, position);

		return convertView;
	}

	public static class ViewHolderItem {
		TextView headerText;
		TextView bodyText;
		TextView timestamp;
		TextView commentCounter;
		ImageView image;
		ImageView newMarker;
	}

	private void startAnim(View convertView, int position) {
		// Slides the rows out to the left when opening a single recommendation,
		// or back in from the left when returning to the list.
		if(isAnimated) {
			if(isAnimateToLeftNeeded){
				// The row moves from its own position to one full width to the left, with no
				// vertical change, over 200 ms.
				Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
						0.0f);
				outToLeft.setDuration(TRANSLATE_ANIMATION_DURATION);
				// The flags are cleared only when an animation actually starts, so rows bound
				// earlier in the same pass still see them set; at the end the list is hidden.
				if(isFirst) {
					outToLeft.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationEnd(Animation animation) {
							if(lv!= null) {
								lv.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							isAnimateToLeftNeeded  = false;
							isFirst=false;
						}
						
					});
				}
				convertView.startAnimation(outToLeft);
			}  else {
				if(isAnimateToRightNeeded){
					// This is the reverse slide: from one width to the left back to the row's own
					// position.
					Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
							0.0f);
					outToLeft.setDuration(TRANSLATE_ANIMATION_DURATION);
					if(isFirst) {
						outToLeft.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationEnd(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationStart(Animation animation) {
								isAnimateToRightNeeded  = false;
								isFirst=false;
							}

						});
						convertView.startAnimation(outToLeft);
					}
				}
			}
		}
	}
}
