/*
 * Keeps the one shared WoofCache of Comment models, keyed by id, created lazily by getInstance.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Comment;

public class CommentCache extends WoofCache<Comment>{

    private static CommentCache _instance;

    public static CommentCache getInstance() {
        if (_instance == null){
            _instance = new CommentCache();
        }
        return _instance;
    }

}
