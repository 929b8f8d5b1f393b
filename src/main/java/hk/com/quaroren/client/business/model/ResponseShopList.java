/*
 * Response body whose data payload is a ResponseSearchShop, null until a setter assigns it.
 */
package hk.com.quaroren.client.business.model;

public class ResponseShopList extends ResponseBaseModel {

	private ResponseSearchShop data = null;

	public ResponseSearchShop getData() {
		return data;
	}

	public void setData(ResponseSearchShop data) {
		this.data = data;
	}

	

}
