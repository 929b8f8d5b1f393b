/*
 * Holds the result of a login: the user id, a ticket string and a push id. It implements
 * Serializable for Java serialization.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * 登陆响应信息
 * 
 */
public class LoginResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long userId;//用户ID
	private String ticket;//服务器为移动端的请求生成的唯一标识
    private String loginPushId;//登录个推ID
	
	/**
	 * The strings default to empty rather than null. userId is not set here and keeps Java's
	 * default of 0 until setUserId is called.
	 */
	public LoginResponseData() {
		this.ticket = "";
		this.loginPushId = "";
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getLoginPushId() {
		return loginPushId;
	}

	public void setLoginPushId(String loginPushId) {
		this.loginPushId = loginPushId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
