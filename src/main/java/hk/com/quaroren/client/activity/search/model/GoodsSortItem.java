/*
 * Holds one goods sort option: the key that identifies the choice, the server field to order by,
 * the direction, and the text shown in the dropdown. The constants list the accepted keys, fields
 * and directions. Nothing in the class ties a key to its field or direction, so the caller pairs
 * them through the four-argument constructor or the setters. Every field starts as an empty
 * string, so an instance built with no arguments returns "" rather than null until it is set.
 */
package hk.com.quaroren.client.activity.search.model;

public class GoodsSortItem {
    public static final String SORT_KEY_TIME_DESC = "time-desc";
    public static final String SORT_KEY_TIME_ASC = "time-asc";
    public static final String SORT_KEY_PRICE_DESC = "price-desc";
    public static final String SORT_KEY_PRICE_ASC = "price-asc";

    public static final String ORDER_DIR_ASC = "asc";
    public static final String ORDER_DIR_DESC = "desc";

    public static final String ORDER_FIELD_PRICE = "price_now";
    public static final String ORDER_FIELD_TIME = "created_at";

    private String sortKey = "";// 用于判断key
    private String orderField = "";// 用于价格排序、时间排序字段
    private String orderDir = "";// 用于升序、降序
    private String displayContent = "";// 用于显示下拉内容

    public GoodsSortItem() {

    }

    /**
     * Stores the four values exactly as given. It does not check that sortKey agrees with
     * orderField and orderDir, and it accepts null values.
     */
    public GoodsSortItem(String sortKey, String orderField, String orderDir, String displayContent) {
        this.sortKey = sortKey;
        this.orderField = orderField;
        this.orderDir = orderDir;
        this.displayContent = displayContent;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    public String getOrderDir() {
        return orderDir;
    }

    public void setOrderDir(String orderDir) {
        this.orderDir = orderDir;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }
}
