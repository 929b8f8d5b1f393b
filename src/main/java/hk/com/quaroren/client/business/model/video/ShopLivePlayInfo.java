/*
 * Small mutable holder pairing a play address with a shop owner's id; it only stores the two
 * values, returns them and prints them in toString.
 */
package hk.com.quaroren.client.business.model.video;

public class ShopLivePlayInfo {
    private String playUrl;//播流地址
    private long shopOwnerId;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public long getShopOwnerId() {
        return shopOwnerId;
    }

    public void setShopOwnerId(long shopOwnerId) {
        this.shopOwnerId = shopOwnerId;
    }

    @Override
    public String toString() {
        return "ShopLivePlayInfo{" +
                "playUrl='" + playUrl + '\'' +
                ", shopOwnerId=" + shopOwnerId +
                '}';
    }
}
