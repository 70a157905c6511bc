// Stand-in for the QuickBlox Android SDK's QBChatService: a small chat service in this process. Each instance is
// one client: it logs in a signed-up QBUser; a message sent to a user is stored in their private dialog and
// reaches the message listeners of every client logged in as that user; read marks lower unread counts.
// Results and messages arrive on the main thread after the call returns.
package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBCallback;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.result.Result;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.users.result.QBUserResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK hands out one shared service through getInstance and talks to the QuickBlox chat server;
 * here, separate instances share only the static state below.
 */
public class QBChatService {

    private static final Object lock = new Object();
    private static final Map<String, List<Integer>> dialogs = new LinkedHashMap<String, List<Integer>>();
    private static final List<QBChatMessage> messages = new ArrayList<QBChatMessage>();
    private static final List<QBChatService> online = new ArrayList<QBChatService>();
    private static int nextId = 1;

    private QBUser user;
    private final List<QBMessageListener> listeners = new CopyOnWriteArrayList<QBMessageListener>();

    public void login(QBUser qbUser, final QBCallback callback) {
        QBUsers.signIn(qbUser, new QBCallbackImpl() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    synchronized (lock) {
                        user = ((QBUserResult) result).getUser();
                        if (!online.contains(QBChatService.this)) {
                            online.add(QBChatService.this);
                        }
                    }
                }
                callback.onComplete(result);
            }
        });
    }

    public boolean isLoggedIn() {
        synchronized (lock) {
            return online.contains(this);
        }
    }

    public void logout() {
        synchronized (lock) {
            online.remove(this);
            user = null;
        }
    }

    public void addMessageListener(QBMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(QBMessageListener listener) {
        listeners.remove(listener);
    }

    public void getDialogs(QBEntityCallback<List<QBDialog>> callback) {
        synchronized (lock) {
            List<QBDialog> result = new ArrayList<QBDialog>();
            if (user != null) {
                for (String id : dialogs.keySet()) {
                    if (dialogs.get(id).contains(user.getId())) {
                        result.add(view(id, user.getId()));
                    }
                }
            }
            answer(callback, result, user == null ? "not logged in" : null);
        }
    }

    public void getDialogMessages(QBDialog dialog, QBEntityCallback<List<QBChatMessage>> callback) {
        synchronized (lock) {
            List<QBChatMessage> result = new ArrayList<QBChatMessage>();
            for (QBChatMessage message : messages) {
                if (message.getDialogId().equals(dialog.getDialogId())) {
                    result.add(message);
                }
            }
            answer(callback, result, user == null ? "not logged in" : null);
        }
    }

    public void createDialog(Integer opponentId, QBEntityCallback<QBDialog> callback) {
        synchronized (lock) {
            answer(callback, user == null ? null : view(dialogWith(opponentId), user.getId()), user == null ? "not logged in" : null);
        }
    }

    public void sendMessage(QBChatMessage message, QBEntityCallback<QBDialog> callback) {
        synchronized (lock) {
            if (user == null || message.getRecipientId() == null) {
                answer(callback, null, "not logged in or no recipient");
                return;
            }
            String dialogId = dialogWith(message.getRecipientId());
            message.setId(Integer.toString(nextId++, 36));
            message.setDialogId(dialogId);
            message.setSenderId(user.getId());
            message.setDateSent(System.currentTimeMillis() / 1000);
            messages.add(message);
            for (QBChatService client : online) {
                if (message.getRecipientId().equals(client.user.getId())) {
                    client.receive(view(dialogId, client.user.getId()), message);
                }
            }
            answer(callback, view(dialogId, user.getId()), null);
        }
    }

    /** Marks the messages of the dialog sent to this user up to the given time (ms) as read. */
    public void markMessagesAsRead(String dialogId, long untilMillis, QBEntityCallback<QBDialog> callback) {
        synchronized (lock) {
            if (user == null) {
                answer(callback, null, "not logged in");
                return;
            }
            for (QBChatMessage message : messages) {
                if (message.getDialogId().equals(dialogId) && user.getId().equals(message.getRecipientId())
                        && message.getDateSent() * 1000 <= untilMillis) {
                    message.setRead(true);
                }
            }
            answer(callback, view(dialogId, user.getId()), null);
        }
    }

    private void receive(final QBDialog dialog, final QBChatMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (QBMessageListener listener : listeners) {
                    listener.processMessage(dialog, message);
                }
            }
        });
    }

    private String dialogWith(Integer opponentId) {
        for (Map.Entry<String, List<Integer>> dialog : dialogs.entrySet()) {
            if (dialog.getValue().contains(user.getId()) && dialog.getValue().contains(opponentId)) {
                return dialog.getKey();
            }
        }
        // Dialog ids come from the counter that message ids also use, not from a server as in the
        // SDK.
        String id = "dialog" + nextId++;
        dialogs.put(id, Arrays.asList(user.getId(), opponentId));
        return id;
    }

    private static QBDialog view(String dialogId, Integer userId) {
        long last = 0;
        int unread = 0;
        for (QBChatMessage message : messages) {
            if (message.getDialogId().equals(dialogId)) {
                last = Math.max(last, message.getDateSent());
                if (userId.equals(message.getRecipientId()) && !message.isRead()) {
                    unread++;
                }
            }
        }
        return new QBDialog(dialogId, dialogs.get(dialogId), last, unread);
    }

    private static <T> void answer(final QBEntityCallback<T> callback, final T result, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(Collections.singletonList(error));
                }
            }
        });
    }
}
