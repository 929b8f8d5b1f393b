/*
 * Shows the logged-in user's account settings and saves three separate edits: nickname, password,
 * and real name with ID number. doAfterInit creates the shared MineHttpQuery and Tips objects,
 * labels every row, and masks the password fields. The first time it runs, it also requests the
 * user info. A successful load stores the user in mUserInfo, and doRefreshView then copies the
 * nickname, real name and ID number into their EditTexts. Each save button reads its fields, shows
 * a progress indicator and sends its own request. Nickname saving uses an Rx observable that is
 * observed on the main thread, while the password and info saves use callbacks. Every successful
 * save finishes the activity.
 */
package hk.com.quaroren.client.activity.mine;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.mine.address.AddressListActivity_;
import hk.com.quaroren.client.business.http.ApiObjectResponseCallback;
import hk.com.quaroren.client.business.http.ApiResultResponseCallback;
import hk.com.quaroren.client.business.http.mine.MineHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.mine.ResponseUserData;
import hk.com.quaroren.client.business.model.mine.User;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonlib.rx.OnCompletedObserver;
import hk.com.quaroren.client.util.Tips;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 账号设置
 */
@EActivity(R.layout.activity_account_setting)
public class AccountSettingActivity extends BaseLoginActivity {

    /**
     * Log tag used when a nickname save fails.
     */
    private static final String TAG = AccountSettingActivity.class.getSimpleName();

    @ViewById
    protected RelativeLayout layoutTop;

    //账号详情
    @ViewById
    protected LinearLayout layoutTitleAccountInfo;

    @ViewById
    protected LinearLayout layoutInputNickName;

    //修改密码
    @ViewById
    protected LinearLayout layoutTitleUpdPwd;

    @ViewById
    protected LinearLayout layoutInputOldPwd;

    @ViewById
    protected LinearLayout layoutInputNewPwd;

    @ViewById
    protected LinearLayout layoutInputConfirmPwd;

    //完善信息
    @ViewById
    protected LinearLayout layoutTitleCompleteInfo;

    @ViewById
    protected LinearLayout layoutInputRealName;

    @ViewById
    protected LinearLayout layoutInputIDCard;

    //收货地址
    @ViewById
    protected LinearLayout layoutTitleAddressList;


    /**
     * Created in doAfterInit. The load and all save handlers use it, so it must exist before any
     * of them runs.
     */
    private MineHttpQuery mMineHttpQuery = null;

    /**
     * Also created in doAfterInit; only the nickname save path uses it.
     */
    private Tips tips;

    /**
     * Stays null until the first successful load that returns non-null data.
     */
    private User mUserInfo = null;


    /**
     * Sets up the whole screen once the views are injected. Static labels come first, and the data
     * request comes last.
     */
    @AfterViews
    protected void doAfterInit() {
        mMineHttpQuery = new MineHttpQuery(this);

        tips = new Tips(this);

        TextView tvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
        tvTitle.setText("账号设置");

        View btn1 = layoutTop.findViewById(R.id.layoutTopRightBtn1);

        // Opens the chat page in the common web view. In AboutActivity this button is hidden, but
        // here it stays visible.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击联系我们
                CommonWebviewActivity_.intent(AccountSettingActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
            }
        });

        View btn2 = layoutTop.findViewById(R.id.layoutTopRightBtn2);

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.intent(AccountSettingActivity.this).start();
            }
        });


        TextView tvTitleName = (TextView) layoutTitleAccountInfo.findViewById(R.id.tvItemName);
        tvTitleName.setText("账号详情");


        // Cleared so that this row shows only its label and the account name.
        TextView tvTitleMoreTxt = (TextView) layoutTitleAccountInfo.findViewById(R.id.ivMoreTxt);
        tvTitleMoreTxt.setText("");

        //账号
        String accountName = LoginUtil.getLoginedAccountName(this);
        // The account name goes into the intro view, which is made visible explicitly so it shows
        // whatever its initial visibility.
        TextView tvAccountName = (TextView) layoutTitleAccountInfo.findViewById(R.id.tvItemIntro);
        tvAccountName.setText(accountName);
        tvAccountName.setVisibility(View.VISIBLE);

        ImageView ivTitleMoreImg = (ImageView) layoutTitleAccountInfo.findViewById(R.id.ivMoreIcon);
        // GONE removes the arrow and its space. No click handler in this class is bound to this
        // row.
        ivTitleMoreImg.setVisibility(View.GONE);

        //用户昵称
        TextView tvNickNameName = (TextView) layoutInputNickName.findViewById(R.id.tvItemName);
        tvNickNameName.setText("昵称：");

        TextView tvUpdPwdName = (TextView) layoutTitleUpdPwd.findViewById(R.id.tvItemName);
        tvUpdPwdName.setText("修改密码");


        TextView tvUpdPwdMoreTxt = (TextView) layoutTitleUpdPwd.findViewById(R.id.ivMoreTxt);
        tvUpdPwdMoreTxt.setText("");

        ImageView ivTitleUpdPwdMoreImg = (ImageView) layoutTitleUpdPwd.findViewById(R.id.ivMoreIcon);
        ivTitleUpdPwdMoreImg.setImageResource(R.drawable.icon_arrow_down_2);

        //密码
        TextView tvOldPwdName = (TextView) layoutInputOldPwd.findViewById(R.id.tvItemName);
        tvOldPwdName.setText("旧密码：");

        EditText etOldPwdValue = (EditText) layoutInputOldPwd.findViewById(R.id.etItemValue);
        // A text variation must be combined with TYPE_CLASS_TEXT to form a valid input type.
        // Together they mask the typed characters.
        etOldPwdValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        TextView tvNewPwdName = (TextView) layoutInputNewPwd.findViewById(R.id.tvItemName);
        tvNewPwdName.setText("新密码：");

        EditText etNewPwdValue = (EditText) layoutInputNewPwd.findViewById(R.id.etItemValue);
        etNewPwdValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        TextView tvConfirmPwdName = (TextView) layoutInputConfirmPwd.findViewById(R.id.tvItemName);
        tvConfirmPwdName.setText("再次确认：");

        EditText etConfirmPwdValue = (EditText) layoutInputConfirmPwd.findViewById(R.id.etItemValue);
        etConfirmPwdValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //完善信息
        TextView tvCompleteInfoName = (TextView) layoutTitleCompleteInfo.findViewById(R.id.tvItemName);
        tvCompleteInfoName.setText("完善信息");

        TextView tvCompleteInfoMoreTxt = (TextView) layoutTitleCompleteInfo.findViewById(R.id.ivMoreTxt);
        tvCompleteInfoMoreTxt.setText("");

        ImageView ivCompleteInfoMoreImg = (ImageView) layoutTitleCompleteInfo.findViewById(R.id.ivMoreIcon);
        ivCompleteInfoMoreImg.setImageResource(R.drawable.icon_arrow_down_2);

        //真实姓名
        TextView tvRealNameName = (TextView) layoutInputRealName.findViewById(R.id.tvItemName);
        tvRealNameName.setText("姓名：");

        TextView tvIdCardName = (TextView) layoutInputIDCard.findViewById(R.id.tvItemName);
        tvIdCardName.setText("身份证号码：");

        //收货地址
        TextView tvAddressListName = (TextView) layoutTitleAddressList.findViewById(R.id.tvItemName);
        tvAddressListName.setText("收货地址");

        TextView tvAddressListMoreTxt = (TextView) layoutTitleAddressList.findViewById(R.id.ivMoreTxt);
        tvAddressListMoreTxt.setText("");

        ImageView ivAddressListMoreImg = (ImageView) layoutTitleAddressList.findViewById(R.id.ivMoreIcon);
        ivAddressListMoreImg.setImageResource(R.drawable.icon_arrow_right_gray);


        //请求数据
        if (mUserInfo == null) {
            doLoadData();
        }
    }

    /**
     * Does nothing while mUserInfo is null. Otherwise it overwrites whatever the user has typed
     * with the loaded values.
     */
    private void doRefreshView() {
        if (mUserInfo != null) {
            //赋值
            EditText etNickName = (EditText) layoutInputNickName.findViewById(R.id.etItemValue);
            etNickName.setText(mUserInfo.getNickName());

            EditText etRealName = (EditText) layoutInputRealName.findViewById(R.id.etItemValue);
            etRealName.setText(mUserInfo.getRealName());

            EditText etIdCard = (EditText) layoutInputIDCard.findViewById(R.id.etItemValue);
            etIdCard.setText(mUserInfo.getIdNumber());
        }
    }

    /**
     * Both the error and success paths hide the progress indicator. On error no tip is shown and
     * the fields stay empty, and a success with null data leaves mUserInfo unchanged.
     */
    private void doLoadData() {
        showLoadingProgress();
        mMineHttpQuery.requestGetUserInfo(new ApiObjectResponseCallback<ResponseUserData>() {
            @Override
            public void onApiError(int resultCode, String resultMsg) {
                hideLoadingProgress();
            }

            @Override
            public void onApiSuccess(ResponseUserData response) {
                hideLoadingProgress();
                User user = response.getData();
                if (user != null) {
                    mUserInfo = user;
                    doRefreshView();
                }
            }
        });


    }

    /**
     * 点击返回
     */
    @Click(R.id.layoutTopBack)
    protected void doClickBack() {
        finish();
    }


    /**
     * Saves only the nickname. A blank value, as judged by StringUtil.isBlank, shows a tip and
     * sends nothing.
     */
    @Click(R.id.btnSaveAccountInfo)
    protected void doSaveAccountInfo() {

        EditText etItemValue = (EditText) layoutInputNickName.findViewById(R.id.etItemValue);

        String nickName = etItemValue.getText().toString();
        if (StringUtil.isBlank(nickName)) {
            TipUtil.tipDescription(this, "请输入昵称");
        } else {

            showLoadingProgress();

            // observeOn moves the callbacks to the main thread, because they show tips and call
            // finish. The subscribe call is what starts the request.
            mMineHttpQuery.saveNickName(nickName).observeOn(AndroidSchedulers.mainThread()).subscribe(new OnCompletedObserver<ResponseBaseModel>() {
                @Override
                public void onCompleted() {
                    // Shows a success message and closes the screen once the observable completes.
                    tips.show("保存昵称成功");
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    hideLoadingProgress();
                    // Hands TAG and the exception over for logging, together with the user-facing
                    // failure text.
                    tips.logAndShow(TAG, "Failed to save nick name", e, "保存失败");

                }
            });

        }


    }

    /**
     * Checks run in a fixed order: old, new and confirmation fields must each be non-blank, and
     * then the new and confirmation values must match. The first failure shows a tip and stops, so
     * no request is sent. For example, a new value of "abc123" with a confirmation of "abc124"
     * fails the equals check.
     */
    @Click(R.id.btnSaveUpdPwdInfo)
    protected void doClickUpdPwd() {

        EditText etOldPwd = (EditText) layoutInputOldPwd.findViewById(R.id.etItemValue);
        String oldPwd = etOldPwd.getText().toString();
        if (StringUtil.isBlank(oldPwd)) {
            TipUtil.tipDescription(this, "请输入旧密码");
        } else {

            EditText etNewPwd = (EditText) layoutInputNewPwd.findViewById(R.id.etItemValue);
            String newPwd = etNewPwd.getText().toString();
            if (StringUtil.isBlank(newPwd)) {
                TipUtil.tipDescription(this, "请输入新密码");
            } else {


                EditText etConfirmPwd = (EditText) layoutInputConfirmPwd.findViewById(R.id.etItemValue);
                String confirmPwd = etConfirmPwd.getText().toString();
                if (StringUtil.isBlank(confirmPwd)) {
                    TipUtil.tipDescription(this, "请再次确认密码");
                } else {

                    // String.equals is case-sensitive and does not trim, so "Abc" and "abc " both
                    // differ from "abc".
                    if (!newPwd.equals(confirmPwd)) {
                        TipUtil.tipDescription(this, "两次输入的密码不一致！");
                    } else {

                        showLoadingProgress();

                        mMineHttpQuery.requestUpdPwd(oldPwd, newPwd, new ApiResultResponseCallback() {
                            @Override
                            public void onApiError(int resultCode, String resultMsg) {
                                hideLoadingProgress();

                                // Shows the server's message text as it was returned.
                                TipUtil.tipDescription(AccountSettingActivity.this, resultMsg);
                            }

                            @Override
                            public void onApiSuccess() {
                                hideLoadingProgress();

                                TipUtil.tipDescription(AccountSettingActivity.this, "修改密码成功");
                                finish();

                            }
                        });


                    }

                }
            }
        }


    }

    /**
     * Sends the real name and ID number with no client-side check, so empty fields go to the
     * server as empty strings. The second argument is always "-1".
     */
    @Click(R.id.btnSaveMoreInfo)
    protected void doClickSaveMoreInfo() {

        EditText etRealName = (EditText) layoutInputRealName.findViewById(R.id.etItemValue);
        String realName = etRealName.getText().toString();
        EditText etIdCard = (EditText) layoutInputIDCard.findViewById(R.id.etItemValue);
        String idCard = etIdCard.getText().toString();

        showLoadingProgress();

        mMineHttpQuery.requestUpdMoreInfo(realName, "-1", idCard, new ApiResultResponseCallback() {
            @Override
            public void onApiError(int resultCode, String resultMsg) {
                hideLoadingProgress();

                TipUtil.tipDescription(AccountSettingActivity.this, resultMsg);
            }

            @Override
            public void onApiSuccess() {
                hideLoadingProgress();

                TipUtil.tipDescription(AccountSettingActivity.this, "完善信息保存成功");
                finish();

            }
        });


    }


    /**
     * Opens the delivery address list without finishing this screen.
     */
    @Click(R.id.layoutTitleAddressList)
    protected void doClickAddressList() {
        AddressListActivity_.intent(this).start();
    }


    /**
     * Opens the same chat page as the top-right button.
     */
    @Click(R.id.layoutTitleContactUs)
    protected void doClickContactUs() {
        CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
    }


}
