/*
 * Holds the URL of one copy of a shop licence paper. Serializable so it can travel inside a
 * serialized Shop.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Copy of a shop licence paper.
 */
public class ShopPaper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
