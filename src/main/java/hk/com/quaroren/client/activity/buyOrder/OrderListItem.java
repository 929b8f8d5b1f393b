/*
 * One row of the flattened order list. displayType tells which of the other fields matter.
 * orderInfo is set on every row the fragment builds, storeInfo only on store rows, and productInfo
 * with productBarcodeInfo only on product rows. Several rows share the same Order object, which
 * lets the fragment find or update all of an order's rows by its id.
 */
package hk.com.quaroren.client.activity.buyOrder;

import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.Shop;

public class OrderListItem {

	/**
	 * The fragment compares getDisplayType against these values when building rows and handling
	 * clicks; no constant here has the value 4.
	 */
	public static final int TYPE_ORDER_TOP = 0;
	public static final int TYPE_ORDER_STORE = 1;
	public static final int TYPE_ORDER_PRODUCT = 2;
	public static final int TYPE_ORDER_BOTTOM = 3;
	public static final int TYPE_ORDER_BUYER_INFO = 5;
	public static final int TYPE_ORDER_SELLER_INFO = 6;

	private Order orderInfo;

	private int displayType = TYPE_ORDER_TOP;

	private Shop storeInfo;

	private Goods productInfo;

	private ProductBarcodeInfo productBarcodeInfo;

	public Order getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(Order orderInfo) {
		this.orderInfo = orderInfo;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public Shop getStoreInfo() {
		return storeInfo;
	}

	public void setStoreInfo(Shop storeInfo) {
		this.storeInfo = storeInfo;
	}

	public Goods getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(Goods productInfo) {
		this.productInfo = productInfo;
	}

	public ProductBarcodeInfo getProductBarcodeInfo() {
		return productBarcodeInfo;
	}

	public void setProductBarcodeInfo(ProductBarcodeInfo productBarcodeInfo) {
		this.productBarcodeInfo = productBarcodeInfo;
	}
}
