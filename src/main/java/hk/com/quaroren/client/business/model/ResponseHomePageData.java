/*
 * Wraps a HomePageData in a ResponseBaseModel response; data starts null, unlike the lists inside
 * HomePageData.
 */
package hk.com.quaroren.client.business.model;

/**
 * 主页信息
 * 
 */
public class ResponseHomePageData extends ResponseBaseModel {

	private HomePageData data = null;

	public ResponseHomePageData() {

	}

	public HomePageData getData() {
		return data;
	}

	public void setData(HomePageData data) {
		this.data = data;
	}
}
