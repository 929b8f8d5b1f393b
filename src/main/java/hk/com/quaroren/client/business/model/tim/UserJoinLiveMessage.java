/*
 * Custom message carrying only a user id. The constructor sets the type code in TimCustomMessage,
 * so a new instance is ready once userId is set. toString leaves the type out.
 */
package hk.com.quaroren.client.business.model.tim;

/**
 * Type 1 message: a user joined the live.
 */
public class UserJoinLiveMessage extends TimCustomMessage {

    private long userId;

    public UserJoinLiveMessage() {
        super(TimCustomMessage.TYPE_USER_JOIN_LIVE);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserJoinLiveMessage{" +
                "userId=" + userId +
                '}';
    }
}
