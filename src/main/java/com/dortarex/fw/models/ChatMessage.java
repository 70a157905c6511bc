/*
 * Models one chat message and builds it in one of two ways: from text the current user sends, or
 * from a received QuickBlox message. Both factories link the message into the ChatConversation
 * keyed by the opponent's id, creating it when the cache has none, then store both in their
 * caches. The fields are package-private, so ChatConversation reads sender, recipient and the read
 * flag directly. The constructor is private, so instances come only from the factories.
 */
package com.dortarex.fw.models;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.dortarex.fw.caches.ChatConversationCache;
import com.dortarex.fw.caches.ChatMessageCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.BaseWoofModel;
import com.dortarex.fw.parsers.UserParser;

import java.math.BigInteger;
import java.util.Date;

import org.json.JSONObject;

public class ChatMessage extends BaseWoofModel {

    boolean wasRead;
    int sendStatus;
    User recipient;
    User sender;
    String text;
    Date date;
    ChatConversation chat;
    String messageId;

    private ChatMessage() {
        super();
    }

    /**
     * The local id is the current time in milliseconds. The recipient is the passed user with its
     * xmpp id set to userId. userId must be non-null, because it is unboxed for the conversation
     * lookup.
     */
    public static ChatMessage createMyMessage(QBDialog qbDialog, String text, User currentUser, Integer userId) {
        ChatMessage msg = new ChatMessage();
        msg.setId(System.currentTimeMillis());
        msg.wasRead = true;
        msg.text = text;
        msg.setDate(new Date());
        msg.wasRead = false;

        try {
            msg.sender = UserManager.getInstance().getCurrentUser();
            msg.sender.setXmppId(UserManager.getInstance().getCurrentUser().getXmppId());
            msg.recipient = currentUser;
            msg.recipient.setXmppId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lookup key is the opponent's id, the same value ChatConversation takes as its own
        // id.
        msg.chat = ChatConversationCache.getInstance().getObjectById((long) userId);

        if (msg.chat == null) {
            msg.chat = new ChatConversation(qbDialog, msg);
        } else {
            msg.chat.addMessage(msg);
        }
        // Both caches are updated only after the message is linked to its conversation.
        ChatMessageCache.getInstance().addObject(msg);
        ChatConversationCache.getInstance().addObject(msg.chat);

        return msg;
    }

    public static ChatMessage createMessageOnReceive(QBDialog qbDialog, QBChatMessage qbMessage) {
        ChatMessage msg = new ChatMessage();
        // The QuickBlox id is read as a base-36 number and cut to its low 64 bits. For example,
        // "zz" gives 35*36+35 = 1295.
        msg.setId(new BigInteger(qbMessage.getId(), 36).longValue());
        msg.wasRead = qbMessage.isRead();
        msg.text = qbMessage.getBody();
        msg.messageId = qbMessage.getId();

        // The send time is in seconds and becomes milliseconds, so 1,500 becomes 1,500,000. A zero
        // time with a dialog falls back to now.
        if (qbMessage.getDateSent() == 0 && qbDialog != null) {
            msg.date = new Date();
        } else {
            msg.date = new Date(qbMessage.getDateSent()*1000);
        }
        try {
            // Sender and recipient are JSON strings in the message's custom properties, parsed by
            // UserParser; their xmpp ids come from QuickBlox's sender and recipient ids.
            JSONObject senderJO = new JSONObject((String) qbMessage.getProperty("sender"));
            User sender = new UserParser().parseToSingle(senderJO);
            msg.sender = sender;
            msg.sender.setXmppId(qbMessage.getSenderId());

            JSONObject recipientJO = new JSONObject((String) qbMessage.getProperty("recipient"));
            User recipient = new UserParser().parseToSingle(recipientJO);
            msg.recipient = recipient;
            msg.recipient.setXmppId(qbMessage.getRecipientId());
        } catch (Exception e) {
            e.printStackTrace();
            return msg;
        }

        // Without a readable sender and recipient, a dialog or an opponent id, the message is
        // neither attached to a conversation nor cached, and chat stays null.
        if (qbDialog != null) {
            // The same opponent-id key as ChatConversation's constructor, so both factories reach
            // the same conversation.
            Integer id = QuickBloxManager.ChatHolder.getOpponentByDialog(qbDialog);

            if (id != null) {
                Long chatId = new Long((long) (int) id);

                msg.chat = ChatConversationCache.getInstance().getObjectById(chatId);
                if (msg.chat == null) {
                    msg.chat = new ChatConversation(qbDialog, msg);
                } else {
                    msg.chat.addMessage(msg);
                }
                ChatMessageCache.getInstance().addObject(msg);
                ChatConversationCache.getInstance().addObject(msg.chat);
            }
        }
        return msg;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getText() {
        return text;
    }

    public ChatMessage setText(String text) {
        this.text = text;
        return this;
    }

    public boolean isWasRead() {
        return wasRead;
    }

    public void setWasRead(boolean wasRead) {
        this.wasRead = wasRead;
    }

    /**
     * && binds tighter than ?:, so the ids are compared only when both the current user and sender
     * exist; otherwise the result is false.
     */
    public boolean isSentByMe() {
        return UserManager.getInstance().getCurrentUser() != null &&
                sender != null ? UserManager.getInstance().getCurrentUser().getId().equals(sender.getId()) : false;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public User getSender() {
        return sender;
    }

    public ChatMessage setSender(User sender) {
        this.sender = sender;
        return this;
    }

    public User getRecipient() {
        return recipient;
    }

    public ChatMessage setRecipient(User recipient) {
        this.recipient = recipient;
        return this;
    }

    public ChatConversation getChat() {
        return chat;
    }

    public void setChat(ChatConversation chat) {
        this.chat = chat;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ChatMessageCache.getInstance();
    }
}
