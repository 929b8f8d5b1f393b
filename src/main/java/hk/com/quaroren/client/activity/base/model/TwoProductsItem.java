package hk.com.quaroren.client.activity.base.model;

import hk.com.quaroren.client.business.model.Goods;

/**
 * A list row holding two goods side by side; goods2 is null for an odd last row.
 */
public class TwoProductsItem {

    private Goods goods1;
    private Goods goods2;

    public TwoProductsItem() {
    }

    public Goods getGoods1() {
        return goods1;
    }

    public void setGoods1(Goods goods1) {
        this.goods1 = goods1;
    }

    public Goods getGoods2() {
        return goods2;
    }

    public void setGoods2(Goods goods2) {
        this.goods2 = goods2;
    }
}
