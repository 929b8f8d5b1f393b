/*
 * Shows one order to its seller. The order id arrives as an intent extra. doAfterInit sets up the
 * title bar and hides every action button, then doLoadData fetches the order, and doRefreshViews
 * fills the status steps, buttons, address and product rows from it. The fetched order is kept in
 * mOrder, and the action and copy handlers that use it return early while it is null. Cancel,
 * delete and mark-as-delivered each confirm in a dialog and call the order query. On success they
 * either reload through doLoadData or close the screen; long presses copy one field to the
 * clipboard and show a short tip.
 */
package hk.com.quaroren.client.activity.sellOrder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.buyOrder.OrderListFragment;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.mine.UpdOrderLogisticsActivity_;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.Receiver;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.commonlib.ClipUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;
import hk.com.quaroren.client.util.BarcodeUtils;
import hk.com.quaroren.client.util.DateUtil;
import hk.com.quaroren.client.util.Tips;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_detail_for_seller)
public class OrderDetailForSellerActivity extends BaseLoginActivity {

    /**
     * Used only to tag the debug log written when the order time cannot be formatted.
     */
    private static final String TAG = OrderDetailForSellerActivity.class.getSimpleName();

    /**
     * Created in doAfterInit; every long-press handler shows its confirmation through it.
     */
    private Tips tips;

    /**
     * All five start hidden in doAfterInit; doRefreshViews shows btnContactBuyer for every loaded
     * order and the others according to the order status.
     */
    @ViewById
    protected Button btnCancelOrder, btnContactBuyer, btnManageDelivery, btnDelOrder,btnChgDelivered;

    @ViewById
    protected LinearLayout layoutPaymentMethod;

    @ViewById
    protected LinearLayout layoutTitleOrderStatus, layoutTitleAddress, layoutProductList;

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected ImageView ivOrderStatusInit, ivOrderStatusPayed, ivOrderStatusDeliver, ivOrderStatusComplete;

    @ViewById
    protected TextView tvOrderId, tvOrderTime, tvTotalAmount,tvBuyerMsg;

    @ViewById
    protected TextView tvOrderStatusInit, tvOrderStatusPayed, tvOrderStatusDeliver, tvOrderStatusComplete;

    @ViewById
    protected TextView tvAddressName, tvAddressPhone, tvAddressDetail;

    @ViewById
    protected TextView tvPaymentMethod;

    //从Intent里取出传递过来的参数，如果没有传递，则orderId为0
    @Extra
    protected long orderId = 0;

    /**
     * Stays null until the first detail response with result code 0 and a body, and is replaced by
     * each later successful reload.
     */
    private Order mOrder = null;

    /**
     * Built in doAfterInit with this activity; doLoadData and the three confirm dialogs depend on
     * it having been set there.
     */
    private OrderHttpQuery mOrderHttpQuery = null;

    /**
     * Shared loader for both store thumbnails and product thumbnails, always used with
     * CfgConstant.DISPLAY_IMG_OPTIONS.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Runs once the injected views exist, so it is where the title bar, section headers and
     * initial button state can be set before the first request.
     */
    @AfterViews
    protected void doAfterInit() {
        mOrderHttpQuery = new OrderHttpQuery(this);
        tips = new Tips(this);

        ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("订单详情");
        // The first right-hand title button opens the in-app web view on a support chat page
        // titled 联系我们; doClickContactUs is bound to the same view id with the same target.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonWebviewActivity_.intent(OrderDetailForSellerActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second right-hand title button opens the main screen without closing this
                // one.
                MainActivity_.intent(OrderDetailForSellerActivity.this).start();

            }
        });
        ((TextView)layoutTitleOrderStatus.findViewById(R.id.tvItemName)).setText("订单状态");
        ((TextView)layoutTitleOrderStatus.findViewById(R.id.ivMoreTxt)).setText("");
        ((ImageView)layoutTitleOrderStatus.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_down_2);

        ((TextView)layoutTitleAddress.findViewById(R.id.tvItemName)).setText("收货人的详细信息");
        ((TextView)layoutTitleAddress.findViewById(R.id.ivMoreTxt)).setText("");
        ((ImageView)layoutTitleAddress.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);

        // Hiding every action button before any data arrives means nothing order-specific is
        // offered while the request is in flight; doRefreshViews decides what to show afterwards.
        btnCancelOrder.setVisibility(View.GONE);
        btnContactBuyer.setVisibility(View.GONE);
        btnManageDelivery.setVisibility(View.GONE);
        btnDelOrder.setVisibility(View.GONE);
        btnChgDelivered.setVisibility(View.GONE);

        doLoadData();
    }

    private void doLoadData() {
        // orderId keeps its default of 0 when no extra is passed, so a missing or non-positive id
        // shows a tip and closes the screen without sending a request.
        if (orderId <= 0) {
            TipUtil.tipDescription(this, "参数为空");
            finish();
            return;
        }
        // The progress shown here is hidden as the first step of the callback, whatever the
        // result.
        showLoadingProgress();
        mOrderHttpQuery.requestGetOrderDetail(orderId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Order>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Order dataObject) {
                hideLoadingProgress();

                // Success needs both result code 0 and a non-null order; any other outcome closes
                // the screen, including a reload started after a cancel or a status change.
                if (resultCode == 0 && dataObject != null){
                    mOrder = dataObject;
                    doRefreshViews();
                }else{
                    TipUtil.tipDescription(OrderDetailForSellerActivity.this, "获取订单信息失败");
                    finish();
                }
            }
        });
    }

    //根据订单信息加载View
    private void doRefreshViews() {
        // Guards calls made before any order has been loaded.
        if (mOrder == null){
            return;
        }
        //先隐藏其他按钮，显示联系买家
        btnCancelOrder.setVisibility(View.GONE);
        btnContactBuyer.setVisibility(View.VISIBLE);
        btnManageDelivery.setVisibility(View.GONE);
        btnDelOrder.setVisibility(View.GONE);
        btnChgDelivered.setVisibility(View.GONE);
        //订单的流程状态节点
        ivOrderStatusInit.setImageResource(R.drawable.icon_number_normal_1);
        tvOrderStatusInit.setTextColor(getResources().getColor(R.color.common_title_txt));

        ivOrderStatusPayed.setImageResource(R.drawable.icon_number_normal_2);
        tvOrderStatusPayed.setTextColor(getResources().getColor(R.color.common_title_txt));

        ivOrderStatusDeliver.setImageResource(R.drawable.icon_number_normal_3);
        tvOrderStatusDeliver.setTextColor(getResources().getColor(R.color.common_title_txt));

        ivOrderStatusComplete.setImageResource(R.drawable.icon_number_normal_4);
        tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_title_txt));

        //根据订单状态刷新按钮页面的显示
        switch (mOrder.getStatus()){
            case 10://取消订单，联系买家
                btnCancelOrder.setVisibility(View.VISIBLE);
                ivOrderStatusPayed.setImageResource(R.drawable.icon_number_focus_2);
                tvOrderStatusPayed.setTextColor(getResources().getColor(R.color.common_orange));
                break;
            case 20://联系买家，物流信息，修改状态为已发货
                btnManageDelivery.setVisibility(View.VISIBLE);
                btnChgDelivered.setVisibility(View.VISIBLE);
                ivOrderStatusDeliver.setImageResource(R.drawable.icon_number_focus_3);
                tvOrderStatusDeliver.setTextColor(getResources().getColor(R.color.common_orange));

                break;
            case 30://联系买家，物流信息
                btnManageDelivery.setVisibility(View.VISIBLE);
                ivOrderStatusComplete.setImageResource(R.drawable.icon_number_focus_4);
                tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_orange));

                break;
            case 40://联系买家，物流信息
                btnManageDelivery.setVisibility(View.VISIBLE);
                ivOrderStatusComplete.setImageResource(R.drawable.icon_number_focus_4);
                tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_orange));

                break;
            case 50://联系买家，物流信息
                btnManageDelivery.setVisibility(View.VISIBLE);
                ivOrderStatusComplete.setImageResource(R.drawable.icon_number_focus_4);
                tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_orange));

                break;
            case 70://可删除
                btnDelOrder.setVisibility(View.VISIBLE);
                ivOrderStatusInit.setImageResource(R.drawable.icon_number_focus_1);
                tvOrderStatusInit.setTextColor(getResources().getColor(R.color.common_orange));

                break;
            default:
                break;
        }

        tvOrderId.setText(mOrder.getOrderNumber());

        tvBuyerMsg.setText(mOrder.getMessage());
        // A formatting failure only logs at debug level and leaves the time text unchanged, so the
        // rest of the page still fills in.
        try {
            tvOrderTime.setText(DateUtil.convertTimeToString(mOrder.getCreatedAt()));
        }catch (Exception e){
            Log.d(TAG, "convertDateToString error. e=" + e.getMessage());
        }
        // The amount is shown with a ¥ prefix; the long press on this field copies the same value
        // without the prefix.
        tvTotalAmount.setText("¥"+mOrder.showOrderTotalAmountYuan());

        //付款方式
        if (StringUtil.isNotBlank(mOrder.getPaymentMethod())){
            layoutPaymentMethod.setVisibility(View.VISIBLE);
            tvPaymentMethod.setText(mOrder.getPaymentMethodName());
        }else{
            layoutPaymentMethod.setVisibility(View.GONE);
        }

        //收货地址
        if (mOrder.getReceiver()!=null) {
            Receiver addressInfo = mOrder.getReceiver();
            tvAddressName.setText(addressInfo.getName());
            tvAddressPhone.setText(addressInfo.getPhone());
            tvAddressDetail.setText(addressInfo.getAddress());
        }
        //订单商品
        List<ProductBarcodeInfo> orderGoodsItemList = mOrder.getOrderGoodsItemList();

        LayoutInflater inflater = LayoutInflater.from(this);

        // A null list leaves any previous product rows in place; otherwise removeAllViews clears
        // them first so a reload does not append duplicates.
        if (orderGoodsItemList!=null){
            // Starting at -1 makes the first item whose shop has any other id get a store header.
            long lastStoreId = -1;
            layoutProductList.removeAllViews();
            // Only consecutive items are compared, so shop ids 5, 5, 7, 5 give headers before the
            // first, third and fourth items.
            for (ProductBarcodeInfo orderGoodsItem : orderGoodsItemList) {
                if (orderGoodsItem==null){
                    continue;
                }
                final Goods goods = orderGoodsItem.getGoods();
                final long goodsId = orderGoodsItem.getGoodsId();

                Shop shop = null;
                if (goods!=null){
                    shop = goods.getShop();
                }

                // Items without goods or without a shop get no header and do not change
                // lastStoreId, so a following item from the same shop as the one before the gap
                // also gets none.
                boolean needDisplayStore = false;
                if (shop!=null){
                    long nowStoreId = shop.getId();
                    if (nowStoreId!=lastStoreId){
                        lastStoreId=nowStoreId;
                        needDisplayStore = true;
                    }else{
                        needDisplayStore = false;
                    }
                }

                //是否显示商店信息
                if (needDisplayStore){
                    //商店条目
                    View storeInfoView = inflater.inflate(R.layout.include_submit_order_store_item, null);
                    layoutProductList.addView(storeInfoView);

                    RoundImageView ivStoreImg = (RoundImageView)storeInfoView.findViewById(R.id.ivStoreImg);
                    TextView tvStoreName = (TextView)storeInfoView.findViewById(R.id.tvStoreName);
                    TextView tvStoreLocation = (TextView)storeInfoView.findViewById(R.id.tvStoreLocation);

                    if (shop!=null){
                        String storeImgUrl = shop.getThumbnailImageUrl();
                        if (StringUtil.isNotBlank(storeImgUrl)){
                            mImageLoader.displayImage(storeImgUrl, ivStoreImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                        }
                        tvStoreName.setText(shop.getName());
                        tvStoreLocation.setText(shop.getAddressOrig());
                    }
                }

                // Each item row is inflated without a parent and appended, so rows appear in list
                // order directly after their store header.
                View goodsInfoView = inflater.inflate(R.layout.include_order_product_list_item_3, null);
                layoutProductList.addView(goodsInfoView);

                final ImageView ivProductImg = (ImageView)goodsInfoView.findViewById(R.id.ivProductImg);
                TextView tvBuyCount = (TextView)goodsInfoView.findViewById(R.id.tvBuyCount);
                final TextView tvProductName = (TextView)goodsInfoView.findViewById(R.id.tvProductName);
                final TextView tvProductPrice = (TextView)goodsInfoView.findViewById(R.id.tvProductPrice);
                final TextView tvProductBarcodeProperty = (TextView)goodsInfoView.findViewById(R.id.tvProductBarcodeProperty);
                RelativeLayout layoutMerchantCode = (RelativeLayout)goodsInfoView.findViewById(R.id.layoutMerchantCode);

                final TextView tvMerchantCode = (TextView)goodsInfoView.findViewById(R.id.tvMerchantCode);

                tvBuyCount.setText(""+orderGoodsItem.getCount());

                // The price is captured in a final local so the long-press copy matches the
                // displayed number, without the ¥ prefix.
                final double  goodsPrice = orderGoodsItem.showPriceYuan();
                tvProductPrice.setText("¥"+goodsPrice);
                // Gives the anonymous listeners below a context for ClipUtil; every copy in this
                // class uses the clip label order.
                final OrderDetailForSellerActivity activity = this;
                tvProductPrice.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipUtil.copyText(activity, "order", String.valueOf(goodsPrice));
                        tips.show("商品价格已复制");
                        return true;
                    }
                });

                final String productProperty = orderGoodsItem.getProductProperty();
                tvProductBarcodeProperty.setText(productProperty);
                tvProductBarcodeProperty.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipUtil.copyText(activity, "order", productProperty);
                        tips.show("规格已复制");
                        return true;
                    }
                });

                // The merchant code is passed through BarcodeUtils.escapeMerchantCode together
                // with the item's shop id; its row is made visible and copyable only when the
                // result is not blank.
                final String merchantCode = BarcodeUtils.escapeMerchantCode(orderGoodsItem.getShopId(), orderGoodsItem.getMerchantCode());
                if (StringUtil.isNotBlank(merchantCode)){
                    tvMerchantCode.setText(merchantCode);
                    tvMerchantCode.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipUtil.copyText(activity, "order", merchantCode);
                            tips.show("商家编码已复制");
                            return true;
                        }
                    });
                    layoutMerchantCode.setVisibility(View.VISIBLE);
                }

                final String goodsName = orderGoodsItem.getName();
                tvProductName.setText(goodsName);
                tvProductName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipUtil.copyText(activity, "order", goodsName);
                        tips.show("商品名称已复制");
                        return true;
                    }
                });

                // Without a thumbnail URL the image view keeps whatever the item layout sets.
                String barcodeImgUrl = orderGoodsItem.getThumbnail();
                if (StringUtil.isNotBlank(barcodeImgUrl)){
                    mImageLoader.displayImage(barcodeImgUrl, ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                }

                // One listener is shared by the image and the name and opens the product detail
                // for goodsId with the merchant code shown; the name view therefore reacts to both
                // a tap and a long press.
                View.OnClickListener viewProductDetails = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ProductDetailActivity_.intent(OrderDetailForSellerActivity.this).productId(goodsId).showMerchantCode(true).start();
                    }
                };


                ivProductImg.setOnClickListener(viewProductDetails);
                tvProductName.setOnClickListener(viewProductDetails);

                // Once per store header, after that store's first product row, a block with the
                // order-level buyer message is added, so an order spanning two shop runs shows the
                // message twice.
                if (needDisplayStore){
                    //Add msg up on first item
                    View sendMsgView = inflater.inflate(R.layout.include_submit_order_msg, null);
                    TextView tvBuyerMsg = (TextView)sendMsgView.findViewById(R.id.tvBuyerMsg);
                    tvBuyerMsg.setText(mOrder.getMessage());
                    layoutProductList.addView(sendMsgView);
                }

            }
        }

    }


    //取消订单
    @Click(R.id.btnCancelOrder)
    protected void doCancelOrder(){
        // Cancel, delete and mark-as-delivered all follow one flow: confirm in a dialog, show
        // progress, call the query, and on failure hide progress and show the server's message.
        if (mOrder == null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你确定要取消这个订单吗？");
        builder.setTitle("取消订单");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoadingProgress();
                mOrderHttpQuery.requestCancelOrder(mOrder.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                    @Override
                    public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                        if (resultCode!=0){
                            hideLoadingProgress();
                            TipUtil.tipDescription(OrderDetailForSellerActivity.this, resultMsg);
                        }else{
                            // On success the page reloads instead of editing mOrder locally, so
                            // the new status and buttons come from the server; the reload's
                            // callback hides the progress.
                            doLoadData();
                        }
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    //联系买家
    @Click(R.id.btnContactBuyer)
    protected void doContactBuyer(){
        // Does nothing until an order has loaded, although the button is visible only after a
        // load.
        if (mOrder == null){
            return;
        }
        String phone = mOrder.getBuyerPhone();
        String callPhone = "tel:"+phone;
        // The DIAL action opens the dialer with the buyer's number filled in and leaves the call
        // to the user, so no call-phone permission is involved.
        Intent myIntentDial= new Intent("android.intent.action.DIAL", Uri.parse(callPhone));
        startActivity(myIntentDial);

    }

    //物流信息
    @Click(R.id.btnManageDelivery)
    protected void doManageDelivery(){
        // Uses the orderId extra rather than mOrder, so it has no null check; the logistics screen
        // receives the same id this screen was opened with.
        UpdOrderLogisticsActivity_.intent(OrderDetailForSellerActivity.this).orderId(orderId).start();

    }

    //删除订单
    @Click(R.id.btnDelOrder)
    protected void doDelOrder(){
        if (mOrder == null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你确定删除该订单吗？");
        builder.setTitle("删除订单");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoadingProgress();
                mOrderHttpQuery.requestDelOrder(mOrder.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                    @Override
                    public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                        if (resultCode!=0){
                            hideLoadingProgress();
                            TipUtil.tipDescription(OrderDetailForSellerActivity.this, resultMsg);
                        }else{
                            TipUtil.tipDescription(OrderDetailForSellerActivity.this, "订单删除成功");
                            // This static flag on OrderListFragment signals, across screens, that
                            // the deleted order should be removed from the list; the progress is
                            // left showing because finish closes this screen right after.
                            OrderListFragment.mNeedRemoveOrderFromList = true;
                            finish();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
    //已发货状态
    @Click(R.id.btnChgDelivered)
    protected void doClickChgStatus2Delivered(){
        if (mOrder == null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你确定要将订单状态改成已发货吗？");
        builder.setTitle("修改订单状态");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoadingProgress();
                mOrderHttpQuery.requestSetOrderDelivered(mOrder.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                    @Override
                    public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                        if (resultCode!=0){
                            hideLoadingProgress();
                            TipUtil.tipDescription(OrderDetailForSellerActivity.this, resultMsg);
                        }else{
                            // After the success tip the page reloads so the status and buttons
                            // reflect the delivered state returned by the server.
                            TipUtil.tipDescription(OrderDetailForSellerActivity.this, "将订单状态改成已发货成功");
                            doLoadData();
                        }
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    //返回键
    @Click(R.id.layoutTopLeftBtn)
    protected void doClickBack(){
        // Closes this screen and returns to whatever opened it.
        finish();
    }

    //联系我们
    @Click(R.id.layoutTopRightBtn1)
    protected void doClickContactUs(){
        // Opens the same support chat page as the listener set in doAfterInit.
        CommonWebviewActivity_.intent(OrderDetailForSellerActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
    }

    //long press
    @LongClick(R.id.tvOrderId)
    protected void onOrderIdLongClick() {
        // Each long-press copier returns early while mOrder is null, so long presses before the
        // first successful load do nothing.
        if (mOrder == null){
            return;
        }
        ClipUtil.copyText(this, "order", mOrder.getOrderNumber());
        tips.show("订单编号已复制");
    }
    @LongClick(R.id.tvTotalAmount)
    protected void doTotalAmountLongClick() {
        if (mOrder == null){
            return;
        }
        // Copies the plain value from showOrderTotalAmountYuan, without the ¥ shown on screen.
        ClipUtil.copyText(this, "order", String.valueOf(mOrder.showOrderTotalAmountYuan()));
        tips.show("总金额已复制");
    }
    @LongClick(R.id.tvOrderTime)
    protected void doOrderTimeLongClick() {
        if (mOrder == null){
            return;
        }
        // Unlike the display path in doRefreshViews, this conversion is not wrapped in a try, so a
        // failure here is not caught by this method.
        String orderTime = DateUtil.convertTimeToString(mOrder.getCreatedAt());
        ClipUtil.copyText(this, "order", orderTime);
        tips.show("订单时间已复制");
    }

    @LongClick(R.id.tvAddressName)
    protected void doAddressNameLongClick() {
        // The address copiers also need a receiver, matching doRefreshViews, which fills these
        // fields only when the receiver is present.
        if (mOrder == null || mOrder.getReceiver() == null){
            return;
        }
        ClipUtil.copyText(this, "order", mOrder.getReceiver().getName());
        tips.show("收件人姓名已复制");
    }

    @LongClick(R.id.tvAddressPhone)
    protected void doAddressPhoneLongClick() {
        if (mOrder == null || mOrder.getReceiver() == null){
            return;
        }
        ClipUtil.copyText(this, "order", mOrder.getReceiver().getPhone());
        tips.show("收件人电话已复制");
    }
    @LongClick(R.id.tvAddressDetail)
    protected void doAddressDetailLongClick() {
        if (mOrder == null || mOrder.getReceiver() == null){
            return;
        }
        ClipUtil.copyText(this, "order", mOrder.getReceiver().getAddress());
        tips.show("收货地址已复制");
    }
}
