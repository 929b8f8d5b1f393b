/*
 * Wraps a ResponseGoodsList in a ResponseBaseModel response with only the implicit constructor;
 * data starts null.
 */
package hk.com.quaroren.client.business.model;

/**
 * 商品管理信息
 */
public class ResponseGoodsManage extends ResponseBaseModel {

    private ResponseGoodsList data = null;

    public ResponseGoodsList getData() {
        return data;
    }

    public void setData(ResponseGoodsList data) {
        this.data = data;
    }

}
