package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.fw.serverapi.user.UserNotificationsGetCount;
import com.dortarex.ui.adapters.NewsPagerAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.views.MyViewPager;

/**
 * Two tabs share one pager: notifications on page 0 and chat on page 1. The fragment listens to
 * chat events to keep the unread badge current and unregisters in onDetach.
 */
public class NewsFragment extends BaseWoofFragment implements
        QuickBloxManager.ChatListener {

    private boolean isInSingleRecommendMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news,
                container, false);

        return view;
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        final Handler handler = new Handler();

        final MyViewPager viewPager = (MyViewPager) getView()
                .findViewById(R.id.viewPager);
        // Paging is enabled now, but the posted runnable turns it off again when it sets the
        // adapter. After that, only the tab buttons change pages.
        viewPager.setPagingEnabled(true);

        final NewsPagerAdapter recommendationPagerAdapter = new NewsPagerAdapter(getView()
                .getContext(), getFragmentManager(), viewPager);

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Any exception while attaching the adapter is dropped, and the pager is left
                    // as it was.
                    try{
                        if (viewPager != null && recommendationPagerAdapter != null) {
                            viewPager.setPagingEnabled(false);
                            viewPager
                                    .setAdapter(recommendationPagerAdapter);
                            viewPager.setOffscreenPageLimit(2);
                        }
                    }catch(Exception e){
                        
                    }
                   
                }
            });
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(2);
            getView().findViewById(R.id.btn_tab_notifications).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tab buttons select the page and update the highlight to match:
					// notifications is page 0, chat is page 1.
					viewPager.setCurrentItem(0);
					changeIconsAndTextColors(false);
				}
			});
            getView().findViewById(R.id.btn_tab_chat).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(1);
					changeIconsAndTextColors(true);
				}
			});
        }

        setCounterMarkers();
        // Every addChatListener here is paired with removeChatListener in onDetach.
        QuickBloxManager.getInstance().addChatListener(this);
    }
    
    /**
     * The active tab gets the pressed icon and white text. The other tab gets the normal icon and
     * gray text.
     */
    private void changeIconsAndTextColors(boolean isChat) {
    	ImageView newsIcon = ((ImageView) getView()
                .findViewById(R.id.btn_tab_notifications_icon));
    	
    	ImageView chatIcon = ((ImageView) getView()
                .findViewById(R.id.btn_tab_chat_icon));
    	
    	TextView newsText = ((TextView) getView()
                .findViewById(R.id.btn_tab_notifications_text));
    	
    	TextView chatText = ((TextView) getView()
                .findViewById(R.id.btn_tab_chat_text));
    	
    	if(isChat) {
    		chatIcon.setImageResource(R.drawable.icon_messages_pressed);
			newsIcon.setImageResource(R.drawable.icon_notifications_normal);
			
			chatText.setTextColor(getResources().getColor(R.color.white));
			newsText.setTextColor(getResources().getColor(R.color.icon_gray));
    	} else {
    		chatIcon.setImageResource(R.drawable.icon_messages_normal);
			newsIcon.setImageResource(R.drawable.icon_notifications_pressed);
			
			newsText.setTextColor(getResources().getColor(R.color.white));
			chatText.setTextColor(getResources().getColor(R.color.icon_gray));
    	}
    }

    public void setCounterMarkers() {
        setNotificationsCounter();
        setChatCounter();
    }

    /**
     * Runs only for a logged-in user. The count arrives asynchronously and is applied through a
     * handler bound to the calling thread.
     */
    public void setNotificationsCounter() {

        if (UserManager.getInstance().getCurrentUser() != null) {

            final Handler handler = new Handler();

            UserNotificationsGetCount getCount = new UserNotificationsGetCount(
                    getView().getContext());
            getCount.getCount(UserManager.getInstance().getCurrentUser()
                    .getId(), new TAction<Integer>() {

                @Override
                public void execute(Integer count) {
                    final Integer finalCount = count;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            View newsCounter = getView().findViewById(
                                    R.id.news_count);

                            if (newsCounter != null) {

                                // A count of zero or less hides the badge. INVISIBLE keeps its
                                // space so the tab layout does not shift. A count of 3 shows "3".
                                if (finalCount > 0) {
                                    ((TextView) newsCounter).setText(""
                                            + String.valueOf(finalCount));
                                    ((TextView) newsCounter)
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    ((TextView) newsCounter)
                                            .setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }

            }, new StandartErrorAction());
        }
    }

    /**
     * Reads the unread count synchronously from QuickBloxManager and touches views directly, so it
     * must run on the UI thread.
     */
    public void setChatCounter() {
        int unreadMessagesCount = QuickBloxManager.getInstance()
                .getUnreadMessageCount();

        if (unreadMessagesCount > 0) {
            ((TextView) getView().findViewById(R.id.chat_count))
                    .setText("" + unreadMessagesCount);
            ((TextView) getView().findViewById(R.id.chat_count))
                    .setVisibility(View.VISIBLE);
        } else {
            ((TextView) getView().findViewById(R.id.chat_count))
                    .setVisibility(View.INVISIBLE);
        }

        TextView chatCountView = ((TextView) getView().findViewById(
                R.id.chat_count));
        TextView newsCountView = ((TextView) getView().findViewById(
                R.id.news_count));
    }

    @Override
    public void onChatLogin() {

    }

    @Override
    public void onIncomingChatMessage(ChatMessage chatMessage) {
        // Chat callbacks are not assumed to be on the UI thread, so the view update is posted to
        // it.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setChatCounter();
            }
        });
    }

    @Override
    public void onFetchOldMessages() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops the manager from calling into a fragment that has no activity.
        QuickBloxManager.getInstance().removeChatListener(this);
    }
}
