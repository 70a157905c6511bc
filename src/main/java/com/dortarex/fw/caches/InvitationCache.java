/*
 * Keeps the one shared WoofCache of Invitation models, keyed by id; getInstance creates it on
 * first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Invitation;

public class InvitationCache extends WoofCache<Invitation>{

    private static InvitationCache _instance;

    public static InvitationCache getInstance() {
        if (_instance == null){
            _instance = new InvitationCache();
        }
        return _instance;
    }

}
