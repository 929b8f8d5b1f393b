/*
 * Enumerates the actions taken on an order, each with a code in steps of ten and a name, and maps
 * a code back to its action.
 */
package hk.com.quaroren.client.business.model;

/**
 * 订单处理动作
 * 
 */
public enum OrderOperation {
    CANCEL(10, "Cancel"),       //取消
    PAY(20, "payed"),       //支付
    SEND(30, "send"),       //发货
    RECEIVE(40, "Receive"),    //收货
    RETURN(50, "Return"),      //退货
    COMPLETE(60, "complete"),   //完成
    DELETE(70, "Delete");      //删除


    private int code;
    private String name;

    private OrderOperation(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Matches codes exactly: 20 gives PAY, while 25 or 0 gives null.
     */
    public static OrderOperation getOrderOperation(int code) {
        for (OrderOperation orderOperation : OrderOperation.values()) {
            if (orderOperation.getCode() == code) {
                return orderOperation;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters change the shared enum constant. After setCode, getOrderOperation finds that action
     * only under its new code.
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
}
