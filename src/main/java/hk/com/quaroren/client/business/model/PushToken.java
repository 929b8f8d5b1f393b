/*
 * Carries one push device token. The empty constructor lets a JSON mapper create and fill the
 * object, and the other constructor builds it directly.
 */
package hk.com.quaroren.client.business.model;

/**
 * Push device token, sent as JSON.
 */
public class PushToken {

    private String token;

    public PushToken() {

    }

    public PushToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
