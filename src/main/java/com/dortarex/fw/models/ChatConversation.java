/*
 * Holds one chat thread with a single other user. It keeps the messages exchanged, the QuickBlox
 * dialog they belong to and the other party. The constructor picks that party from the first
 * message and takes its own id from the dialog's opponent. ChatMessage later finds the
 * conversation in ChatConversationCache by that opponent id. Messages are appended in arrival
 * order and deduplicated by id, and the last-message and unread-count queries read that list.
 */
package com.dortarex.fw.models;

import com.quickblox.chat.model.QBDialog;
import com.dortarex.fw.caches.ChatConversationCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.ArrayList;
import java.util.List;

public class ChatConversation extends BaseWoofModel {

    private User user;
    private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    private QBDialog qbDialog;

    /**
     * The other party comes from msg: its recipient when the current user sent it, otherwise its
     * sender, and the current user when there is no sender. msg must be non-null.
     */
    public ChatConversation(QBDialog dialog, ChatMessage msg) {
        super();
        if (msg.sender != null) {
            if (msg.sender.isCurrent()) {
                this.user = msg.recipient;
            } else {
                this.user = msg.sender;
            }
        } else {
            this.user = UserManager.getInstance().getCurrentUser();
        }
        this.chatMessages.add(msg);
        this.qbDialog = dialog;

        // The opponent id is unboxed to int and widened, so 42 becomes 42L. When the dialog yields
        // no opponent, the id stays unset.
        Integer id = QuickBloxManager.ChatHolder.getOpponentByDialog(dialog);
        if (id != null) {
            this.setId(new Long((long) (int) id));
        }
    }

    /**
     * Messages that are null or have no id are ignored. The scan is linear in the list size.
     */
    public void addMessage(ChatMessage chatMessage) {
        if (chatMessage == null || chatMessage.getId() == null) {
            return;
        }

        boolean found = false;

        for (ChatMessage cm : chatMessages) {
            if (cm.getId().equals(chatMessage.getId())) {
                found = true;
            }
        }

        // New messages go to the end, so order is arrival order rather than date order.
        if (!found) {
            chatMessages.add(chatMessage);
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<ChatMessage> getChatMessages() {
        if (chatMessages == null) {
            this.chatMessages = new ArrayList<>();
        }

        return chatMessages;
    }

    public void setChatMessages(List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    /**
     * Returns the most recently appended message, or null when the list is empty.
     */
    public ChatMessage getLastMessage() {
        return chatMessages.size() > 0 ? chatMessages.get(chatMessages.size() - 1) : null;
    }

    /**
     * Counts only unread messages addressed to the current user; messages the current user sent
     * never count. Each message needs a non-null recipient.
     */
    public int getUnreadCount() {
        int res = 0;
        for (ChatMessage msg : chatMessages) {
            if (!msg.wasRead && msg.recipient.isCurrent()) {
                res++;
            }
        }
        return res;
    }

    public QBDialog getQbDialog() {
        return qbDialog;
    }

    public void setQbDialog(QBDialog qbDialog) {
        this.qbDialog = qbDialog;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ChatConversationCache.getInstance();
    }
}
