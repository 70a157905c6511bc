/*
 * Shows one recommendation as a list whose header is built by SingleRecommendationController and
 * whose rows are the comments of the recommendation's gallery post. onLoaded builds the header,
 * adds it to the list and fetches comments with isInit true, which sets a fresh CommentAdapter.
 * The header's action later refetches with isInit false, which refills that adapter in place.
 * Server callbacks hand their view work to a Handler made in onLoaded, so views are touched on
 * that thread. reloadRecommendation swaps in a new recommendation and replaces the rows with
 * recommendation comments, and it needs onLoaded to have built the header first.
 */
package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.models.RecommendationComment;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.fw.serverapi.user.RecommendationCommentsGetAll;
import com.dortarex.ui.adapters.CommentAdapter;
import com.dortarex.ui.adapters.RecommendCommentAdapter;
import com.dortarex.ui.controlpartial.recommendations.SingleRecommendationController;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

import java.util.ArrayList;
import java.util.List;

public class SingleRecommendationFragment extends BaseWoofFragment {
	/**
	 * Set by init or reloadRecommendation; when it is null, onLoaded still builds the header but
	 * fetches no comments.
	 */
	private Recommendation recommendation = null;
	private SingleRecommendationController singleRecommendationController = null;
	private View singleRecommendationView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_single_recommendation,
				container, false);
		return view;
	}

	/**
	 * Returns this so creation and setup can be chained; it must be called before the fragment
	 * starts, since onLoaded reads the recommendation.
	 */
	public SingleRecommendationFragment init(Recommendation recommendation) {
		this.recommendation = recommendation;
		return this;
	}
	
	@Override
	public void onLoaded() {
		super.onLoaded();
		// Created on the thread running onStart, so runnables posted from the comment callbacks
		// run back on that thread.
		final Handler handler = new Handler();
		singleRecommendationController = new SingleRecommendationController();
		// The action given here refetches comments without replacing the adapter; when it fires is
		// decided inside the controller.
		singleRecommendationView = singleRecommendationController.generateView(getView().getContext(), recommendation, new Action(){

			@Override
			public void execute() {
				getComments(handler, false);
				
			}});
		// getView returns a childless placeholder once the real view is gone, so this lookup
		// yields null and all list work is skipped.
		final ListView lv = (ListView) getView().findViewById(R.id.single_recommend_list_view);
		if(lv != null)  {
			// The header is added before any adapter is set, so ListView wraps every later adapter
			// in a WrapperListAdapter, which getComments unwraps.
			lv.addHeaderView(singleRecommendationView);
			if(recommendation != null) {
				getComments(handler, true);
			}
		}
	}
	
	/**
	 * Fetches the post's comments and records their count on the post. With isInit true it sets a
	 * new CommentAdapter, empty on a null result or on error; with isInit false it only refills an
	 * adapter already in place and ignores errors.
	 */
	private void getComments(final Handler handler,final boolean isInit) {
		final ListView lv = (ListView) getView().findViewById(R.id.single_recommend_list_view);
		if(lv != null)  {
			final GalleryImage post = recommendation.getPost();
			new GalleryPictureComments(getView().getContext()).getGalleryPictureComments(null, post, new TAction<List<Comment>>() {
				@Override
				public void execute(final List<Comment> param) {
					if(param!= null) {
						// The count is stored even when no list update follows, e.g. 4 returned
						// comments set the post's count to 4 before any adapter work.
						post.setCommentsNumber(param.size());
					}
					if(isInit) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(param == null) {
									// A null result still gets an empty adapter, so the list shows
									// an empty comment list below the header.
									lv.setAdapter(new CommentAdapter(getView().getContext(), new ArrayList<Comment>()).setInverseText(true));
								}
								else {
									lv.setAdapter(new CommentAdapter(getView().getContext(), param).setInverseText(true));
								}
							}});
					}
					else if(lv != null && lv.getAdapter() instanceof WrapperListAdapter && 
							  ((WrapperListAdapter)lv.getAdapter()).getWrappedAdapter() instanceof CommentAdapter) {
						final CommentAdapter tempAdapter = (CommentAdapter) ((CommentAdapter)((WrapperListAdapter)lv.getAdapter()).getWrappedAdapter());
						// The list is changed and notified together on the handler's thread.
						handler.post(new Runnable() {
						@Override
						public void run() {
						tempAdapter.reloadList(param);
						tempAdapter.notifyDataSetChanged();
						}});
					}
				}},new TAction<String>() {

					@Override
					public void execute(String param) {
						if(isInit) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									lv.setAdapter(new CommentAdapter(getView().getContext(), new ArrayList<Comment>()).setInverseText(true));
								}});
						}
					}});
		}
	}
	
	/**
	 * Same flow as getComments but for recommendation comments: the count goes on the
	 * recommendation and rows use RecommendCommentAdapter. Here reloadList runs on the callback's
	 * thread and only the notify is posted to the handler.
	 */
	private void getCommentsOld(final Handler handler, final boolean isInit) {
		final ListView lv = (ListView) getView().findViewById(R.id.single_recommend_list_view);
		if(lv != null) {
			new RecommendationCommentsGetAll(getView().getContext())
					.getAll(recommendation, new TAction<List<RecommendationComment>>() {
						@Override
						public void execute(final List<RecommendationComment> param) {
							if(param!= null) {
								recommendation.setCommentsCount(param.size());
							}
							if(isInit) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(param == null) {
											lv.setAdapter(new RecommendCommentAdapter(getView().getContext(), new ArrayList<RecommendationComment>(), recommendation));
										}
										else {
											lv.setAdapter(new RecommendCommentAdapter(getView().getContext(), param, recommendation));
										}
									}});
							}else if(lv != null && lv.getAdapter() instanceof WrapperListAdapter && 
									       ((WrapperListAdapter)lv.getAdapter()).getWrappedAdapter() instanceof RecommendCommentAdapter) {
								final RecommendCommentAdapter tempAdapter = (RecommendCommentAdapter) ((RecommendCommentAdapter)((WrapperListAdapter)lv.getAdapter()).getWrappedAdapter());
								tempAdapter.reloadList(param, recommendation);
								handler.post(new Runnable() {
								@Override
								public void run() {
								tempAdapter.notifyDataSetChanged();
								}});
							}
						}}, new TAction<String>() {

							@Override
							public void execute(final String param) {
								if(isInit) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											lv.setAdapter(new RecommendCommentAdapter(getView().getContext(), new ArrayList<RecommendationComment>(), recommendation));
										}});
								}


							}});
		}
	}

	/**
	 * Loads the new recommendation into the existing header and replaces the rows with its
	 * recommendation comments, empty on error. Before onLoaded has built the header, only the
	 * field is updated.
	 */
	public void reloadRecommendation(Recommendation recommendation) {
		this.recommendation = recommendation;
		final ListView lv = (ListView) getView().findViewById(R.id.single_recommend_list_view);
		if(lv != null && singleRecommendationController!= null && singleRecommendationView != null)  {
			singleRecommendationController.loadRecommend(recommendation, singleRecommendationView);
			// A new Handler is made here because the one from onLoaded is not kept; it binds to
			// the thread calling this method.
			final Handler handler = new Handler();
			new RecommendationCommentsGetAll(getView().getContext())
			.getAll(recommendation, new TAction<List<RecommendationComment>>() {
				@Override
				public void execute(final List<RecommendationComment> param) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							lv.setAdapter(new RecommendCommentAdapter(getView().getContext(), param, recommendation));
						}});
				}}, new TAction<String>() {

					@Override
					public void execute(String param) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								lv.setAdapter(new RecommendCommentAdapter(getView().getContext(), new ArrayList<RecommendationComment>(), recommendation));
							}});
					}});

		}
	}

	/**
	 * Selecting position 0 brings the header row into view, since header rows come before the
	 * adapter's rows; skipped until the header exists.
	 */
	public void scrollToTop() {
		final ListView lv = (ListView) getView().findViewById(R.id.single_recommend_list_view);
		if(lv != null && singleRecommendationController!= null && singleRecommendationView != null)  {
			lv.setSelection(0);
		}
	}

}
