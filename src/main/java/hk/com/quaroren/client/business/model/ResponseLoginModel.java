/*
 * Wraps a LoginResponseData in a ResponseBaseModel response. data stays null until setData is
 * called, so callers must check it.
 */
package hk.com.quaroren.client.business.model;

public class ResponseLoginModel extends ResponseBaseModel {

	private static final long     serialVersionUID = 1L;

	private LoginResponseData data             = null;

	public ResponseLoginModel() {

	}

	public LoginResponseData getData() {
		return data;
	}

	public void setData(LoginResponseData data) {
		this.data = data;
	}
	
}
