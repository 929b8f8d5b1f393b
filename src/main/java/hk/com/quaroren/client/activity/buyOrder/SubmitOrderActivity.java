/*
 * Builds and submits a purchase order for the barcodes and counts passed in as an extra. Once the
 * views are ready, it fetches barcode details from the server and overrides their counts with the
 * requested ones. It then loads the address list to pick a receiver, renders product rows grouped
 * by store with one message box per store header, and asks the server for the delivery fee to show
 * the freight and total. On submit it builds one Order from the extra map, checks inventory, and
 * sends the order. After a successful send it removes those barcodes from the cart and opens the
 * first returned order's detail screen. The address picker's result can replace the receiver at
 * any time.
 */
package hk.com.quaroren.client.activity.buyOrder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.business.constants.ParamConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.mine.address.AddressListActivity_;
import hk.com.quaroren.client.business.cart.CartUtil;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.address.AddressHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderGoodsHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.GoodsBarcodeList;
import hk.com.quaroren.client.business.model.GoodsItem;
import hk.com.quaroren.client.business.model.GoodsPhoto;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.Receiver;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.ShopPhoto;
import hk.com.quaroren.client.business.model.SubmitOrderWrapper;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;
import hk.com.quaroren.client.util.NumberUtils;
import hk.com.quaroren.client.util.Tips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("Registered")
@EActivity(R.layout.activity_submit_order)
public class SubmitOrderActivity extends BaseLoginActivity {
    private static final String TAG = SubmitOrderActivity.class.getSimpleName();

    /**
     * key为商品条形码，value为购买个数
     */
    @Extra
    protected HashMap<String, Integer> productBarCodeCountMap = null;

    @ViewById
    protected RelativeLayout layoutTop;
    @ViewById
    protected LinearLayout layoutProductList;
    @ViewById
    protected TextView tvFreight;
    @ViewById
    protected TextView tvTotalAmount;
    @ViewById
    protected LinearLayout layoutTitleAddress;
    @ViewById
    protected EditText etOrderMessage;
    @ViewById
    protected TextView tvAddressName;
    @ViewById
    protected TextView tvAddressPhone;
    @ViewById
    protected TextView tvAddressDetail;

    /**
     * Server-side details for each requested barcode, replaced in full on each successful load;
     * rendering, the goods total and the goods ids used at submit all read from it.
     */
    private final List<ProductBarcodeInfo> mProductBarcodeInfoList = new ArrayList<>(0);

    /**
     * Message boxes added by doRefreshViews, one per store header, in display order.
     */
    private final List<EditText> mOrderMessageViews = new ArrayList<>(0);

    /**
     * Shared image loader singleton, used for store and product thumbnails.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Chosen receiver, null until the address list or the picker supplies one; generateOrder
     * refuses to build an order while it is null, and the address list never overrides a value
     * already set.
     */
    private Receiver mReceiver = null;

    private OrderHttpQuery mOrderHttpQuery;
    private AddressHttpQuery mAddressHttpQuery;
    private OrderGoodsHttpQuery mOrderGoodsHttpQuery;

    /**
     * Created in doAfterInit, so any tip shown before views are injected would fail.
     */
    private Tips tips;

    /**
     * Runs after view injection; the helpers must be created before doLoadData because its
     * callbacks use them.
     */
    @AfterViews
    protected void doAfterInit() {
        this.tips = new Tips(this);

        this.mOrderHttpQuery = new OrderHttpQuery(this);
        this.mAddressHttpQuery = new AddressHttpQuery(this);
        this.mOrderGoodsHttpQuery = new OrderGoodsHttpQuery(this);

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("提交订单");
        // First top-right button opens an in-app web page titled for contacting support.
        this.layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebviewActivity_.intent(SubmitOrderActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                        .title("联系我们").start();
            }
        });
        // Second top-right button starts the main screen without finishing this one.
        this.layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.intent(SubmitOrderActivity.this).start();
            }
        });

        ((TextView) this.layoutTitleAddress.findViewById(R.id.tvItemName)).setText("收货人的详细信息");
        ((TextView) this.layoutTitleAddress.findViewById(R.id.ivMoreTxt)).setText("选择");
        ((ImageView) this.layoutTitleAddress.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);

        // Starts the chain of barcode details, then address list, then rendering and delivery fee.
        this.doLoadData();
    }

    /**
     * Only a successful result for the address request is handled; other codes and cancellations
     * leave the current receiver untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ParamConstant.REQUEST_CODE_SELECT_ADDRESS:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Receiver receiver = (Receiver) bundle.getSerializable("address");
                            // A missing "address" extra keeps the previous receiver rather than
                            // clearing it.
                            if (receiver != null) {
                                this.mReceiver = receiver;
                            }
                            // Safe to call even when no receiver was set, since the refresh does
                            // nothing on null.
                            this.doRefreshAddressInfo();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * With no receiver, the address views keep whatever text they already had.
     */
    private void doRefreshAddressInfo() {
        if (this.mReceiver != null) {
            this.tvAddressName.setText(this.mReceiver.getName());
            this.tvAddressPhone.setText(this.mReceiver.getPhone());
            this.tvAddressDetail.setText(this.mReceiver.getAddress());
        }
    }

    /**
     * Returns a new list that is empty when the extra is absent; its order follows HashMap key
     * iteration, not the order items were added.
     */
    @NonNull
    private List<String> getProductBarCodeList() {
        List<String> productBarCodeList = new ArrayList<>(0);

        if (this.productBarCodeCountMap != null) {
            productBarCodeList.addAll(productBarCodeCountMap.keySet());
        }

        return productBarCodeList;
    }

    /**
     * Called only after the server accepts the order, so a failed submit leaves the cart
     * unchanged.
     */
    private void removeProductFromCart() {
        List<String> productBarCodeList = this.getProductBarCodeList();

        for (String productBarcode : productBarCodeList) {
            if (productBarcode != null) {
                CartUtil.removeProductInCart(this, productBarcode);
            }
        }
    }

    /**
     * With no barcodes nothing is requested, so the product list, freight and total stay empty.
     */
    private void doLoadData() {
        List<String> productBarCodeList = this.getProductBarCodeList();

        if (!productBarCodeList.isEmpty()) {
            this.mOrderHttpQuery.requestProductBarcodeList(
                    productBarCodeList,
                    new BaseHttpQuery.BaseObjectHttpQueryCallback<GoodsBarcodeList>() {
                        @Override
                        public void handleBaseObjectHttpQueryResult(int resultCode,
                                                                    String resultMsg,
                                                                    GoodsBarcodeList dataObject) {
                            // resultCode is not checked here; any non-null payload with a list is
                            // used.
                            if (dataObject != null) {
                                List<ProductBarcodeInfo> dataList = dataObject.getBarcodeInfoList();

                                if (dataList != null) {
                                    // 将下单get到的购买个数生效, 替换接口返回的结果
                                    for (ProductBarcodeInfo barcodeInfo : dataList) {
                                        if (barcodeInfo != null) {
                                            // The map is non-null here, because the request is
                                            // only sent when its key list is non-empty; barcodes
                                            // absent from the map keep the server's count.
                                            Integer buyCount = productBarCodeCountMap.get(barcodeInfo.getBarcode());
                                            if (buyCount != null) {
                                                barcodeInfo.setCount(buyCount);
                                            }
                                        }
                                    }

                                    // Clear before add so that a reload replaces the previous
                                    // details instead of appending to them.
                                    mProductBarcodeInfoList.clear();
                                    mProductBarcodeInfoList.addAll(dataList);

                                    // 获取收件人，再刷新UI
                                    doGetAddressList(new Runnable() {
                                        @Override
                                        public void run() {
                                            doRefreshViews();
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The finally block makes next run whether the request fails, returns an empty list, or throws
     * while picking.
     */
    private void doGetAddressList(final Runnable next) {
        this.mAddressHttpQuery.requestAddressList(new BaseHttpQuery.BaseListHttpQueryCallback<Receiver>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<Receiver> dataList) {
                try {
                    if (resultCode == 0 &&
                            dataList != null &&
                            !dataList.isEmpty()) {
                        Receiver targetAddress = null;

                        for (Receiver addressInfo : dataList) {
                            if (addressInfo != null) {
                                // Picking rule, traced on [A plain, B default, C plain]: A is
                                // taken as the first non-null entry, B replaces it as a default,
                                // and C is skipped because a target exists; with several defaults
                                // the last one wins.
                                if (addressInfo.getIsDefault() == 1) {
                                    targetAddress = addressInfo;
                                } else {
                                    if (targetAddress == null) {
                                        targetAddress = addressInfo;
                                    }
                                }
                            }
                        }

                        // A receiver already chosen in the picker takes priority over the list's
                        // default.
                        if (mReceiver == null) {
                            mReceiver = targetAddress;
                        }

                        doRefreshAddressInfo();
                    }
                } finally {
                    next.run();
                }
            }
        });
    }

    /**
     * Rebuilds the whole product list from mProductBarcodeInfoList; it can be called again by the
     * retry dialog, so typed messages are saved first and restored by position.
     */
    private void doRefreshViews() {
        // Texts are captured before the views are discarded, so retrying does not lose what the
        // user typed.
        List<String> oldMessages = new ArrayList<>(this.mOrderMessageViews.size());
        for (EditText messageView : this.mOrderMessageViews) {
            oldMessages.add(messageView.getText().toString());
        }
        this.mOrderMessageViews.clear();
        this.layoutProductList.removeAllViews();

        long maxFreightFen = 0;

        long totalAmountFen = 0;

        // -1 works as a sentinel, so the first item with a shop gets a header unless that shop's
        // id is itself -1.
        long lastStoreId = -1;

        List<GoodsItem> goodsItems = new ArrayList<>(mProductBarcodeInfoList.size());

        for (ProductBarcodeInfo productBarcodeInfo : this.mProductBarcodeInfoList) {
            if (productBarcodeInfo != null) {
                Goods goods = productBarcodeInfo.getGoods();

                if (goods != null) {
                    maxFreightFen = Math.max(maxFreightFen, goods.getShippingFee());

                    Shop shop = goods.getShop();

                    // Amounts are in fen, e.g. count 3 at price 1250 adds 3750.
                    totalAmountFen += productBarcodeInfo.getCount() * productBarcodeInfo.getPrice();

                    // 商品条形码对应的库存记录不是同一个店铺的，需要按店铺重新分组
                    // 不然视觉上看不出来店铺是否相同
                    // 店铺不同，需要重新隔开
                    boolean needDisplayStore = false;

                    // Only consecutive runs are grouped: stores 1, 2, 1 in that order produce
                    // three headers. An item whose shop is null gets no header and leaves
                    // lastStoreId unchanged.
                    if (shop != null) {
                        long nowStoreId = shop.getId();
                        if (nowStoreId != lastStoreId) {
                            needDisplayStore = true;
                            lastStoreId = nowStoreId;
                        }
                    }

                    if (needDisplayStore) {
                        // Views are inflated with a null parent, so the layout params of their
                        // root tags are not applied.
                        View storeInfoView = LayoutInflater.from(this).inflate(R.layout.include_submit_order_store_item, null);
                        this.layoutProductList.addView(storeInfoView);
                        RoundImageView ivStoreImg = (RoundImageView) storeInfoView.findViewById(R.id.ivStoreImg);
                        TextView tvStoreName = (TextView) storeInfoView.findViewById(R.id.tvStoreName);
                        TextView tvStoreLocation = (TextView) storeInfoView.findViewById(R.id.tvStoreLocation);
                        ivStoreImg.setImageDrawable(null);

                        String shopThumbnail = getThumbnailOfShop(shop);

                        if (StringUtil.isNotBlank(shopThumbnail)) {
                            this.imageLoader.displayImage(shopThumbnail, ivStoreImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                        }
                        tvStoreName.setText(shop.getName());
                        tvStoreLocation.setText(shop.getAddressOrig());

                        View sendMsgView = LayoutInflater.from(this).inflate(R.layout.include_submit_order_send_msg, null);
                        this.layoutProductList.addView(sendMsgView);
                        // etOrderMessage is repointed to the newest box, so after rendering it
                        // refers to the last store's box, not the layout's own field.
                        this.etOrderMessage = (EditText) sendMsgView.findViewById(R.id.etOrderMessage);
                        // Restores by index: the second header added gets the second saved text;
                        // extra headers start empty and surplus saved texts are dropped.
                        if (this.mOrderMessageViews.size() < oldMessages.size()) {
                            this.etOrderMessage.setText(oldMessages.get(this.mOrderMessageViews.size()));
                        }
                        this.mOrderMessageViews.add(this.etOrderMessage);
                    }

                    // One product row per item that has goods, placed under the most recent store
                    // header.
                    View storeInfoView = LayoutInflater.from(this).inflate(R.layout.include_order_product_list_item_3, null);
                    this.layoutProductList.addView(storeInfoView);
                    ImageView ivProductImg = (ImageView) storeInfoView.findViewById(R.id.ivProductImg);
                    TextView tvBuyCount = (TextView) storeInfoView.findViewById(R.id.tvBuyCount);
                    TextView tvProductName = (TextView) storeInfoView.findViewById(R.id.tvProductName);
                    TextView tvProductPrice = (TextView) storeInfoView.findViewById(R.id.tvProductPrice);
                    TextView tvProductBarcodeProperty = (TextView) storeInfoView.findViewById(R.id.tvProductBarcodeProperty);
                    tvProductBarcodeProperty.setText(productBarcodeInfo.getProductProperty());
                    ivProductImg.setImageDrawable(null);
                    tvBuyCount.setText("" + productBarcodeInfo.getCount());
                    tvProductPrice.setText("¥" + productBarcodeInfo.showPriceYuan());

                    String productImgUrl = this.getThumbnailOfGoods(goods);

                    if (StringUtil.isNotBlank(productImgUrl)) {
                        this.imageLoader.displayImage(productImgUrl, ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                    }

                    tvProductName.setText(goods.getGoodsName());

                    // Collected for the delivery fee request, using the server goods id with the
                    // requested count.
                    goodsItems.add(new GoodsItem(goods.getId(), productBarcodeInfo.getBarcode(), productBarcodeInfo.getCount()));
                }
            }
        }

        // The progress indicator is hidden in both the success and error callbacks.
        this.showLoadingProgress();

        // Copied into a final local so the anonymous callback can read it.
        final long finalTotalAmountFen = totalAmountFen;
        this.mOrderGoodsHttpQuery
                // 调用API，计算商品运费
                .calculateDeliveryFee(goodsItems)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long deliveryFee) {
                        hideLoadingProgress();

                        // The fee is in fen; e.g. a goods total of 3750 plus a fee of 800 shows as
                        // the yuan form of 4550.
                        String freightVal = "¥" + NumberUtils.formatFenToYuan(deliveryFee);
                        tvFreight.setText(freightVal);

                        String totalAmountVal = "¥" + NumberUtils.formatFenToYuan(finalTotalAmountFen + deliveryFee);
                        tvTotalAmount.setText(totalAmountVal);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingProgress();

                        tips.logAndShow(TAG, "Failed to calculate delivery fee", throwable, "无法获取运费");

                        // The dialog cannot be cancelled, so the only way out is retry, which
                        // re-renders everything and requests the fee again.
                        new AlertDialog.Builder(SubmitOrderActivity.this)
                                .setCancelable(false)
                                .setMessage("计算运费失败，请稍后再试")
                                // 重试
                                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doRefreshViews();
                                    }
                                })
                                .show();
                    }
                });
    }

    /**
     * Prefers the thumbnail URL, then the first detail photo's URL, and otherwise returns null, in
     * which case no image is loaded and the view stays cleared.
     */
    @Nullable
    private String getThumbnailOfGoods(Goods oneRecord) {
        String imageUrl;

        if (oneRecord == null) {
            imageUrl = null;
        } else {
            imageUrl = null;

            String thumbnailUrl = oneRecord.getThumbnailUrl();

            if (StringUtil.isNotBlank(thumbnailUrl)) {
                imageUrl = thumbnailUrl;
            } else {
                List<GoodsPhoto> picturesForDetail = oneRecord.getPicturesForDetail();

                if (picturesForDetail != null && !picturesForDetail.isEmpty()) {
                    GoodsPhoto firstGoodsPhoto = picturesForDetail.get(0);

                    if (firstGoodsPhoto != null) {
                        imageUrl = firstGoodsPhoto.getUrl();
                    }
                }
            }
        }

        return imageUrl;
    }


    /**
     * Same fallback order as for goods, but it defaults to an empty string that the caller's blank
     * check skips; the shop must be non-null, which holds because headers are only drawn for items
     * with a shop.
     */
    private String getThumbnailOfShop(Shop shop) {
        String shopThumbnail = "";
        String thumbnailImageUrl = shop.getThumbnailImageUrl();

        if (StringUtil.isNotBlank(thumbnailImageUrl)) {
            shopThumbnail = thumbnailImageUrl;
        } else {
            List<ShopPhoto> innerPhotoList = shop.getInnerPhotoList();
            if (innerPhotoList != null && innerPhotoList.size() > 0) {
                ShopPhoto shopPhoto = innerPhotoList.get(0);
                if (shopPhoto != null) {
                    shopThumbnail = shopPhoto.getUrl();
                }
            }
        }
        return shopThumbnail;
    }

    @Click(R.id.back)
    protected void doClickBack() {
        this.finish();
    }

    /**
     * The picker's answer arrives in onActivityResult under the same request code.
     */
    @Click(R.id.layoutTitleAddress)
    protected void doSelectAddress() {
        AddressListActivity_.intent(this).forSelected(true).startForResult(ParamConstant.REQUEST_CODE_SELECT_ADDRESS);
    }

    /**
     * Nothing is sent when generateOrder returns null, because it has already shown the reason.
     */
    @Click(R.id.llToSubmitOrder)
    protected void doClickSubmit() {
        final Order order = this.generateOrder();

        if (order != null) {
            List<GoodsItem> items = new ArrayList<>();
            // The goods id stays unset for any barcode the server list did not contain.
            for (ProductBarcodeInfo info : order.getOrderGoodsItemList()) {
                GoodsItem item = new GoodsItem(info.getGoodsId(), info.getBarcode(), info.getCount());
                items.add(item);
            }

            this.showLoadingProgress();

            this.mOrderGoodsHttpQuery
                    // 调用API，检查商品库存
                    .checkGoodsInventory(items)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean canBuy) {
                            hideLoadingProgress();

                            // Only a positive inventory check leads to the actual submit;
                            // otherwise the user gets a tip and the order is discarded.
                            if (canBuy) {
                                performSubmitOrder(order);
                            } else {
                                tips.show(R.string.err_goods_inventory_forbid);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hideLoadingProgress();

                            Log.w(TAG, "Failed to check goods inventory", throwable);

                            tips.show(R.string.err_check_goods_inventory_failed);
                        }
                    });
        }
    }

    /**
     * On success the cart entries are removed even if no order comes back, and this screen stays
     * open under the detail screen.
     */
    private void performSubmitOrder(final Order order) {
        this.showLoadingProgress();
        this.mOrderHttpQuery.requestSubmitOrder(order,
                new BaseHttpQuery.BaseObjectHttpQueryCallback<SubmitOrderWrapper>() {
                    @Override
                    public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, SubmitOrderWrapper dataObject) {
                        hideLoadingProgress();

                        // A non-zero code shows the server's message and leaves the cart as it
                        // was.
                        if (resultCode == 0) {
                            removeProductFromCart();

                            if (dataObject != null) {
                                List<Order> orderList = dataObject.getOrderList();

                                if (orderList != null && orderList.size() != 0) {
                                    Order order = orderList.get(0);

                                    if (order != null) {
                                        OrderDetailForBuyerActivity_
                                                .intent(SubmitOrderActivity.this)
                                                .orderId(order.getId())
                                                .start();
                                    }
                                }
                            }
                        } else {
                            TipUtil.tipDescription(SubmitOrderActivity.this, resultMsg);
                        }
                    }
                });
    }

    /**
     * Checks the receiver first, then the requested items; each failure shows a tip and returns
     * null.
     */
    private Order generateOrder() {
        Order order;

        if (mReceiver == null) {
            this.tips.show("请选择收货人地址");
            order = null;
        } else {
            /**
             * 创建订单
             */
            SubmitOrderWrapper submitOrderWrapper = new SubmitOrderWrapper();

            List<Order> orderList = new ArrayList<>();
            submitOrderWrapper.setOrderList(orderList);

            order = new Order();
            orderList.add(order);

            List<ProductBarcodeInfo> orderGoodsItems = new ArrayList<>();
            order.setOrderGoodsItemList(orderGoodsItems);

            // Only the receiver's id goes into the order.
            order.setReceiverId(mReceiver.getId());

            if (this.productBarCodeCountMap == null ||
                    this.productBarCodeCountMap.size() == 0) {
                this.tips.show("请选择货物");

                order = null;
            } else {
                // Indexes server details by barcode; if a barcode repeats, the later entry wins.
                Map<String, ProductBarcodeInfo> infoMap = new HashMap<>();

                for (ProductBarcodeInfo info : mProductBarcodeInfoList) {
                    String barcode = info.getBarcode();
                    if (barcode != null) {
                        infoMap.put(barcode, info);
                    }
                }

                // Items come from the extra map, so counts are the requested ones, and each
                // requested barcode yields one item even without server details.
                for (Map.Entry<String, Integer> entry : this.productBarCodeCountMap.entrySet()) {
                    String barcode = entry.getKey();

                    ProductBarcodeInfo item = new ProductBarcodeInfo();
                    item.setBarcode(barcode);
                    item.setCount(entry.getValue());

                    ProductBarcodeInfo info = infoMap.get(barcode);
                    if (info != null) {
                        item.setGoodsId(info.getGoodsId());
                    }

                    orderGoodsItems.add(item);
                }

                // With no store headers rendered, for example when no item had a shop, the
                // layout's own message box is used instead.
                if (this.mOrderMessageViews.isEmpty()) {
                    order.setMessage(etOrderMessage.getText().toString());
                } else {
                    // Non-blank store messages are joined with newlines, e.g. boxes "A", "", "B"
                    // give "A\nB".
                    StringBuilder message = new StringBuilder();
                    for (EditText messageView : this.mOrderMessageViews) {
                        String text = messageView.getText().toString();
                        if (StringUtil.isNotBlank(text)) {
                            if (message.length() > 0) {
                                message.append('\n');
                            }
                            message.append(text);
                        }
                    }
                    order.setMessage(message.toString());
                }
            }
        }

        return order;
    }
}
