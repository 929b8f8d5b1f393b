/*
 * Builds the about screen: a title bar and four tappable rows, three of which open a web page and
 * one that opens a chat page. After AndroidAnnotations binds the views, doAfterInit fills the
 * shared title bar and each reused row layout with its label, action text and arrow icon. Each
 * @Click handler starts the common web view activity with a URL and a title that matches the row
 * label. The back control finishes this screen, and the second top-right button opens the main
 * activity.
 */
package hk.com.quaroren.client.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于我们
 *
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {


    /**
     * Title bar container, injected by matching the field name to a view id. The title and
     * right-side buttons are looked up inside it.
     */
    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected LinearLayout layoutTitleInnovation;

    @ViewById
    protected LinearLayout layoutTitleUsageTerm;

    @ViewById
    protected LinearLayout layoutTitlePrivacyTerm;

    @ViewById
    protected LinearLayout layoutTitleContactUs;

    @AfterViews
    protected void doAfterInit() {

        TextView tvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
        tvTitle.setText("关于我们");
        View btn1 = layoutTop.findViewById(R.id.layoutTopRightBtn1);
        // INVISIBLE hides the button but keeps its layout space, so the bar's arrangement stays as
        // it is when the button is shown.
        btn1.setVisibility(View.INVISIBLE);

        View btn2 = layoutTop.findViewById(R.id.layoutTopRightBtn2);

        // Starts the main activity on top without finishing this one.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.intent(AboutActivity.this).start();
            }
        });


        // Every row reuses the same child ids (tvItemName, ivMoreTxt, ivMoreIcon), so each lookup
        // is scoped to its own row; a lookup from the activity would only return the first match.
        TextView tvTitleName = (TextView) layoutTitleInnovation.findViewById(R.id.tvItemName);
        tvTitleName.setText("应用创新");

        TextView tvTitleMoreTxt = (TextView) layoutTitleInnovation.findViewById(R.id.ivMoreTxt);
        tvTitleMoreTxt.setText("了解");

        ImageView ivTitleMoreImg = (ImageView) layoutTitleInnovation.findViewById(R.id.ivMoreIcon);
        ivTitleMoreImg.setImageResource(R.drawable.icon_arrow_down_2);

        TextView tvTitleUsageName = (TextView) layoutTitleUsageTerm.findViewById(R.id.tvItemName);
        tvTitleUsageName.setText("使用条款");

        TextView tvTitleUsageMoreTxt = (TextView) layoutTitleUsageTerm.findViewById(R.id.ivMoreTxt);
        tvTitleUsageMoreTxt.setText("浏览");

        ImageView ivTitleUsageMoreImg = (ImageView) layoutTitleUsageTerm.findViewById(R.id.ivMoreIcon);
        ivTitleUsageMoreImg.setImageResource(R.drawable.icon_arrow_down_2);

        TextView tvTitlePrivacyName = (TextView) layoutTitlePrivacyTerm.findViewById(R.id.tvItemName);
        tvTitlePrivacyName.setText("隐私条款");

        TextView tvTitlePrivacyMoreTxt = (TextView) layoutTitlePrivacyTerm.findViewById(R.id.ivMoreTxt);
        tvTitlePrivacyMoreTxt.setText("浏览");

        ImageView ivTitlePrivacyMoreImg = (ImageView) layoutTitlePrivacyTerm.findViewById(R.id.ivMoreIcon);
        ivTitlePrivacyMoreImg.setImageResource(R.drawable.icon_arrow_down_2);

        TextView tvTitleContactUsName = (TextView) layoutTitleContactUs.findViewById(R.id.tvItemName);
        tvTitleContactUsName.setText("联系我们");

        TextView tvTitleContactUsMoreTxt = (TextView) layoutTitleContactUs.findViewById(R.id.ivMoreTxt);
        tvTitleContactUsMoreTxt.setText("前往");

        ImageView ivTitleContactUsMoreImg = (ImageView) layoutTitleContactUs.findViewById(R.id.ivMoreIcon);
        // Contact row uses a right arrow, while the other three rows use a down arrow.
        ivTitleContactUsMoreImg.setImageResource(R.drawable.icon_arrow_right_gray);


    }


    @Click(R.id.layoutTitleInnovation)
    protected void doClickInnovation(){
        CommonWebviewActivity_.intent(AboutActivity.this).url(CfgConstant.URL_APP_INNOVATION).title("应用创新").start();
    }

    @Click(R.id.layoutTitleUsageTerm)
    protected void doClickUsageTerm(){
        CommonWebviewActivity_.intent(AboutActivity.this).url(CfgConstant.URL_USAGE_POLICY).title("使用条款").start();
    }

    @Click(R.id.layoutTitlePrivacyTerm)
    protected void doClickPrivacyTerm(){
        CommonWebviewActivity_.intent(AboutActivity.this).url(CfgConstant.URL_PRIVACY_POLICY).title("隐私条款").start();
    }

    @Click(R.id.layoutTitleContactUs)
    protected void doClickContactUs(){
        // Uses a literal chat page URL rather than a CfgConstant value, the same URL that
        // AccountSettingActivity opens.
        CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
    }


    /**
     * The back control sits inside the title bar; finishing returns to the previous screen.
     */
    @Click(R.id.layoutTopBack)
    protected void doClickBack() {
        finish();
    }

}
