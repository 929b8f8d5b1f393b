package hk.com.quaroren.client.business.http;

/**
 * 业务服务器返回的Result字段的回调接口
 * {@link BaseHttpQuery}封装的回调此接口时，不回调onApiSuccess()，意味着请求失败
 */
public interface ApiResultResponseCallback {
    /**
     * 请求失败
     * @param resultCode 出错码，返回0一定不会走到此回调
     * @param resultMsg 服务器返回的错误信息
     */
    void onApiError(int resultCode, String resultMsg);

    /**
     * 请求成功
     */
    void onApiSuccess();
}
