/*
 * Enumerates the kinds of goods photo, each with a numeric code and a name, and maps a code back
 * to its constant.
 */
package hk.com.quaroren.client.business.model;

/**
 * 商品照片类型
 */
public enum GoodsPhotoType {
    DETAIL(1, "DETAIL"),// 商品具体图
    INTRODUCE(2, "INTRODUCE"),//商品简介图

    ;
    private int    code;
    private String name;

    private GoodsPhotoType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Scans values() in order; a code with no match, such as 0 or 3, returns null, so callers must
     * check the result.
     */
    public static GoodsPhotoType getGoodsPhotoType(int code) {
        for (GoodsPhotoType photoType : GoodsPhotoType.values()) {
            if (photoType.getCode() == code) {
                return photoType;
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
