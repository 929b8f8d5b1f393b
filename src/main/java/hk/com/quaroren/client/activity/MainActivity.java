/*
 * Hosts the app's five bottom tabs, each a FrameLayout holding one fragment, with index 2 as the
 * home tab. doAfterInit builds four parallel lists of icons, labels, frames and fragments whose
 * positions 0 to 4 must line up, reuses fragments the manager already holds, and then shows the
 * home tab. It also fires startup key and upload-token requests, and for a logged-in user fetches
 * flags and then user info. showTab is the single switch point: it shows one frame, restyles the
 * tab bar and refreshes the cart badge. Back returns to home first, then offers an exit dialog at
 * most once a day, and a static pending index lets other screens pick the tab shown on the next
 * resume.
 */
package hk.com.quaroren.client.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMManager;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.cart.CartFragment_;
import hk.com.quaroren.client.activity.category.CategoryFragment_;
import hk.com.quaroren.client.activity.home.HomeFragment_;
import hk.com.quaroren.client.activity.hot.HotProductsActivity_;
import hk.com.quaroren.client.activity.mine.MineFragment_;
import hk.com.quaroren.client.activity.msg.MsgFragment_;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.business.cart.CartUtil;
import hk.com.quaroren.client.business.http.ApiObjectResponseCallback;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.init.InitKeyHttpQuery;
import hk.com.quaroren.client.business.http.init.InitQiniuUploadTokenHttpQuery;
import hk.com.quaroren.client.business.http.mine.MineHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.GoodsTag;
import hk.com.quaroren.client.business.model.mine.ResponseUserData;
import hk.com.quaroren.client.business.model.mine.ResponseUserFlagsData;
import hk.com.quaroren.client.business.model.mine.User;
import hk.com.quaroren.client.business.tim.TimUtil;
import hk.com.quaroren.client.commonlib.DateUtil;
import hk.com.quaroren.client.util.Tips;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("Registered")
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Position of the "视频购物" tab; launch, the third button and the first back press all return
     * here.
     */
    private static final int MAIN_TAB_INDEX = 2;
    /**
     * Static so other screens can set it without an instance; onResume applies it once and clears
     * it.
     */
    private static Integer mWillDisplayIndex = null;

    @ViewById
    protected FrameLayout layoutFrame1, layoutFrame2, layoutFrame3, layoutFrame4, layoutFrame5;
    @ViewById
    protected RelativeLayout layoutTabBtn1, layoutTabBtn2, layoutTabBtn3, layoutTabBtn4, layoutTabBtn5;

    /**
     * Index of the visible tab; onKeyDown reads it to decide between going home and exiting.
     */
    private int mShowIndex;

    private ArrayList<ImageView> mTabIconList = new ArrayList<>(0);
    private ArrayList<TextView> mTabTxtList = new ArrayList<>(0);
    private ArrayList<FrameLayout> mLayoutFrameList = new ArrayList<>(0);
    private ArrayList<BaseFragment> mFragmentList = new ArrayList<>(0);

    /**
     * Badge on the cart tab, assigned in doAfterInit; doRefreshCartNumber uses it and so needs
     * doAfterInit to have run.
     */
    private TextView mTvCartNumber = null;

    private MineHttpQuery mMineHttpQuery;

    private Tips tips;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true so the branches that switch tabs or exit consume the key.
        boolean handled = true;
        // Back is intercepted only while getFragmentManager() reports an empty back stack; other
        // keys, or back with entries, go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0) {
            // From any other tab, back switches to the home tab instead of leaving.
            if (mShowIndex != MAIN_TAB_INDEX) {
                showTab(MAIN_TAB_INDEX);
            } else {
                // 显示离开对话框
                String todayDateYMD = DateUtil.getTodayYMD();
                String lastShowedNotifyDate = PreferenceUtil.getStringValue(this, "last_showed_exit_dialog_date", "");

                // The dialog appears only on the first exit of a given date string; later exits
                // that day show a short tip and finish at once.
                if (!todayDateYMD.equals(lastShowedNotifyDate)) {
                    // 保存上次显示离开对话框日期
                    PreferenceUtil.setStringValue(this, "last_showed_exit_dialog_date", todayDateYMD);
                    // The positive button opens hot products filtered by the HOT_SALE code and
                    // keeps this activity alive; the negative button finishes it.
                    new AlertDialog.Builder(this)
                            .setMessage("欢迎下次再莅临“海外实体店，视频购物”之旅！")
                            .setPositiveButton("再逛逛店", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 打开爆品页面
                                    HotProductsActivity_.intent(MainActivity.this)
                                            .goodsTag(GoodsTag.HOT_SALE.getCode())
                                            .start();
                                }
                            })
                            .setNegativeButton("暂时离开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    tips.show("欢迎下次再来！");
                    finish();
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded, and only to the "mine" fragment; everything else
        // is dropped here.
        if (resultCode == RESULT_OK && mMineFragment != null) {
            mMineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @AfterViews
    protected void doAfterInit() {
        // Created first because onKeyDown uses it.
        tips = new Tips(this);

        // Startup requests are fire-and-forget; their callbacks are empty.
        initKeyHttpQuery();

        mMineHttpQuery = new MineHttpQuery(this);

        // Clearing first keeps the lists at exactly five entries if this runs again; the order of
        // the adds below defines tab indices 0 to 4.
        mTabIconList.clear();
        mTabTxtList.clear();
        mTabIconList.add((ImageView) layoutTabBtn1.findViewById(R.id.ivTabIcon));
        TextView tvTabUnreadMsg1 = (TextView) layoutTabBtn1.findViewById(R.id.tvTabUnreadMsg);
        tvTabUnreadMsg1.setVisibility(View.GONE);
        TextView tvTabTxt1 = (TextView) layoutTabBtn1.findViewById(R.id.tvTabTxt);
        tvTabTxt1.setText("分类");
        mTabTxtList.add(tvTabTxt1);

        mTabIconList.add((ImageView) layoutTabBtn2.findViewById(R.id.ivTabIcon));
        TextView tvMsgNumber = (TextView) layoutTabBtn2.findViewById(R.id.tvTabUnreadMsg);
        tvMsgNumber.setVisibility(View.GONE);
        TextView tvTabTxt2 = (TextView) layoutTabBtn2.findViewById(R.id.tvTabTxt);
        tvTabTxt2.setText("消息");
        mTabTxtList.add(tvTabTxt2);

        mTabIconList.add((ImageView) layoutTabBtn3.findViewById(R.id.ivTabIcon));
        TextView tvTabUnreadMsg3 = (TextView) layoutTabBtn3.findViewById(R.id.tvTabUnreadMsg);
        tvTabUnreadMsg3.setVisibility(View.GONE);
        TextView tvTabTxt3 = (TextView) layoutTabBtn3.findViewById(R.id.tvTabTxt);
        tvTabTxt3.setText("视频购物");
        mTabTxtList.add(tvTabTxt3);

        mTabIconList.add((ImageView) layoutTabBtn4.findViewById(R.id.ivTabIcon));
        // The fourth tab's unread badge is reused as the cart count and kept in a field for
        // doRefreshCartNumber.
        mTvCartNumber = (TextView) layoutTabBtn4.findViewById(R.id.tvTabUnreadMsg);
        mTvCartNumber.setVisibility(View.GONE);
        TextView tvTabTxt4 = (TextView) layoutTabBtn4.findViewById(R.id.tvTabTxt);
        tvTabTxt4.setText("购物车");
        mTabTxtList.add(tvTabTxt4);

        mTabIconList.add((ImageView) layoutTabBtn5.findViewById(R.id.ivTabIcon));
        TextView tvTabUnreadMsg5 = (TextView) layoutTabBtn5.findViewById(R.id.tvTabUnreadMsg);
        tvTabUnreadMsg5.setVisibility(View.GONE);
        TextView tvTabTxt5 = (TextView) layoutTabBtn5.findViewById(R.id.tvTabTxt);
        tvTabTxt5.setText("我的");
        mTabTxtList.add(tvTabTxt5);

        mLayoutFrameList.clear();
        mLayoutFrameList.add(layoutFrame1);
        mLayoutFrameList.add(layoutFrame2);
        mLayoutFrameList.add(layoutFrame3);
        mLayoutFrameList.add(layoutFrame4);
        mLayoutFrameList.add(layoutFrame5);

        mFragmentList.clear();
        // After recreation the manager still holds the fragment in this frame, so it is reused
        // rather than added twice; a new one gets the intent extras and is committed allowing
        // state loss.
        BaseFragment fragment1 = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame1);
        if (fragment1 == null) {
            fragment1 = new CategoryFragment_();
            fragment1.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame1, fragment1).addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment1);

        BaseFragment fragment2 = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame2);
        if (fragment2 == null) {
            fragment2 = new MsgFragment_();
            fragment2.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame2, fragment2).addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment2);

        BaseFragment fragment3 = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame3);
        if (fragment3 == null) {
            fragment3 = new HomeFragment_();
            fragment3.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame3, fragment3).addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment3);

        BaseFragment fragment4 = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame4);
        if (fragment4 == null) {
            fragment4 = new CartFragment_();
            fragment4.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame4, fragment4).addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment4);

        // Kept in a field so onActivityResult can forward results to it.
        mMineFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame5);
        if (mMineFragment == null) {
            mMineFragment = new MineFragment_();
            mMineFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame5, mMineFragment).addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(mMineFragment);

        // Must come after all lists are filled, since showTab indexes them.
        showTab(MAIN_TAB_INDEX);

        // Logged-in only: flags are saved first, then user info is requested; a flags failure is
        // logged and reported to Bugly, and an info failure is only logged.
        if (LoginUtil.isLogined(MainActivity.this)) {
            final Context context = this;
            // observeOn the main thread so saving flags and starting the nested request run on the
            // UI thread.
            mMineHttpQuery.getUserFlags().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseUserFlagsData>() {
                @Override
                public void call(ResponseUserFlagsData response) {
                    Map<String, Object> userFlags = response.getData();
                    Log.d(TAG, "user flags: " + JSON.toJSONString(userFlags));
                    LoginUtil.saveUserFlags(MainActivity.this, userFlags);
                    mMineHttpQuery.requestGetUserInfo(new ApiObjectResponseCallback<ResponseUserData>() {
                        @Override
                        public void onApiError(int resultCode, String resultMsg) {
                            Log.w(TAG, "Failed to get user info: " + resultCode + ", " + resultMsg);
                        }

                        @Override
                        public void onApiSuccess(ResponseUserData response) {
                            // The user id is saved only when both the response and its data are
                            // present.
                            if (response != null && response.getData() != null) {
                                User userInfo = response.getData();
                                LoginUtil.saveLoginedUserId(context, userInfo.getId());
                            }
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    Log.w(TAG, "Failed to get user flags", e);
                    CrashReport.postCatchedException(e);
                }
            });
        }

        initTIM();

        // 检测App更新并提示用户
        doChkAppUpdate(this, false);
    }

    /**
     * Declared here but assigned in doAfterInit.
     */
    private BaseFragment mMineFragment = null;

    private void initTIM() {
        // 初始化腾讯云通信
        TimUtil.configTIM(this);
        // Only reads and logs the user currently logged in to TIM after configuring it.
        TIMManager tm = TIMManager.getInstance();
        String loginUser = tm.getLoginUser();
        Log.d(TAG, "tim login user: " + loginUser);
    }

    public void showTab(int num) {
        // An index past the end falls back to tab 0, not home; for example showTab(7) with five
        // frames shows the category tab.
        if (num >= mLayoutFrameList.size()) {
            num = 0;
        }
        mShowIndex = num;

        // All frames are hidden first so exactly the selected one remains visible.
        for (FrameLayout oneLayout : mLayoutFrameList) {
            if (oneLayout != null) {
                oneLayout.setVisibility(View.GONE);
            }
        }

        FrameLayout layoutShow = mLayoutFrameList.get(num);
        if (layoutShow != null) {
            layoutShow.setVisibility(View.VISIBLE);
        }

        BaseFragment fragmentShow = mFragmentList.get(num);
        if (fragmentShow != null) {
            // Only the newly shown fragment gets the visible hint and the onMainTabShown call.
            fragmentShow.setUserVisibleHint(true);
            fragmentShow.onMainTabShown();
        }

        // Every icon is reset to its off image, then the switch below turns on just the selected
        // one; this assumes five icons in the list.
        mTabIconList.get(0).setImageResource(R.drawable.icon_category_off);
        mTabIconList.get(1).setImageResource(R.drawable.icon_message_off);
        mTabIconList.get(2).setImageResource(R.drawable.icon_home_off);
        mTabIconList.get(3).setImageResource(R.drawable.icon_cart_off);
        mTabIconList.get(4).setImageResource(R.drawable.icon_mine_off);

        for (TextView tvTabTxt : mTabTxtList) {
            if (tvTabTxt != null) {
                tvTabTxt.setTextColor(getResources().getColor(R.color.common_normal_txt));
            }
        }

        switch (num) {
            case 0:
                mTabIconList.get(num).setImageResource(R.drawable.icon_category_on);
                break;
            case 1:
                mTabIconList.get(num).setImageResource(R.drawable.icon_message_on);
                break;
            case 2:
                mTabIconList.get(num).setImageResource(R.drawable.icon_home_on);
                break;
            case 3:
                mTabIconList.get(num).setImageResource(R.drawable.icon_cart_on);
                break;
            case 4:
                mTabIconList.get(num).setImageResource(R.drawable.icon_mine_on);
                break;
        }

        // The selected label turns orange after every label was reset to the normal color.
        mTabTxtList.get(num).setTextColor(getResources().getColor(R.color.common_orange));

        // The badge is refreshed on every tab switch.
        doRefreshCartNumber();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // The cart may change on other screens, so the badge is refreshed on each resume.
        doRefreshCartNumber();

        // A pending tab request is applied once and cleared, so later resumes keep the user's own
        // choice.
        if (mWillDisplayIndex != null) {
            showTab(mWillDisplayIndex);
            mWillDisplayIndex = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void doRefreshCartNumber() {
        // Sums the quantities and skips null values; for example {a:2, b:null, c:3} gives 5, shown
        // as "5", while zero or an empty cart hides the badge.
        LinkedHashMap<String, Integer> cartItemMap = CartUtil.getCartItemList(this);

        int totalCount = 0;
        Iterator<String> iterator = cartItemMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Integer value = cartItemMap.get(key);
            if (value != null) {
                totalCount += value;
            }
        }

        if (totalCount > 0) {
            mTvCartNumber.setText(String.valueOf(totalCount));
            mTvCartNumber.setVisibility(View.VISIBLE);
        } else {
            mTvCartNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons one to five map to indices 0 to 4; the third uses MAIN_TAB_INDEX, which is 2.
     */
    @Click(R.id.layoutTabBtn1)
    protected void doClickLayoutTabBtn1() {
        showTab(0);
    }

    @Click(R.id.layoutTabBtn2)
    protected void doClickLayoutTabBtn2() {
        showTab(1);
    }

    @Click(R.id.layoutTabBtn3)
    protected void doClickLayoutTabBtn3() {
        showTab(MAIN_TAB_INDEX);
    }

    @Click(R.id.layoutTabBtn4)
    protected void doClickLayoutTabBtn4() {
        showTab(3);
    }

    @Click(R.id.layoutTabBtn5)
    protected void doClickLayoutTabBtn5() {
        showTab(4);
    }

    /**
     * 初始化Key及七牛上传Token
     */
    private void initKeyHttpQuery() {
        // 初始化Key
        InitKeyHttpQuery initKeyHttpQuery = new InitKeyHttpQuery(this);
        // The callback is empty, so the request's result is not handled here.
        initKeyHttpQuery.request(new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
            }
        });

        // 初始化七牛上传Token
        InitQiniuUploadTokenHttpQuery initQiniuUploadTokenHttpQuery = new InitQiniuUploadTokenHttpQuery(this);
        // Also fire-and-forget; nothing here waits for the token.
        initQiniuUploadTokenHttpQuery.request(new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
            }
        });
    }

    /**
     * Takes effect only on the next onResume, not immediately.
     */
    public static void setWillDisplayIndex(int willDisplayIndex) {
        MainActivity.mWillDisplayIndex = willDisplayIndex;
    }
}
