/*
 * Screen shown to a viewer after a shop's live stream ends, offering two ways out: close it, or
 * jump to that shop's detail page. AndroidAnnotations injects shopId from the launching intent and
 * binds both views by field name. doAfterInit then wires each view's click to one of the two
 * private handlers.
 */
package hk.com.quaroren.client.activity.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.search.StoreDetailActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** 结束直播页面 */
@EActivity(R.layout.activity_shop_live_closed)
public class ShopLiveClosedActivity extends BaseActivity {

    @Extra
    protected long shopId;

    @ViewById
    protected LinearLayout topRightCloseBtn; //观众点击右上角"X" 按钮

    @ViewById
    protected ImageView btnEnterShop; //观众点击"进入店铺" 按钮


    /**
     * Runs only after the annotated views are bound, so both view fields are non-null here.
     */
    @AfterViews
    protected void doAfterInit() {

        topRightCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTopRightCloseBtnClick();
            }
        });

        btnEnterShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onEnterShopBtnClick();
            }
        });
    }


    /**
     *  观众点击右上角"X"关闭按钮
     */
    private void onTopRightCloseBtnClick() {
        //关闭结束直播页面
        finish();
    }


    /** 观众点击"进入店铺" 按钮
     *  跳转商铺页面
     */
    private void onEnterShopBtnClick() {
        // The shop page is started before finish(), so this screen leaves the back stack and
        // pressing Back from the shop does not return here.
        StoreDetailActivity_.intent(this).shopId(shopId).start();
        //关闭结束直播页面
        finish();
    }
}
