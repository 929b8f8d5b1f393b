/*
 * Runs a password reset by SMS: the user picks a country calling code, requests a verification
 * code for their phone number, then submits the code and a new password typed twice. The selected
 * country feeds the number check and both RegisterHttpQuery calls, whose results are observed on
 * the main thread. After a code is sent, a one-second Timer posts ticks to the handler, which
 * updates a separate remaining-time label on the UI thread. During the countdown the send button
 * is hidden and the label shown, and at zero the two swap back. A successful reset only shows a
 * tip and closes the screen.
 */
package hk.com.quaroren.client.activity.mine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.login.RegisterHttpQuery;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonlib.rx.OnCompletedObserver;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCode;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCodeDialog;
import hk.com.quaroren.client.commonview.countrycode.CountryPhoneCodeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.activity_reset_pwd)
public class ResetPwdActivity extends BaseActivity {
    private static final String TAG = ResetPwdActivity.class.getSimpleName();

    private static final int VERIFY_CODE_VALID_MAX_SECOND = 60;
    /**
     * Message code the timer task sends to ask the handler for one countdown step.
     */
    private static final int HANDLE_CODE_REFRESH_REMAIN_SECOND = 10;

    @ViewById
    protected RelativeLayout layoutTop;
    // 短信验证码
    @ViewById
    protected EditText etVerifyCode;
    @ViewById
    protected Button btnSendSms;
    @ViewById
    protected TextView tvVerifyCodeRemainTime;
    // 登录密码
    @ViewById
    protected EditText etLoginPwd;
    // 登录密码,确认
    @ViewById
    protected EditText etPwdConfirm;
    // 手机号码
    @ViewById
    protected EditText etPhoneNum;

    @ViewById
    protected TextView tvCountryCode;
    @ViewById
    protected TextView tvCountryName;
    @ViewById
    protected TextView tvCountryRegion;

    /**
     * Built in doAfterInit; issues the send-code request and the reset request.
     */
    private RegisterHttpQuery mRegisterHttpQuery = null;

    /**
     * Timer and task of the running countdown, null while none runs, so stopping twice is
     * harmless.
     */
    private Timer progressTimer = null;
    private ChgRemainTimeTask progressTask = null;

    /**
     * Seconds left in the countdown, reset to 60 each time a code is sent.
     */
    private int mNowVerifyCodeRemainSecond = VERIFY_CODE_VALID_MAX_SECOND;

    /**
     * Country shown in the selector; set first in doAfterInit and replaced through the country
     * dialog.
     */
    private CountryPhoneCode mSelectedCountry;

    /**
     * Built with the activity, so it handles messages on the UI thread, where the countdown views
     * may be changed.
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

    @Override
    protected void onDestroy() {
        // 停止计时器
        doStopChgRemainTimeTask();
        super.onDestroy();
    }

    @AfterViews
    protected void doAfterInit() {
        mRegisterHttpQuery = new RegisterHttpQuery(this);
        TextView textView = (TextView) layoutTop.findViewById(R.id.tvTitle);
        textView.setText("找回密码");
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(ResetPwdActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                        .title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity_.intent(ResetPwdActivity.this).start();
            }
        });

        // Starts in the idle state, with the send button shown and the countdown label hidden; the
        // countdown methods always toggle these two views as a pair.
        btnSendSms.setVisibility(View.VISIBLE);
        tvVerifyCodeRemainTime.setVisibility(View.GONE);
        // Preselects the first country returned for the current locale; the list must not be
        // empty, or get(0) throws.
        List<CountryPhoneCode> countryPhoneCodes = CountryPhoneCodeUtils.retrieveCountryPhoneInfo(getCurrentLocale());
        updateCountryCode(countryPhoneCodes.get(0));
    }

    /**
     * Stores the selection and refreshes the labels; a calling code of 852, for example, is shown
     * as "+852".
     */
    private void updateCountryCode(CountryPhoneCode code) {
        mSelectedCountry = code;
        tvCountryName.setText(mSelectedCountry.displayName);
        tvCountryRegion.setText(mSelectedCountry.region);
        tvCountryCode.setText("+" + mSelectedCountry.code);
    }

    /**
     * Runs on the Timer's background thread, so it only posts a message for the handler.
     */
    private class ChgRemainTimeTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_CODE_REFRESH_REMAIN_SECOND);
        }
    }

    /**
     * One countdown step. Starting from 60, the first tick shows "59s"; the sixtieth reaches 0,
     * shows the send button again, hides the label and cancels the timer, about 60 seconds after
     * the code was sent.
     */
    private void doDisplayRemainSecond() {
        mNowVerifyCodeRemainSecond--;
        if (mNowVerifyCodeRemainSecond <= 0) {
            btnSendSms.setVisibility(View.VISIBLE);
            tvVerifyCodeRemainTime.setVisibility(View.GONE);
            doStopChgRemainTimeTask();
        } else {
            tvVerifyCodeRemainTime.setText(mNowVerifyCodeRemainSecond + "s");
        }
    }

    /**
     * Hiding the send button is what keeps a second countdown from starting and replacing the
     * running timer.
     */
    private void doStartVerifyCodeRemainTime() {
        mNowVerifyCodeRemainSecond = VERIFY_CODE_VALID_MAX_SECOND;
        btnSendSms.setVisibility(View.GONE);
        tvVerifyCodeRemainTime.setVisibility(View.VISIBLE);
        tvVerifyCodeRemainTime.setText(mNowVerifyCodeRemainSecond + "s");

        // Ticks start one second after scheduling and repeat every second until
        // doStopChgRemainTimeTask cancels them.
        progressTimer = new Timer();
        progressTask = new ChgRemainTimeTask();
        // 每隔1秒执行一次
        progressTimer.schedule(progressTask, 1000, 1000);
    }

    /**
     * cancel stops future runs and ends the timer thread, purge drops cancelled tasks, and nulling
     * both makes later calls no-ops.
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

    /**
     * 发送短信验证码
     */
    @Click(R.id.btnSendSms)
    protected void doClickSendSms() {
        String countryRegion = mSelectedCountry.region;
        int countryCode = mSelectedCountry.code;
        String phoneNum = etPhoneNum.getText().toString();
        // The number is checked against the selected region here; an invalid one shows a tip and
        // returns before any request is sent.
        if (!CountryPhoneCodeUtils.isValidNumber(countryRegion, phoneNum)) {
            TipUtil.tipDescription(ResetPwdActivity.this, "请输入正确的手机号码");
            return;
        }
        showLoadingProgress();
        // Callbacks run on the main thread because of observeOn; the countdown starts only on
        // completion, so after a failure the send button stays visible for a retry.
        mRegisterHttpQuery.sendResetPasswordVerifyCode(countryCode, phoneNum)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new OnCompletedObserver<ResponseBaseModel>() {

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingProgress();
                        TipUtil.tipDescription(ResetPwdActivity.this, "短信验证码发送失败");
                        Log.w(TAG, "Failed to send verify code", e);
                        // The failure is reported to the crash-reporting service after the tip and
                        // the log entry.
                        CrashReport.postCatchedException(e);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoadingProgress();
                        TipUtil.tipDescription(ResetPwdActivity.this, "短信验证码已发送到您的手机");
                        doStartVerifyCodeRemainTime();
                    }
                });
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

    /**
     * 重置密码
     */
    @Click(R.id.btnResetPwd)
    protected void doClickResetPwd() {
        // Checks run in a fixed order and the first failure shows its tip and stops: phone format,
        // blank code, blank password, blank confirmation, then a mismatch.
        String countryRegion = mSelectedCountry.region;
        int countryCode = mSelectedCountry.code;

        String phoneNum = etPhoneNum.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        String loginPwd = etLoginPwd.getText().toString();
        String pwdConfirm = etPwdConfirm.getText().toString();

        if (!CountryPhoneCodeUtils.isValidNumber(countryRegion, phoneNum)) {
            TipUtil.tipDescription(this, "请输入正确的手机号码");
        } else if (StringUtil.isBlank(verifyCode)) {
            TipUtil.tipDescription(this, "请输入验证码！");
        } else if (StringUtil.isBlank(loginPwd)) {
            TipUtil.tipDescription(this, "请输入密码！");
        } else if (StringUtil.isBlank(pwdConfirm)) {
            TipUtil.tipDescription(this, "请再次确认密码！");
        } else if (!loginPwd.equals(pwdConfirm)) {
            TipUtil.tipDescription(this, "两次密码输入得不一致！");
        } else {
            showLoadingProgress();
            // Only the calling code, phone number, verification code and new password are sent;
            // the confirmation was already compared locally.
            mRegisterHttpQuery.resetPassword(countryCode, phoneNum, verifyCode, loginPwd)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new OnCompletedObserver<ResponseBaseModel>() {

                        @Override
                        public void onError(Throwable e) {
                            hideLoadingProgress();
                            Log.w(TAG, "Failed to reset password", e);
                            CrashReport.postCatchedException(e);
                            TipUtil.tipDescription(ResetPwdActivity.this, "密码重置失败，请稍后再试");
                        }

                        @Override
                        public void onCompleted() {
                            hideLoadingProgress();
                            // No login happens here; finish() returns the user to the screen that
                            // opened this one.
                            TipUtil.tipDescription(ResetPwdActivity.this, "重置成功");
                            finish();
                        }
                    });
        }
    }

    @Click(R.id.layoutSelectCountry)
    protected void doClickSelectCountry() {

        // The picked country replaces the selection through this callback; the phone field is
        // neither cleared nor rechecked.
        CountryPhoneCodeDialog.open(this, new CountryPhoneCodeDialog.CountryPhoneCodeSelectedListener() {

            @Override
            public void onCodeSelected(CountryPhoneCode code) {
                updateCountryCode(code);
            }
        });
    }
}
