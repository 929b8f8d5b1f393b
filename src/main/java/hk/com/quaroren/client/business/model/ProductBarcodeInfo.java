/*
 * Holds one variant of a goods item, keyed by its barcode, along with a quantity, a unit price and
 * snapshot fields, so the same object can serve as a cart line or an order line. Prices stay in
 * whole fen in a long, and showPriceYuan converts them only for display. The name and thumbnail
 * keep what the item looked like when the order was placed, while goods may carry the full item.
 * The selected flag is screen state that no method here reads.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * One SKU (barcode) of a goods item; also a cart line and an order line. Price in fen.
 */
public class ProductBarcodeInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String barcode;
    private long goodsId;
    private long shopId;
    private String productProperty;//规格
    /**
     * Integer fen avoid floating-point drift when amounts are added up.
     */
    private long price;//单价（分）
    private int count;//数量
    private String merchantCode;//商家编码
    private String name;//下单时商品名
    private String thumbnail;//下单时缩略图
    private Goods goods;
    private boolean selected;//界面选中状态

    /**单价（元）*/
    public double showPriceYuan() {
        // Dividing by 100.0 rather than 100 keeps the fen, so 1299 becomes 12.99, where integer
        // division would give 12. Keep sums in fen and convert only the result.
        return price / 100.0;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getProductProperty() {
        return productProperty;
    }

    public void setProductProperty(String productProperty) {
        this.productProperty = productProperty;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
