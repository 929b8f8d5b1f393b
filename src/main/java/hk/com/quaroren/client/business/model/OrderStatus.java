/*
 * Enumerates order states, each with a numeric code, an English name and a Chinese display name,
 * and maps a code back to its state. ALL, with code 0, is listed among the states, so a lookup of
 * 0 returns ALL rather than null.
 */
package hk.com.quaroren.client.business.model;

/**
 * 订单状态
 * 
 */
public enum OrderStatus {

    /**
     * Codes rise from 0 for ALL to 80 for DELETED in steps of ten, and getOrderStatus relies on
     * each being distinct.
     */
    ALL(0, "all", "全部"), 
	INIT(10, "submitted", "待支付"), //已提交 （等待付款）
    PAYED(20, "payed", "待发货"),    //已付款 （等待发货）
    SENT(30, "sent", "已发货"),     //已发货 （等待签收）
    RECEIVED(40, "received", "已签收"),     // 买家已签收 （等待退货/退款）
    RETURNED(50, "returned", "已退货"),       //已退货
    COMPLETED(60, "completed", "已完成"),       //已完成
    CANCELED(70, "canceled", "已取消"),          //已取消
    DELETED(80, "deleted", "已删除");          //已删除

    private int             code;
    private String          name;
    private String          displayName;

    private OrderStatus(int code, String name, String displayName) {
        this.code = code;
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * Linear scan over values(): 30 returns SENT, while 35 returns null.
     */
    public static OrderStatus getOrderStatus(int code) {
        for (OrderStatus orderStatus : OrderStatus.values()) {
            if (orderStatus.getCode() == code) {
                return orderStatus;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters change the shared constant for every user, and lookups by the old code stop finding
     * it.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Shows code and name but leaves out displayName.
     */
    @Override
    public String toString() {
        return "OrderStatus{" +
                "code=" + code +
                ", name='" + name + '\'' +
                '}';
    }
}
