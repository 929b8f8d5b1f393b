/*
 * Runs phone-number sign-up: the user picks a country calling code, requests an SMS verification
 * code, then submits a name, the code and a password typed twice. The country held in
 * mSelectedCountry feeds the phone-number check and both server calls made through
 * RegisterHttpQuery, whose results are observed on the main thread. After a code is sent, a
 * java.util.Timer ticks once a second on its own thread and posts a message to the handler, which
 * counts the send button down on the UI thread and re-enables it at zero. A successful sign-up
 * stores the login through LoginService when the response carries data, then opens the main
 * screen.
 */
package hk.com.quaroren.client.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.login.RegisterHttpQuery;
import hk.com.quaroren.client.business.login.LoginService;
import hk.com.quaroren.client.business.model.LoginResponseData;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.ResponseLoginModel;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonlib.rx.OnCompletedObserver;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCode;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCodeDialog;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCodeUtils;
import hk.com.quaroren.client.util.Tips;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 注册
 */
@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    // 验证码有效最大时长（秒）
    private static final int VERIFY_CODE_VALID_MAX_SECOND = 60;
    /**
     * Message code the timer task sends to ask the handler for one countdown step; it only has to
     * differ from any other code the handler switches on.
     */
    private static final int HANDLE_CODE_REFRESH_REMAIN_SECOND = 10;

    @ViewById
    protected RelativeLayout layoutTop;
    // 短信验证码
    @ViewById
    protected EditText etVerifyCode;
    // 登录用户名
    @ViewById
    protected EditText etUserName;
    @ViewById
    protected EditText etPhoneNum;
    // 发送短信键
    @ViewById
    protected Button btnSendVerifyCode;
    @ViewById
    protected EditText etLoginPwd;
    @ViewById
    protected EditText etPwdConfirm;

    @ViewById
    protected TextView tvCountryCode;
    @ViewById
    protected TextView tvCountryName;
    @ViewById
    protected TextView tvCountryRegion;

    /**
     * Built in doAfterInit and used only to log and show a registration failure.
     */
    private Tips tips;
    /**
     * Built in doAfterInit; issues both the send-code request and the register request.
     */
    private RegisterHttpQuery mRegisterHttpQuery = null;
    /**
     * Timer and task of the running countdown; both are null while no countdown runs, which makes
     * doStopChgRemainTimeTask safe to call repeatedly.
     */
    private Timer progressTimer = null;
    private ChgRemainTimeTask progressTask = null;
    // 当前剩余时间
    private int mNowVerifyCodeRemainSecond = VERIFY_CODE_VALID_MAX_SECOND;
    /**
     * Country shown in the selector, read for the calling code and region when validating and
     * sending; set first in doAfterInit, so it is non-null once the views are bound.
     */
    private CountryPhoneCode mSelectedCountry;

    /**
     * Built with the activity, so it handles messages on the UI thread; the Timer thread posts
     * here because views may only be changed from that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_CODE_REFRESH_REMAIN_SECOND:
                doDisplayRemainSecond();
                break;
            default:
                break;
            }
        };
    };

    /**
     * Cancels the timer and also drops any tick already queued, so no countdown step touches the
     * button after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        doStopChgRemainTimeTask();
        handler.removeMessages(HANDLE_CODE_REFRESH_REMAIN_SECOND);
        super.onDestroy();
    }

    @AfterViews
    protected void doAfterInit() {
        mRegisterHttpQuery = new RegisterHttpQuery(this);
        tips = new Tips(this);
        TextView textView = (TextView) layoutTop.findViewById(R.id.tvTitle);
        textView.setText("注册");
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(RegisterActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                        .title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity_.intent(RegisterActivity.this).start();
            }
        });

        // Preselects the first country returned for the current locale; the list must not be
        // empty, or get(0) throws.
        List<CountryPhoneCode> countryPhoneCodes = CountryPhoneCodeUtils.retrieveCountryPhoneInfo(getCurrentLocale());
        updateCountryCode(countryPhoneCodes.get(0));
    }

    /**
     * Stores the selection and refreshes the three labels; a calling code of 852, for example, is
     * shown as "+852".
     */
    private void updateCountryCode(CountryPhoneCode code) {
        mSelectedCountry = code;
        tvCountryName.setText(mSelectedCountry.displayName);
        tvCountryRegion.setText(mSelectedCountry.region);
        tvCountryCode.setText("+" + mSelectedCountry.code);
    }

    @Click(R.id.btnBack)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.tvContactUs)
    protected void doClickContactUs() {
        CommonWebviewActivity_.intent(this)
                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                .title("联系我们").start();
    }

    @Click(R.id.layoutSelectCountry)
    protected void doClickSelectCountry() {

        // The dialog hands the picked country back through this callback, which replaces the
        // selection; the phone field is neither cleared nor rechecked.
        CountryPhoneCodeDialog.open(this, new CountryPhoneCodeDialog.CountryPhoneCodeSelectedListener() {

            @Override
            public void onCodeSelected(CountryPhoneCode code) {
                updateCountryCode(code);
            }
        });
    }

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves every view
     * change to the handler.
     */
    private class ChgRemainTimeTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_CODE_REFRESH_REMAIN_SECOND);
        }
    }

    /**
     * One countdown step on the UI thread. Starting from 60, the first tick shows "59 s"; the
     * sixtieth tick brings the count to 0, restores the button's enabled state, full opacity and
     * label, and cancels the timer, so the button unlocks about 60 seconds after the code was
     * sent.
     */
    private void doDisplayRemainSecond() {
        mNowVerifyCodeRemainSecond--;
        if (mNowVerifyCodeRemainSecond <= 0) {
            btnSendVerifyCode.setEnabled(true);
            btnSendVerifyCode.setAlpha(1);
            btnSendVerifyCode.setText("获取验证码");
            doStopChgRemainTimeTask();
        } else {
            btnSendVerifyCode.setText(mNowVerifyCodeRemainSecond + " s");
        }
    }

    /**
     * Resets the count and disables and dims the button before scheduling; the disabled button is
     * what keeps a second countdown from starting and replacing the timer reference while one is
     * still running.
     */
    private void doStartVerifyCodeRemainTime() {
        mNowVerifyCodeRemainSecond = VERIFY_CODE_VALID_MAX_SECOND;
        btnSendVerifyCode.setEnabled(false);
        btnSendVerifyCode.setAlpha(0.35f);
        btnSendVerifyCode.setText(mNowVerifyCodeRemainSecond + " s");

        // The first tick comes one second after scheduling, so the "60 s" label set above stays
        // for a full second before "59 s".
        progressTimer = new Timer();
        progressTask = new ChgRemainTimeTask();
        // 每隔1秒执行一次
        progressTimer.schedule(progressTask, 1000, 1000);
    }

    /**
     * cancel stops future runs and ends the timer thread, purge drops cancelled tasks, and nulling
     * both turns later calls into no-ops.
     */
    private void doStopChgRemainTimeTask() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Click(R.id.layoutPrivacyPolicy)
    protected void doClickPrivacyPolicy() {
        CommonWebviewActivity_.intent(this).url(CfgConstant.URL_USAGE_POLICY).title("用户条款")
                .start();
    }

    /**
     * 发送短信验证码
     */
    @Click(R.id.btnSendVerifyCode)
    protected void doClickSendVerifyCode() {
        // An invalid number only shows a tip and returns, so no request is made and no countdown
        // starts.
        int countryCode = mSelectedCountry.code;
        String countryRegion = mSelectedCountry.region;
        String phoneNum = etPhoneNum.getText().toString();
        if (!checkPhoneNumber(countryRegion, phoneNum)) {
            return;
        }
        showLoadingProgress();
        // Because of observeOn both callbacks run on the main thread; the countdown starts only on
        // completion, so after a failed send the button stays usable for a retry.
        mRegisterHttpQuery.sendVerifyCode(countryCode, phoneNum).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnCompletedObserver<ResponseBaseModel>() {

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingProgress();
                        Log.w(TAG, "Failed to send verify code", e);
                        // The failure is logged locally and also reported to the crash-reporting
                        // service before the tip is shown.
                        CrashReport.postCatchedException(e);
                        TipUtil.tipDescription(RegisterActivity.this, "短信验证码发送失败");
                    }

                    @Override
                    public void onCompleted() {
                        hideLoadingProgress();
                        TipUtil.tipDescription(RegisterActivity.this, "短信验证码发送成功");
                        etVerifyCode.requestFocus();
                        doStartVerifyCodeRemainTime();
                    }
                });
    }

    /**
     * Shows the tip itself and returns false when the number fails the region-specific check, so
     * callers only need to stop.
     */
    private boolean checkPhoneNumber(String countryRegion, String phoneNum) {
        boolean checkPass = true;
        if (!CountryPhoneCodeUtils.isValidNumber(countryRegion, phoneNum)) {
            TipUtil.tipDescription(RegisterActivity.this, "请输入正确的电话号码");
            checkPass = false;
        }
        return checkPass;
    }

    /**
     * 注册按钮
     */
    @Click(R.id.btnRegister)
    protected void doClickRegister() {
        // Checks run in a fixed order and the first failure shows its tip and stops: blank phone,
        // phone format, blank code, blank password, blank confirmation, then a mismatch; the
        // account name is not checked.
        int countryCode = mSelectedCountry.code;
        String countryRegion = mSelectedCountry.region;

        final String phoneNum = etPhoneNum.getText().toString();
        final String accountName = etUserName.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        String loginPwd = etLoginPwd.getText().toString();
        String pwdConfirm = etPwdConfirm.getText().toString();

        if (StringUtil.isBlank(phoneNum)) {
            TipUtil.tipDescription(this, "请输入手机号码！");
        } else if (checkPhoneNumber(countryRegion, phoneNum)) {
            if (StringUtil.isBlank(verifyCode)) {
                TipUtil.tipDescription(this, "请输入验证码！");
            } else if (StringUtil.isBlank(loginPwd)) {
                TipUtil.tipDescription(this, "请输入密码！");
            } else if (StringUtil.isBlank(pwdConfirm)) {
                TipUtil.tipDescription(this, "请再次确认密码！");
            } else if (!loginPwd.equals(pwdConfirm)) {
                TipUtil.tipDescription(this, "两次密码输入得不一致！");
            } else {
                showLoadingProgress();
                // The account name goes through as typed, even when it is empty.
                mRegisterHttpQuery.register(accountName, loginPwd, verifyCode, countryCode, phoneNum, "")
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseLoginModel>() {

                            @Override
                            public void call(ResponseLoginModel loginModel) {
                                hideLoadingProgress();
                                Context ctx = RegisterActivity.this;
                                // The login is stored only when both the response and its data are
                                // non-null; the success tip and the navigation below run either
                                // way.
                                if (loginModel != null && loginModel.getData() != null) {
                                    LoginResponseData data = loginModel.getData();
                                    // The name stored with the login is chosen by
                                    // StringUtil.pickNotBlank from the typed account name and the
                                    // phone number.
                                    LoginService.onLogin(ctx, data.getUserId(), data.getTicket(),
                                            data.getLoginPushId(), StringUtil.pickNotBlank(accountName, phoneNum));
                                }
                                TipUtil.tipDescription(ctx, "注册成功");
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing main activity in the
                                // task is brought forward and the screens above it are cleared;
                                // finish() closes this screen in any case.
                                MainActivity_.intent(ctx).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                                finish();
                            }
                        }, new Action1<Throwable>() {

                            @Override
                            public void call(Throwable e) {
                                hideLoadingProgress();
                                // Hides the progress indicator, then leaves logging and the
                                // user-facing message to tips.
                                tips.logAndShow(TAG, "Failed to register", e, "注册失败");
                            }
                        });
            }
        }
    }
}
