package hk.com.quaroren.client.activity.base;

import hk.com.quaroren.client.activity.mine.LoginActivity_;
import hk.com.quaroren.client.business.login.LoginUtil;

/**
 * base activity for activity who must login first
 */
public abstract class BaseLoginActivity extends BaseActivity {
    /**
     * Checked on every resume, not only on creation; finish() keeps this page off the back stack.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // not logined, go to login page
        if (!LoginUtil.isLogined(this)) {
            LoginActivity_.intent(this).start();
            finish();
        }
    }
}
