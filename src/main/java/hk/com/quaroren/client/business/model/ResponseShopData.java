/*
 * Response body carrying one Shop as its data payload, initially null.
 */
package hk.com.quaroren.client.business.model;

public class ResponseShopData extends ResponseBaseModel {
		
	private Shop data = null;

	public Shop getData() {
		return data;
	}

	public void setData(Shop data) {
		this.data = data;
	}	
    

}
