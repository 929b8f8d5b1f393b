/*
 * Pairs an exist flag, false by default, with the matching Shop, which stays null unless set.
 */
package hk.com.quaroren.client.business.model;

public class StoreExistInfo {
	
	private boolean exist = false;
	
	private Shop shop = null;

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}
	
	

}
