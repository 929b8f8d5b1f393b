/*
 * Wraps the logged-in API calls for the user's own pages in two styles. Some methods return an
 * RxJava Observable built from the base class's okHttpGet and okHttpPost. Others are callback
 * methods that hand a URL, parameters and a response class to the base class's unifyApiGetObject
 * or unifyApiPostResult. Each method only picks the configured URL and builds parameters; sending,
 * parsing and error handling happen in the base class.
 */
package hk.com.quaroren.client.business.http.mine;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.http.ApiObjectResponseCallback;
import hk.com.quaroren.client.business.http.ApiResultResponseCallback;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.http.ParamsBuilder;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.mine.MineInfo;
import hk.com.quaroren.client.business.model.mine.ResponseMinePage;
import hk.com.quaroren.client.business.model.mine.ResponseUserData;
import hk.com.quaroren.client.business.model.mine.ResponseUserFlagsData;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class MineHttpQuery extends BaseLoginedHttpQuery {
    public MineHttpQuery(final Context ctx) {
        super(ctx);
    }

    /**
     * 获取我的页面数据
     */
    public Observable<MineInfo> getMinePageInfo() {
        String requestUrl = CfgConstant.REQUEST_URL_MINE_PAGE;

        return super.okHttpGet(requestUrl, 1, null, ResponseMinePage.class).map(new Func1<ResponseMinePage, MineInfo>() {
            @Override
            public MineInfo call(ResponseMinePage o) {
                // A null page response maps to a null MineInfo rather than an error; in RxJava 1 a
                // null item passes through map, so subscribers must handle it.
                if(o != null) {
                    return o.getData();
                }
                return null;
            }

        });
    }

    public void requestSaveHeadImgUrl(String headImgUrl, final ApiResultResponseCallback callback) {
        String requestUrl = CfgConstant.REQUEST_URL_MODIFY_USER_PORTRAIT;
        unifyApiPostResult(requestUrl, 1, ParamsBuilder.singleParam("portrait", headImgUrl), callback);
    }

    public void requestGetUserInfo(final ApiObjectResponseCallback<ResponseUserData> callback) {
        String requestUrl = CfgConstant.REQUEST_URL_GET_USER_INFO;
        unifyApiGetObject(requestUrl, 1, null, ResponseUserData.class, callback);
    }

    public void requestGetUserFlags(final ApiObjectResponseCallback<ResponseUserFlagsData> callback) {
        String requestUrl = CfgConstant.REQUEST_URL_GET_USER_FLAGS;
        unifyApiGetObject(requestUrl, 1, null, ResponseUserFlagsData.class, callback);
    }

    /**
     * The same flags URL is offered both as the callback call above and here as an Observable of
     * the raw response.
     */
    public Observable<ResponseUserFlagsData> getUserFlags() {
        String requestUrl = CfgConstant.REQUEST_URL_GET_USER_FLAGS;
        return super.okHttpGet(requestUrl, 1, null, ResponseUserFlagsData.class);
    }

    /**
     * Unlike the callback methods, this returns the parsed ResponseBaseModel itself, so callers
     * must check its result code.
     */
    public Observable<ResponseBaseModel> saveNickName(String nickName) {
        String requestUrl = CfgConstant.REQUEST_URL_MODIFY_NICKNAME;
        return super.okHttpPost(requestUrl, 1, ParamsBuilder.singleParam("nickname", nickName), ResponseBaseModel.class);
    }

    public void requestUpdPwd(String oldPwd, String newPwd, final ApiResultResponseCallback callback) {
        String requestUrl = CfgConstant.REQUEST_URL_MODIFY_PASSWORD;
        // The old and new passwords are each encrypted with ProtocalUtil and the stored context
        // before being put into the parameters as oldPwd and newPwd.
        Map<String, String> params = ParamsBuilder.create().param("oldPwd", ProtocalUtil.encryptData(mCtx, oldPwd))
                .param("newPwd", ProtocalUtil.encryptData(mCtx, newPwd)).build();
        unifyApiPostResult(requestUrl, 1, params, callback);
    }

    public void requestUpdMoreInfo(String realName, String mobile, String idNumber, final ApiResultResponseCallback callback) {
        String requestUrl = CfgConstant.REQUEST_URL_RESET_USER_PRIVATE_INFO;
        Map<String, String> params = ParamsBuilder.create().param("realName", realName).param("idNumber", idNumber).build();
        unifyApiPostResult(requestUrl, 1, params, callback);
    }
}
