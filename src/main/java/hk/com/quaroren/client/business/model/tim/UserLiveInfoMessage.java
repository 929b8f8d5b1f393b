/*
 * Custom message of type TYPE_USER_LIVE_INFO carrying one play URL; toString shows that URL when
 * parse logs the decoded message.
 */
package hk.com.quaroren.client.business.model.tim;

public class UserLiveInfoMessage extends TimCustomMessage {

	private String acceleratePlayUrl;

	public UserLiveInfoMessage() {
		super(TimCustomMessage.TYPE_USER_LIVE_INFO);
	}

	public String getAcceleratePlayUrl() {
		return acceleratePlayUrl;
	}

	public void setAcceleratePlayUrl(String acceleratePlayUrl) {
		this.acceleratePlayUrl = acceleratePlayUrl;
	}

	@Override
	public String toString() {
		return "UserLiveInfoMessage{" +
				"acceleratePlayUrl='" + acceleratePlayUrl + '\'' +
				'}';
	}
}
