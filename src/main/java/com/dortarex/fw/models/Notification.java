/*
 * Holds one notification: its text, time, related user and dog, an object id, seen, read and
 * removed flags, and an integer type taken from the TYPE_ constants. getInstanceOfCache links
 * every instance to NotificationCache. getProfilePictureUrl uses the type to choose which picture
 * belongs to the notification, reading it from the related user, the related dog or the signed-in
 * user held by UserManager.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.NotificationCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.Date;

public class Notification extends BaseWoofModel {

    /**
     * Type codes stored in notificationType. Codes 0 through 16 and 20 through 33 are assigned, so
     * 17 to 19 match no constant.
     */
    public static final int TYPE_PHOTO_LIKE = 0;
    public static final int TYPE_PHOTO_COMMENT_BY_OWNER = 1;
    public static final int TYPE_PHOTO_COMMENT_BY_NON_OWNER = 2;
    public static final int TYPE_KING_OF_THE_WALKS_YOU = 3;
    public static final int TYPE_KING_OF_THE_WALKS_SOMEONE_ELSE = 4;
    public static final int TYPE_PHOTO_UPLOADED = 5;
    public static final int TYPE_FRIEND_SIGNED_IN = 6;
    public static final int TYPE_START_WALK = 7;
    public static final int TYPE_DONE_WALK = 8;
    public static final int TYPE_DOG_PROFILE_PICTURE_UPLOADED = 9;
    public static final int TYPE_WHISTLE = 10;
    public static final int TYPE_FOLLOW = 11;
    public static final int TYPE_DOG_I_FOLLOW_IN_RANGE = 12;
    public static final int TYPE_WHISTLE_THANKS = 13;
    public static final int TYPE_DOG_I_FOLLOW_ATTENDING_IN_PARK = 14;
    public static final int TYPE_WELCOME = 15;
    public static final int TYPE_HTML = 16;
    public static final int TYPE_PARK_POST_CREATED = 20;
    public static final int TYPE_PARK_EVENT_INVITED = 21;
    public static final int TYPE_PARK_EVENT_INVITATION_CONFIRMED = 22;
    public static final int TYPE_PARK_EVENT_INVITATION_OTHER_ALSO_CONFIRMED = 23;
    public static final int TYPE_EVENT_LIKE = 24;
    public static final int TYPE_EVENT_COMMENT_BY_OWNER = 25;
    public static final int TYPE_EVENT_COMMENT_BY_NON_OWNER = 26;
    public static final int TYPE_PARK_EVENT_UPDATED = 27;
    public static final int TYPE_PARK_POST_LIKE = 28;
    public static final int TYPE_PARK_POST_COMMENT_BY_OWNER = 29;
    public static final int TYPE_PARK_POST_COMMENT_BY_NON_OWNER = 30;

    /**
     * The ownership request types continue the same numbering. getProfilePictureUrl has no case
     * for them, so they yield an empty URL.
     */
    public static final int TYPE_OWNERSHIP_REQUEST_ACCEPTED = 31;
    public static final int TYPE_OWNERSHIP_REQUEST_DECLINED = 32;
    public static final int TYPE_OWNERSHIP_REQUEST_SENT = 33;

    private String text;
    private Date timestamp;
    private User user;
    private Dog dog;
    /**
     * Id of the object the notification refers to. It is boxed, so it reads null until set.
     */
    private Long notificationObjectId;
    private boolean isSeen;
    private boolean isRead;
    private int notificationType;
    /**
     * New instances start with removed set to false, and only setRemoved changes it.
     */
    private boolean removed = false;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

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

    public Long getNotificationObjectId() {
        return notificationObjectId;
    }

    public void setNotificationObjectId(Long notificationObjectId) {
        this.notificationObjectId = notificationObjectId;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        // Returns whatever NotificationCache.getInstance() gives, and makes the same call for
        // every notification type.
        return NotificationCache.getInstance();
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    private String getProfilePictureUrl() {
        // Starts empty, so any type without a case returns an empty string rather than null.
        // Examples are the park, event and ownership types from 20 upward.
        String url = "";
        switch (notificationType) {
            case Notification.TYPE_KING_OF_THE_WALKS_SOMEONE_ELSE:
            case Notification.TYPE_FRIEND_SIGNED_IN:
                // These two types take the related user's picture, so user must be set or this
                // dereference throws a NullPointerException.
                url = user.getProfilePicUrl();
                break;
            case Notification.TYPE_PHOTO_LIKE:
            case Notification.TYPE_PHOTO_COMMENT_BY_OWNER:
            case Notification.TYPE_PHOTO_COMMENT_BY_NON_OWNER:
            case Notification.TYPE_PHOTO_UPLOADED:
                // Photo types take the related dog's picture. dog must be non-null here and in the
                // later dog cases.
                url = dog.getPictureUrl();
                break;
            case Notification.TYPE_KING_OF_THE_WALKS_YOU:
                // Uses the signed-in user from UserManager, not the notification's own user, so a
                // current user must be present.
                url = UserManager.getInstance().getCurrentUser().getProfilePicUrl();
                break;
            case Notification.TYPE_START_WALK:
            case Notification.TYPE_DONE_WALK:
            case Notification.TYPE_DOG_PROFILE_PICTURE_UPLOADED:
            case Notification.TYPE_FOLLOW:
            case Notification.TYPE_DOG_I_FOLLOW_IN_RANGE:
            case Notification.TYPE_DOG_I_FOLLOW_ATTENDING_IN_PARK:
                url = dog.getPictureUrl();
                break;
            case Notification.TYPE_WHISTLE:
            case Notification.TYPE_WHISTLE_THANKS:
                url = dog.getPictureUrl();
                break;
            case Notification.TYPE_WELCOME:
                // Welcome and HTML types give an empty URL, the same as types with no case.
                url = "";
                break;
            case Notification.TYPE_HTML:
                url = "";
                break;
        }
        return url;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
