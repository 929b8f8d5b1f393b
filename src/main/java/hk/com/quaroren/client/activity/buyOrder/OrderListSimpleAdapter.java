/*
 * Renders a list of orders, where each list item holds one section of an order (header, shop,
 * product line, totals, buyer buttons or seller buttons) and its display type picks which section
 * is shown. Every section lives in one shared row layout, so getView hides them all and then
 * reveals the one for the item. The orderType field switches between buyer and seller wording,
 * detail screens and product options. Button taps run actions that confirm in a dialog, call the
 * order HTTP queries while the host activity shows a loading indicator, and on success report the
 * order id to OrderChgCallback so the list owner can reload or drop it.
 */
package hk.com.quaroren.client.activity.buyOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.business.model.OrderType;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.mine.UpdOrderLogisticsActivity_;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.activity.sellOrder.OrderDetailForSellerActivity_;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderGoodsHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.commonlib.ClipUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.DefaultTextWatcher;
import hk.com.quaroren.client.util.DateUtil;
import hk.com.quaroren.client.util.NumberUtils;
import hk.com.quaroren.client.util.Tips;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Extends ArrayAdapter only for its item storage and getItem; the resource id passed to super is 0
 * because getView inflates its own layout and never relies on the default view creation.
 */
public class OrderListSimpleAdapter extends ArrayAdapter<OrderListItem> {

    private static final String TAG = OrderListSimpleAdapter.class.getSimpleName();

    /**
     * Universal Image Loader's process-wide singleton, used to load product thumbnails into
     * recycled image views.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Host activity used as the context of every AlertDialog, for the loading indicator and for
     * the logistics screen; only the three-argument constructor sets it.
     */
    private BaseActivity mBaseActivity;
    /**
     * Receives the id of an order after a successful change; may be null, in which case
     * doRefreshOrderChg does nothing.
     */
    private OrderChgCallback mCallback;

    /**
     * Read on every bind and on every navigation, so after setOrderType the rows only change once
     * they are bound again; status text tests for ORDER_TYPE_BUY while detail screens test for
     * ORDER_TYPE_SELL, so any other value gets seller wording but the buyer detail screen.
     */
    private int orderType = 0;    // 默认是买家

    /**
     * Short on-screen messages for copy confirmations and dialog errors.
     */
    private Tips tips;
    /**
     * Issues the cancel, close, delete, hide, delivered and received requests, each reporting
     * through a SimpleHttpQueryCallback.
     */
    private OrderHttpQuery orderHttpQuery;
    /**
     * Only used for the shipping fee change, which returns an Observable instead of taking a
     * callback.
     */
    private OrderGoodsHttpQuery orderGoodsHttpQuery;

    /**
     * Leaves mBaseActivity and mCallback null, so rows can be shown and copied, but the
     * confirmation dialogs and the logistics screen need the three-argument constructor.
     */
    public OrderListSimpleAdapter(final Context context) {
        super(context, 0);
        this.orderHttpQuery = new OrderHttpQuery(context);
        this.orderGoodsHttpQuery = new OrderGoodsHttpQuery(context);
        this.tips = new Tips(context);
    }

    /**
     * Full constructor: the activity hosts dialogs and the loading indicator, and the callback is
     * told when an order changes or should leave the list.
     */
    public OrderListSimpleAdapter(final Context context, BaseActivity baseActivity, OrderChgCallback callback) {
        super(context, 0);
        this.mBaseActivity = baseActivity;
        this.mCallback = callback;
        this.orderHttpQuery = new OrderHttpQuery(context);
        this.orderGoodsHttpQuery = new OrderGoodsHttpQuery(context);
        this.tips = new Tips(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are inflated only when the list has none to recycle; later binds reuse the
            // same view and overwrite its text and listeners.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_order_list_item_2, parent, false);
        }
        // A null item leaves the view exactly as it was, including anything left over from a
        // previous position.
        final OrderListItem oneRecord = getItem(position);
        if (oneRecord != null) {
            // May be null; the header and totals sections check it, but the buyer and seller
            // button sections read its status directly, so items of those two types must carry an
            // order.
            final Order orderInfo = oneRecord.getOrderInfo();

            // 订单顶部视图
            final LinearLayout layoutOrderTop = (LinearLayout) convertView.findViewById(R.id.layoutOrderTop);
            final TextView tvOrderId = (TextView) convertView.findViewById(R.id.tvOrderId);
            final TextView tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
            final TextView tvOrderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);

            // 订单店铺视图
            final LinearLayout layoutOrderStore = (LinearLayout) convertView.findViewById(R.id.layoutOrderStore);
            final TextView tvStoreName = (TextView) convertView.findViewById(R.id.tvStoreName);

            // 订单商品视图
            final LinearLayout layoutOrderProduct = (LinearLayout) convertView.findViewById(R.id.layoutOrderProduct);
            final ImageView ivProductImg = (ImageView) convertView.findViewById(R.id.ivProductImg);
            // Looked up like the other views, but nothing in this method changes it.
            final ImageView view = (ImageView) convertView.findViewById(R.id.ivProductIcon);
            final TextView tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
            final TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
            final TextView tvProductCount = (TextView) convertView.findViewById(R.id.tvProductCount);

            // 订单汇总视图
            final RelativeLayout layoutOrderBottom = (RelativeLayout) convertView.findViewById(R.id.layoutOrderBottom);
            final TextView tvOrderTotalAmount = (TextView) convertView.findViewById(R.id.tvOrderTotalAmount);
            final TextView tvOrderGoodsTotalAmount = (TextView) convertView.findViewById(R.id.tvOrderGoodsTotalAmount);
            final TextView tvOrderShippingFee = (TextView) convertView.findViewById(R.id.tvOrderShippingFee);

            // 订单按钮视图 - 买家
            final LinearLayout layoutOrderBuyerInfo = (LinearLayout) convertView.findViewById(R.id.layoutOrderBuyerInfo);
            final LinearLayout layoutContactSeller = (LinearLayout) convertView.findViewById(R.id.layoutContactSeller);
            final Button btnContactSeller = (Button) convertView.findViewById(R.id.btnContactSeller);
            // Listeners are created on every bind and replace the earlier ones, so each button
            // always acts on the order of the item currently bound, not the one the view was first
            // inflated for.
            btnContactSeller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doContactSeller(orderInfo);
                }
            });
            final LinearLayout layoutBuyAgain = (LinearLayout) convertView.findViewById(R.id.layoutBuyAgain);
            final Button btnBuyAgain = (Button) convertView.findViewById(R.id.btnBuyAgain);
            btnBuyAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBuyAgain(orderInfo);
                }
            });
            final LinearLayout layoutHideOrderForBuyer = (LinearLayout) convertView.findViewById(R.id.layoutHideOrderForBuyer);
            final Button btnHideOrderForBuyer = (Button) convertView.findViewById(R.id.btnHideOrderForBuyer);
            btnHideOrderForBuyer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doHideOrderForBuyer(orderInfo);
                }
            });
            final LinearLayout layoutCancelOrder = (LinearLayout) convertView.findViewById(R.id.layoutCancelOrder);
            final Button btnCancelOrder = (Button) convertView.findViewById(R.id.btnCancelOrder);
            // The buyer cancel button and the seller cancel button further down both go through
            // doCancelOrder, so both roles send the same cancel request.
            btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCancelOrder(orderInfo);
                }
            });
            final LinearLayout layoutPay = (LinearLayout) convertView.findViewById(R.id.layoutPay);
            final Button btnPay = (Button) convertView.findViewById(R.id.btnPay);
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPay(orderInfo);
                }
            });
            final LinearLayout layoutQueryDelivery = (LinearLayout) convertView.findViewById(R.id.layoutQueryDelivery);
            final Button btnQueryDelivery = (Button) convertView.findViewById(R.id.btnQueryDelivery);
            btnQueryDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doQueryDelivery(orderInfo);
                }
            });
            final LinearLayout layoutSignReceive = (LinearLayout) convertView.findViewById(R.id.layoutSignReceive);
            final Button btnSignReceive = (Button) convertView.findViewById(R.id.btnSignReceive);
            btnSignReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doChgReceived(orderInfo);
                }
            });

            // 订单按钮视图 - 卖家
            final LinearLayout layoutOrderSellerInfo = (LinearLayout) convertView.findViewById(R.id.layoutOrderSellerInfo);
            final LinearLayout layoutSellerCancelOrder = (LinearLayout) convertView.findViewById(R.id.layoutSellerCancelOrder);
            final LinearLayout layoutContactBuyer = (LinearLayout) convertView.findViewById(R.id.layoutContactBuyer);
            final LinearLayout layoutManageDelivery = (LinearLayout) convertView.findViewById(R.id.layoutManageDelivery);
            final LinearLayout layoutDelCanceledOrder = (LinearLayout) convertView.findViewById(R.id.layoutDelCanceledOrder);
            final LinearLayout layoutChgDelivered = (LinearLayout) convertView.findViewById(R.id.layoutChgDelivered);
            final LinearLayout layoutChgOrder = (LinearLayout) convertView.findViewById(R.id.layoutChgOrder);
            final Button btnSellerCancelOrder = (Button) convertView.findViewById(R.id.btnSellerCancelOrder);
            btnSellerCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCancelOrder(orderInfo);
                }
            });
            final Button btnContactBuyer = (Button) convertView.findViewById(R.id.btnContactBuyer);
            btnContactBuyer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doContactBuyer(orderInfo);
                }
            });
            final Button btnManageDelivery = (Button) convertView.findViewById(R.id.btnManageDelivery);
            btnManageDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doManageDelivery(orderInfo);
                }
            });
            final Button btnDelCanceledOrder = (Button) convertView.findViewById(R.id.btnDelCanceledOrder);
            btnDelCanceledOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDelOrder(orderInfo);
                }
            });
            final Button btnChgDelivered = (Button) convertView.findViewById(R.id.btnChgDelivered);
            btnChgDelivered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSetOrderDelivered(orderInfo);
                }
            });
            final Button btnChgOrder = (Button) convertView.findViewById(R.id.btnChgOrder);
            btnChgOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShowChangeOrderDialog(orderInfo);
                }
            });

            // 视图默认全部隐藏
            layoutOrderTop.setVisibility(View.GONE);
            // Every optional section and action container starts hidden on each bind; the switch
            // below then turns on only what the item's type and the order's status call for.
            layoutOrderStore.setVisibility(View.GONE);
            layoutOrderProduct.setVisibility(View.GONE);
            layoutOrderBottom.setVisibility(View.GONE);
            layoutOrderBuyerInfo.setVisibility(View.GONE);
            layoutBuyAgain.setVisibility(View.GONE);
            layoutHideOrderForBuyer.setVisibility(View.GONE);
            layoutCancelOrder.setVisibility(View.GONE);
            layoutPay.setVisibility(View.GONE);
            layoutQueryDelivery.setVisibility(View.GONE);
            layoutSignReceive.setVisibility(View.GONE);
            layoutSellerCancelOrder.setVisibility(View.GONE);
            layoutOrderSellerInfo.setVisibility(View.GONE);
            layoutManageDelivery.setVisibility(View.GONE);
            layoutDelCanceledOrder.setVisibility(View.GONE);
            layoutChgDelivered.setVisibility(View.GONE);
            layoutChgOrder.setVisibility(View.GONE);

            // Each item carries its own shop, product and barcode data; which of them is used
            // depends only on the display type, and the others may be null.
            Shop storeInfo = oneRecord.getStoreInfo();
            final Goods productInfo = oneRecord.getProductInfo();
            final ProductBarcodeInfo productBarcodeInfo = oneRecord.getProductBarcodeInfo();

            // An unknown display type matches the default branch, so the row keeps every section
            // hidden and shows nothing.
            switch (oneRecord.getDisplayType()) {
                case OrderListItem.TYPE_ORDER_TOP: {
                    layoutOrderTop.setVisibility(View.VISIBLE);

                    if (orderInfo != null) {
                        // Captured as locals so the click listeners keep this order's id and
                        // number even after the row is recycled for another item.
                        final long orderId = orderInfo.getId();
                        final String orderNumber = orderInfo.getOrderNumber();
                        tvOrderId.setText(orderNumber);
                        // Long-press copies the order number to the clipboard and shows a tip; a
                        // plain tap opens the detail screen for the current role.
                        tvOrderId.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ClipUtil.copyText(getContext(), "order", orderNumber);
                                tips.show("订单号已复制");
                                return true;
                            }
                        });
                        tvOrderId.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOrderDetails(orderId);
                            }
                        });
                        // A creation time of zero or less is treated as unset and clears the text.
                        // If formatting throws, the error is only logged and the time text stays
                        // cleared, with no listeners.
                        tvOrderTime.setText("");
                        // Listeners are cleared together with the text so a recycled row whose
                        // order has no valid time neither copies nor opens the order it showed
                        // before.
                        tvOrderTime.setOnLongClickListener(null);
                        tvOrderTime.setOnClickListener(null);
                        if (orderInfo.getCreatedAt() > 0) {
                            try {
                                final String orderTime = DateUtil.convertTimeToString(orderInfo.getCreatedAt());
                                tvOrderTime.setText(orderTime);
                                tvOrderTime.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        ClipUtil.copyText(getContext(), "order", orderTime);
                                        tips.show("订单时间已复制");
                                        return true;
                                    }
                                });
                                tvOrderTime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showOrderDetails(orderId);
                                    }
                                });
                            } catch (Exception e) {
                                Log.d(TAG, "convertDateToString error. e=" + e.getMessage());
                            }
                        }

                        // Placeholder for status codes not listed below, since the default branch
                        // leaves it in place.
                        tvOrderStatus.setText("未知");
                        // Picks the status label from the code and the role: for code 20 a buyer
                        // sees one label and any other role a different one, and the same holds
                        // for 30, while codes 10, 40, 50 and 70 show the same label for both
                        // roles.
                        switch (orderInfo.getStatus()) {
                            case 10: {
                                if (orderType == OrderType.ORDER_TYPE_BUY) {
                                    tvOrderStatus.setText("待支付");
                                } else {
                                    tvOrderStatus.setText("待支付");
                                }
                                break;
                            }
                            case 20: {
                                if (orderType == OrderType.ORDER_TYPE_BUY) {
                                    tvOrderStatus.setText("已支付");
                                } else {
                                    tvOrderStatus.setText("待发货");
                                }
                                break;
                            }
                            case 30: {
                                if (orderType == OrderType.ORDER_TYPE_BUY) {
                                    tvOrderStatus.setText("待签收");
                                } else {
                                    tvOrderStatus.setText("已发货");
                                }
                                break;
                            }
                            case 40: {
                                if (orderType == OrderType.ORDER_TYPE_BUY) {
                                    tvOrderStatus.setText("已签收");
                                } else {
                                    tvOrderStatus.setText("已签收");
                                }
                                break;
                            }
                            case 50: {
                                if (orderType == OrderType.ORDER_TYPE_BUY) {
                                    tvOrderStatus.setText("已退货");
                                } else {
                                    tvOrderStatus.setText("已退货");
                                }
                                break;
                            }
                            case 70: {
                                if (orderType == OrderType.ORDER_TYPE_BUY) {
                                    tvOrderStatus.setText("已取消");
                                } else {
                                    tvOrderStatus.setText("已取消");
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }

                    break;
                }
                case OrderListItem.TYPE_ORDER_STORE: {
                    layoutOrderStore.setVisibility(View.VISIBLE);
                    if (storeInfo != null) {
                        tvStoreName.setText(storeInfo.getName());
                    }
                    break;
                }
                case OrderListItem.TYPE_ORDER_PRODUCT: {
                    layoutOrderProduct.setVisibility(View.VISIBLE);
                    if (productInfo != null) {
                        // A blank URL clears the image, so a recycled row does not keep the
                        // thumbnail of another product.
                        String productImgUrl = productInfo.getThumbnailUrl();
                        if (StringUtil.isNotBlank(productImgUrl)) {
                            imageLoader.displayImage(productImgUrl, ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                        } else {
                            ivProductImg.setImageDrawable(null);
                        }
                        final String goodsName = productInfo.getGoodsName();
                        tvProductName.setText(goodsName);
                        // Long-press copies the product name; a tap opens product details using
                        // the product's own id, while the price tap further down uses the barcode
                        // record's goods id.
                        tvProductName.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ClipUtil.copyText(getContext(), "order", goodsName);
                                tips.show("商品名称已复制");
                                return true;
                            }
                        });
                        tvProductName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProductDetails(productInfo.getId());
                            }
                        });
                    }
                    if (productBarcodeInfo != null) {
                        // The price is a double joined straight to the currency sign, so its text
                        // follows Double.toString: 12.5 shows as ¥12.5 and 12 shows as ¥12.0, and
                        // the copied text uses the same form.
                        final double goodsPrice = productBarcodeInfo.showPriceYuan();
                        tvProductPrice.setText("¥" + goodsPrice);
                        tvProductPrice.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ClipUtil.copyText(getContext(), "order",String.valueOf(goodsPrice));
                                tips.show("商品价格已复制");
                                return true;
                            }
                        });
                        tvProductPrice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProductDetails(productBarcodeInfo.getGoodsId());
                            }
                        });
                        // The empty-string concatenation turns the count into text; passing an int
                        // to setText would instead be read as a string resource id.
                        tvProductCount.setText(productBarcodeInfo.getCount() + "");
                    }
                    break;
                }
                case OrderListItem.TYPE_ORDER_BOTTOM: {
                    layoutOrderBottom.setVisibility(View.VISIBLE);
                    if (orderInfo != null) {
                        // Amounts are kept in fen and converted to yuan only for display, each
                        // with its own currency sign; the totals section shows whatever the server
                        // sent and does not check that goods plus shipping equals the total.
                        String goodsTotalAmount = "¥" + NumberUtils.formatFenToYuan(orderInfo.getGoodsTotalAmount(), false);
                        String orderShippingFee = "¥" + NumberUtils.formatFenToYuan(orderInfo.getShippingFee(), false);
                        String orderTotalAmount = "¥" + NumberUtils.formatFenToYuan(orderInfo.getOrderTotalAmount(), false);

                        tvOrderGoodsTotalAmount.setText(goodsTotalAmount);
                        tvOrderShippingFee.setText(orderShippingFee);
                        tvOrderTotalAmount.setText(orderTotalAmount);
                    }
                    break;
                }
                case OrderListItem.TYPE_ORDER_BUYER_INFO: {
                    // Buyer actions by status: code 10 shows cancel and pay, 30 shows the receipt
                    // confirmation, 40 shows buy-again and hide, and every other code shows the
                    // empty button bar.
                    layoutOrderBuyerInfo.setVisibility(View.VISIBLE);
                    switch (orderInfo.getStatus()) {
                        case 10: {
                            layoutCancelOrder.setVisibility(View.VISIBLE);
                            layoutPay.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 30: {
                            layoutSignReceive.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 40: {
                            layoutBuyAgain.setVisibility(View.VISIBLE);
                            layoutHideOrderForBuyer.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case OrderListItem.TYPE_ORDER_SELLER_INFO: {
                    // Seller actions by status: code 10 shows cancel and change-price, 20 shows
                    // mark-delivered, 70 shows delete, and other codes show the empty button bar;
                    // the manage-delivery container is not made visible for any status here.
                    layoutOrderSellerInfo.setVisibility(View.VISIBLE);
                    switch (orderInfo.getStatus()) {
                        case 10:
                            layoutSellerCancelOrder.setVisibility(View.VISIBLE);
                            layoutChgOrder.setVisibility(View.VISIBLE);
                            break;
                        case 20:
                            layoutChgDelivered.setVisibility(View.VISIBLE);
                            break;
                        case 70: {
                            layoutDelCanceledOrder.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Returned whether or not an item was bound, so the list always receives a view for the
        // position.
        return convertView;
    }


    /**
     * Opens a dialog that lets the seller change the shipping fee; the goods and total fields are
     * filled from the order, and the total is recomputed as the fee is edited, but only the new
     * fee is sent to the server.
     */
    private void doShowChangeOrderDialog(final Order orderInfo) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_change_order);
        dialog.setCancelable(true);

        final EditText etGoodsPrice = (EditText) dialog.findViewById(R.id.etGoodsPrice);
        final EditText etShippingFee = (EditText) dialog.findViewById(R.id.etShippingFee);
        final EditText etTotalPrice = (EditText) dialog.findViewById(R.id.etTotalPrice);
        final Button btnSaveOrderChange = (Button) dialog.findViewById(R.id.btnSaveOrderChange);

        // Values in fen taken once when the dialog opens; later edits are measured against this
        // goods total, not against the one on the server.
        final long goodsTotalAmount = orderInfo.getGoodsTotalAmount();
        final long shippingFee = orderInfo.getShippingFee();
        final long orderTotalAmount = orderInfo.getOrderTotalAmount();
        etGoodsPrice.setText(NumberUtils.formatFenToYuan(goodsTotalAmount));
        etShippingFee.setText(NumberUtils.formatFenToYuan(shippingFee));
        etTotalPrice.setText(NumberUtils.formatFenToYuan(orderTotalAmount));

        // Mutable holders so the text watcher and the save button, both anonymous classes, can
        // share values that change after the locals were captured.
        final AtomicLong newShippingFee = new AtomicLong(shippingFee);
        final AtomicLong newOrderTotalAmount = new AtomicLong(orderTotalAmount);
        etShippingFee.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                long newValue;
                try {
                    newValue = NumberUtils.parseYuanToFen(s.toString());
                } catch (NumberFormatException e) {
                    // Text that fails to parse counts as a fee of zero, so the total falls back to
                    // the goods total and a save would send zero.
                    newValue = 0;
                }
                newShippingFee.set(newValue);
                long newTotal = goodsTotalAmount + newValue;
                newOrderTotalAmount.set(newTotal);
                etTotalPrice.setText(NumberUtils.formatFenToYuan(newTotal));
            }
        });
        btnSaveOrderChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is allowed; only a negative fee is refused, with a tip and no request sent.
                if (newShippingFee.get() < 0) {
                    tips.show("运费不能为负数");
                    return;
                }
                // Disabled so repeated taps cannot send several requests; the error path turns it
                // back on, while success closes the dialog instead.
                btnSaveOrderChange.setEnabled(false);
                orderGoodsHttpQuery.modifyDeliveryFee(orderInfo.getId(), newShippingFee.get())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long orderTotalAmount) {
                                tips.show("修改成功");
                                // needDel is false: the order stays in the list and the owner is
                                // only told its data changed.
                                doRefreshOrderChg(orderInfo.getId(), false);
                                dialog.dismiss();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                btnSaveOrderChange.setEnabled(true);
                                tips.show("无法保存订单信息");
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Only ORDER_TYPE_SELL opens the seller detail screen; every other order type, including the
     * buyer default, opens the buyer one.
     */
    private void showOrderDetails(long orderId) {
        if (this.orderType == OrderType.ORDER_TYPE_SELL) {
            OrderDetailForSellerActivity_.intent(getContext()).orderId(orderId).start();
        } else {
            OrderDetailForBuyerActivity_.intent(getContext()).orderId(orderId).start();
        }
    }

    private void showProductDetails(long goodsId) {
        // The merchant code is shown on the product screen only in the seller role.
        ProductDetailActivity_.intent(getContext()).productId(goodsId).showMerchantCode(orderType == OrderType.ORDER_TYPE_SELL).start();
    }

    /**
     * Payment does not happen here; it opens the buyer detail screen with the pay flag set, and
     * that screen handles the rest.
     */
    private void doPay(Order orderInfo) {
        if (orderInfo != null) {
            OrderDetailForBuyerActivity_.intent(getContext()).orderId(orderInfo.getId()).forPay(true).start();
        }
    }

    /**
     * Follows the pattern shared by the confirmation actions below: dismiss the dialog, show the
     * loading indicator, send the request, hide the indicator when the result arrives, then show
     * the server message for a non-zero code or notify the callback for zero.
     */
    private void doSetOrderDelivered(final Order orderInfo) {
        if (orderInfo != null) {
            // Built on mBaseActivity rather than the adapter context, so this needs the adapter
            // that was given a host activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            builder.setMessage("你确定该订单已经发货吗？");
            builder.setTitle("确认发货");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mBaseActivity.showLoadingProgress();
                    orderHttpQuery.requestSetOrderDelivered(orderInfo.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            mBaseActivity.hideLoadingProgress();
                            if (resultCode != 0) {
                                TipUtil.tipDescription(mBaseActivity, resultMsg);
                            } else {
                                // Success keeps the order in the list (needDel false); the owner
                                // reloads it so the new status takes effect.
                                doRefreshOrderChg(orderInfo.getId(), false);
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
    }

    /**
     * Same confirm, load and report flow as the delivered action, but sends a close request;
     * success keeps the order in the list.
     */
    private void doCloseOrder(final Order orderInfo) {
        if (orderInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            builder.setMessage("你确定关闭该订单吗？");
            builder.setTitle("关闭订单");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mBaseActivity.showLoadingProgress();
                    orderHttpQuery.requestCloseOrder(orderInfo.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            mBaseActivity.hideLoadingProgress();
                            if (resultCode != 0) {
                                TipUtil.tipDescription(mBaseActivity, resultMsg);
                            } else {
                                doRefreshOrderChg(orderInfo.getId(), false);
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
    }

    /**
     * Opens the logistics editing screen for the order, started from the host activity.
     */
    private void doManageDelivery(final Order orderInfo) {
        if (orderInfo != null) {
            UpdOrderLogisticsActivity_.intent(mBaseActivity).orderId(orderInfo.getId()).start();
        }
    }

    private void doQueryDelivery(final Order orderInfo) {
        if (orderInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            // Shows the logistics company and tracking number on two lines as plain text; both
            // dialog buttons only close it and no request is sent.
            builder.setMessage("物流公司：" + orderInfo.getLogisticsCompany() + "\n运单号码：" + orderInfo.getDeliveryNum());
            builder.setTitle("物流信息");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Buyer confirmation of receipt; on success the order is refreshed in place, not removed.
     */
    private void doChgReceived(final Order orderInfo) {
        if (orderInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            builder.setMessage("你确定收货吗？");
            builder.setTitle("确定收货");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mBaseActivity.showLoadingProgress();
                    orderHttpQuery.requestSetOrderReceived(orderInfo.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            mBaseActivity.hideLoadingProgress();
                            if (resultCode != 0) {
                                TipUtil.tipDescription(mBaseActivity, resultMsg);
                            } else {
                                doRefreshOrderChg(orderInfo.getId(), false);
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
    }

    /**
     * Deleting is the seller action for status 70; success passes needDel true so the owner
     * removes the order from the list.
     */
    private void doDelOrder(final Order orderInfo) {
        if (orderInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            builder.setMessage("你确定要删除这个订单吗？");
            builder.setTitle("删除订单");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mBaseActivity.showLoadingProgress();
                    orderHttpQuery.requestDelOrder(orderInfo.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            mBaseActivity.hideLoadingProgress();
                            if (resultCode != 0) {
                                TipUtil.tipDescription(mBaseActivity, resultMsg);
                            } else {
                                doRefreshOrderChg(orderInfo.getId(), true);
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
    }

    private void doBuyAgain(Order orderInfo) {
        // Without an order or its goods list there is nothing to reorder, so no screen opens.
        if (orderInfo == null || orderInfo.getOrderGoodsItemList() == null) {
            return;
        }

        // Maps each barcode to its count for the order form; if two items share a barcode, the
        // later one overwrites the earlier, so counts 1 and then 2 give 2, not 3.
        HashMap<String, Integer> productBarCodeCountMap = new HashMap<String, Integer>();
        for (ProductBarcodeInfo productBarcodeInfo : orderInfo.getOrderGoodsItemList()) {
            if (productBarcodeInfo != null) {
                productBarCodeCountMap.put(productBarcodeInfo.getBarcode(), productBarcodeInfo.getCount());
            }
        }
        // Starts the submit-order screen with only the barcode counts; prices and stock are not
        // passed from here.
        SubmitOrderActivity_.intent(getContext()).productBarCodeCountMap(productBarCodeCountMap).start();
    }

    /**
     * Puts the buyer's phone into a tel: URI and opens the dialer with ACTION_DIAL, which fills in
     * the number and lets the user place the call, so no call permission is needed.
     */
    private void doContactBuyer(Order orderInfo) {
        String phone = orderInfo.getBuyerPhone();
        String callPhone = "tel:"+phone;
        Intent myIntentDial = new Intent(Intent.ACTION_DIAL,Uri.parse(callPhone));
        getContext().startActivity(myIntentDial);
    }

    /**
     * Same as contacting the buyer, using the seller's phone number from the order.
     */
    private void doContactSeller(Order orderInfo) {
        String phone = orderInfo.getSellerPhone();
        String callPhone = "tel:"+phone;
        Intent myIntentDial = new Intent(Intent.ACTION_DIAL,Uri.parse(callPhone));
        getContext().startActivity(myIntentDial);
    }

    /**
     * Hides the order from the buyer's list on the server; it uses the same prompt as deletion and
     * on success passes needDel true so the row is dropped locally.
     */
    private void doHideOrderForBuyer(final Order orderInfo) {
        if (orderInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            builder.setMessage("你确定要删除这个订单吗？");
            builder.setTitle("删除订单");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mBaseActivity.showLoadingProgress();
                    orderHttpQuery.requestHideOrderForBuyer(orderInfo.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            mBaseActivity.hideLoadingProgress();
                            if (resultCode != 0) {
                                TipUtil.tipDescription(mBaseActivity, resultMsg);
                            } else {
                                doRefreshOrderChg(orderInfo.getId(), true);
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
    }

    /**
     * Shared by buyers and sellers for orders with status 10; success reports needDel false, so
     * the cancelled order stays in the list and is refreshed.
     */
    private void doCancelOrder(final Order orderInfo) {
        if (orderInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            builder.setMessage("你确定要取消这个订单吗？");
            builder.setTitle("取消订单");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mBaseActivity.showLoadingProgress();
                    orderHttpQuery.requestCancelOrder(orderInfo.getId(), new BaseHttpQuery.SimpleHttpQueryCallback() {
                        @Override
                        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                            mBaseActivity.hideLoadingProgress();
                            if (resultCode != 0) {
                                TipUtil.tipDescription(mBaseActivity, resultMsg);
                            } else {
                                doRefreshOrderChg(orderInfo.getId(), false);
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
    }

    /**
     * Single exit point for every successful action: needDel is true after delete and hide, and
     * false after cancel, close, delivered, received and a shipping fee change.
     */
    private void doRefreshOrderChg(long orderId, boolean needDel) {
        if (mCallback != null) {
            mCallback.callbackOrderChg(orderId, needDel);
        }
    }

    /**
     * Returns the role set through setOrderType, or 0 if it was never set.
     */
    public int getOrderType() {
        return orderType;
    }

    /**
     * Changes the role used for status text, detail screens and product options; rows already
     * shown keep their old text until they are bound again.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Implemented by the list owner, which decides from needDel whether to drop the order or
     * reload it.
     */
    public static interface OrderChgCallback {

        void callbackOrderChg(long orderId, boolean needDel);
    }
}
