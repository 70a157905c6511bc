/*
 * A feed item with a title, subtitle, body text, picture URL, time, a read flag, a comment count
 * and a post. Every field has its own setter and none is checked. Equality goes by id, and
 * RecomindationCache.getInstance() is its cache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.RecomindationCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.Date;

/**
 * A tip shown in the recommendations feed, optionally tied to a gallery post.
 */
public class Recommendation extends BaseWoofModel {

    private String titile;
    private String subtitle;
    private String text;
    private String pictureUrl;
    /**
     * Stored and returned by reference, so changing the Date from getTimestamp() changes this
     * item's time.
     */
    private Date timestamp;
    /**
     * Primitive, so a new item reads as unread (false) until setRead(true); commentsCount likewise
     * starts at 0, not null.
     */
    private boolean read;
    private int commentsCount;
    /**
     * Null until setPost is called, so getPost() needs a null check before use.
     */
    private GalleryImage post;

    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public GalleryImage getPost() {
        return post;
    }

    public void setPost(GalleryImage post) {
        this.post = post;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return RecomindationCache.getInstance();
    }
}
