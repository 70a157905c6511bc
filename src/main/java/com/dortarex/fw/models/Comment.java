/*
 * A user's comment made of author, text and time, all independent setters that stay null until
 * set; two comments are equal when their ids match, and CommentCache.getInstance() is their cache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.CommentCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.Date;

public class Comment extends BaseWoofModel {

    private User user;
    private String text;
    /**
     * The getter hands out this same Date instance, so changing the returned Date changes the
     * comment's time as well.
     */
    private Date timestamp;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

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

    @Override
    public WoofCache getInstanceOfCache() {
        return CommentCache.getInstance();
    }
}
