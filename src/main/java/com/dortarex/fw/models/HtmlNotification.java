/*
 * Unlike the cached models it extends nothing, so it has no server id and no cache, and two
 * notifications are equal only when they are the same object.
 */
package com.dortarex.fw.models;

/**
 * An HTML content item of the server, shown in a pop-up.
 */
public class HtmlNotification {

    private String htmlId;
    private String title;
    private String content;

    public void setHtmlId(String htmlId) {
        this.htmlId = htmlId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
