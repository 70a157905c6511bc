/*
 * A chat tab that lists cached conversations, newest first. While the search field has text, user
 * search results replace that list, and picking an entry from either list opens
 * ChatMessagesActivity after a block check. The fragment registers as a QuickBloxManager chat
 * listener in onResume and unregisters in onPause, and each listener callback rebuilds the UI
 * through initUI. initUI refreshes the unread-count badge in the hosting activity, rebuilds the
 * conversation list and reattaches the search watcher.
 */
package com.dortarex.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.caches.ChatConversationCache;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.ChatConversation;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.search.SearchUsers;
import com.dortarex.fw.serverapi.xmpp.XmppBlocks;
import com.dortarex.ui.activities.ChatMessagesActivity;
import com.dortarex.ui.adapters.ChatConversationAdapter;
import com.dortarex.ui.adapters.SingleUserListAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link android.app.Fragment} subclass.
 */
public class ChatPageFragment extends BaseWoofFragment implements QuickBloxManager.ChatListener {

    /**
     * Kept so initSearch can remove the previous watcher before adding a new one. initUI runs on
     * every resume and chat event, so without this the field would gain one more watcher each
     * time, and every edit would start one search per watcher.
     */
    private TextWatcher searchWatcher;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_chat_tab, container, false);

        return view;
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        // The view with id pb is shown only while the chat is not logged in, and
        // onFetchOldMessages hides it again.
        if(!QuickBloxManager.getInstance().isLoggedIn()) {
            getView().findViewById(R.id.pb).setVisibility(View.VISIBLE);
        }

        // Called once with false and once with true. No callback is passed, so nothing here waits
        // for the results.
        new XmppBlocks(getView().getContext()).getAllXmppBlockedUsersUsers(false);
        new XmppBlocks(getView().getContext()).getAllXmppBlockedUsersUsers(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        QuickBloxManager.getInstance().addChatListener(this);
        initUI(getView().getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistered here so that the callbacks, which all call getView(), do not arrive while
        // the fragment is paused.
        QuickBloxManager.getInstance().removeChatListener(this);
    }

    public void initUI(final Context context) {
        // The badge lives in the activity's layout rather than this fragment's view, so it is
        // skipped when the fragment is detached or the activity has no badge.
        if(getActivity() != null) {
            View chatCount = getActivity().findViewById(R.id.chat_count);
            if (chatCount != null) {
                int count = QuickBloxManager.getInstance().getUnreadMessageCount();
                ((TextView) chatCount).setText("" + count);
                // A count of 0 hides the badge, while a count of 3 shows "3".
                chatCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            }
        }

        initConversations(context);

        initSearch(context);
    }

    private void initSearch(final Context context) {
        final Handler handler = new Handler();

        EditText search = (EditText)getView().findViewById(R.id.search_button);
        if(search != null) {
            if(searchWatcher != null) {
                search.removeTextChangedListener(searchWatcher);
            }
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field brings back the conversation list. Any other text sends a
                    // server search, one request per edit.
                    if(s.toString().isEmpty()) {
                        initConversations(context);
                    } else {
                        new SearchUsers(context).search(s.toString(), new TAction<List<User>>() {
                            @Override
                            public void execute(final List<User> users) {
                                // Results are applied through the Handler created in initSearch,
                                // so the list changes on the thread that called initSearch.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SingleUserListAdapter userAdapter = new SingleUserListAdapter(context, users);

                                        ListView listViewConversations = (ListView)getView().findViewById(R.id.list_view_conversations);
                                        listViewConversations.setAdapter(userAdapter);

                                        userAdapter.setOnUserSelectedAction(new TAction<User>() {
                                            @Override
                                            public void execute(final User user) {
                                                executeChatOpenWithBlockTest(user, new Action() {
                                                    @Override
                                                    public void execute() {
                                                        ((EditText)getView().findViewById(R.id.search_button)).setText("");
                                                        // Clearing the field just above fires
                                                        // afterTextChanged with empty text, so the
                                                        // conversation list is rebuilt before the chat
                                                        // screen opens.
                                                        ChatMessagesActivity.startWithoutDialogData(context, user);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        }, new StandartErrorAction());
                    }
                }
            };
            search.addTextChangedListener(searchWatcher);
        }
    }

    private void initConversations(final Context context) {
        // A new list is sorted, so the cache's own collection is not reordered.
        List<ChatConversation> conversations = new ArrayList<>();
        conversations.addAll(ChatConversationCache.getInstance().getAllObjects());

        // Newest conversations first
        Collections.sort(conversations, new Comparator<ChatConversation>() {
            @Override
            public int compare(ChatConversation one, ChatConversation two) {
                Long a =  one.getQbDialog().getLastMessageDateSent();
                Long b = two.getQbDialog().getLastMessageDateSent();
                
                // Comparing b to a gives descending order, so a conversation last sent at 2000
                // sorts before one last sent at 1000.
                return b.compareTo(a);
            }


        });

        ListView listViewConversations = (ListView)getView().findViewById(R.id.list_view_conversations);
        if(listViewConversations != null) {
            View empty = getView().findViewById(R.id.list_view_conversations_empty_view);

            listViewConversations.setEmptyView(empty);

            listViewConversations.setAdapter(new ChatConversationAdapter(context, conversations, new TAction<ChatConversation>() {
                @Override
                public void execute(final ChatConversation param) {
                    executeChatOpenWithBlockTest(param.getUser(), new Action() {
                        @Override
                        public void execute() {
                            // The existing dialog is passed along so the chat opens on that
                            // conversation, whereas the search path passes only the user.
                            ChatMessagesActivity.startWithoutDialogData(context, param.getUser(), param.getQbDialog());
                        }
                    });
                }
            }));
        }
    }

    /**
     * Opens a chat only when neither side has blocked the user. If the current user blocked them,
     * a yes/no popup offers to unblock, and after a successful unblock the check runs again with
     * the same action. If they blocked the current user, an error popup is shown. Otherwise the
     * action runs, and a null action does nothing.
     */
    private void executeChatOpenWithBlockTest(final User user, final Action action) {
        if(UserManager.getInstance().getUsersIveBlocked().contains(user)) {
            DialogGenerator.generate(getActivity(), new PopUpGreenYesNo("USER BLOCKED", "YOU'VE BLOCKED THIS USER DO YOU WANT TO UNBLOCK HIM/HER?", "YES", "NO", new TAction<Action>() {
                @Override
                public void execute(final Action afterAnimation) {
                    final Handler handler = new Handler();
                    new XmppBlocks(getView().getContext()).unblock(user, new Action() {
                        @Override
                        public void execute() {
                            // Answered on the request's thread, so the screens change on the UI thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                            // Running the check again after the unblock lets the chat open in the
                            // same flow, and afterAnimation from the popup runs after that.
                            executeChatOpenWithBlockTest(user, action);

                            afterAnimation.execute();
                                }
                            });
                        }
                    }, new TAction<String>() {
                        // Unblock errors are ignored, so no chat opens and afterAnimation is never
                        // called.
                        @Override
                        public void execute(String param) {

                        }
                    });
                }
            }, new Action() {
                @Override
                public void execute() {

                }
            }));
        } else if(UserManager.getInstance().getUsersBlockedMe().contains(user)) {
            DialogGenerator.generate(getActivity(), new PopUpError("THIS USER BLOCKED YOU :-("));
        } else if(action != null) {
            action.execute();
        }
    }

    @Override
    public void onChatLogin() {
        // Every chat event rebuilds the whole UI, including a new conversation adapter and a new
        // search watcher.
        initUI(getView().getContext());
    }

    @Override
    public void onIncomingChatMessage(ChatMessage chatMessage) {
        initUI(getView().getContext());
    }

    @Override
    public void onFetchOldMessages() {
        // When old messages arrive, this hides the view shown in onLoaded, then refreshes the UI.
        View pb = getView().findViewById(R.id.pb);
        if(pb != null) {
            pb.setVisibility(View.GONE);
        }

        initUI(getView().getContext());
    }
}
