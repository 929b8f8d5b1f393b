/*
 * Shows one order to its buyer and lets the buyer act on it according to the order's status. The
 * order id arrives as an intent extra. doLoadData fetches the order after the views are bound and
 * again on every resume, stores it in mOrder, and doRefreshViews rebuilds the status steps, action
 * buttons, receiver block and product list from it. The button handlers read mOrder and orderId,
 * confirm with a dialog where needed, call the order, logistics or payment queries, and then
 * either reload the order or close the screen. Payment goes through Alipay on a worker thread
 * whose result returns to mHandler, or through the WeChat SDK after a prepay request to the
 * server.
 */
package hk.com.quaroren.client.activity.buyOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.business.alipay.PayResult;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.logistics.LogisticsHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.http.order.WxPayHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.Logistics;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.Receiver;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.wxpay.PrePayInfo;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;
import hk.com.quaroren.client.util.DateUtil;
import hk.com.quaroren.client.util.Tips;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 买家查看订单详情
 */
@EActivity(R.layout.activity_order_detail_for_buyer)
public class OrderDetailForBuyerActivity extends BaseLoginActivity {

    private static final String TAG = OrderDetailForBuyerActivity.class.getSimpleName();

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected TextView tvOrderId;

    @ViewById
    protected TextView tvOrderTime;

    @ViewById
    protected TextView tvBuyerMsg;

    @ViewById
    protected TextView tvTotalAmount;

    @ViewById
    protected LinearLayout layoutProductList;

    @ViewById
    protected Button btnCancelOrder;

    @ViewById
    protected Button btnQueryDelivery;

    @ViewById
    protected Button btnSignReceive;

    @ViewById
    protected Button btnDelOrder;

    @ViewById
    protected Button btnBuyAgain;

    @ViewById
    protected LinearLayout layoutTitleAddress;

    @ViewById
    protected TextView tvAddressName;

    @ViewById
    protected TextView tvAddressPhone;

    @ViewById
    protected TextView tvAddressDetail;

    @ViewById
    protected Button btnPay;

    @ViewById
    protected ImageView ivOrderStatusInit;

    @ViewById
    protected TextView tvOrderStatusInit;

    @ViewById
    protected LinearLayout layoutTitleOrderStatus;

    @ViewById
    protected ImageView ivOrderStatusPayed;

    @ViewById
    protected TextView tvOrderStatusPayed;

    @ViewById
    protected ImageView ivOrderStatusDeliver;

    @ViewById
    protected TextView tvOrderStatusDeliver;

    @ViewById
    protected ImageView ivOrderStatusComplete;

    @ViewById
    protected TextView tvOrderStatusComplete;

    /**
     * Id of the order to show. The default 0 is rejected by doLoadData, which accepts only
     * positive ids and otherwise shows a tip and finishes the screen.
     */
    @Extra
    protected long orderId = 0;

    /**
     * When true, the payment dialog opens automatically after the first successful load.
     * doLoadData clears it before opening the dialog, so later reloads do not open it again.
     */
    @Extra
    protected boolean forPay = false;

    private Tips tips;

    /**
     * Query helpers created in doAfterInit. doLoadData and every click handler use them without
     * null checks, so doAfterInit must have run before any of those.
     */
    private OrderHttpQuery mOrderHttpQuery;
    private WxPayHttpQuery wxPayHttpQuery;
    private LogisticsHttpQuery logisticsHttpQuery;

    /**
     * Shared image loader instance, used for both the store thumbnails and the product thumbnails
     * in the product list.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Runs once the layout views are bound. It creates the helpers, wires the title bar's contact
     * and home buttons, and labels the two section headers. It hides every action button until the
     * order is known, then starts the first load.
     */
    @AfterViews
    protected void doAfterInit() {
        tips = new Tips(this);
        mOrderHttpQuery = new OrderHttpQuery(this);
        wxPayHttpQuery = new WxPayHttpQuery(this);
        logisticsHttpQuery = new LogisticsHttpQuery(this);

        ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("订单详情");
        // The first right-hand title button opens the contact page in the app's common web view.
        // doClickContactUs opens the same page.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(OrderDetailForBuyerActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                        .title("联系我们").start();
            }
        });

        // The second right-hand title button returns to the main screen.
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(OrderDetailForBuyerActivity.this).start();
            }
        });

        ((TextView)layoutTitleOrderStatus.findViewById(R.id.tvItemName)).setText("订单状态");
        ((TextView)layoutTitleOrderStatus.findViewById(R.id.ivMoreTxt)).setText("");
        ((ImageView)layoutTitleOrderStatus.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_down_2);
        ((TextView)layoutTitleAddress.findViewById(R.id.tvItemName)).setText("收货人的详细信息");
        ((TextView)layoutTitleAddress.findViewById(R.id.ivMoreTxt)).setText("");
        ((ImageView)layoutTitleAddress.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);

        // All six action buttons start hidden, so nothing is offered before the order has arrived.
        // doRefreshViews then shows the ones that match the status.
        btnBuyAgain.setVisibility(View.GONE);
        btnDelOrder.setVisibility(View.GONE);
        btnCancelOrder.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);
        btnQueryDelivery.setVisibility(View.GONE);
        btnSignReceive.setVisibility(View.GONE);

        doLoadData();
    }

    /**
     * Reloads on every resume, so status changes made while the screen was in the background
     * appear when it returns. On first start this runs in addition to the load already begun in
     * doAfterInit.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        doLoadData();
    }

    /**
     * Fetches the order by orderId and redraws the screen from it. A non-positive id, or a reply
     * with a non-zero code or no data, shows a tip and finishes the activity instead of leaving an
     * empty screen.
     */
    private void doLoadData() {
        if (orderId <= 0) {
            tips.show("参数为空");
            finish();
            return;
        }

        showLoadingProgress();
        mOrderHttpQuery.requestGetOrderDetail(orderId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Order>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Order dataObject) {
                hideLoadingProgress();
                if (resultCode == 0 && dataObject != null) {
                    if (resultCode == 0) {
                        mOrder = dataObject;
                        doRefreshViews();
                        // forPay is reset before calling doClickPay. Otherwise every later reload,
                        // such as the one in onResume or after a payment, would pop the payment
                        // dialog again.
                        if (forPay) {
                            forPay = false;
                            doClickPay();
                        }
                    }
                } else {
                    tips.show("获取订单信息失败");
                    finish();
                }
            }
        });
    }

    /**
     * Last order received from the server. It is null until the first successful load, and the
     * order-action handlers return or do nothing while it is null.
     */
    private Order mOrder;

    /**
     * Redraws the whole screen from mOrder and can run any number of times. It first hides every
     * button and returns every step indicator to its normal icon and title colour, then applies
     * the current status. It clears the product list before refilling it, so repeated loads do not
     * duplicate rows.
     */
    private void doRefreshViews() {
        if (mOrder != null) {
            btnBuyAgain.setVisibility(View.GONE);
            btnDelOrder.setVisibility(View.GONE);
            btnCancelOrder.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);
            btnQueryDelivery.setVisibility(View.GONE);
            btnSignReceive.setVisibility(View.GONE);

            ivOrderStatusInit.setImageResource(R.drawable.icon_number_normal_1);
            tvOrderStatusInit.setTextColor(getResources().getColor(R.color.common_title_txt));
            ivOrderStatusPayed.setImageResource(R.drawable.icon_number_normal_2);
            tvOrderStatusPayed.setTextColor(getResources().getColor(R.color.common_title_txt));
            ivOrderStatusDeliver.setImageResource(R.drawable.icon_number_normal_3);
            tvOrderStatusDeliver.setTextColor(getResources().getColor(R.color.common_title_txt));
            ivOrderStatusComplete.setImageResource(R.drawable.icon_number_normal_4);
            tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_title_txt));

            // Each status value shows its own buttons and highlights one of the four steps in
            // orange. 70 marks the first step. 10 marks the second and shows cancel and pay. 20
            // marks the third. 30 marks the fourth and shows delivery query and confirm-received.
            // 40 marks the fourth and shows buy-again and delete. 50 marks the fourth alone. Any
            // other value leaves all buttons hidden and no step highlighted.
            switch (mOrder.getStatus()) {
                case 10:
                    btnCancelOrder.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.VISIBLE);
                    ivOrderStatusPayed.setImageResource(R.drawable.icon_number_focus_2);
                    tvOrderStatusPayed.setTextColor(getResources().getColor(R.color.common_orange));
                    break;
                case 20:
                    ivOrderStatusDeliver.setImageResource(R.drawable.icon_number_focus_3);
                    tvOrderStatusDeliver.setTextColor(getResources().getColor(R.color.common_orange));
                    break;
                case 30:
                    btnQueryDelivery.setVisibility(View.VISIBLE);
                    btnSignReceive.setVisibility(View.VISIBLE);
                    ivOrderStatusComplete.setImageResource(R.drawable.icon_number_focus_4);
                    tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_orange));
                    break;
                case 40:
                    btnBuyAgain.setVisibility(View.VISIBLE);
                    btnDelOrder.setVisibility(View.VISIBLE);
                    ivOrderStatusComplete.setImageResource(R.drawable.icon_number_focus_4);
                    tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_orange));
                    break;
                case 50:
                    ivOrderStatusComplete.setImageResource(R.drawable.icon_number_focus_4);
                    tvOrderStatusComplete.setTextColor(getResources().getColor(R.color.common_orange));
                    break;
                case 70:
                    ivOrderStatusInit.setImageResource(R.drawable.icon_number_focus_1);
                    tvOrderStatusInit.setTextColor(getResources().getColor(R.color.common_orange));
                    break;
            }

            tvOrderId.setText(mOrder.getOrderNumber());
            tvBuyerMsg.setText(mOrder.getMessage());

            // If the date conversion throws on the creation time, the error is only logged and the
            // time view keeps its previous text, so the rest of the screen is still filled.
            try {
                tvOrderTime.setText(DateUtil.convertTimeToString(mOrder.getCreatedAt()));
            } catch (Exception e) {
                Log.d(TAG, "convertDateToString error. e=" + e.getMessage());
            }

            tvTotalAmount.setText("¥" + mOrder.showOrderTotalAmountYuan());

            // Without a receiver, the name, phone and address views keep whatever text they
            // already had.
            if (mOrder.getReceiver() != null) {
                Receiver addressInfo = mOrder.getReceiver();
                tvAddressName.setText(addressInfo.getName());
                tvAddressPhone.setText(addressInfo.getPhone());
                tvAddressDetail.setText(addressInfo.getAddress());
            }

            // Products are listed in server order, and a store header is inserted whenever an
            // item's shop id differs from the last shop seen. For shop ids 5, 5, 7 the list gets a
            // header before the first and third items. lastStoreId starts at -1, so the first item
            // that has a shop gets a header. Items with no goods or no shop get no header and
            // leave the tracked id unchanged, so the run 5, none, 5 shows one header.
            List<ProductBarcodeInfo> orderGoodsItemList = mOrder.getOrderGoodsItemList();
            if (orderGoodsItemList != null) {
                long lastStoreId = -1;
                layoutProductList.removeAllViews();
                for (ProductBarcodeInfo orderGoodsItem : orderGoodsItemList) {
                    // Null entries are skipped entirely and add no row.
                    if (orderGoodsItem == null) {
                        continue;
                    }

                    Goods goods = orderGoodsItem.getGoods();
                    Shop shop = null;

                    if (goods != null) {
                        shop = goods.getShop();
                    }

                    boolean needDisplayStore = false;
                    if (shop != null) {
                        long nowStoreId = shop.getId();
                        if (nowStoreId != lastStoreId) {
                            lastStoreId = nowStoreId;
                            needDisplayStore = true;
                        }
                    }

                    if (needDisplayStore) {
                        View storeInfoView = LayoutInflater.from(this).inflate(R.layout.include_submit_order_store_item, null);
                        layoutProductList.addView(storeInfoView);
                        RoundImageView ivStoreImg = (RoundImageView) storeInfoView.findViewById(R.id.ivStoreImg);
                        TextView tvStoreName = (TextView) storeInfoView.findViewById(R.id.tvStoreName);
                        TextView tvStoreLocation = (TextView) storeInfoView.findViewById(R.id.tvStoreLocation);

                        // Inside this branch shop is never null, since needDisplayStore is set
                        // only when a shop exists. A blank thumbnail URL leaves the store image
                        // view untouched.
                        if (shop != null) {
                            String storeImgUrl = shop.getThumbnailImageUrl();
                            if (StringUtil.isNotBlank(storeImgUrl)) {
                                mImageLoader.displayImage(storeImgUrl, ivStoreImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                            }

                            tvStoreName.setText(shop.getName());
                            tvStoreLocation.setText(shop.getAddressOrig());
                        }
                    }

                    // A product row is added for every non-null item, whether or not a store
                    // header came before it.
                    View storeInfoView = LayoutInflater.from(this).inflate(R.layout.include_order_product_list_item_3, null);
                    layoutProductList.addView(storeInfoView);
                    ImageView ivProductImg = (ImageView) storeInfoView.findViewById(R.id.ivProductImg);
                    TextView tvBuyCount = (TextView) storeInfoView.findViewById(R.id.tvBuyCount);
                    TextView tvProductName = (TextView) storeInfoView.findViewById(R.id.tvProductName);
                    TextView tvProductPrice = (TextView) storeInfoView.findViewById(R.id.tvProductPrice);
                    TextView tvProductBarcodeProperty = (TextView) storeInfoView.findViewById(R.id.tvProductBarcodeProperty);

                    tvBuyCount.setText(orderGoodsItem.getCount() + "");
                    tvProductPrice.setText("¥" + orderGoodsItem.showPriceYuan());
                    tvProductBarcodeProperty.setText(orderGoodsItem.getProductProperty());
                    tvProductName.setText(orderGoodsItem.getName());

                    String barcodeImgUrl = orderGoodsItem.getThumbnail();
                    if (StringUtil.isNotBlank(barcodeImgUrl)) {
                        mImageLoader.displayImage(barcodeImgUrl, ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                    }

                    // The buyer's message row follows the first product of each store group. The
                    // same order-wide message therefore appears once per group, e.g. twice for
                    // shop ids 5, 5, 7.
                    if (needDisplayStore) {
                        View sendMsgView = LayoutInflater.from(this).inflate(R.layout.include_submit_order_msg, null);
                        TextView tvBuyerMsg = (TextView) sendMsgView.findViewById(R.id.tvBuyerMsg);
                        tvBuyerMsg.setText(mOrder.getMessage());
                        layoutProductList.addView(sendMsgView);
                    }
                }
            }
        }
    }

    /**
     * Opens a dialog for choosing the payment method, and tapping an option dismisses the dialog
     * before starting that payment. It is also called from doLoadData when forPay is set, which is
     * why it checks for a loaded mOrder and a positive orderId.
     */
    @Click(R.id.btnPay)
    protected void doClickPay() {
        if (mOrder == null || orderId <= 0) {
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_choose_payment_method_dialog);
        dialog.findViewById(R.id.alipayItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startAliPay();
            }
        });

        dialog.findViewById(R.id.wxpayItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startWxPay();
            }
        });
        dialog.show();
    }

    /**
     * Asks the server for WeChat prepay parameters for orderId and handles the reply on the main
     * thread. On success it copies each field into a PayReq and hands it to the WeChat SDK. The
     * payment outcome itself is not received in this activity; only whether the request was
     * dispatched is logged. A failed prepay hides the progress and shows a tip.
     */
    private void startWxPay() {
        showLoadingProgress();
        wxPayHttpQuery.prePay(orderId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PrePayInfo>() {
                    @Override
                    public void call(PrePayInfo info) {
                        hideLoadingProgress();

                        // Records the order being paid in preferences under this key before the
                        // request is sent to WeChat.
                        PreferenceUtil.setLongValue(OrderDetailForBuyerActivity.this, "being_paid_order_id", orderId);

                        PayReq req = new PayReq();
                        req.appId = info.getAppid();
                        req.partnerId = info.getPartnerid();
                        req.prepayId = info.getPrepayid();
                        req.packageValue = info.getPackageValue();
                        req.nonceStr = info.getNoncestr();
                        req.timeStamp = info.getTimestamp();
                        req.sign = info.getSign();
                        // The SDK handle is created with the app's WeChat app id for each payment,
                        // then used once to send the request.
                        IWXAPI api = WXAPIFactory.createWXAPI(OrderDetailForBuyerActivity.this, "YOUR_WECHAT_APP_ID");
                        boolean payReqSent = api.sendReq(req);
                        Log.d(TAG, "pay req sent: " + payReqSent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoadingProgress();
                        Log.w(TAG, "wx prepay failed", e);
                        tips.show("准备微信支付失败");
                    }
                });
    }

    /**
     * Fetches the signed Alipay order string for orderId and passes it to pay. A non-zero code, or
     * a null or empty string, only hides the progress.
     */
    private void startAliPay() {
        showLoadingProgress();
        mOrderHttpQuery.requestGetOrderAlipayInfo(orderId, new BaseHttpQuery.BaseObjectHttpQueryCallback<String>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, String dataObject) {
                hideLoadingProgress();
                if (resultCode == 0 && dataObject != null && dataObject.length() != 0) {
                    pay(dataObject);
                }
            }
        });
    }

    /**
     * Fetches the logistics record for the order and shows the carrier and tracking number in a
     * dialog whose two buttons both just dismiss it. A non-zero code or missing data only hides
     * the progress.
     */
    @Click(R.id.btnQueryDelivery)
    protected void doQueryDelivery() {
        if (mOrder == null || orderId <= 0) {
            return;
        }

        showLoadingProgress();
        logisticsHttpQuery.requestGetLogistics(orderId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Logistics>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Logistics dataObject) {
                hideLoadingProgress();

                if (resultCode == 0 && dataObject != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailForBuyerActivity.this);
                    builder.setMessage("物流公司：" + dataObject.getLogisticsCompany() + "\n运单号码：" + dataObject.getDeliveryNumber());
                    builder.setTitle("物流信息");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * After confirmation, marks the order received using the id from mOrder rather than the extra.
     * On failure it hides the progress and shows the server message. On success it leaves the
     * progress running for doLoadData, which shows it again and hides it when the reloaded order
     * arrives.
     */
    @Click(R.id.btnSignReceive)
    protected void doChgReceived() {
        if (mOrder != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailForBuyerActivity.this);
            builder.setMessage("你确定收货吗？");
            builder.setTitle("确定收货");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    showLoadingProgress();
                    mOrderHttpQuery.requestSetOrderReceived(mOrder.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            if (resultCode != 0) {
                                hideLoadingProgress();
                                TipUtil.tipDescription(OrderDetailForBuyerActivity.this, resultMsg);
                            } else {
                                doLoadData();
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * After confirmation, asks the server to hide the order from the buyer. On success it shows a
     * tip, sets the static flag OrderListFragment.mNeedRemoveOrderFromList and closes the screen.
     * On failure it shows the server message and stays open.
     */
    @Click(R.id.btnDelOrder)
    protected void doDelOrder() {
        if (mOrder != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailForBuyerActivity.this);
            builder.setMessage("你确定要删除这个订单吗？");
            builder.setTitle("删除订单");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    showLoadingProgress();
                    mOrderHttpQuery.requestHideOrderForBuyer(mOrder.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            hideLoadingProgress();
                            if (resultCode != 0) {
                                TipUtil.tipDescription(OrderDetailForBuyerActivity.this, resultMsg);
                            } else {
                                TipUtil.tipDescription(OrderDetailForBuyerActivity.this, "订单删除成功");
                                OrderListFragment.mNeedRemoveOrderFromList = true;
                                finish();
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Builds a barcode-to-count map from the order's items and opens the order submission screen
     * with it. Items sharing a barcode keep only the last item's count, e.g. counts 2 then 3 for
     * one barcode send 3.
     */
    @Click(R.id.btnBuyAgain)
    protected void doBuyAgain() {
        if (mOrder != null && mOrder.getOrderGoodsItemList() != null) {
            HashMap<String, Integer> productBarCodeCountMap = new HashMap<String, Integer>();
            for (ProductBarcodeInfo productBarcodeInfo : mOrder.getOrderGoodsItemList()) {
                if (productBarcodeInfo != null) {
                    productBarCodeCountMap.put(productBarcodeInfo.getBarcode(), productBarcodeInfo.getCount());
                }
            }

            SubmitOrderActivity_.intent(this).productBarCodeCountMap(productBarCodeCountMap).start();
        }
    }

    /**
     * Opens the dialer with the seller's phone number filled in. The DIAL action lets the user
     * place the call rather than calling directly.
     */
    @Click(R.id.btnContactSeller)
    protected void doContactSeller() {
        if (mOrder != null) {
            String phone = mOrder.getSellerPhone();
            String callPhone = "tel:" + phone;

            Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse(callPhone));
            startActivity(myIntentDial);
        }
    }

    /**
     * After confirmation, cancels the order. It uses the same pattern as confirm-received: the
     * server message on failure, and on success a reload that redraws the new status and its
     * buttons.
     */
    @Click(R.id.btnCancelOrder)
    protected void doCancelOrder() {
        if (mOrder != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailForBuyerActivity.this);
            builder.setMessage("你确定要取消这个订单吗？");
            builder.setTitle("取消订单");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    showLoadingProgress();
                    mOrderHttpQuery.requestCancelOrder(mOrder.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            if (resultCode != 0) {
                                hideLoadingProgress();
                                TipUtil.tipDescription(OrderDetailForBuyerActivity.this, resultMsg);
                            } else {
                                doLoadData();
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Click(R.id.ivTopBack)
    protected void doClickBack() {
        finish();
    }

    /**
     * Opens the same contact web page as the first title bar button.
     */
    @Click(R.id.layoutContactUs)
    protected void doClickContactUs() {
        CommonWebviewActivity_.intent(this)
                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                .title("联系我们").start();
    }

    /**
     * Value of Message.what that pay uses to post the Alipay result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    /**
     * 支付宝支付业务
     */
    public void pay(final String payInfo) {
        // A null or empty order string does nothing, so no worker thread is started.
        if (payInfo == null || payInfo.length() == 0) {
            return;
        }

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread rather than
        // the main thread. The raw result string is posted to mHandler with what set to
        // SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailForBuyerActivity.this);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper. The tips and the reload it triggers therefore run on the main
     * thread, even though the result comes from the payment thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the Alipay result string and branches on its status. 6001 shows a
                    // cancelled tip. 9000 shows a success tip and reloads the order, so the new
                    // status and buttons appear. 8000 shows a pending-confirmation tip. Any other
                    // status shows a failure tip that includes the status and the result info.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "6001")) {
                        tips.show("您已取消支付");
                    } else if (TextUtils.equals(resultStatus, "9000")) {
                        tips.show("支付成功");
                        doLoadData();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        tips.show("支付结果确认中");
                    } else {
                        tips.show("支付失败, status = " + resultStatus + ", info = " + resultInfo);
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    tips.show("检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
