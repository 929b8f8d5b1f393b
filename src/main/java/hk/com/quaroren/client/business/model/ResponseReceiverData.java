/*
 * Response body carrying one Receiver as its data payload, null until set.
 */
package hk.com.quaroren.client.business.model;

public class ResponseReceiverData extends ResponseBaseModel {
		
	private Receiver data = null;

	public Receiver getData() {
		return data;
	}

	public void setData(Receiver data) {
		this.data = data;
	}
	
	

}
