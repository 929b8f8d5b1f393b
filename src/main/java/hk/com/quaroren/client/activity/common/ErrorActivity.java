/*
 * Shows an error screen whose title bar reads a fixed Chinese message meaning an error occurred,
 * and whose top-left area closes the screen.
 */
package hk.com.quaroren.client.activity.common;

import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_error)
public class ErrorActivity extends BaseActivity {

    @ViewById
    protected RelativeLayout layoutTop;

    @AfterViews
    protected void doAfterInit() {
        // The title view sits inside the top bar layout, so it is looked up through layoutTop.
        TextView tvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
        tvTitle.setText("出错了");
    }

    @Click(R.id.layoutTopLeft)
    protected void doClickBack() {
        finish();
    }

}
