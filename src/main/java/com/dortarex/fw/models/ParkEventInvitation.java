/*
 * Holds an invited user, a dog and a status, each set on its own, and is kept in
 * ParkEventInvitationCache; unlike Invitation it defines no status constants.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.ParkEventInvitationCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;

/**
 * A user and dog invited to a park event, with an InvitationStatus code.
 */
public class ParkEventInvitation extends BaseWoofModel {

    private User user;
    private Dog dog;
    /**
     * Null means no status was set, and comparing it to an int code with == unboxes it and throws
     * on null.
     */
    private Integer status;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Dog getDog() {
        return dog;
    }

    public void setDog(Dog dog) {
        this.dog = dog;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ParkEventInvitationCache.getInstance();
    }
}
