/*
 * Wraps an InitKeyResponseData in a ResponseBaseModel response.
 */
package hk.com.quaroren.client.business.model;

public class ResponseInitKeyModel extends ResponseBaseModel {

	private static final long       serialVersionUID = 1L;

	/**
	 * Unlike the other wrappers, data starts as a new instance, so getData returns non-null until
	 * setData(null).
	 */
	private InitKeyResponseData data             = new InitKeyResponseData();

	public ResponseInitKeyModel() {

	}

	public InitKeyResponseData getData() {
		return data;
	}

	public void setData(InitKeyResponseData data) {
		this.data = data;
	}

}
