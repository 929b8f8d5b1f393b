/*
 * Base for the app's activities that adds shared behaviour. A receiver registered in onCreate and
 * unregistered in onDestroy reacts to three broadcast actions: finish, HTTP common error and login
 * invalid. mDisplaying is true between onResume and onPause, so error tips and the login-invalid
 * finish happen only in the foreground activity. The class also keeps one reusable loading dialog
 * and shows bottom popup menus, while static helpers check for app updates and route ad links to
 * the matching screen. The no-network and airplane-mode hints share one static timestamp, so
 * across all activities at most one such hint appears per 10 seconds.
 */
package hk.com.quaroren.client.activity.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.bottomMenu.BottomButtonMenu;
import hk.com.quaroren.client.activity.common.PhotoViewActivity_;
import hk.com.quaroren.client.activity.hot.HotProductsActivity_;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.activity.search.SearchProductActivity_;
import hk.com.quaroren.client.activity.search.SearchStoreActivity_;
import hk.com.quaroren.client.activity.search.StoreDetailActivity_;
import hk.com.quaroren.client.activity.upgrade.AppUpdateUtil;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.logout.LogoutHttpQuery;
import hk.com.quaroren.client.business.http.upgrade.ChkUpgradeHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.AdInfo;
import hk.com.quaroren.client.business.model.ChkUpgradeResponseData;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.commonlib.AppUtil;
import hk.com.quaroren.client.commonlib.NetworkUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.bottomPopupWindow.BottomPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 基础Activity
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every activity and by both network hint paths; the initial 0 lets
     * the first hint through.
     */
    private static long mLastDisplayNotNetworkHintTimestamp = 0;

    /**
     * One dialog per activity; hideLoadingProgress nulls it, so the next show builds a fresh one
     * with that call's cancelable value.
     */
    protected ProgressDialog mLoadingProgress = null;
    protected boolean mDisplaying = false;

    private BottomPopupWindow mBottomPopupMenu = null;

    /**
     * Every registered activity receives each broadcast; the handlers below decide what a
     * background activity does with it.
     */
    private BroadcastReceiver mReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.treedu.echat.app.receiver.finishActivity")) {
                        finish();
                    } else if (action.equals("com.snda.ghome.receiver.handleHttpCommonError")) {
                        // Defaults to 0 when the bundle is absent or reading it throws; the
                        // handler is still called with that value.
                        int errorCode = 0;
                        try {
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                errorCode = bundle.getInt("errorCode");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "try get param exception: ", e);
                        }
                        doHandleHttpCommonError(errorCode);
                    } else if (action.equals("com.treedu.echat.app.receiver.loginInvalid")) {
                        doHandleLoginInvalid();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播接收器
        registerActivityReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDisplaying = true;
    }

    @Override
    protected void onPause() {
        mDisplaying = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 撤消注册广播接收器
        try {
            // Wrapped because unregistering throws if the registration in registerActivityReceiver
            // had failed.
            unregisterReceiver(mReciever);
        } catch (Exception e) {
            Log.e(TAG, "unregister receiver mReciever exception: ", e);
        }
        super.onDestroy();
    }

    protected void doHandleLoginInvalid() {
        // Login info is cleared even when this activity is in the background; only the visible
        // activity shows the tip and finishes, and background ones stay open.
        LoginUtil.clearLoginInfo(BaseActivity.this);
        if (mDisplaying) {
            TipUtil.tipDescription(BaseActivity.this, "您的登录状态已失效，请重新登录！");
            finish();
        }
    }

    /**
     * 可重写该方法以扩展对HTTP请求通用错误的处理
     */
    protected void doHandleHttpCommonError(int errorCode) {
        // Hidden activities ignore the error so only the foreground one shows a hint for the same
        // broadcast.
        if (!mDisplaying) {
            return;
        }
        switch (errorCode) {
            case ErrorCodeConstant.ERR_CODE_NO_NET: // 网络错误
                chkNetworkValid();
                break;
            case ErrorCodeConstant.ERR_CODE_HTTP_AIRPLANE_MODE: { // 飞行模式
                // Throttled by the shared timestamp: a hint at t=0 suppresses both airplane and
                // no-network hints until more than 10000 ms have passed, e.g. at t=10001.
                if (System.currentTimeMillis() - mLastDisplayNotNetworkHintTimestamp > 10000L) {
                    mLastDisplayNotNetworkHintTimestamp = System.currentTimeMillis();
                    TipUtil.tipDescription(BaseActivity.this, "您设置了飞行模式，请修改网络设置！");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 检查网络是否可用，如果不可用则弹提示框
     */
    public boolean chkNetworkValid() {
        // Returns true only when the network is available; otherwise the throttled hint may show
        // and false is returned.
        boolean result = false;
        if (NetworkUtil.isNetworkAvailable(this)) {
            result = true;
        } else {
            if (System.currentTimeMillis() - mLastDisplayNotNetworkHintTimestamp > 10000L) {
                mLastDisplayNotNetworkHintTimestamp = System.currentTimeMillis();
                TipUtil.tipDescription(this, "网络连接不可用，请检查网络设置！");
            }
        }
        return result;
    }

    /**
     * 注册Activity运行过程中的广播接收器
     */
    private void registerActivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.treedu.echat.app.receiver.finishActivity");
        filter.addAction("com.snda.ghome.receiver.handleHttpCommonError");
        filter.addAction("com.treedu.echat.app.receiver.loginInvalid");
        try {
            // From Android 13 the receiver is registered as not exported, so broadcasts from other
            // apps cannot reach it; newer targets reject registrations that lack an export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mReciever, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mReciever, filter);
            }
        } catch (Exception e) {
            Log.e(TAG, "register receiver mReciever exception: ", e);
        }
    }

    /**
     * 隐藏加载进度条
     */
    public void hideLoadingProgress() {
        // Dismisses only a showing dialog, but always drops the reference so the next show creates
        // a new one.
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        mLoadingProgress = null;
    }

    /**
     * 显示加载进度条
     *
     * @param message 显示的进度提示信息
     */
    public void showLoadingProgress(String message, boolean cancelable) {
        // cancelable is applied only when the dialog is created, so a later call with a different
        // value does not change an existing dialog.
        if (mLoadingProgress == null) {
            mLoadingProgress = new ProgressDialog(this);
            mLoadingProgress.setCancelable(cancelable);
        }
        // An already showing dialog keeps its current message; a second call with new text does
        // not update it.
        if (!mLoadingProgress.isShowing()) {
            if (StringUtil.isBlank(message)) {
                message = "正在加载…";
            }
            mLoadingProgress.setMessage(message);
            mLoadingProgress.show();
        }
    }

    /**
     * 显示加载进度条
     */
    public void showLoadingProgress(String message) {
        // Defaults to a cancelable dialog.
        showLoadingProgress(message, true);
    }

    public void showLoadingProgress() {
        showLoadingProgress(null);
    }

    public void doLogout() {
        // The callback ignores resultCode, so local login info is cleared and the activity
        // finishes whether the server logout succeeded or not.
        showLoadingProgress("正在注销...");
        LogoutHttpQuery query = new LogoutHttpQuery(this);
        query.request(new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                hideLoadingProgress();
                LoginUtil.clearLoginInfo(BaseActivity.this);
                finish();
            }
        });
    }

    public void showBottomButtonPopupMenu(List<BottomButtonMenu> menuList) {
        // Null becomes an empty list, leaving only the cancel button.
        if (menuList == null) {
            menuList = new ArrayList<>(0);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.common_button_menu_container, null);
        LinearLayout layout_menu = (LinearLayout) contentView.findViewById(R.id.layout_menu);
        layout_menu.removeAllViews();
        for (BottomButtonMenu item : menuList) {
            View btnLayoutView = null;
            // Types 1 and 2 both inflate the same confirm-button layout; any other type yields no
            // view and the item is skipped.
            switch (item.getMenuType()) {
                case 1:
                    btnLayoutView = inflater.inflate(R.layout.common_btn_confirm, null);
                    break;
                case 2:
                    btnLayoutView = inflater.inflate(R.layout.common_btn_confirm, null);
                    break;
            }
            if (btnLayoutView != null) {
                Button btn_menu = (Button) btnLayoutView.findViewById(R.id.btn_menu);
                if (btn_menu != null) {
                    btn_menu.setText(item.getMenuTitle());
                    btn_menu.setOnClickListener(item.getOnClickListener());
                    layout_menu.addView(btnLayoutView);
                }
            }
        }
        //取消
        Button btn_menu_cancel = (Button) contentView.findViewById(R.id.btn_menu_cancel);
        btn_menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomButtonPopupMenu();
            }
        });

        // A new popup is built on every call; mBottomPopupMenu keeps only the latest one, which is
        // what hideBottomButtonPopupMenu dismisses.
        mBottomPopupMenu = new BottomPopupWindow(this, contentView);
        // The first child of the content frame is the activity's own root view, used as the anchor
        // that supplies the window token.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mBottomPopupMenu.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Hides the keyboard so it does not sit over the popup at the bottom of the screen.
        hideSoftInput();
    }

    public void hideBottomButtonPopupMenu() {
        if (mBottomPopupMenu != null) {
            mBottomPopupMenu.dismiss();
        }
    }

    protected void hideSoftInput(int flag) {
        // Needs the focused view's window token; with nothing focused, nothing is hidden and only
        // a warning is logged.
        View view = getCurrentFocus();
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), flag);
            } catch (Exception e) {
                Log.e(TAG, "Failed to hide soft input", e);
            }
        } else {
            Log.w(TAG, "Current focus view is null");
        }
    }

    public void hideSoftInput() {
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was explicitly forced open.
        hideSoftInput(InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 检查应用更新
     *
     * @param needHint 是否需要弹提示框
     */
    public static void doChkAppUpdate(final Context context, final boolean needHint) {
        if (context != null) {
            // Built even when no hint is wanted, but shown only when needHint is true; the
            // callback dismisses it only if it is showing.
            final ProgressDialog loadingProgress = new ProgressDialog(context);
            if (needHint) {
                loadingProgress.setMessage("正在检查应用版本...");
                loadingProgress.show();
            }
            ChkUpgradeHttpQuery query = new ChkUpgradeHttpQuery(context);
            query.request(new BaseHttpQuery.BaseObjectHttpQueryCallback<ChkUpgradeResponseData>() {
                @Override
                public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, ChkUpgradeResponseData data) {
                    if (loadingProgress.isShowing()) {
                        loadingProgress.dismiss();
                    }

                    int version = AppUtil.getVersionCode(context);
                    // An update is needed only when the server returned data with a higher version
                    // code; installed 12 and server 13 gives true, while null data from a failed
                    // request counts as up to date.
                    boolean needUpdate = (data != null && data.getNewVersionCode() > version);
                    // A manual check always answers, either with the up-to-date tip (also after a
                    // failed request) or with the update flow.
                    if (needHint) {
                        if (!needUpdate) {
                            TipUtil.tipDescription(context, "您使用的已经是最新版本了");
                        } else {
                            AppUpdateUtil.doNewVersionUpdate(context, data);
                        }
                    } else if (needUpdate) {
                        // An automatic check prompts at most once per
                        // UPDATE_NOTIFY_INTERVAL_MILLISECOND, tracked in preferences so the
                        // throttle survives restarts; the default 0 lets the first prompt through.
                        long lastShowTimestamp = PreferenceUtil.getLongValue(context, "hint_new_version_timestamp", 0L);
                        long now = System.currentTimeMillis();
                        if (now - lastShowTimestamp > CfgConstant.UPDATE_NOTIFY_INTERVAL_MILLISECOND) {
                            PreferenceUtil.setLongValue(context, "hint_new_version_timestamp", now);
                            AppUpdateUtil.doNewVersionUpdate(context, data);
                        }
                    }
                }
            });
        }
    }

    /**
     * 打开图片浏览页面
     */
    protected void openSlideShowImgPage(int displayIndex, ArrayList<String> imgUrlList) {
        PhotoViewActivity_.intent(this)
                .imgUrlList(imgUrlList)
                .displayIndex(displayIndex)
                .start();
    }

    /**
     * 打开广告链接
     */
    public static void openAdLink(Context ctx, AdInfo adInfo) {
        if (ctx == null || adInfo == null) {
            return;
        }
        // Link types not listed here do nothing.
        switch (adInfo.getLinkType()) {
            case AdInfo.LINK_TYPE_SEARCH_GOODS: { //商品分类搜索
                // Builds a category from the ad's id and text so the search screen opens filtered
                // on it.
                Category category = new Category();
                category.setId(adInfo.getId());
                category.setName(adInfo.getAdTxt()); //使用广告文字作为商品分类名称
                SearchProductActivity_.intent(ctx).category(category).start();
            }
            break;

            case AdInfo.LINK_TYPE_SEARCH_SHOP: { //店铺搜索
                SearchStoreActivity_.intent(ctx).start();
            }
            break;

            case AdInfo.LINK_TYPE_SHOP_DETAIL: { //店铺详情
                // Stays 0 when params are missing, the key is absent (Long.valueOf(null) throws
                // NumberFormatException) or the value is not numeric; non-positive ids open
                // nothing.
                long shopId = 0;
                if (adInfo.getLinkParams() != null) {
                    try {
                        shopId = Long.valueOf(adInfo.getLinkParams().get("shopId"));
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to parse shopId", e);
                    }
                }
                if (shopId > 0) {
                    StoreDetailActivity_.intent(ctx).shopId(shopId).start();
                }
            }
            break;

            case AdInfo.LINK_TYPE_GOODS_DETAIL: { //商品详情
                long goodsId = 0;
                if (adInfo.getLinkParams() != null) {
                    try {
                        goodsId = Long.valueOf(adInfo.getLinkParams().get("goodsId"));
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to parse goodsId", e);
                    }
                }
                if (goodsId > 0) {
                    ProductDetailActivity_.intent(ctx).productId(goodsId).start();
                }
            }
            break;

            case AdInfo.LINK_TYPE_GOODS_ZONE: { //商品专区
                // Same rule as the id cases: a missing, absent or non-numeric tag leaves 0, and
                // only a positive tag opens the zone.
                int goodsTag = 0;
                if (adInfo.getLinkParams() != null) {
                    try {
                        goodsTag = Integer.parseInt(adInfo.getLinkParams().get("tag"));
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to parse goods zone tag", e);
                    }
                }
                if (goodsTag > 0) {
                    HotProductsActivity_.intent(ctx).goodsTag(goodsTag).start();
                }
            }
            break;
        }
    }

    public Locale getCurrentLocale() {
        // Falls back to Locale.CHINA when the configuration has no locale.
        Locale locale = getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.CHINA;
        }
        return locale;
    }

    /**
     * 显示底部popup窗口
     */
    protected void showBottomPopupWindow(PopupWindow popupWindow) {
        // A popup that is already showing is left as is.
        if (popupWindow != null && !popupWindow.isShowing()) {
            View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            // From API 22, setAttachedInDecor lays the popup out within the decor's insets so it
            // stays clear of the navigation bar; on older versions the offset is computed by hand.
            if (Build.VERSION.SDK_INT >= 22) {
                popupWindow.setAttachedInDecor(true);
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                View decorView = getWindow().getDecorView();
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int winHeight = decorView.getHeight();
                // winHeight - rect.bottom is the height covering the bottom of the window, such as
                // a navigation bar; decor height 1920 and visible bottom 1776 lift the popup by
                // 144 px.
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, winHeight - rect.bottom);
            }
        }
    }

    protected void hidePopupWindow(PopupWindow popupWindow) {
        // Dismisses only a popup that is non-null and showing, so repeated calls do nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
