/*
 * Holds one message's id, title, text, icon URL, read state and creation time as plain getter and
 * setter data.
 */
package hk.com.quaroren.client.business.model;

import java.util.Date;

/**
 * System or order message.
 */
public class MsgInfo {

    private long id;
    private String title;
    private String content;
    private String iconUrl;
    /**
     * Defaults to false, so a message counts as unread until setRead(true) is called.
     */
    private boolean read;//是否已读
    /**
     * A java.util.Date, unlike Order's epoch-seconds long; the getter and setter pass the same
     * mutable Date object, so changing it elsewhere changes this message.
     */
    private Date createdAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
