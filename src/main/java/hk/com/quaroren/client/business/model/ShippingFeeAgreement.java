/*
 * Records how a shop charges for delivery: a first-package fee, an optional fee for each further
 * package, an optional free-delivery threshold and a delivery interval in days. The class only
 * stores these values, and no method here works out a fee from them.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Shipping fee rule of a shop, amounts in fen.
 */
public class ShippingFeeAgreement implements Serializable {

    private static final long serialVersionUID = 1L;

    private long firstPackageFee;//首件运费
    private long secondPackageFee;//续件运费，0 不收
    private int deliverFree;//1 满额包邮
    /**
     * A fen amount like the fee fields, but held as an int rather than a long, so it cannot hold
     * values above Integer.MAX_VALUE.
     */
    private int freeAmount;//包邮金额
    private int deliveryIntervalDays;//发货间隔天数

    public long getFirstPackageFee() {
        return firstPackageFee;
    }

    public void setFirstPackageFee(long firstPackageFee) {
        this.firstPackageFee = firstPackageFee;
    }

    public long getSecondPackageFee() {
        return secondPackageFee;
    }

    public void setSecondPackageFee(long secondPackageFee) {
        this.secondPackageFee = secondPackageFee;
    }

    public int getDeliverFree() {
        return deliverFree;
    }

    public void setDeliverFree(int deliverFree) {
        this.deliverFree = deliverFree;
    }

    public int getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(int freeAmount) {
        this.freeAmount = freeAmount;
    }

    public int getDeliveryIntervalDays() {
        return deliveryIntervalDays;
    }

    public void setDeliveryIntervalDays(int deliveryIntervalDays) {
        this.deliveryIntervalDays = deliveryIntervalDays;
    }
}
