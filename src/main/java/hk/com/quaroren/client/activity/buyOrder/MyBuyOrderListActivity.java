/*
 * Shows the buyer's orders in four tabs, each one a FrameLayout that hosts its own
 * OrderListFragment filtered by an order status. doAfterInit fills two parallel lists,
 * mLayoutFrameList and mFragmentList, in which index i refers to the same tab. It creates each
 * fragment, or reuses one the fragment manager already holds for that frame, and then opens the
 * tab named by the displayIndex extra. showTab is the single place that switches tabs. It hides
 * every frame, shows the chosen one, marks its fragment visible and repaints the four tab labels.
 * The top bar and tvContactUs open a help web page, the main screen, or close the activity.
 */
package hk.com.quaroren.client.activity.buyOrder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.business.model.OrderType;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.model.OrderStatus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_buy_order_list)
public class MyBuyOrderListActivity extends BaseLoginActivity {

    /**
     * These constants are indexes into both mLayoutFrameList and mFragmentList and are the cases
     * of the switch in showTab, so their values must match the order in which doAfterInit adds
     * frames and fragments.
     */
    public static final int DISPLAY_INDEX_All = 0;
    public static final int DISPLAY_INDEX_WAIT_PAY = 1;
    public static final int DISPLAY_INDEX_WAIT_DELIVER = 2;
    public static final int DISPLAY_INDEX_WAIT_RECEIVE = 3;
    private static final String TAG = "MyBuyOrderList";

    /**
     * Initial tab passed in by the caller; showTab turns any value of 4 or more into tab 0.
     */
    @Extra
    protected int displayIndex = DISPLAY_INDEX_All;

    @ViewById
    protected RelativeLayout layoutTop;
    @ViewById
    protected TextView tvTabAllOrder;
    @ViewById
    protected TextView tvTabWaitPay;
    @ViewById
    protected TextView tvTabWaitDeliver;
    @ViewById
    protected TextView tvTabWaitReceiveOrder;
    @ViewById
    protected FrameLayout layoutFrame1;
    @ViewById
    protected FrameLayout layoutFrame2;
    @ViewById
    protected FrameLayout layoutFrame3;
    @ViewById
    protected FrameLayout layoutFrame4;

    /**
     * Parallel lists: element i of each belongs to the same tab. They are filled only in
     * doAfterInit and read by showTab, so a tab switch before the views are bound would find them
     * empty.
     */
    private final List<FrameLayout> mLayoutFrameList = new ArrayList<>(0);
    private final List<OrderListFragment> mFragmentList = new ArrayList<>(0);

    /**
     * The result of super.onKeyDown is not used; this method reports the key as handled only when
     * it finishes the activity itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        boolean handled = false;
        // Back closes the screen only while the fragment back stack is empty; otherwise false is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            handled = true;
        }
        return handled;
    }

    @AfterViews
    protected void doAfterInit() {
        // The title view sits inside the top bar layout, so it is looked up through layoutTop
        // rather than injected by @ViewById.
        TextView mTvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
        mTvTitle.setText("购买订单");

        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonWebviewActivity_.intent(MyBuyOrderListActivity.this)
                                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们")
                                .start();
                    }
                }
        );
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity_.intent(MyBuyOrderListActivity.this).start();
                    }
                }
        );

        // Both lists are cleared before refilling, so that running doAfterInit again cannot grow
        // them past four entries and shift the tab indexes.
        mLayoutFrameList.clear();
        mLayoutFrameList.add(layoutFrame1);
        mLayoutFrameList.add(layoutFrame2);
        mLayoutFrameList.add(layoutFrame3);
        mLayoutFrameList.add(layoutFrame4);

        mFragmentList.clear();
        // A fragment the fragment manager already holds in this frame, for example after the
        // activity is recreated, is reused so that a second list is not stacked into the same
        // frame.
        OrderListFragment fragment1 = (OrderListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layoutFrame1);
        if (fragment1 == null) {
            fragment1 = new OrderListFragment_();
        }
        // Type and status are set on reused and new fragments alike; this tab lists orders of
        // every status.
        fragment1.setOrderType(OrderType.ORDER_TYPE_BUY);
        fragment1.setOrderStatus(OrderStatus.ALL.getCode());
        // Only a fragment that is not yet attached gets the intent extras as arguments and an add
        // transaction. commitAllowingStateLoss lets the commit go through even if the activity
        // state was already saved.
        if (!fragment1.isAdded()) {
            fragment1.setArguments(getIntent().getExtras());
            // Each add is pushed onto the back stack, which raises the count that onKeyDown
            // checks.
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame1, fragment1)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment1);

        // Same reuse-or-create steps as tab 0, for orders in the INIT status.
        OrderListFragment fragment2 = (OrderListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layoutFrame2);
        if (fragment2 == null) {
            fragment2 = new OrderListFragment_();
        }
        fragment2.setOrderType(OrderType.ORDER_TYPE_BUY);
        fragment2.setOrderStatus(OrderStatus.INIT.getCode());
        if (!fragment2.isAdded()) {
            fragment2.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame2, fragment2)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment2);

        // Same steps again for the third tab, filtered to PAYED orders.
        OrderListFragment fragment3 = (OrderListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layoutFrame3);
        if (fragment3 == null) {
            fragment3 = new OrderListFragment_();
        }
        fragment3.setOrderType(OrderType.ORDER_TYPE_BUY);
        fragment3.setOrderStatus(OrderStatus.PAYED.getCode());
        if (!fragment3.isAdded()) {
            fragment3.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame3, fragment3)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment3);

        // Same steps for the last tab, filtered to SENT orders.
        OrderListFragment fragment4 = (OrderListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layoutFrame4);
        if (fragment4 == null) {
            fragment4 = new OrderListFragment_();
        }
        fragment4.setOrderType(OrderType.ORDER_TYPE_BUY);
        fragment4.setOrderStatus(OrderStatus.SENT.getCode());
        if (!fragment4.isAdded()) {
            fragment4.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame4, fragment4)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
        mFragmentList.add(fragment4);

        // Opens the tab requested by the extra, tab 0 by default.
        showTab(displayIndex);
    }

    /**
     * Chooses the visible tab. An index at or above the list size falls back to 0, so a
     * displayIndex of 7 shows the all-orders tab.
     */
    private void showTab(int index) {
        if (index >= mLayoutFrameList.size()) {
            index = 0;
        }

        // Every frame is hidden first, so exactly one frame ends up visible once the chosen one is
        // shown.
        for (FrameLayout oneLayout : mLayoutFrameList) {
            if (oneLayout != null) {
                oneLayout.setVisibility(FrameLayout.GONE);
            }
        }

        FrameLayout layoutShow = mLayoutFrameList.get(index);
        if (layoutShow != null) {
            layoutShow.setVisibility(FrameLayout.VISIBLE);
        }

        // Only the chosen fragment receives the visible hint; the fragments in the other tabs are
        // not changed here.
        BaseFragment fragmentShow = mFragmentList.get(index);
        if (fragmentShow != null) {
            fragmentShow.setUserVisibleHint(true);
        }

        // All four labels are reset to the unselected look before the switch paints the selected
        // one. The two outer tabs use drawable backgrounds, where 0 clears the drawable, while the
        // two middle tabs use a plain white color.
        tvTabAllOrder.setBackgroundResource(0);
        tvTabAllOrder.setTextColor(getResources().getColor(R.color.common_orange));
        tvTabWaitPay.setBackgroundColor(getResources().getColor(R.color.white));
        tvTabWaitPay.setTextColor(getResources().getColor(R.color.common_orange));
        tvTabWaitDeliver.setBackgroundColor(getResources().getColor(R.color.white));
        tvTabWaitDeliver.setTextColor(getResources().getColor(R.color.common_orange));
        tvTabWaitReceiveOrder.setBackgroundResource(0);
        tvTabWaitReceiveOrder.setTextColor(getResources().getColor(R.color.common_orange));

        switch (index) {
            case DISPLAY_INDEX_All:
                tvTabAllOrder.setBackgroundResource(R.drawable.item_tab_left);
                tvTabAllOrder.setTextColor(getResources().getColor(R.color.white));
                break;
            case DISPLAY_INDEX_WAIT_PAY:
                tvTabWaitPay.setBackgroundColor(getResources()
                        .getColor(R.color.common_orange));
                tvTabWaitPay.setTextColor(getResources().getColor(R.color.white));
                break;
            case DISPLAY_INDEX_WAIT_DELIVER:
                tvTabWaitDeliver.setBackgroundColor(getResources()
                        .getColor(R.color.common_orange));
                tvTabWaitDeliver.setTextColor(getResources().getColor(R.color.white));
                break;
            case DISPLAY_INDEX_WAIT_RECEIVE:
                tvTabWaitReceiveOrder.setBackgroundResource(R.drawable.item_tab_right);
                tvTabWaitReceiveOrder.setTextColor(getResources()
                        .getColor(R.color.white));
                break;
        }
    }

    /**
     * Top bar back button; it closes the activity whatever the back stack holds.
     */
    @Click(R.id.layoutTopLeftBtn)
    protected void doClickBack() {
        finish();
    }

    /**
     * Each tab label maps to its DISPLAY_INDEX constant and goes through showTab.
     */
    @Click(R.id.tvTabAllOrder)
    protected void doClickTabAllOrder() {
        showTab(DISPLAY_INDEX_All);
    }

    @Click(R.id.tvTabWaitPay)
    protected void doClickTabWaitPay() {
        showTab(DISPLAY_INDEX_WAIT_PAY);
    }

    @Click(R.id.tvTabWaitDeliver)
    protected void doClickTabWaitDeliver() {
        showTab(DISPLAY_INDEX_WAIT_DELIVER);
    }

    @Click(R.id.tvTabWaitReceiveOrder)
    protected void doClickTabWaitReceiveOrder() {
        showTab(DISPLAY_INDEX_WAIT_RECEIVE);
    }

    /**
     * Opens the same help page with the same title as the first top bar button.
     */
    @Click(R.id.tvContactUs)
    protected void doClickContactUs() {
        CommonWebviewActivity_.intent(this)
                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们")
                .start();
    }
}
