/*
 * Base class for calls to the business server, offering two request paths that share one parameter
 * step. The callback path (requestByGet, requestByPost and the unifyApi wrappers) sends through
 * AQuery and hands the raw response string to a BaseHttpQueryCallback, which
 * buildApiObjectHttpQueryCallback can turn into typed results. The Rx path (okHttpGet, okHttpPost,
 * okHttpPostJSON, okHttpDownload) builds OkHttp requests that run on the io scheduler only when
 * subscribed, emitting a parsed ResponseBaseModel, or for downloads the raw Response, or an error.
 * Every path first adds the API version and the fillBaseParams keys, which subclasses can extend,
 * and parseable AQuery responses pass their resultCode to the overridable
 * chkLoginInvalidByErrorCode hook.
 */
package hk.com.quaroren.client.business.http;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.commonlib.AppUtil;
import hk.com.quaroren.client.commonlib.DeviceUtil;
import hk.com.quaroren.client.commonlib.NetworkUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.http.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class BaseHttpQuery {

    public static final String PARAM_VERSION_NAME = "version";				//服务器API版本号
    public static final String PARAM_APP_VERSION_NAME = "appVersion";				//客户端详细版本号，1.2.3
    public static final String PARAM_OS_TYPE_NAME = "source";				//1：android	2：Ipone	3：WP
    public static final String PARAM_OS_TYPE_VALUE = "1";
    public static final String PARAM_SEQUENCE = "sequence";
    public static final String PARAM_TICKET_NAME = "ticket";				//用于登录验证

    private static final String TAG = BaseHttpQuery.class.getSimpleName();

    /**
     * HTTP请求回调接口
     */
    public interface BaseHttpQueryCallback {
        /**
         * HTTP请求结果返回回调
         *
         * @param resultCode     -1001表示无网络<br>,-1004表示请求服务器失败<br>，0表示成功<br>其余数值表示出错<br>
         * @param resultMsg      根据errorCode，对应的错误显示语
         * @param responseString 服务器返回结果的字符串，需转成对象
         */
        public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString);
    }

    /**
     * Typed object result, used by subclasses such as HomeHttpQuery; the base class itself only
     * ever calls BaseHttpQueryCallback.
     */
    public interface BaseObjectHttpQueryCallback<T> {
        public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, T objectData);
    }

    public interface SimpleHttpQueryCallback {
        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg);
    }

    /**
     * List form of the result callback, used by HomeHttpQuery.requestHotGoodsList.
     */
    public interface BaseListHttpQueryCallback<T> {
        public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<T> listData);
    }

    protected AQuery mAQuery = null;
    protected Context mCtx = null;

    /**
     * A null Context is accepted; mAQuery then stays null, and the AQuery request methods stop
     * early with ERR_CODE_PARAM_CONTEXT_IS_NULL instead of touching it.
     */
    public BaseHttpQuery(Context ctx) {
        super();

        mCtx = ctx;

        if (mCtx != null) {
            mAQuery = new AQuery(mCtx);
        }
    }

    /**
     * Appends each parameter URL-encoded in UTF-8, using '?' before the first one unless the base
     * already has a '?' after index 0, and '&' before the rest. Example: base "/a?x=1" with {k: "v
     * w"} gives "/a?x=1&k=v+w", while base "/a" gives "/a?k=v+w". Parameter order follows the
     * map's entry iteration.
     */
    private String buildGetUrl(String baseUrl, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(baseUrl);
        boolean haveQueryString = sb.indexOf("?") > 0;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!haveQueryString) {
                    sb.append('?');
                    haveQueryString = true;
                } else {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }

    /**
     * 发送get请求
     * @param url 请求地址
     * @param apiVersion 服务器对应的API版本号
     * @param paramsMap 请求参数
     * @param tClass 响应对象类型，必须继承于ResponseBaseModel
     * @param <T> 响应对象范型
     * @return Rx的Observable，可subscribe到响应的正确对象或错误
     *         可能的错误：ApiException, JSONException, IOException, NoNetworkException
     */
    protected <T extends ResponseBaseModel> Observable<T> okHttpGet(
            String url, int apiVersion, Map<String, String> paramsMap, final Class<T> tClass) {
        if (paramsMap == null) {
            paramsMap = new HashMap<>(0);
        }
        // Writes into the caller's map, so after the call it also holds the version and base keys.
        // The URL, including these values, is fixed here at call time, so every subscription to
        // the returned Observable sends the same URL.
        paramsMap.put(PARAM_VERSION_NAME, "" + apiVersion);
        fillBaseParams(paramsMap);
        final String fullUrl = buildGetUrl(url, paramsMap);
        Log.d(TAG, "GET " + url);

        // defer postpones the network call until subscription and subscribeOn(io) runs it off the
        // calling thread; an IOException from building or running the request is returned as an
        // error Observable.
        return Observable.<T>defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                try {
                    Request httpRequest = OkHttpUtil.reqBuilder(fullUrl).build();
                    return handleOkHttpRequest(httpRequest, tClass);
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Download a file
     * @param url http://...
     * @param apiVersion define in API document
     * @param paramsMap the conditions will be add into query string.
     * @return Rx Observable with result.body().string() is the content string
     *         or Exception with exception class
     *         possible exceptions: IOException, NoNetworkException
     */
    protected Observable<Response> okHttpDownload(
            String url, int apiVersion, Map<String, String> paramsMap) {
        if (paramsMap == null) {
            paramsMap = new HashMap<>(0);
        }
        paramsMap.put(PARAM_VERSION_NAME, "" + apiVersion);
        fillBaseParams(paramsMap);
        final String fullUrl = buildGetUrl(url, paramsMap);
        Log.d(TAG, "GET " + url);
        return Observable.defer(new Func0<Observable<Response>>() {
            @Override
            public Observable<Response> call() {
                try {
                    Request httpRequest = OkHttpUtil.reqBuilder(fullUrl).build();
                    // Unlike the other Rx methods there is no JSON parsing or resultCode check
                    // here: the raw Response is emitted and reading its body is left to the
                    // subscriber.
                    if (!NetworkUtil.isNetworkAvailable(mCtx)) {
                        return Observable.error(new NoNetworkException());
                    } else {
                        Response response;
                        try {
                            response = OkHttpUtil.newCall(httpRequest).execute();
                        } catch (IOException e) {
                            CrashReport.postCatchedException(e);
                            return Observable.error(e);
                        }
                        return Observable.just(response);
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    return Observable.error(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same flow as okHttpGet, but the parameters go as a form body to the unchanged url.
     */
    protected <T extends ResponseBaseModel> Observable<T> okHttpPost(
            final String url, final int apiVersion,
            Map<String, String> paramsMap, final Class<T> tClass) {
        if (paramsMap == null) {
            paramsMap = new HashMap<>(0);
        }
        // Logged before the version and base keys are added, so the log shows only the caller's
        // own parameters.
        Log.d(TAG, "POST " + url + ", " + paramsMap.toString());
        paramsMap.put(PARAM_VERSION_NAME, "" + apiVersion);
        fillBaseParams(paramsMap);

        // The form fields are collected once at call time; each subscription builds a body from
        // these same values.
        final FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            formBody.add(entry.getKey(), entry.getValue());
        }
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                try {
                    Request httpRequest = OkHttpUtil.reqBuilder(url)
                            .post(formBody.build()).build();
                    return handleOkHttpRequest(httpRequest, tClass);
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * postObj is serialized with fastjson as the JSON body when subscribed, while the version and
     * base keys travel as HTTP headers instead of in the URL or body. postObj must be non-null,
     * since toString is called on it for logging before any request work.
     */
    protected <T extends ResponseBaseModel> Observable<T> okHttpPostJSON(
            final String url, final int apiVersion, final Object postObj,
            final Class<T> tClass) {
        final Map<String, String> paramsMap = new HashMap<>(0);
        paramsMap.put(PARAM_VERSION_NAME, String.valueOf(apiVersion));
        fillBaseParams(paramsMap);
        Log.d(TAG, "POST JSON " + url + ", " + postObj.toString());
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                try {
                    String jsonContent = JSON.toJSONString(postObj);
                    Log.d(TAG, "Post JSON: " + jsonContent);
                    RequestBody body = RequestBody.create(OkHttpUtil.APPLICATION_JSON, jsonContent);
                    Request.Builder builder = OkHttpUtil.reqBuilder(url);
                    // header() replaces an existing header of the same name, so each key is sent
                    // once.
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                    Request httpRequest = builder.post(body).build();
                    return handleOkHttpRequest(httpRequest, tClass);
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Shared by the three parsing Rx methods: checks connectivity, runs the call synchronously on
     * the subscribing thread, parses the whole body into tClass and splits on resultCode.
     * Transport and parse failures are reported to CrashReport and rethrown; resultCode 0 is
     * emitted as the value, and any other code becomes an ApiException carrying the server's code
     * and message.
     */
    private <T extends ResponseBaseModel> Observable<T> handleOkHttpRequest(Request httpRequest, Class<T> tClass) throws IOException {
        if (!NetworkUtil.isNetworkAvailable(mCtx)) {
            return Observable.error(new NoNetworkException());
        } else {
            Response response;
            try {
                response = OkHttpUtil.newCall(httpRequest).execute();
            } catch (IOException e) {
                CrashReport.postCatchedException(e);
                throw e;
            }
            String respBody = response.body().string();
            Log.d(TAG, "Resp: " + respBody);
            T result;
            try {
                result = JSON.parseObject(respBody, tClass);
                // When fastjson yields null because the body holds no object, this becomes a
                // JSONException, so subscribers never receive a null result.
                if (result == null) {
                    throw new JSONException("empty response body");
                }
            } catch (JSONException e) {
                Log.w(TAG, "Failed to parse " + tClass.getSimpleName() + " from: " + respBody);
                CrashReport.postCatchedException(e);
                throw e;
            }
            if (result.getResultCode() == 0) {
                return Observable.just(result);
            } else {
                return Observable.error(new ApiException(result.getResultCode(), result.getReturnMessage()));
            }
        }
    }

    /**
     * Checks run in order: a null callback is only logged, a null Context reports
     * ERR_CODE_PARAM_CONTEXT_IS_NULL, and no network reports ERR_CODE_NO_NET and also sends the
     * common-error broadcast. Each pre-check answers synchronously with a null response string,
     * and only after all pass are the parameters filled and the request sent.
     */
    protected void requestByGet(
            final String urlPrefix, int apiVersion, Map<String, String> paramsMap, final BaseHttpQueryCallback callback) {
        if (callback == null) {
            Log.w(TAG, "GET " + urlPrefix + ", callback is null");
            return;
        } else if (mCtx == null) {
            Log.w(TAG, "GET " + urlPrefix + ", context is null");
            callback.handleBaseHttpQueryResult(
                    ErrorCodeConstant.ERR_CODE_PARAM_CONTEXT_IS_NULL,
                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_CONTEXT_IS_NULL),
                    null);
            return;
        } else if (!NetworkUtil.isNetworkAvailable(mCtx)) {
            Log.w(TAG, "GET " + urlPrefix + ", network is not available");
            callback.handleBaseHttpQueryResult(
                    ErrorCodeConstant.ERR_CODE_NO_NET,
                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_NO_NET),
                    null);
            sendHandleHttpCommonErrorBroadcast(ErrorCodeConstant.ERR_CODE_NO_NET);
            return;
        }

        if (paramsMap == null) {
            paramsMap = new HashMap<String, String>(0);
        }

        paramsMap.put(PARAM_VERSION_NAME, "" + apiVersion);
        fillBaseParams(paramsMap);

        String url = UrlUtil.generateUrl(urlPrefix, paramsMap, true);

        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String response, AjaxStatus status) {
                Log.d(TAG, "GET " + urlPrefix + ", response: " + response);

                // A null response is reported as ERR_CODE_HTTP_RESPONSE_ERROR; no AQuery status
                // detail is passed on.
                if (response == null) {
                    callback.handleBaseHttpQueryResult(
                            ErrorCodeConstant.ERR_CODE_HTTP_RESPONSE_ERROR,
                            ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_HTTP_RESPONSE_ERROR),
                            null);
                } else {
                    //检查是否因为登陆需要重新跳转
                    ResponseBaseModel returnObj = null;
                    try {
                        returnObj = JSON.parseObject(response, ResponseBaseModel.class);
                    } catch (Exception e) {
                        Log.e(TAG, "parse json [" + response + "] exception: ", e);
                    }
                    // This parse only feeds the login hook; a body that fails to parse is still
                    // delivered below.
                    if (returnObj != null) {
                        chkLoginInvalidByErrorCode(returnObj.getResultCode());
                    }

                    // Any non-null body is reported with code 0 even when the server's own
                    // resultCode inside it is non-zero, so callers must read that code from the
                    // string.
                    callback.handleBaseHttpQueryResult(
                            0,
                            ErrorCodeConstant.MAP_ERROR_CODE.get(0),
                            response);
                }
            }
        };

        mAQuery.ajax(url, String.class, ajaxCallback);
    }

    /**
     * Plain form POST: the file is null, so the empty upload parameter name is never used.
     */
    protected void requestByPost(
            final String urlPrefix, int apiVersion, Map<String, String> paramsMap, final BaseHttpQueryCallback callback) {
        requestByPost(urlPrefix, apiVersion, paramsMap, null, "", callback);
    }

    /**
     * Same pre-checks as requestByGet, except that a null callback is not logged and the
     * no-network case sends no broadcast.
     */
    protected void requestByPost(
            String url, int apiVersion, Map<String, String> paramsMap, File uploadLocalFile, String uploadFileParam,
            final BaseHttpQueryCallback callback) {
        if (callback == null) {
            return;
        } else if (mCtx == null) {
            callback.handleBaseHttpQueryResult(
                    ErrorCodeConstant.ERR_CODE_PARAM_CONTEXT_IS_NULL,
                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_CONTEXT_IS_NULL),
                    null);
            return;
        } else if (!NetworkUtil.isNetworkAvailable(mCtx)) {
            callback.handleBaseHttpQueryResult(
                    ErrorCodeConstant.ERR_CODE_NO_NET,
                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_NO_NET),
                    null);
            return;
        }

        if (paramsMap == null) {
            paramsMap = new HashMap<String, String>(0);
        }

        paramsMap.put(PARAM_VERSION_NAME, "" + apiVersion);
        fillBaseParams(paramsMap);

        // Copied into a map of Object values so that a File can be sent alongside the string
        // parameters.
        final Map<String, Object> finalParamsMap = new HashMap<String, Object>();
        finalParamsMap.putAll(paramsMap);

        //需要上传文件
        if (uploadLocalFile != null) {
            finalParamsMap.put(uploadFileParam, uploadLocalFile);
        }

        Log.d(TAG, "request url: [" + url + "] by post");

        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String response, AjaxStatus status) {
                Log.d(TAG, "request url: [" + url + "] by post, response[" + response + "]");

                // When AQuery gives no response but its error text starts like a JSON object, that
                // text is parsed as a ResponseBaseModel. On success the server's code and message
                // are reported with the error text as responseString, and the login hook is
                // skipped; an error body parsing to resultCode -5 reaches the callback as -5
                // rather than ERR_CODE_HTTP_RESPONSE_ERROR.
                if (response == null
                        && status != null
                        && status.getError() != null
                        && status.getError().startsWith("{")) {

                    //返回json字符串，表示有错误码的
                    try {
                        ResponseBaseModel errResp = JSON.parseObject(status.getError(), ResponseBaseModel.class);

                        if (errResp != null) {
                            //如果检测到错误的json对象，就走错误处理逻辑！！！
                            callback.handleBaseHttpQueryResult(errResp.getResultCode(), errResp.getReturnMessage(), status.getError());
                            return;
                        }

                    } catch (Exception ignored) {
                    }
                }

                if (response == null) {
                    callback.handleBaseHttpQueryResult(
                            ErrorCodeConstant.ERR_CODE_HTTP_RESPONSE_ERROR,
                            ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_HTTP_RESPONSE_ERROR),
                            null);
                } else {
                    //检查是否因为登陆需要重新跳转
                    ResponseBaseModel returnObj = null;
                    try {
                        returnObj = JSON.parseObject(response, ResponseBaseModel.class);
                    } catch (Exception e) {
                        Log.e(TAG, "parse json [" + response + "] exception: ", e);
                    }
                    if (returnObj != null) {
                        chkLoginInvalidByErrorCode(returnObj.getResultCode());
                    }

                    callback.handleBaseHttpQueryResult(
                            0,
                            ErrorCodeConstant.MAP_ERROR_CODE.get(0),
                            response);
                }
            }
        };

        mAQuery.ajax(url, finalParamsMap, String.class, ajaxCallback);
    }

    /**
     * Nothing is sent when callback is null. A successful body that parses into tClass reaches
     * onApiSuccess whatever resultCode it holds, while JSON error bodies caught in requestByPost
     * reach onApiError with the server's code.
     */
    protected <T extends ResponseBaseModel> void unifyApiPost(
            String url, int apiVersion, Map<String, String> params, Class<T> tClass, ApiObjectResponseCallback<T> callback) {
        if (callback != null) {
            requestByPost(url, apiVersion, params, buildApiObjectHttpQueryCallback(callback, tClass));
        }
    }

    /**
     * Adapts an ApiResultResponseCallback by parsing into ResponseBaseModel and dropping the
     * object, so onApiSuccess only signals that the body parsed.
     */
    protected void unifyApiPostResult(String url, int apiVersion, Map<String, String> params, final ApiResultResponseCallback callback) {
        if (callback != null) {
            requestByPost(url, apiVersion, params,
                    buildApiObjectHttpQueryCallback(new ApiObjectResponseCallback<ResponseBaseModel>() {
                        @Override
                        public void onApiError(int resultCode, String resultMsg) {
                            callback.onApiError(resultCode, resultMsg);
                        }

                        @Override
                        public void onApiSuccess(ResponseBaseModel response) {
                            callback.onApiSuccess();
                        }
                    }, ResponseBaseModel.class));
        }
    }

    /**
     * GET counterpart of unifyApiPost, sent through requestByGet.
     */
    protected <T extends ResponseBaseModel> void unifyApiGetObject(
            String url, int apiVersion, Map<String, String> params, Class<T> tClass, ApiObjectResponseCallback<T> callback) {
        if (callback != null) {
            requestByGet(url, apiVersion, params, buildApiObjectHttpQueryCallback(callback, tClass));
        }
    }

    /**
     * Turns a raw result into typed calls: a non-zero code goes straight to onApiError, and code 0
     * parses responseString into tClass. A null result or a failed parse becomes onApiError with
     * ERR_CODE_PARAM_JSON_ERROER.
     */
    @NonNull
    private static <T> BaseHttpQueryCallback buildApiObjectHttpQueryCallback(final ApiObjectResponseCallback<T> callback, final Class<T> tClass) {
        return new BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                if (resultCode != 0) {
                    callback.onApiError(resultCode, resultMsg);
                } else {
                    T returnObj = null;
                    try {
                        returnObj = JSON.parseObject(responseString, tClass);
                    } catch (Exception e) {
                        Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                    }

                    if (returnObj != null) {
                        callback.onApiSuccess(returnObj);
                    } else {
                        callback.onApiError(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                    }
                }
            }
        };
    }

    /**
     * Receives the server resultCode of each parseable AQuery response; empty here and overridden
     * in BaseLoginedHttpQuery.
     */
    protected void chkLoginInvalidByErrorCode(int resultCode) {
    }

    /**
     * Sent only from requestByGet's no-network case, with the code in the errorCode extra; does
     * nothing without a Context.
     */
    private void sendHandleHttpCommonErrorBroadcast(int errorCode) {
        if (mCtx != null) {
            Intent intent = new Intent();
            intent.setAction("com.snda.ghome.receiver.handleHttpCommonError");
            intent.putExtra("errorCode", errorCode);
            mCtx.sendBroadcast(intent);
        }
    }

    /**
     * Called once per request by every request method after the version is set, and overridable to
     * add keys. Existing keys are overwritten, so a caller-supplied source, appVersion or deviceId
     * is replaced.
     */
    protected void fillBaseParams(Map<String, String> paramsMap) {
        if (paramsMap == null) {
            paramsMap = new HashMap<String, String>(0);
        }
        paramsMap.put(PARAM_OS_TYPE_NAME, PARAM_OS_TYPE_VALUE);
        paramsMap.put(PARAM_APP_VERSION_NAME, AppUtil.getVersionName(mCtx));
        // deviceId joins the IMEI and the local MAC address with an underscore, e.g. "A" and "B"
        // give "A_B".
        String deviceId = DeviceUtil.getImei(mCtx) + "_" + DeviceUtil.getLocalMacAddress(mCtx);
        paramsMap.put("deviceId", deviceId);

        // The encrypted sequence is added only when ProtocalUtil returns a non-blank DES key.
        if (StringUtil.isNotBlank(ProtocalUtil.getDesKey(mCtx))) {
            paramsMap.put(PARAM_SEQUENCE,
                    ProtocalUtil.encryptData(mCtx, "" + ProtocalUtil.getSequenceAndIncrease(mCtx)));
        }
    }
}
