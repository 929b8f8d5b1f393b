/*
 * Names one goods item, a barcode and a quantity as a request line; the full constructor sets all
 * three, while the empty one and the setters allow filling field by field.
 */
package hk.com.quaroren.client.business.model;

/**
 * One line (goods, barcode, count) of an inventory or delivery fee check.
 */
public class GoodsItem {

    private long goodsId;
    private String barcode;
    private int count;

    public GoodsItem() {

    }

    /**
     * No checks: a null barcode or a zero or negative count is stored as given.
     */
    public GoodsItem(long goodsId, String barcode, int count) {
        this.goodsId = goodsId;
        this.barcode = barcode;
        this.count = count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
