/*
 * Shared cache of chat conversations that admits at most one conversation per opponent, matching
 * them by the user's XmppId rather than by conversation id.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.ChatConversation;

public class ChatConversationCache extends WoofCache<ChatConversation>{

    private static ChatConversationCache _instance;

    public static ChatConversationCache getInstance() {
        if (_instance == null){
            _instance = new ChatConversationCache();
        }
        return _instance;
    }

    /**
     * Stores a conversation under its id only when it is non-null, has a user with an XmppId, and
     * no cached conversation shares that XmppId; a later conversation with the same opponent is
     * dropped even if its id differs.
     */
    @Override
    public void addObject(ChatConversation chatConversation) {
        if (chatConversation != null) {

            if (chatConversation.getUser() != null && chatConversation.getUser().getXmppId() != null) {

                boolean exists = false;
                for (ChatConversation cc : chache.values()) {

                    if (cc.getUser() != null && cc.getUser().getXmppId() != null &&
                            cc.getUser().getXmppId().equals(chatConversation.getUser().getXmppId())) {
                        exists = true;
                    }
                }

                if (!exists) {
                    chache.put(chatConversation.getId(), chatConversation);
                }
            }
            }

    }


    /**
     * Linear scan that returns the first cached conversation whose user's XmppId equals
     * opponentId, or null when none matches.
     */
    public ChatConversation getByOpponentId(Integer opponentId) {
        for (ChatConversation cc : chache.values()) {
            if (cc.getUser() != null && cc.getUser().getXmppId() != null &&
                    cc.getUser().getXmppId().equals(opponentId)){
                return cc;
            }
        }
        return null;
    }
}
