/*
 * Singleton holding the chat client, its listeners and an in-memory map of unread counts per
 * dialog id. The flow is initApi to decide whether chat is usable, then initChatSystem to log in,
 * signing up once on failure. Then onLoggedIn attaches the message listener, tells the
 * ChatListeners and loads all dialogs and their messages into the caches. Incoming messages and
 * read marks keep unreadCounts current. The loginAttempt counter lets logout cancel a login still
 * in flight.
 */
package com.dortarex.fw.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.result.Result;
import com.quickblox.users.model.QBUser;
import com.quickblox.users.task.TaskSignUpSignIn;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.caches.ChatConversationCache;
import com.dortarex.fw.caches.ChatMessageCache;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.fw.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Chat over QuickBlox: the current user's chat account (kept in SharedPreferences), login, the
 * conversations in ChatConversationCache, sending, unread counts per dialog and the chat listeners.
 * Listeners are called on the main thread.
 */
public class QuickBloxManager {

    private static final String TAG = "QuickBloxManager";
    /**
     * Keys in the default SharedPreferences for the chat account. The id is stored only when
     * known, so a missing key means no id.
     */
    private static final String QB_ID = "qb_user_id";
    private static final String QB_LOGIN = "qb_user_login";
    private static final String QB_PASSWORD = "qb_user_password";

    private static QuickBloxManager instance;

    private final QBChatService chat = new QBChatService();
    private final List<ChatListener> chatListeners = new CopyOnWriteArrayList<ChatListener>();
    /**
     * Maps dialog id to the service's unread count. It is rebuilt on fetch, overwritten on each
     * incoming message and after a read mark, and summed by getUnreadMessageCount.
     */
    private final Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
    // Raised by every login and logout, so a login answered after a later call is dropped.
    private final AtomicInteger loginAttempt = new AtomicInteger();
    /**
     * Set only by initApi, and false until initApi has been called.
     */
    private boolean active;

    public static QuickBloxManager getInstance() {
        if (instance == null) {
            instance = new QuickBloxManager();
        }
        return instance;
    }

    public interface ChatListener {
        void onChatLogin();

        void onFetchOldMessages();

        void onIncomingChatMessage(ChatMessage chatMessage);
    }

    /**
     * The chat that is open: its user, its dialog (null until created) and the opponent's chat id.
     */
    public static class ChatHolder {
        /**
         * Static, so the open chat is one app-wide value shared by every screen that reads it.
         */
        private static User currentUser;
        private static QBDialog currentDialog;

        public static User getCurrentUser() {
            return currentUser;
        }

        public static void setCurrentUser(User user) {
            currentUser = user;
        }

        public static QBDialog getCurrentDialog() {
            return currentDialog;
        }

        public static void setCurrentDialog(QBDialog dialog) {
            currentDialog = dialog;
        }

        /**
         * Prefers the dialog's occupants. With no dialog it falls back to the user's XMPP id, and
         * returns null when neither is set.
         */
        public static Integer getOpponent() {
            if (currentDialog != null) {
                return getOpponentByDialog(currentDialog);
            }
            return currentUser != null ? currentUser.getXmppId() : null;
        }

        /**
         * The occupant of the dialog who is not the current chat user.
         */
        public static Integer getOpponentByDialog(QBDialog dialog) {
            // A dialog whose only occupant is the current chat user yields null. If no id is
            // stored, me is null and the first occupant is returned.
            Integer me = getInstance().getCurrentQBUser().getId();
            for (Integer occupant : dialog.getOccupants()) {
                if (!occupant.equals(me)) {
                    return occupant;
                }
            }
            return null;
        }
    }

    public void setCurrentQBUser(Integer id, String login, String password) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext()).edit();
        // A null id removes the key rather than storing 0, so getCurrentQBUser can tell a missing
        // id from 0.
        if (id != null) {
            editor.putInt(QB_ID, id);
        } else {
            editor.remove(QB_ID);
        }
        // commit writes synchronously, so the account is saved before this returns. A null login
        // or password removes that key.
        editor.putString(QB_LOGIN, login).putString(QB_PASSWORD, password).commit();
    }

    public QBUser getCurrentQBUser() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        QBUser user = new QBUser(preferences.getString(QB_LOGIN, null), preferences.getString(QB_PASSWORD, null));
        // A missing id becomes null, not the default 0, and initApi treats null as no account.
        user.setId(preferences.contains(QB_ID) ? preferences.getInt(QB_ID, 0) : null);
        return user;
    }

    /**
     * Chat is active when the current user has a chat account.
     */
    public void initApi() {
        QBUser user = getCurrentQBUser();
        // All three parts must be present, so a login and password without an id still count as
        // inactive.
        active = user.getId() != null && user.getLogin() != null && user.getPassword() != null;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLoggedIn() {
        return chat.isLoggedIn();
    }

    /**
     * Logs in to chat, signing the account up first when the service does not know it yet.
     */
    public void initChatSystem() {
        // Each call takes a new attempt number, so only the newest login's result is acted on.
        loginToChat(getCurrentQBUser(), loginAttempt.incrementAndGet(), true);
    }

    private void loginToChat(final QBUser user, final int attempt, final boolean signUpIfUnknown) {
        chat.login(user, new QBCallbackImpl() {
            @Override
            public void onComplete(Result result) {
                // A stale attempt has been replaced by a later login or a logout. Its success is
                // undone by logging out, and it neither signs up nor notifies listeners.
                if (attempt != loginAttempt.get()) {
                    if (result.isSuccess()) {
                        chat.logout();
                    }
                    return;
                }
                if (result.isSuccess()) {
                    onLoggedIn();
                } else if (signUpIfUnknown) {
                    // Only the first failure tries sign-up. The retry passes false, so a second
                    // failure just logs and stops, which prevents a loop.
                    new TaskSignUpSignIn(new QBCallbackImpl() {
                        @Override
                        public void onComplete(Result result) {
                            if (result.isSuccess()) {
                                // The retry keeps the original attempt number, so a logout during
                                // sign-up still cancels it.
                                loginToChat(user, attempt, false);
                            } else {
                                RLog.d(TAG, "sign-up failed: " + result.getErrors());
                            }
                        }
                    }, user).performTask();
                } else {
                    RLog.d(TAG, "login failed: " + result.getErrors());
                }
            }
        });
    }

    private void onLoggedIn() {
        // Removing first keeps repeated logins from registering the listener twice and handling
        // each message twice.
        chat.removeMessageListener(messageListener);
        chat.addMessageListener(messageListener);
        for (ChatListener listener : chatListeners) {
            listener.onChatLogin();
        }
        // Listeners hear onChatLogin before the history loads. onFetchOldMessages follows once
        // every dialog has answered.
        chat.getDialogs(new QBEntityCallback<List<QBDialog>>() {
            @Override
            public void onSuccess(List<QBDialog> dialogs) {
                fetchOldMessages(dialogs);
            }

            @Override
            public void onError(List<String> errors) {
                RLog.d(TAG, "dialogs failed: " + errors);
            }
        });
    }

    /**
     * Rebuilds the conversation caches from the service's dialogs, then tells the listeners.
     */
    private void fetchOldMessages(List<QBDialog> dialogs) {
        // Caches and counts are cleared first, so the rebuild reflects only the dialogs returned
        // now.
        ChatConversationCache.getInstance().clear();
        ChatMessageCache.getInstance().clear();
        unreadCounts.clear();
        // A one-element array lets the anonymous callbacks count down a shared value. For example,
        // with 3 dialogs the listeners fire after the third reply, whether it succeeded or failed.
        final int[] left = {dialogs.size()};
        // With no dialogs, no callback ever counts down, so listeners are told right away.
        if (dialogs.isEmpty()) {
            onOldMessagesFetched();
        }
        for (final QBDialog dialog : dialogs) {
            unreadCounts.put(dialog.getDialogId(), dialog.getUnreadMessageCount());
            chat.getDialogMessages(dialog, new QBEntityCallback<List<QBChatMessage>>() {
                @Override
                public void onSuccess(List<QBChatMessage> messages) {
                    for (QBChatMessage message : messages) {
                        ChatMessage.createMessageOnReceive(dialog, message);
                    }
                    if (--left[0] == 0) {
                        onOldMessagesFetched();
                    }
                }

                @Override
                public void onError(List<String> errors) {
                    RLog.d(TAG, "messages failed: " + errors);
                    // A failed dialog still counts down, so one error can't keep
                    // onFetchOldMessages from firing.
                    if (--left[0] == 0) {
                        onOldMessagesFetched();
                    }
                }
            });
        }
    }

    private void onOldMessagesFetched() {
        for (ChatListener listener : chatListeners) {
            listener.onFetchOldMessages();
        }
    }

    private final QBMessageListener messageListener = new QBMessageListener() {
        @Override
        public void processMessage(QBDialog dialog, QBChatMessage message) {
            ChatMessage chatMessage = ChatMessage.createMessageOnReceive(dialog, message);
            // Records the dialog on the message's chat when the message has one.
            if (chatMessage.getChat() != null) {
                chatMessage.getChat().setQbDialog(dialog);
            }
            // The incoming dialog carries the service's current unread count, which replaces the
            // stored one.
            unreadCounts.put(dialog.getDialogId(), dialog.getUnreadMessageCount());
            for (ChatListener listener : chatListeners) {
                listener.onIncomingChatMessage(chatMessage);
            }
        }
    };

    public void logout() {
        // Raising the counter first makes any login still waiting for its result count as stale.
        loginAttempt.incrementAndGet();
        chat.logout();
    }

    public void removeAllUpdates() {
        chat.removeMessageListener(messageListener);
    }

    public void addChatListener(ChatListener listener) {
        // Duplicates are ignored, so each listener is called once per event.
        if (!chatListeners.contains(listener)) {
            chatListeners.add(listener);
        }
    }

    public void removeChatListener(ChatListener listener) {
        chatListeners.remove(listener);
    }

    /**
     * Hands the private dialog with the opponent (found or created) to the action.
     */
    public void initDialog(Integer opponentId, final TAction<QBDialog> action) {
        // Errors are only logged. The action is not called, so a caller waiting on it gets no
        // signal.
        chat.createDialog(opponentId, new QBEntityCallback<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog) {
                action.execute(dialog);
            }

            @Override
            public void onError(List<String> errors) {
                RLog.d(TAG, "dialog failed: " + errors);
            }
        });
    }

    public void sendToUser(final ChatMessage message) {
        QBChatMessage qbMessage = new QBChatMessage();
        qbMessage.setBody(message.getText());
        // Addressed by the recipient's XMPP id. Both users travel as JSON properties, so the
        // receiving side gets the full users with the message.
        qbMessage.setRecipientId(message.getRecipient().getXmppId());
        qbMessage.setProperty("sender", toJson(message.getSender()));
        qbMessage.setProperty("recipient", toJson(message.getRecipient()));
        chat.sendMessage(qbMessage, new QBEntityCallback<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog) {
                if (message.getChat() != null) {
                    message.getChat().setQbDialog(dialog);
                }
            }

            @Override
            public void onError(List<String> errors) {
                // A failed send is only logged; the message is not marked or retried.
                RLog.d(TAG, "send failed: " + errors);
            }
        });
    }

    /**
     * Marks the dialog read up to the given time (ms); its unread count follows.
     */
    public void updateTimeStampForDialog(QBDialog dialog, long timeStamp) {
        if (dialog == null) {
            return;
        }
        chat.markMessagesAsRead(dialog.getDialogId(), timeStamp, new QBEntityCallback<QBDialog>() {
            @Override
            public void onSuccess(QBDialog updated) {
                // The map takes the count from the updated dialog rather than zero, so messages
                // after timeStamp stay unread.
                unreadCounts.put(updated.getDialogId(), updated.getUnreadMessageCount());
            }

            @Override
            public void onError(List<String> errors) {
                RLog.d(TAG, "read mark failed: " + errors);
            }
        });
    }

    public int getUnreadMessageCountForDialog(QBDialog dialog) {
        Integer count = unreadCounts.get(dialog.getDialogId());
        // Falls back to the dialog's own count for a dialog not yet in the map.
        return count != null ? count : dialog.getUnreadMessageCount();
    }

    public int getUnreadMessageCount() {
        int count = 0;
        // Totals the stored counts only, so dialogs missing from the map add nothing.
        for (Integer dialogCount : unreadCounts.values()) {
            count += dialogCount;
        }
        return count;
    }

    /**
     * The user as UserParser reads it, sent with each message as "sender" and "recipient".
     */
    private static String toJson(User user) {
        JSONObject jo = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so missing fields are left out
            // rather than sent as null.
            jo.put("id", user.getId()).put("first_name", user.getFirstName()).put("last_name", user.getLastName())
                    .put("email", user.getEmail()).put("facebook_id", user.getFacebookId()).put("vk_id", user.getVkId())
                    .put("login_type", user.getLoginType()).put("picture_url", user.getProfilePicUrl())
                    .put("map_visibility", user.getMapVisibility()).put("xmpp_user_id", user.getXmppId());
        } catch (JSONException e) {
            // On a JSON error, the fields put so far are still sent.
            RLog.d(TAG, e.getMessage());
        }
        return jo.toString();
    }
}
