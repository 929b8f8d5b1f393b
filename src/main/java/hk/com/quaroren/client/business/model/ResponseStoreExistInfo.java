/*
 * Response body whose data payload is a StoreExistInfo, left null until set.
 */
package hk.com.quaroren.client.business.model;

public class ResponseStoreExistInfo extends ResponseBaseModel {
    
	private StoreExistInfo data = null;

	public StoreExistInfo getData() {
		return data;
	}

	public void setData(StoreExistInfo data) {
		this.data = data;
	}
	
}
