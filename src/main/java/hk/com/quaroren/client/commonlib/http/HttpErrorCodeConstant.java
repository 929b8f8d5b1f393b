/*
 * Defines the integer error codes the HTTP layer reports: zero for success and -1001 to -1006 for
 * failures. It also keeps a table from each failure code to a Chinese message for the user.
 */
package hk.com.quaroren.client.commonlib.http;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP错误常量类
 */
public class HttpErrorCodeConstant {

    /* 错误码 */
    public static final int ERR_CODE_SUCCESS = 0;
    /* 用于客户端向用户提示网络不可用错误 */
    public static final int ERR_CODE_NO_NET = -1001;
    /* 用于客户端向服务器端发送请求时网络连接失败 */
    public static final int ERR_CODE_HTTP_SOCKET_FAIL = -1002;
    /* 用于服务器端HTTP响应码异常 */
    public static final int ERR_CODE_HTTP_CODE_ERROR = -1003;
    /* 用于服务器端HTTP响应数据解析异常 */
    public static final int ERR_CODE_HTTP_RESPONSE_ERROR = -1004;
    /* 用于请求网络数据异常 */
    public static final int ERR_CODE_HTTP_EXCEPTION = -1005;
    /* 用于网络设为"飞行模式"*/
    public static final int ERR_CODE_HTTP_AIRPLANE_MODE = -1006;

    /**
     * The static block below fills this table once, with one message for each of the six failure
     * codes. ERR_CODE_SUCCESS has no entry, so looking up 0 returns null.
     */
    public static final Map<Integer, String> MAP_ERROR_CODE = new HashMap<>(0);

    static {
        MAP_ERROR_CODE.put(ERR_CODE_NO_NET, "没有联网");
        MAP_ERROR_CODE.put(ERR_CODE_HTTP_SOCKET_FAIL, "建立网络连接失败");
        MAP_ERROR_CODE.put(ERR_CODE_HTTP_CODE_ERROR, "后台服务异常");
        MAP_ERROR_CODE.put(ERR_CODE_HTTP_RESPONSE_ERROR, "后台服务响应异常");
        MAP_ERROR_CODE.put(ERR_CODE_HTTP_EXCEPTION, "网络请求异常");
        MAP_ERROR_CODE.put(ERR_CODE_HTTP_AIRPLANE_MODE, "网络已设为飞行模式");
    }

}
