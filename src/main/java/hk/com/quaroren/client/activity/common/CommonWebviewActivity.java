/*
 * Shows a web page in a WebView under a title bar whose right-side area is hidden and whose
 * left-side area closes the screen. The page address and title arrive as intent extras. For one
 * fixed chat address, the screen first asks the server for the current user and appends that
 * user's id and, where present, mobile, nickname, real name and name as query parameters before
 * loading. A failed user request loads the plain address instead, and every other address is
 * loaded as given.
 */
package hk.com.quaroren.client.activity.common;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseWebviewActivity;
import hk.com.quaroren.client.business.http.ApiObjectResponseCallback;
import hk.com.quaroren.client.business.http.mine.MineHttpQuery;
import hk.com.quaroren.client.business.model.mine.ResponseUserData;
import hk.com.quaroren.client.business.model.mine.User;
import hk.com.quaroren.client.commonlib.StringUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_common_webview)
public class CommonWebviewActivity extends BaseWebviewActivity {

    public static final String TYPE_CRM = "crm";
    private static final String TAG = CommonWebviewActivity.class.getSimpleName();

    // Extras
    @Extra
    protected String url = "";
    @Extra
    protected String title = "";

    @ViewById
    protected RelativeLayout layoutTop;
    @ViewById
    protected WebView webview;

    /**
     * Created only for the fixed chat address, to run the user info request.
     */
    private MineHttpQuery mMineHttpQuery = null;
    /**
     * Set only from a successful response that carries a user; when it stays null the address is
     * loaded with no extra parameters.
     */
    private User        mUserInfo        = null;

    @AfterViews
    protected void doAfterInit() {

        // Runs before any of the loadUrl calls below, so every load goes through the WebView the
        // base class set up.
        initWebview(webview);

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText(title);
        layoutTop.findViewById(R.id.layoutTopRight).setVisibility(View.INVISIBLE);

        // An exact string match: any other spelling of the address, even a different parameter
        // order, skips the user lookup and loads directly.
        if ("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2".equals(url)) {
            // Sobot KeFU
            mMineHttpQuery = new MineHttpQuery(this);
            // Loading waits for this asynchronous answer, and both outcomes hide the loading
            // progress.
            mMineHttpQuery.requestGetUserInfo(new ApiObjectResponseCallback<ResponseUserData>() {

                @Override
                public void onApiError(int resultCode, String msg) {
                    // Can't get user info
                    webview.loadUrl(url);
                    hideLoadingProgress();
                }

                @Override
                public void onApiSuccess(ResponseUserData resp) {
                    hideLoadingProgress();

                    User user = resp.getData();
                    if (user != null) {
                        mUserInfo = user;
                    }
                    if (StringUtil.isNotBlank(url)) {
                        // Each parameter starts with '&', so the address must already hold a '?'
                        // query, as the fixed chat address does; e.g. a user with id 7 and mobile
                        // 123 gives url + "&partnerId=7&tel=123".
                        StringBuilder uParams = new StringBuilder("");
                        if (mUserInfo != null) {
                            uParams.append("&partnerId=").append(mUserInfo.getId());
                            // Text values go through Uri.encode so spaces or non-ASCII names don't
                            // break the query, while the id is appended as is.
                            if (StringUtil.isNotBlank(mUserInfo.getMobile()))
                                uParams.append("&tel=").append(Uri.encode(mUserInfo.getMobile()));
                            if (StringUtil.isNotBlank(mUserInfo.getNickName()))
                                uParams.append("&uname=").append(Uri.encode(mUserInfo.getNickName()));
                            if (StringUtil.isNotBlank(mUserInfo.getRealName()))
                                uParams.append("&realname=").append(Uri.encode(mUserInfo.getRealName()));
                            if (StringUtil.isNotBlank(mUserInfo.getName()))
                                uParams.append("&remark=").append(Uri.encode(mUserInfo.getName()));
                        }
                        webview.loadUrl(url + uParams.toString());
                    }
                }
            });
            // Returns so the plain load at the end doesn't also run and replace the page with
            // parameters.
            return;
        }

        webview.loadUrl(url);
    }

    @Click(R.id.layoutTopLeft)
    protected void doClickBack() {
        finish();
    }

}
