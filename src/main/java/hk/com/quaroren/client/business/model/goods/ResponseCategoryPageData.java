/*
 * Response body whose data payload is a CategoryPage of hot and parent categories, null until set.
 */
package hk.com.quaroren.client.business.model.goods;

import hk.com.quaroren.client.business.model.ResponseBaseModel;

public class ResponseCategoryPageData extends ResponseBaseModel {

	private CategoryPage data = null;

	public CategoryPage getData() {
		return data;
	}

	public void setData(CategoryPage data) {
		this.data = data;
	}

}
