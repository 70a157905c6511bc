/*
 * Keeps the one shared WoofCache of RecommendationComment models, keyed by id; getInstance creates
 * the instance on its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.RecommendationComment;

public class RecommendationCommentCache extends WoofCache<RecommendationComment>{

    private static RecommendationCommentCache _instance;

    public static RecommendationCommentCache getInstance() {
        if (_instance == null){
            _instance = new RecommendationCommentCache();
        }
        return _instance;
    }

}
