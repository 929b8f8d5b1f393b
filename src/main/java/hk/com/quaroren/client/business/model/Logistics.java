/*
 * Pairs an order's shipping company name with its tracking number; both are plain strings, null
 * until set, with no format checks.
 */
package hk.com.quaroren.client.business.model;

/**
 * Shipping company and tracking number of an order.
 */
public class Logistics {

    private String logisticsCompany;
    private String deliveryNumber;

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }
}
