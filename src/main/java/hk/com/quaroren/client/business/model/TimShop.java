/*
 * Pairs a shop id with its shopSig string for the IM identity. The class only stores the two
 * values and computes nothing.
 */
package hk.com.quaroren.client.business.model;

/**
 * IM identity of a shop.
 */
public class TimShop {

    private long shopId;
    private String shopSig;

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getShopSig() {
        return shopSig;
    }

    public void setShopSig(String shopSig) {
        this.shopSig = shopSig;
    }
}
