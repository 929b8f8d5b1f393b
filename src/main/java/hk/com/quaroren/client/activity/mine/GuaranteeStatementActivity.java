/*
 * Shows a static guarantee explanation page. The header gets its title, a first right button that
 * opens an in-app web view on a hosted chat page, and a second right button that opens the main
 * screen. The four section header rows are filled from one shared row layout. Each gets its own
 * name, a collapsed marker label and a down arrow icon. No handler in this class expands them.
 */
package hk.com.quaroren.client.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guarantee_statement)
public class GuaranteeStatementActivity extends BaseActivity {
    @ViewById
    protected RelativeLayout layoutTop;
    @ViewById
    protected LinearLayout layoutTitleStd, layoutTitleHsyz, layoutTitleBxbz, layoutTitleCnpf;

    @AfterViews
    protected void doAfterInit() {
        ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("消费保障说明");
        // The URL is fixed in code, and the web view opens with its own title text rather than
        // this screen's title.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               CommonWebviewActivity_.intent(GuaranteeStatementActivity.this)
                       .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                       .title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(GuaranteeStatementActivity.this).start();
            }
        });

        ((TextView)layoutTitleStd.findViewById(R.id.tvItemName)).setText("实体店");
        ((TextView)layoutTitleStd.findViewById(R.id.ivMoreTxt)).setText("展开");
        ((ImageView)layoutTitleStd.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_down_2);

        ((TextView)layoutTitleHsyz.findViewById(R.id.tvItemName)).setText("核实验证");
        ((TextView)layoutTitleHsyz.findViewById(R.id.ivMoreTxt)).setText("展开");
        ((ImageView)layoutTitleHsyz.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_down_2);

        ((TextView)layoutTitleBxbz.findViewById(R.id.tvItemName)).setText("保险保障");
        ((TextView)layoutTitleBxbz.findViewById(R.id.ivMoreTxt)).setText("展开");
        ((ImageView)layoutTitleBxbz.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_down_2);

        ((TextView)layoutTitleCnpf.findViewById(R.id.tvItemName)).setText("承诺赔付");
        ((TextView)layoutTitleCnpf.findViewById(R.id.ivMoreTxt)).setText("展开");
        ((ImageView)layoutTitleCnpf.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_down_2);
    }

    /**
     * Back only finishes this activity; nothing is saved or returned.
     */
    @Click(R.id.layoutTopLeftBtn)
    protected void doClickBack() {
        finish();
    }
}
