/*
 * Keeps the one shared WoofCache of Notification models, keyed by id; getInstance creates it on
 * its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Notification;

public class NotificationCache extends WoofCache<Notification>{

    private static NotificationCache _instance;

    public static NotificationCache getInstance() {
        if (_instance == null){
            _instance = new NotificationCache();
        }
        return _instance;
    }

}
