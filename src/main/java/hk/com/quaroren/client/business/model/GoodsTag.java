/*
 * Enumerates goods tags, each with a numeric code, a status name and a display title, and looks a
 * constant up by its code.
 */
package hk.com.quaroren.client.business.model;

public enum GoodsTag {
    /** 自营商品 */
    SELF_SUPPORTING(1, "SELF_SUPPORTING", "批发团"),
    /** 促销活动 */
    PROMOTION(2, "PROMOTION", "特价区"),
    /** 女人街商品 */
    WOMAN_CATEGORY(3, "WOMAN_CATEGORY", "女人街"),
    /** 热销商品 */
    HOT_SALE(4, "HOT_SALE", "热卖商品"),;

    private int  code;
    private String status;
    private String title;

    public int getCode() {
        return code;
    }
    /**
     * Setters change the single shared constant. A change is seen by every user of that tag and by
     * later getGoodsTag lookups.
     */
    public void setCode(int code) {
        this.code = code;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    private GoodsTag(int code, String status, String title) {
        this.code = code;
        this.status = status;
        this.title = title;
    }
    /**
     * Returns the first constant whose code equals the argument; any code outside 1 to 4 gives
     * null.
     */
    public static GoodsTag getGoodsTag(int code) {
        for (GoodsTag gt : GoodsTag.values()) {
            if (gt.code == code) {
                return gt;
            }
        }
        return null;
    }
}
