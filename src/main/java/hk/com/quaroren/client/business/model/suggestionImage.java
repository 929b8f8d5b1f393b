/*
 * Wraps one uploaded image URL for a Suggestion. The empty constructor serves JSON mapping, and
 * the one-argument form builds it directly.
 */
package hk.com.quaroren.client.business.model;

/**
 * Uploaded image of a suggestion.
 */
public class suggestionImage {

    private String url;

    public suggestionImage() {

    }

    public suggestionImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
