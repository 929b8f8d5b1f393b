/*
 * Holds one page of goods as a list. Unlike the Response*Data classes it does not extend
 * ResponseBaseModel and has no result code.
 */
package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Page of goods.
 */
public class ResponseGoodsList {

    private List<Goods> goodsList;

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }
}
