package hk.com.quaroren.client.business.wxpay;

/**
 * Server check of a WeChat payment.
 */
public class QueryResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
