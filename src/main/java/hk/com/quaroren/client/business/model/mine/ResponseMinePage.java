/*
 * Response body carrying a MineInfo as its data payload, which stays null until setData is called.
 */
package hk.com.quaroren.client.business.model.mine;

import hk.com.quaroren.client.business.model.ResponseBaseModel;

public class ResponseMinePage extends ResponseBaseModel {
	
	private MineInfo data = null;

	public MineInfo getData() {
		return data;
	}

	public void setData(MineInfo data) {
		this.data = data;
	}

}
