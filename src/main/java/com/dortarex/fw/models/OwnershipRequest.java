/*
 * Ties a requesting user to a dog with a status code taken from InvitationStatus. Its constants
 * re-export the canceled, declined and accepted codes, with no awaiting code among them. Id
 * equality and the OwnershipRequestCache hook come from the base class.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.OwnershipRequestCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;
import com.dortarex.fw.models.enums.InvitationStatus;

/**
 * A user's request to become an owner of a dog.
 */
public class OwnershipRequest extends BaseWoofModel {

    public static final int STATUS_CANCELED = InvitationStatus.INVITATION_TYPE_CANCELED;
    public static final int STATUS_DECLINED = InvitationStatus.INVITATION_TYPE_DECLINED;
    public static final int STATUS_ACCEPTED = InvitationStatus.INVITATION_TYPE_ACCEPTED;

    private User user;
    private Dog dog;
    /**
     * Boxed and null until setStatus is called; the constants are plain ints, so a null status
     * matches none of them.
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

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return OwnershipRequestCache.getInstance();
    }
}
