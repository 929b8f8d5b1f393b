/*
 * Holds one order as exchanged with the server: ids and number, status code, buyer message,
 * receiver, ordered barcode lines, fen amounts, payment method, shipping details and both parties'
 * phones. It is plain data; the only derived value is the total in yuan.
 */
package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Order; amounts in fen, createdAt in epoch seconds.
 */
public class Order {

    private long id;
    private String orderNumber;
    /**
     * Stored as given; nothing here checks the value against OrderStatus.
     */
    private int status;//OrderStatus
    /**
     * Seconds, not milliseconds: multiply by 1000 before passing to Date or Calendar, e.g.
     * 1500000000 becomes 1500000000000 ms.
     */
    private long createdAt;
    private String message;//买家留言
    /**
     * receiverId and the receiver object are set separately; nothing here keeps the id equal to
     * the object's.
     */
    private long receiverId;
    private Receiver receiver;
    /**
     * Order lines reuse ProductBarcodeInfo; the list is null until set and the getter returns the
     * stored list itself.
     */
    private List<ProductBarcodeInfo> orderGoodsItemList;
    /**
     * Amounts are long fen, unlike the int prices in Goods. The goods total, shipping fee and
     * order total are stored independently, and this class never checks that the total equals
     * goods plus shipping.
     */
    private long goodsTotalAmount;
    private long shippingFee;
    private long orderTotalAmount;
    private String paymentMethod;
    private String paymentMethodName;
    private String logisticsCompany;
    private String deliveryNum;
    private String buyerPhone;
    private String sellerPhone;

    /**订单总额（元）*/
    public double showOrderTotalAmountYuan() {
        // Divides the long fen total by 100.0, e.g. 12345 fen gives 123.45; a double stays exact
        // in whole fen only up to 2^53 fen.
        return orderTotalAmount / 100.0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public List<ProductBarcodeInfo> getOrderGoodsItemList() {
        return orderGoodsItemList;
    }

    public void setOrderGoodsItemList(List<ProductBarcodeInfo> orderGoodsItemList) {
        this.orderGoodsItemList = orderGoodsItemList;
    }

    public long getGoodsTotalAmount() {
        return goodsTotalAmount;
    }

    public void setGoodsTotalAmount(long goodsTotalAmount) {
        this.goodsTotalAmount = goodsTotalAmount;
    }

    public long getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(long shippingFee) {
        this.shippingFee = shippingFee;
    }

    public long getOrderTotalAmount() {
        return orderTotalAmount;
    }

    public void setOrderTotalAmount(long orderTotalAmount) {
        this.orderTotalAmount = orderTotalAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getDeliveryNum() {
        return deliveryNum;
    }

    public void setDeliveryNum(String deliveryNum) {
        this.deliveryNum = deliveryNum;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getSellerPhone() {
        return sellerPhone;
    }

    public void setSellerPhone(String sellerPhone) {
        this.sellerPhone = sellerPhone;
    }
}
