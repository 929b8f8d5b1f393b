/*
 * Builds form parameters for registration, verification codes and password reset, and hands each
 * map to okHttpPost, which posts it and parses the reply into the response class given. Unlike the
 * callback-based queries, these methods return the resulting Observable and keep no callback of
 * their own. The four methods differ only in endpoint, fields and which values are encrypted.
 */
package hk.com.quaroren.client.business.http.login;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.ResponseLoginModel;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 注册HTTP请求
 */
public class RegisterHttpQuery extends BaseHttpQuery {

    // 构造器
    public RegisterHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * 发送注册验证码
     * @param countryCode 国家码
     * @param phoneNum 手机号
     */
    public Observable<ResponseBaseModel> sendVerifyCode(int countryCode, String phoneNum) {
        Map<String, String> paramsMap = new HashMap<>();
        // The country code is sent as a decimal string; for example, 852 becomes "852".
        paramsMap.put("mobileNationalCode", String.valueOf(countryCode));
        paramsMap.put("mobile", phoneNum);
        return super.okHttpPost(CfgConstant.REQUEST_URL_SEND_VERIFY_CODE, 1, paramsMap, ResponseBaseModel.class);
    }

    /**
     * 发送重置密码验证码
     */
    public Observable<ResponseBaseModel> sendResetPasswordVerifyCode(int countryCode, String phoneNum) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mobileNationalCode", String.valueOf(countryCode));
        paramsMap.put("mobile", phoneNum);
        return super.okHttpPost(CfgConstant.REQUEST_URL_SEND_RESET_PWD_VERIFY_CODE, 1, paramsMap, ResponseBaseModel.class);
    }

    /**
     * 根据手机重置密码
     */
    public Observable<ResponseBaseModel> resetPassword(int countryCode, String phoneNum, String verifyCode, String newPassword) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mobileNationalCode", String.valueOf(countryCode));
        paramsMap.put("mobile", phoneNum);
        paramsMap.put("verifyCode", verifyCode);
        // Only the new password is encrypted; the phone number and verification code go as plain
        // values.
        paramsMap.put("newPassword", ProtocalUtil.encryptData(mCtx, newPassword));
        return super.okHttpPost(CfgConstant.REQUEST_URL_RESET_PASSWORD_BY_PHONE, 1, paramsMap, ResponseBaseModel.class);
    }

    /**
     * 注册用户
     * @param accountName 用户名
     * @param loginPwd 密码
     */
    public Observable<ResponseLoginModel> register(String accountName, String loginPwd, String verifyCode, int countryCode, String phoneNum, String emailAddress) {
        // 请求参数
        Map<String, String> paramsMap = new HashMap<>(0);
        paramsMap.put("mobileNationalCode", String.valueOf(countryCode));
        paramsMap.put("mobile", phoneNum);
        paramsMap.put("email", emailAddress);
        // The account name is optional: a blank name leaves its key out of the form, while mobile,
        // email and verifyCode are always put, even when null.
        if (StringUtil.isNotBlank(accountName)) {
            paramsMap.put("accountName", ProtocalUtil.encryptData(mCtx, accountName));
        }
        paramsMap.put("loginPwd", ProtocalUtil.encryptData(mCtx, loginPwd));
        paramsMap.put("verifyCode", verifyCode);
        // The reply is parsed as ResponseLoginModel, the same model LoginHttpQuery uses.
        return super.okHttpPost(CfgConstant.REQUEST_URL_REGISTER, 1, paramsMap, ResponseLoginModel.class);
    }
}
