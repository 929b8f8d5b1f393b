/*
 * Seller order-list screen with four tabs. Each tab is a FrameLayout hosting an OrderListFragment
 * set to sell orders and filtered by one status: ALL, INIT, PAYED or SENT. doAfterInit builds two
 * lists, one of frames and one of fragments, in the same tab order and then shows tab 0. Each tab
 * click calls showTab with its index, and showTab uses that index for visibility, the fragment's
 * visible hint and tab styling. Header buttons open the web chat page or the main screen.
 */
package hk.com.quaroren.client.activity.sellOrder;

import android.content.Intent;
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
import hk.com.quaroren.client.activity.buyOrder.OrderListFragment;
import hk.com.quaroren.client.activity.buyOrder.OrderListFragment_;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.model.OrderStatus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_sell_order_list)
public class MySellOrderListActivity extends BaseLoginActivity {
    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected TextView tvTabAllOrder; // item_tab_left
    @ViewById
    protected TextView tvTabWaitPay;
    @ViewById
    protected TextView tvTabWaitDeliver;
    @ViewById
    protected TextView tvTabWaitReceiveOrder; // item_tab_right

    @ViewById
    protected FrameLayout layoutFrame1;
    @ViewById
    protected FrameLayout layoutFrame2;
    @ViewById
    protected FrameLayout layoutFrame3;
    @ViewById
    protected FrameLayout layoutFrame4;

    /**
     * The two lists are index-aligned: position i in each belongs to tab i. showTab reads both
     * with the same index, so the order of the add calls must match the order of the tabs.
     */
    private final List<FrameLayout> mLayoutFrameList = new ArrayList<>(0);
    private final List<OrderListFragment> mFragmentList = new ArrayList<>(0);

    /**
     * The result of super is not used. The method returns true only for Back when the framework
     * fragment manager's back stack is empty, and then it finishes the activity. Every other key
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        boolean handled = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            handled = true;
        }
        return handled;
    }

    @AfterViews
    protected void doAfterInit() {
        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("销售订单");

        // Right header button 1 opens the customer-service chat page in the in-app webview, titled
        // "联系我们".
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(MySellOrderListActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                        .title("联系我们").start();
            }
        });
        // Right header button 2 opens the main screen. This activity stays in the task.
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(MySellOrderListActivity.this).start();
            }
        });

        // Clearing first keeps each list at exactly four entries if this method runs again on the
        // same instance.
        mLayoutFrameList.clear();
        mLayoutFrameList.add(layoutFrame1);
        mLayoutFrameList.add(layoutFrame2);
        mLayoutFrameList.add(layoutFrame3);
        mLayoutFrameList.add(layoutFrame4);

        // 加 Fragment
        mFragmentList.clear();
        // 加 Tab 1
        OrderListFragment fragment1 = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame1);
        if (fragment1 == null) {
            fragment1 = new OrderListFragment_();
        }
        // Type and status are set on new and reused fragments alike, so a restored fragment is
        // reconfigured to the same filter.
        fragment1.setOrderType(OrderType.ORDER_TYPE_SELL);
        fragment1.setOrderStatus(OrderStatus.ALL.getCode());
        // Only a fragment that is not yet added gets the intent extras as arguments and is added.
        // Each add goes on the back stack. commitAllowingStateLoss does not throw if the state has
        // already been saved.
        if (!fragment1.isAdded()) {
            fragment1.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame1, fragment1).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        mFragmentList.add(fragment1);
        // 加 Tab 2
        OrderListFragment fragment2 = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame2);
        if (fragment2 == null) {
            fragment2 = new OrderListFragment_();
        }
        fragment2.setOrderType(OrderType.ORDER_TYPE_SELL);
        fragment2.setOrderStatus(OrderStatus.INIT.getCode());
        if (!fragment2.isAdded()) {
            fragment2.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame2, fragment2).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        mFragmentList.add(fragment2);
        // 加 Tab 3
        OrderListFragment fragment3 = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame3);
        if (fragment3 == null) {
            fragment3 = new OrderListFragment_();
        }
        fragment3.setOrderType(OrderType.ORDER_TYPE_SELL);
        fragment3.setOrderStatus(OrderStatus.PAYED.getCode());
        if (!fragment3.isAdded()) {
            fragment3.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame3, fragment3).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        mFragmentList.add(fragment3);
        // 加 Tab 4
        OrderListFragment fragment4 = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.layoutFrame4);
        if (fragment4 == null) {
            fragment4 = new OrderListFragment_();
        }
        fragment4.setOrderType(OrderType.ORDER_TYPE_SELL);
        fragment4.setOrderStatus(OrderStatus.SENT.getCode());
        if (!fragment4.isAdded()) {
            fragment4.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.layoutFrame4, fragment4).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        mFragmentList.add(fragment4);

        // 初始化显示 Frame
        showTab(0);
    }

    /**
     * Shows the frame and fragment at the index and restyles the tab bar. An index at or past the
     * list size falls back to 0; for example, showTab(4) shows the first tab.
     */
    private void showTab(int index) {
        // 超出范围时显示第一个 Frame
        if (index >= mLayoutFrameList.size()) {
            index = 0;
        }

        // Hides all four frames first, so exactly one stays visible afterwards.
        for (FrameLayout oneLayout : mLayoutFrameList) {
            if (oneLayout != null) {
                oneLayout.setVisibility(View.GONE);
            }
        }
        FrameLayout layoutShow = mLayoutFrameList.get(index);
        if (layoutShow != null) {
            layoutShow.setVisibility(View.VISIBLE);
        }
        // Marks the shown fragment as visible to the user. The fragments that are hidden get no
        // hint change here.
        BaseFragment fragmentShow = mFragmentList.get(index);
        if (fragmentShow != null) {
            fragmentShow.setUserVisibleHint(true);
        }

        // Resets all four tabs to the unselected look before the switch highlights one. The two
        // end tabs drop their background (resource 0) and the two middle tabs get white, all with
        // orange text.
        tvTabAllOrder.setBackgroundResource(0);
        tvTabAllOrder.setTextColor(getResources().getColor(R.color.common_orange));

        tvTabWaitPay.setBackgroundColor(getResources().getColor(R.color.white));
        tvTabWaitPay.setTextColor(getResources().getColor(R.color.common_orange));

        tvTabWaitDeliver.setBackgroundColor(getResources().getColor(R.color.white));
        tvTabWaitDeliver.setTextColor(getResources().getColor(R.color.common_orange));

        tvTabWaitReceiveOrder.setBackgroundResource(0);
        tvTabWaitReceiveOrder.setTextColor(getResources().getColor(R.color.common_orange));

        // 切换
        switch (index) {
            // The end tabs take the left and right tab drawables, and the middle tabs take a plain
            // orange fill. Each selected tab gets white text.
            case 0:
                tvTabAllOrder.setBackgroundResource(R.drawable.item_tab_left);
                tvTabAllOrder.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                tvTabWaitPay.setBackgroundColor(getResources().getColor(R.color.common_orange));
                tvTabWaitPay.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                tvTabWaitDeliver.setBackgroundColor(getResources().getColor(R.color.common_orange));
                tvTabWaitDeliver.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                tvTabWaitReceiveOrder.setBackgroundResource(R.drawable.item_tab_right);
                tvTabWaitReceiveOrder.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    /* 左上角 Back 点击：为任务根时跳回 Main，否则返回上一级 */
    @Click(R.id.layoutTopLeft)
    protected void doClickBack() {
        // As the task root there is nothing to return to, so Main is started. This activity is
        // finished in that case too.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity_.class));
        }
        finish();
    }

    /**
     * The indices 0 to 3 in these handlers must follow the order of the frame and fragment lists.
     */
    @Click(R.id.tvTabAllOrder)
    protected void doClickTabAllOrder() {
        showTab(0);
    }

    @Click(R.id.tvTabWaitPay)
    protected void doClickTabWaitPay() {
        showTab(1);
    }

    @Click(R.id.tvTabWaitDeliver)
    protected void doClickTabWaitDeliver() {
        showTab(2);
    }

    @Click(R.id.tvTabWaitReceiveOrder)
    protected void doClickTabWaitReceiveOrder() {
        showTab(3);
    }

    /**
     * Opens the same chat page as right header button 1.
     */
    @Click(R.id.lytContactUs)
    protected void doClickContactUs() {
        CommonWebviewActivity_.intent(this)
                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                .title("联系我们").start();
    }
}
