/*
 * Shared cache of chat messages in which the first message stored under an id is the one kept.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.ChatMessage;

public class ChatMessageCache extends WoofCache<ChatMessage>{

    private static ChatMessageCache _instance;

    /**
     * Unlike the base put, an id already present is left untouched; obj must be non-null because
     * its id is read first.
     */
    @Override
    public void addObject(ChatMessage obj) {
        if (!chache.containsKey(obj.getId())) {
        chache.put(obj.getId(), obj);
        }
    }

    public static ChatMessageCache getInstance() {
        if (_instance == null){
            _instance = new ChatMessageCache();
        }
        return _instance;
    }
}
