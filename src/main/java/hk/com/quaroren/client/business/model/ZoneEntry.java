/*
 * Home-page zone tile with a display name and an image URL.
 */
package hk.com.quaroren.client.business.model;

/**
 * Entry of a goods zone on the home page.
 */
public class ZoneEntry {

    private String name;
    private String imageUrl;
    /**
     * A long code compared by value. It reads 0 when the payload leaves it out, which cannot be
     * told apart from a real tag of 0.
     */
    private long tag;//GoodsTag

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }
}
