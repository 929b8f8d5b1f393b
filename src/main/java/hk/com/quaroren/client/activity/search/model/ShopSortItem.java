/*
 * Holds one shop sort option (key, display text, order field and direction) for alphabetical
 * sorting by shop name. The one-argument constructor derives the other three values from the key,
 * and the no-argument constructor defaults to ascending order. The four-argument constructor and
 * the setters accept any combination without checking it.
 */
package hk.com.quaroren.client.activity.search.model;

public class ShopSortItem {
    public static final String SORT_KEY_LETTER_ASC = "letter-asc";
    public static final String SHOP_SORT_LETTER_ASC_DISPLAY = "A-Z";
    public static final String SORT_KEY_LETTER_DESC = "letter-desc";
    public static final String SHOP_SORT_LETTER_DESC_DISPLAY = "Z-A";

    public static final String ORDER_DIR_ASC = "asc";
    public static final String ORDER_DIR_DESC = "desc";

    public static final String ORDER_FIELD_NAME = "name";

    private String sortKey = "";// 用于判断key
    private String displayContent = "";// 用于显示下拉内容
    private String orderField = "";// 排序字段
    private String orderDir = "";// 用于升序、降序

    /**
     * Matching ignores case, so "LETTER-DESC" gives orderField "name", orderDir "desc" and display
     * "Z-A". A key that matches neither constant, or a null key, leaves the other three fields as
     * "", because equalsIgnoreCase(null) returns false.
     */
    public ShopSortItem(String sortKey) {
        this.sortKey = sortKey;
        if (SORT_KEY_LETTER_ASC.equalsIgnoreCase(this.sortKey)) {
            this.orderField = ORDER_FIELD_NAME;
            this.orderDir = ORDER_DIR_ASC;
            this.displayContent = SHOP_SORT_LETTER_ASC_DISPLAY;
        }

        // The two keys differ, so at most one of the two if-blocks runs even though the second is
        // not an else.
        if (SORT_KEY_LETTER_DESC.equalsIgnoreCase(this.sortKey)) {
            this.orderField = ORDER_FIELD_NAME;
            this.orderDir = ORDER_DIR_DESC;
            this.displayContent = SHOP_SORT_LETTER_DESC_DISPLAY;
        }
    }

    /**
     * The argument order here is (key, display, field, dir), which differs from GoodsSortItem's
     * (key, field, dir, display). Callers must not swap them.
     */
    public ShopSortItem(String sortKey, String displayContent, String orderField, String orderDir) {
        this.sortKey = sortKey;
        this.displayContent = displayContent;
        this.orderField = orderField;
        this.orderDir = orderDir;
    }

    /**
     * Delegates to the key constructor, so a default item sorts by name ascending and displays
     * "A-Z".
     */
    public ShopSortItem() {
        this(SORT_KEY_LETTER_ASC);
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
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

}
