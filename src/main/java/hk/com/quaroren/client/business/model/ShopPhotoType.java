/*
 * Shop photo kinds (inside the shop, at the doorway, and for verification), each tied to an int
 * code and a name, with getShopPhotoType turning a stored code back into its constant.
 */
package hk.com.quaroren.client.business.model;

/**
 * 开店照片类型
 *
 */
public enum ShopPhotoType {
    /**
     * 店内
     */
    INNER(1, "INNER"),
    /**
     * 门口
     */
    OUTER(2, "OUTER"),
    /**
     * 审核照片
     */
    VERIFY(3, "VERIFY");

    private int code;
    private String name;

    private ShopPhotoType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Returns the first constant whose code equals the argument, so 3 gives VERIFY and 0 gives
     * null; callers must handle the null.
     */
    public static ShopPhotoType getShopPhotoType(int code) {
        for (ShopPhotoType shopPhotoType : values()) {
            if (shopPhotoType.getCode() == code) {
                return shopPhotoType;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
