/*
 * A login screen. After the views are injected it sets the title and row labels, wires the
 * top-right buttons to a help web page and the main screen, and shows a default country. Tapping
 * login checks that both fields are filled in and then sends the account and password. On result
 * code 0 it fetches the user's flags, saves them and closes the screen; any other code shows the
 * server's message. Both HTTP query objects are created in doAfterInit and must exist before the
 * login button works.
 */
package hk.com.quaroren.client.activity.mine;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.ApiObjectResponseCallback;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.login.LoginHttpQuery;
import hk.com.quaroren.client.business.http.mine.MineHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.mine.ResponseUserFlagsData;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCode;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCodeDialog;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCodeUtils;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @ViewById
    protected RelativeLayout layoutTop;
    @ViewById
    protected TextView tvCountryName;
    @ViewById
    protected TextView tvCountryRegion;
    @ViewById
    protected TextView tvCountryCode;
    @ViewById
    protected EditText etAccountName;
    @ViewById
    protected EditText etLoginPwd;
    @ViewById
    protected LinearLayout layoutTitleForgetPwd;
    @ViewById
    protected LinearLayout layoutTitleRegister;
    /**
     * Holds the country shown in the three country text views. It is replaced on every
     * updateCountryCode call, first with the locale default and later with each choice made in the
     * dialog.
     */
    private CountryPhoneCode mSelectedCountry;
    private LoginHttpQuery mLoginHttpQuery;
    private MineHttpQuery mMineHttpQuery;

    @AfterViews
    protected void doAfterInit() {
        mLoginHttpQuery = new LoginHttpQuery(this);
        mMineHttpQuery = new MineHttpQuery(this);

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("登录");

        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(LoginActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                        .title("联系我们").start();
            }
        });

        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(LoginActivity.this).start();
            }
        });

        ((TextView) layoutTitleForgetPwd.findViewById(R.id.tvItemName)).setText("忘记密码");
        ((TextView) layoutTitleForgetPwd.findViewById(R.id.ivMoreTxt)).setText("找回");
        ((ImageView) layoutTitleForgetPwd.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);

        ((TextView) layoutTitleRegister.findViewById(R.id.tvItemName)).setText("新用户");
        ((TextView) layoutTitleRegister.findViewById(R.id.ivMoreTxt)).setText("注册");
        ((ImageView) layoutTitleRegister.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);

        // Takes the first entry of the list built for the current locale, so that list must hold
        // at least one entry for the screen to open.
        updateCountryCode(CountryPhoneCodeUtils.retrieveCountryPhoneInfo(this.getCurrentLocale()).get(0));
    }

    private void updateCountryCode(CountryPhoneCode countryPhoneCode) {
        mSelectedCountry = countryPhoneCode;
        tvCountryName.setText(mSelectedCountry.displayName);
        tvCountryRegion.setText(mSelectedCountry.region);
        // Prefixes the dialing code with a plus sign, so a code of 852 shows as "+852".
        tvCountryCode.setText("+" + mSelectedCountry.code);
    }

    @Click(R.id.btnTopLeft)
    protected void doClickBack() {
        // Closes the screen without logging in and without starting another screen.
        finish();
    }

    @Click(R.id.btnLogin)
    protected void doClickLogin() {
        String accountName = etAccountName.getText().toString();
        String loginPwd = etLoginPwd.getText().toString();
        // The account is checked before the password, so only one tip appears: the one for the
        // first empty field.
        if (StringUtil.isBlank(accountName)) {
            TipUtil.tipDescription(this, "请输入登录账号！");
        } else if (StringUtil.isBlank(loginPwd)) {
            TipUtil.tipDescription(this, "请输入密码！");
        } else {
            // The progress indicator stays up during both network calls. Every path through the
            // callbacks hides it again.
            showLoadingProgress();
            mLoginHttpQuery.request(new BaseHttpQuery.SimpleHttpQueryCallback() {
                @Override
                public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                    // Only result code 0 counts as a successful login. For any other code the
                    // screen stays open so the user can retry, and the server's resultMsg is shown
                    // as the tip.
                    if (resultCode == 0) {
                        TipUtil.tipDescription(LoginActivity.this, "登录成功");

                        // The screen closes only after the flags request finishes. If it fails,
                        // the error is only logged and the screen still closes, so the login stays
                        // successful even without saved flags.
                        mMineHttpQuery.requestGetUserFlags(new ApiObjectResponseCallback<ResponseUserFlagsData>() {
                            @Override
                            public void onApiError(int resultCode, String msg) {
                                Log.w(TAG, "Failed to get user flags: " + resultCode + ", " + msg);
                                LoginActivity.this.hideLoadingProgress();
                                LoginActivity.this.finish();
                            }

                            @Override
                            public void onApiSuccess(ResponseUserFlagsData object) {
                                Map<String, Object> userFlags = object.getData();
                                Log.d(TAG, "user flags: " + JSON.toJSONString(userFlags));
                                // Flags are stored only on this success path; the error path above
                                // stores nothing.
                                LoginUtil.saveUserFlags(LoginActivity.this, userFlags);

                                LoginActivity.this.hideLoadingProgress();
                                LoginActivity.this.finish();
                            }
                        });
                    } else {
                        LoginActivity.this.hideLoadingProgress();
                        TipUtil.tipDescription(LoginActivity.this, resultMsg);
                    }
                }
            }, accountName, loginPwd);
        }
    }

    @Click(R.id.layoutContactUs)
    protected void doClickContactUs() {
        // Opens the same page and title as the first top-right button in doAfterInit.
        CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                .title("联系我们").start();
    }

    @Click(R.id.layoutForgetPwd)
    protected void doClickForgetPwd() {
        ResetPwdActivity_.intent(this).start();
    }

    @Click(R.id.layoutRegister)
    protected void doClickRegister() {
        RegisterActivity_.intent(this).start();
    }

    @Click(R.id.layoutSelectCountry)
    protected void doClickSelectCountry() {
        // The dialog reports the chosen country through this listener, which goes through
        // updateCountryCode so that the stored selection and the three text views change together.
        CountryPhoneCodeDialog.open(this, new CountryPhoneCodeDialog.CountryPhoneCodeSelectedListener() {
            @Override
            public void onCodeSelected(CountryPhoneCode code) {
                updateCountryCode(code);
            }
        });
    }
}
