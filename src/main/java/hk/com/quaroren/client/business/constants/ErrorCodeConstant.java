/*
 * Defines integer result codes: 0 for success, -1001 to -1006 for network and HTTP failures, and
 * -2001 to -2003 for local argument, JSON and key setup failures. A map from each code to a
 * Chinese message is filled once by the static block when the class loads.
 */
package hk.com.quaroren.client.business.constants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ErrorCodeConstant {

    public static final int ERR_CODE_SUCCESS                    = 0;        // 成功
    public static final int ERR_CODE_HTTP_RESPONSE_ERROR        = -1004;    // 服务器响应异常
    public static final int ERR_CODE_HTTP_EXCEPTION             = -1005;    // 网络请求异常
    public static final int ERR_CODE_HTTP_CODE_ERROR            = -1003;    // 服务器异常
    public static final int ERR_CODE_HTTP_SOCKET_FAIL           = -1002;    // 建立网络连接失败
    public static final int ERR_CODE_NO_NET                     = -1001;    // 没有联网
    public static final int ERR_CODE_HTTP_AIRPLANE_MODE         = -1006;    // 网络处于飞行模式

    public static final int ERR_CODE_PARAM_CONTEXT_IS_NULL       = -2001;   // 参数context为null
    public static final int ERR_CODE_PARAM_JSON_ERROER           = -2002;   // 解析json错误
    public static final int ERR_CODE_INIT_RSA_KEY_ERROER         = -2003;   // 初始化Key错误

    /**
     * Starts at capacity 0 and grows on the first put; the static block maps all ten codes
     * declared above, and get on any other code returns null.
     */
    public static final Map<Integer, String> MAP_ERROR_CODE = new HashMap<>(0);

    static {
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_SUCCESS, "成功");

        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_NO_NET, "没有联网");
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_HTTP_SOCKET_FAIL, "建立网络连接失败");
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_HTTP_CODE_ERROR, "后台服务异常");
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_HTTP_RESPONSE_ERROR, "后台服务响应异常");
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_HTTP_EXCEPTION, "网络请求异常");
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_HTTP_AIRPLANE_MODE, "网络已设为飞行模式");

        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_PARAM_CONTEXT_IS_NULL, "参数context为空");
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, "解析json失败");
        MAP_ERROR_CODE.put(ErrorCodeConstant.ERR_CODE_INIT_RSA_KEY_ERROER, "初始化rsa key失败");
    }

    /**
     * No code is added here, so contains() is false for every code until a caller adds codes.
     */
    public static final Set<Integer> SET_NEED_LOGIN_AGAIN_ERROR_CODE = new HashSet<>(0);
}
