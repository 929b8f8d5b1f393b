/*
 * Wraps one GoodsPhoto in a ResponseBaseModel response; data is null until it is set.
 */
package hk.com.quaroren.client.business.model;

/**
 * 商品具体图片信息
 */
public class ResponseGoodsPhotoInfo extends ResponseBaseModel {

	private GoodsPhoto data = null;

	public ResponseGoodsPhotoInfo() {

	}

	public GoodsPhoto getData() {
		return data;
	}

	public void setData(GoodsPhoto data) {
		this.data = data;
	}
}
