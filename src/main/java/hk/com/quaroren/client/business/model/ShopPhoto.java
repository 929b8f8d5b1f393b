/*
 * One shop photo: its own id, the owning shop's id, an image URL and an int type code. Shop keeps
 * lists of these, so the class must be Serializable for a Shop to be serialized.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Photo of a shop; type is a ShopPhotoType code.
 */
public class ShopPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long shopId;
    private String url;
    /**
     * An int rather than an enum, so an unknown code is stored without any check.
     */
    private int type;//ShopPhotoType

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
