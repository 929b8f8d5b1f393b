package hk.com.quaroren.client.business.model;

/**
 * the type of order,0 is buy,1 is sell
 */
public interface OrderType {

	/** 买进 */
	int ORDER_TYPE_BUY = 0;
	/** 卖出 */
	int ORDER_TYPE_SELL = 1;
}
