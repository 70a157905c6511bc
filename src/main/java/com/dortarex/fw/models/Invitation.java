/*
 * Links a sender, a receiver and a dog with a status code. The STATUS_ constants re-export the
 * InvitationStatus codes so callers can compare against Invitation.STATUS_ACCEPTED and its
 * siblings. Id, equality and the InvitationCache hook come from BaseWoofModel.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.InvitationCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;
import com.dortarex.fw.models.enums.InvitationStatus;

/**
 * An invitation from one user to another to own a dog with them.
 */
public class Invitation extends BaseWoofModel {

    public static final int STATUS_AWAITING = InvitationStatus.INVITATION_TYPE_AWAITING;
    public static final int STATUS_DECLINED = InvitationStatus.INVITATION_TYPE_DECLINED;
    public static final int STATUS_ACCEPTED = InvitationStatus.INVITATION_TYPE_ACCEPTED;

    private User sender;
    private User reciever;
    private Dog dog;
    /**
     * Boxed and null until set, so comparing getStatus() with a STATUS_ constant through ==
     * unboxes it and throws NullPointerException when no status was given.
     */
    private Integer status;

    public void setSender(User sender) {
        this.sender = sender;
    }

    public void setReciever(User reciever) {
        this.reciever = reciever;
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
        return InvitationCache.getInstance();
    }
}
