/*
 * Holds three order counters: orders awaiting payment, awaiting delivery and awaiting receipt.
 */
package hk.com.quaroren.client.business.model;

/**
 * 订单数量信息
 * 
 */
public class OrderCountInfo {

    private int waitPayCount;//等待付款数
    private int waitDeliveredCount;//待发货数量
    private int waitReceivedCount;//待收货数量

    /**
     * The explicit zeros equal Java's int defaults, so a fresh instance reports no pending orders
     * in any of the three states.
     */
    public OrderCountInfo() {
        this.waitPayCount = 0;
        this.waitDeliveredCount = 0;
        this.waitReceivedCount = 0;
    }


    //---------------------getters and setters-----------------------------


    public int getWaitPayCount() {
        return waitPayCount;
    }

    /**
     * Setters store any int without checks, negative values included.
     */
    public void setWaitPayCount(int waitPayCount) {
        this.waitPayCount = waitPayCount;
    }

    public int getWaitDeliveredCount() {
        return waitDeliveredCount;
    }

    public void setWaitDeliveredCount(int waitDeliveredCount) {
        this.waitDeliveredCount = waitDeliveredCount;
    }

    public int getWaitReceivedCount() {
        return waitReceivedCount;
    }

    public void setWaitReceivedCount(int waitReceivedCount) {
        this.waitReceivedCount = waitReceivedCount;
    }
}
