/*
 * Holds one picture's id, owning goods id, URL and type code; it is serializable so a Goods that
 * lists it can be serialized.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Picture of a goods item; type is a GoodsPhotoType code.
 */
public class GoodsPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long goodsId;
    private String url;
    /**
     * Raw int code; nothing here checks it against the defined types, so any value is kept.
     */
    private int type;//GoodsPhotoType

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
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
