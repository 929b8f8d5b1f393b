/*
 * Carries only a shop's name and thumbnail URL. UserSummary nests it in its shop field, which
 * stays null until it is set.
 */
package hk.com.quaroren.client.business.model;

/**
 * Name and thumbnail of a user's shop.
 */
public class ShopSummary {

    private String name;
    private String thumbnailImageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }
}
