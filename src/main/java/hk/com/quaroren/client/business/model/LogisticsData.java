/*
 * Response wrapper built on ResponseBaseModel whose data field holds one Logistics record, null
 * until set.
 */
package hk.com.quaroren.client.business.model;

/**
 * 物流信息数据
 * 
 */
public class LogisticsData extends ResponseBaseModel {

	private Logistics data = null;

	public LogisticsData() {

	}

	public Logistics getData() {
		return data;
	}

	public void setData(Logistics data) {
		this.data = data;
	}

}
