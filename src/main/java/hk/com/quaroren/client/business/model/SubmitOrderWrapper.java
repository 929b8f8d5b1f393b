/*
 * Holds the Order list for one submit. The result is a list, so callers must handle several
 * orders, or none, rather than expect exactly one.
 */
package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Orders created by one submit.
 */
public class SubmitOrderWrapper {

    private List<Order> orderList;

    public List<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }
}
