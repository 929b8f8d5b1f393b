/*
 * Serializable holder for two category lists, hot and parent. Each list starts empty, so the
 * getters return a non-null list until a setter is passed null.
 */
package hk.com.quaroren.client.business.model.goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryPage implements Serializable{
	/**
	 * Initial capacity 0 keeps the default cheap, and the list still grows on add.
	 */
	private List<Category> hotCategoryList= new ArrayList<>(0);
	private List<Category> parentCategoryList= new ArrayList<>(0);
	public List<Category> getHotCategoryList() {
		return hotCategoryList;
	}
	public void setHotCategoryList(List<Category> hotCategoryList) {
		this.hotCategoryList = hotCategoryList;
	}
	public List<Category> getParentCategoryList() {
		return parentCategoryList;
	}
	public void setParentCategoryList(List<Category> parentCategoryList) {
		this.parentCategoryList = parentCategoryList;
	}
	

}
