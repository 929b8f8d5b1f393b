/*
 * Wraps one Goods in a ResponseBaseModel response; data is null until it is set.
 */
package hk.com.quaroren.client.business.model;

/**
 * 商品信息
 */
public class ResponseGoodsInfo extends ResponseBaseModel {

    private Goods data = null;

    public ResponseGoodsInfo() {

    }

    public Goods getData() {
        return data;
    }

    public void setData(Goods data) {
        this.data = data;
    }
}
