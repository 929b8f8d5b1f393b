package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Response whose payload is a list of goods.
 */
public class ResponseGoodsListData extends ResponseBaseModel {

    private List<Goods> data;

    public List<Goods> getData() {
        return data;
    }

    public void setData(List<Goods> data) {
        this.data = data;
    }
}
