/*
 * Holds one page of shops as a list. Unlike the Response*Data classes it does not extend
 * ResponseBaseModel and has no result code.
 */
package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Page of shops.
 */
public class ResponseSearchShop {

    private List<Shop> shopList;

    public List<Shop> getShopList() {
        return shopList;
    }

    public void setShopList(List<Shop> shopList) {
        this.shopList = shopList;
    }
}
