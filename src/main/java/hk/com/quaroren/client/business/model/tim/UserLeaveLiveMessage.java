/*
 * Custom message carrying only a user id. The constructor sets the type code in TimCustomMessage,
 * so only userId needs filling. toString prints just that id, without the type.
 */
package hk.com.quaroren.client.business.model.tim;

/**
 * Type 2 message: a user left the live.
 */
public class UserLeaveLiveMessage extends TimCustomMessage {

    private long userId;

    public UserLeaveLiveMessage() {
        super(TimCustomMessage.TYPE_USER_LEAVE_LIVE);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserLeaveLiveMessage{" +
                "userId=" + userId +
                '}';
    }
}
