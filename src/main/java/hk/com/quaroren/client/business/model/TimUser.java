/*
 * Pairs a user id with its userSig string for the IM identity. The class only stores the two
 * values and computes nothing.
 */
package hk.com.quaroren.client.business.model;

/**
 * IM identity of a user.
 */
public class TimUser {

    private long userId;
    private String userSig;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
