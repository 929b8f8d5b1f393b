/*
 * Plain mutable holder for a shop's live-stream record, keeping ids, a push code, a status number,
 * creation and update times as long numbers and two play addresses, with no checks or links
 * between the fields, so any agreement between status and addresses is up to whoever fills it.
 */
package hk.com.quaroren.client.business.model.video;

public class ShopLive {
    private long id;
    /**
     * 店铺ID
     */
    private long shopId;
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
    private long createdAt;
    /**
     * 更新时间
     */
    private long updatedAt;
    /**
     * 播流地址
     */
    private String liveUrl;
    /**
     * 加速播流地址
     */
    private String acceleratePlayUrl;

    /**
     * Leaves every field at its Java default, so the numbers start at zero and the three strings
     * start as null until set.
     */
    public ShopLive() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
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

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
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
     * Builds a debug string with the string fields wrapped in single quotes; an unset string
     * prints as 'null', and the timestamps print as raw numbers with no date formatting.
     */
    @Override
    public String toString() {
        return "ShopLive{" +
                "id=" + id +
                ", shopId=" + shopId +
                ", liveCode='" + liveCode + '\'' +
                ", liveStatus=" + liveStatus +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", liveUrl='" + liveUrl + '\'' +
                ", acceleratePlayUrl='" + acceleratePlayUrl + '\'' +
                '}';
    }
}
