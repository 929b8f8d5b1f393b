/*
 * Minimal shop card with the shop id, a name and one image URL. Unlike Shop it is not Serializable
 * and has no status or type.
 */
package hk.com.quaroren.client.business.model;

/**
 * 主页推荐店铺对象
 */
public class ShopRecommend {

    private long shopId;
    private String name;
    private String imageUrl;

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
