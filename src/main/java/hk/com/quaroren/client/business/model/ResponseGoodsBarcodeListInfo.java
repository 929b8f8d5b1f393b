/*
 * Wraps a GoodsBarcodeList in a ResponseBaseModel response. data starts null and stays so until
 * setData is called.
 */
package hk.com.quaroren.client.business.model;

/**
 * 商品条码列表信息
 * 
 */
public class ResponseGoodsBarcodeListInfo extends ResponseBaseModel {

    private GoodsBarcodeList data = null;

    public ResponseGoodsBarcodeListInfo() {

    }

    public GoodsBarcodeList getData() {
        return data;
    }

    public void setData(GoodsBarcodeList data) {
        this.data = data;
    }
}
