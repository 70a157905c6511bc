/*
 * Keeps the one shared WoofCache of ParkEventInvitation models, keyed by id; getInstance creates
 * the instance on its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.ParkEventInvitation;

public class ParkEventInvitationCache extends WoofCache<ParkEventInvitation>{

    private static ParkEventInvitationCache _instance;

    public static ParkEventInvitationCache getInstance() {
        if (_instance == null){
            _instance = new ParkEventInvitationCache();
        }
        return _instance;
    }

}
