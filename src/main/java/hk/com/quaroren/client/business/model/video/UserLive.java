/*
 * Plain mutable holder for one user's live stream, keyed by user id, with a push code, a status
 * number, two play addresses, and creation and update times kept as java.util.Date rather than the
 * long numbers the shop record uses.
 */
package hk.com.quaroren.client.business.model.video;

import java.util.Date;

public class UserLive {
    /**
     * 用户ID
     */
    private long userId;

    /**
     * 推流码
     */
    private String liveCode;
    /**
     * 直播状态
     */
    private int liveStatus;
    /**
     * 创建时间
     */
    private Date createdAt;
    /**
     * 更新时间
     */
    private Date updatedAt;
    /**
     * 播流地址
     */
    private String liveUrl;
    /**
     * 加速播流地址
     */
    private String acceleratePlayUrl;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLiveCode() {
        return liveCode;
    }

    public void setLiveCode(String liveCode) {
        this.liveCode = liveCode;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Stores the given Date reference as is, and the getter hands back that same object, so
     * changing the Date later changes this record too.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getAcceleratePlayUrl() {
        return acceleratePlayUrl;
    }

    public void setAcceleratePlayUrl(String acceleratePlayUrl) {
        this.acceleratePlayUrl = acceleratePlayUrl;
    }

    /**
     * Dates print through Date.toString, so they appear in the default time zone's text form;
     * unset values print as null.
     */
    @Override
    public String toString() {
        return "UserLive{" +
                "userId=" + userId +
                ", liveCode='" + liveCode + '\'' +
                ", liveStatus=" + liveStatus +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", liveUrl='" + liveUrl + '\'' +
                ", acceleratePlayUrl='" + acceleratePlayUrl + '\'' +
                '}';
    }
}
