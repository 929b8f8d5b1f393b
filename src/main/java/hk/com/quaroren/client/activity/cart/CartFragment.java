/*
 * Shows the shopping cart: on each resume it reads the barcode-to-count map kept by CartUtil, asks
 * the server for those barcodes, removes any barcode the server did not return from both the map
 * and the stored cart, and fills the list with the returned items, all marked selected. The
 * ProductBarcodeInfo objects held by the adapter carry the selection and count state. The
 * select-all, buy and delete handlers and doRefreshViews all read that state. Row buttons change
 * both the item and the stored cart, then call doRefreshViews to recompute the selected total and
 * MainActivity's cart number. Buying gathers the selected barcodes and counts, allows only one
 * shop per order, and passes them on to order submission.
 */
package hk.com.quaroren.client.activity.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.buyOrder.SubmitOrderActivity_;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.activity.search.StoreDetailActivity_;
import hk.com.quaroren.client.business.cart.CartUtil;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.model.GoodsBarcodeList;
import hk.com.quaroren.client.business.model.GoodsPhoto;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;
import hk.com.quaroren.client.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 购物车
 */
@EFragment(R.layout.fragment_cart)
public class CartFragment extends BaseFragment {

    /**
     * 产品列表
     */
    @ViewById
    protected MyListView lvProductList;
    /**
     * 总金额
     */
    @ViewById
    protected TextView tvTotalAmount;

    /**
     * 购物车条目适配器
     */
    private CartItemSimpleAdapter mCartItemAdapter = null;

    /**
     * 通用订单查询
     */
    private OrderHttpQuery mOrderHttpQuery = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs once the annotated views are bound, which is before onResume, so mOrderHttpQuery and
     * the adapter exist by the time doLoadData uses them.
     */
    @AfterViews
    protected void doAfterInit() {

        mOrderHttpQuery = new OrderHttpQuery(getActivity());

        mCartItemAdapter = new CartItemSimpleAdapter(getActivity());
        lvProductList.setAdapter(mCartItemAdapter);
        lvProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose record or goods is missing open nothing, because the detail page
                // needs the goods id.
                if (position < 0) {
                    return;
                }
                ProductBarcodeInfo oneRecord = mCartItemAdapter.getItem(position);
                if (oneRecord == null || oneRecord.getGoods() == null) {
                    return;
                }

                // 跳转到商品详情页
                ProductDetailActivity_
                        .intent(getActivity())
                        .productId(oneRecord.getGoods().getId())
                        .start();
            }
        });
    }

    /**
     * Reloads on every resume so the list always matches the stored cart at that moment; this also
     * resets every row to selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        doLoadData();
    }

    private void doLoadData() {
        // The LinkedHashMap keeps the stored cart order for the request. The map is final because
        // the callback later reads counts from it and removes stale barcodes from it.
        final LinkedHashMap<String, Integer> productBarCodeCountMap = CartUtil.getCartItemList(getActivity());
        List<String> productBarCodeList = new ArrayList<>(0);
        if (productBarCodeCountMap != null) {
            productBarCodeList.addAll(productBarCodeCountMap.keySet());
        }
        // With an empty cart no request is sent; clearing the adapter and refreshing shows a total
        // of 0.0.
        if (productBarCodeList.isEmpty()) {
            mCartItemAdapter.clear();
            doRefreshViews();
            return;
        }

        mOrderHttpQuery.requestProductBarcodeList(productBarCodeList, new BaseHttpQuery.BaseObjectHttpQueryCallback<GoodsBarcodeList>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, GoodsBarcodeList dataObject) {
                // If the response or its list is null, the adapter keeps its previous rows and
                // total.
                if (dataObject == null) {
                    return;
                }
                List<ProductBarcodeInfo> dataList = dataObject.getBarcodeInfoList();
                if (dataList == null) {
                    return;
                }

                // 购物车条目处理一下
                Set<String> validBarcodeSet = new HashSet<>(0);
                // Example: the stored map is {A:2, B:1} and the server returns only A. A's count
                // is set to 2 and validBarcodeSet becomes {A}. The next loop then drops B from the
                // map and from the stored cart, so B is not requested again. A returned item whose
                // barcode is not in the map keeps its own count.
                for (ProductBarcodeInfo barcodeInfo : dataList) {
                    if (barcodeInfo == null) {
                        continue;
                    }
                    Integer buyCount = productBarCodeCountMap.get(barcodeInfo.getBarcode());
                    if (buyCount != null) {
                        barcodeInfo.setCount(buyCount);
                    }
                    // 有效的商品数据
                    validBarcodeSet.add(barcodeInfo.getBarcode());
                }
                // 把无效的商品给扔掉（遍历副本，避免边遍历边删除）
                for (String barcode : new ArrayList<>(productBarCodeCountMap.keySet())) {
                    if (!validBarcodeSet.contains(barcode)) {
                        productBarCodeCountMap.remove(barcode);
                        CartUtil.removeProductInCart(getActivity(), barcode);
                    }
                }
                // Selection is not stored anywhere, so every reload, including the one after a
                // delete, brings all rows back selected.
                for (ProductBarcodeInfo productBarcodeInfo : dataList) {
                    if (productBarcodeInfo != null) {
                        // 默认都选中
                        productBarcodeInfo.setSelected(true);
                    }
                }

                // Row order follows the server's list, not the stored map; the store headers in
                // getView depend on that order.
                mCartItemAdapter.clear();
                mCartItemAdapter.addAll(dataList);

                doRefreshViews();
            }
        });
    }

    /**
     * 刷新界面显示
     */
    private void doRefreshViews() {
        // Sums in fen as a long and divides by 100 only once. Example: price 1250 × count 2 plus
        // price 300 × count 1 gives 2800 fen, shown as 28.0. Selected rows without goods are left
        // out of the total.
        long totalAmountFen = 0;
        int totalCount = mCartItemAdapter.getCount();
        for (int i = 0; i < totalCount; i++) {
            ProductBarcodeInfo barcodeInfo = mCartItemAdapter.getItem(i);
            // 只统计选中的商品
            if (barcodeInfo != null && barcodeInfo.getGoods() != null && barcodeInfo.isSelected()) {
                totalAmountFen += barcodeInfo.getPrice() * barcodeInfo.getCount();
            }
        }
        double totalAmount = 1.0 * totalAmountFen / 100;
        // Double's string form gives 28.0 or 28.5, not two fixed decimals. The cart-number refresh
        // after it sits in a try block. If the host is not MainActivity the cast throws, and if
        // the fragment is detached getActivity() is null; in either case the refresh is skipped.
        tvTotalAmount.setText(totalAmount + "");

        // 刷新购物车数量
        try {
            ((MainActivity) getActivity()).doRefreshCartNumber();
        } catch (Exception e) {
            // 不处理
        }
    }

    /**
     * Marks every row selected; there is no deselect-all, so rows are deselected one by one with
     * their icons. notifyDataSetChanged redraws the icons before the total is recomputed.
     */
    @Click(R.id.tvSelectAll)
    protected void doClickSelectAll() {
        int totalCount = mCartItemAdapter.getCount();
        for (int i = 0; i < totalCount; i++) {
            ProductBarcodeInfo oneRecord = mCartItemAdapter.getItem(i);
            if (oneRecord == null) {
                continue;
            }
            oneRecord.setSelected(true);
        }
        mCartItemAdapter.notifyDataSetChanged();
        doRefreshViews();
    }

    @Click(R.id.tvBuy)
    protected void doClickBuy() {
        int realBuyCount = 0;
        int totalCount = mCartItemAdapter.getCount();

        // -1 means no shop has been seen yet. The first selected row with goods fixes the shop.
        // Any later selected row from another shop stops the whole purchase with a tip. Selected
        // rows without goods skip this check but are still bought.
        long shopId = -1;
        HashMap<String, Integer> productBarCodeCountMap = new HashMap<>();

        for (int i = 0; i < totalCount; i++) {
            ProductBarcodeInfo oneRecord = mCartItemAdapter.getItem(i);
            if (oneRecord == null || !oneRecord.isSelected()) {
                continue;
            }

            // 同一次下单必须是同一间铺
            if (oneRecord.getGoods() != null) {
                if (shopId < 0) {
                    shopId = oneRecord.getGoods().getShopId();
                } else if (shopId != oneRecord.getGoods().getShopId()) {
                    TipUtil.tipDescription(getActivity(), "一次只能购买同一个商铺的商品！");
                    return;
                }
            }

            realBuyCount += 1;

            // Example: two selected rows from shop 7 with barcodes A (count 2) and B (count 1)
            // give {A:2, B:1} and realBuyCount 2. A repeated barcode would keep only the later
            // count.
            productBarCodeCountMap.put(oneRecord.getBarcode(), oneRecord.getCount());
        }

        // realBuyCount counts rows that passed the shop check, so zero means nothing was selected.
        if (realBuyCount <= 0) {
            TipUtil.tipDescription(getActivity(), "请选中您要购买的商品");
            return;
        }

        // 跳转提交订单
        SubmitOrderActivity_
                .intent(getActivity())
                .productBarCodeCountMap(productBarCodeCountMap)
                .start();
    }


    @Click(R.id.tvDel)
    protected void doClickDel() {
        // This count only decides whether to show the confirmation; nothing is removed until the
        // user confirms.
        int delCount = 0;
        int totalCount = mCartItemAdapter.getCount();
        for (int i = 0; i < totalCount; i++) {
            ProductBarcodeInfo oneRecord = mCartItemAdapter.getItem(i);
            if (oneRecord == null || !oneRecord.isSelected()) {
                continue;
            }
            delCount += 1;
        }
        if (delCount <= 0) {
            TipUtil.tipDescription(getActivity(), "请选中您要删除的商品");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("你确定要删除这些商品吗？");
        builder.setTitle("从购物车中删除商品");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Removes each selected barcode from the stored cart, not from the
                        // adapter. doLoadData then rebuilds the rows from storage and the server.
                        // If the cart is now empty, it clears the list without a request.
                        int totalCount = mCartItemAdapter.getCount();
                        for (int i = 0; i < totalCount; i++) {
                            ProductBarcodeInfo oneRecord = mCartItemAdapter.getItem(i);
                            if (oneRecord == null || !oneRecord.isSelected()) {
                                continue;
                            }
                            CartUtil.removeProductInCart(getActivity(), oneRecord.getBarcode());
                        }

                        doLoadData();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Opens the support chat page in the common web view, titled "联系我们"; doClickAskQuestion opens
     * the same page.
     */
    @Click(R.id.llKf)
    protected void doClickKf() {
        CommonWebviewActivity_
                .intent(getActivity())
                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                .title("联系我们")
                .start();
    }

    /**
     * Same page and title as doClickKf, reached from a different button.
     */
    @Click(R.id.tvAskQuestion)
    protected void doClickAskQuestion() {
        CommonWebviewActivity_
                .intent(getActivity())
                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                .title("联系我们")
                .start();
    }


    /**
     * 购物车条目适配器
     */
    class CartItemSimpleAdapter extends ArrayAdapter<ProductBarcodeInfo> {

        /**
         * Uses the shared ImageLoader instance for both store and goods images.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();

        /**
         * Resource id 0 is passed because getView inflates include_cart_item itself and never uses
         * ArrayAdapter's default view.
         */
        public CartItemSimpleAdapter(android.content.Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are reused. So each view below, including its click listeners and images,
            // is set again for every position rather than keeping state from an earlier item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_cart_item, null);
            }

            final ProductBarcodeInfo oneRecord = this.getItem(position);

            if (oneRecord != null) {

                // 是否要显示商铺对应的条目
                boolean needDisplayStore = false;
                // The store header shows on the first row and wherever the shop id differs from
                // the previous row. Example: shops [5, 5, 8] give headers at rows 0 and 2. If
                // either row lacks goods, no header is shown there. Rows are not grouped here, so
                // the order [5, 8, 5] gives three headers.
                if (position <= 0) {
                    needDisplayStore = true;
                } else {
                    final ProductBarcodeInfo lastRecord = this.getItem(position - 1);
                    if (lastRecord != null && lastRecord.getGoods() != null && oneRecord.getGoods() != null
                            && lastRecord.getGoods().getShopId() != oneRecord.getGoods().getShopId()) {
                        needDisplayStore = true;
                    }
                }


                // -1 when the row has no goods; the header click passes the value as it is.
                final long shopId = oneRecord.getGoods() != null ? oneRecord.getGoods().getShopId() : -1;

                RelativeLayout layoutStoreInfo = (RelativeLayout) convertView.findViewById(R.id.layoutStoreInfo);
                RoundImageView ivStoreImg = (RoundImageView) convertView.findViewById(R.id.ivStoreImg);
                TextView tvStoreName = (TextView) convertView.findViewById(R.id.tvStoreName);
                TextView tvStoreLocation = (TextView) convertView.findViewById(R.id.tvStoreLocation);
                final ImageView ivSelectStatus  = (ImageView) convertView.findViewById(R.id.ivSelectStatus);
                ImageView ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
                TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
                final TextView tvBuyCount = (TextView) convertView.findViewById(R.id.tvBuyCount);
                TextView tvDecreaseBuyCount = (TextView) convertView.findViewById(R.id.tvDecreaseBuyCount);
                TextView tvAddBuyCount = (TextView) convertView.findViewById(R.id.tvAddBuyCount);
                TextView tvProductBarcodeProperty = (TextView) convertView.findViewById(R.id.tvProductBarcodeProperty);

                // 库存属性
                tvProductBarcodeProperty.setText(oneRecord.getProductProperty());

                // 商铺部分
                layoutStoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到商铺首页
                        StoreDetailActivity_
                                .intent(getActivity())
                                .shopId(shopId)
                                .start();
                    }
                });
                if (needDisplayStore) {
                    layoutStoreInfo.setVisibility(View.VISIBLE);
                    if (oneRecord.getGoods() != null && oneRecord.getGoods().getShop() != null) {
                        Shop shopInfo = oneRecord.getGoods().getShop();

                        String shopImgUrl = shopInfo.getThumbnailImageUrl();
                        // Cleared before loading, so a reused row does not keep another shop's
                        // image while loading or when the URL is blank.
                        ivStoreImg.setImageDrawable(null);
                        if (StringUtil.isNotBlank(shopImgUrl)) {
                            imageLoader.displayImage(shopImgUrl, ivStoreImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                        }
                        tvStoreName.setText(shopInfo.getName());
                        tvStoreLocation.setText(shopInfo.getAddressOrig());
                    }
                } else {
                    layoutStoreInfo.setVisibility(View.GONE);
                }

                if (oneRecord.isSelected()) {
                    ivSelectStatus.setImageResource(R.drawable.icon_selected_orange);
                } else  {
                    ivSelectStatus.setImageResource(R.drawable.icon_unselect_black);
                }
                ivSelectStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Toggles the flag on the item object itself, where the total, buy and
                        // delete code read it. The icon is updated in place, with no full redraw.
                        oneRecord.setSelected(!oneRecord.isSelected());
                        if (oneRecord.isSelected()) {
                            ivSelectStatus.setImageResource(R.drawable.icon_selected_orange);
                        } else  {
                            ivSelectStatus.setImageResource(R.drawable.icon_unselect_black);
                        }

                        doRefreshViews();
                    }
                });

                // Any exception from showPriceYuan leaves the price text as it was.
                try {
                    tvProductPrice.setText("¥" + oneRecord.showPriceYuan());
                } catch (Exception e) {
                    // 不处理
                }
                if (oneRecord.getGoods() != null) {
                    tvName.setText(oneRecord.getGoods().getGoodsName());
                } else {
                    tvName.setText("--");
                }

                // 购买数量
                tvBuyCount.setText(oneRecord.getCount() + "");
                tvDecreaseBuyCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A count never goes below 1 this way; removing a row takes the delete
                        // button. The item and the stored cart both change by the same step of
                        // one, so they stay in step.
                        if (oneRecord.getCount() > 1) {
                            oneRecord.setCount(oneRecord.getCount() - 1);
                            tvBuyCount.setText(oneRecord.getCount() + "");
                            CartUtil.chgProductCountInCart(getContext(), oneRecord.getBarcode(), -1);
                            doRefreshViews();
                        }
                    }
                });
                tvAddBuyCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No upper limit is checked here; each tap adds one to both the item and
                        // the stored cart.
                        oneRecord.setCount(oneRecord.getCount() + 1);
                        tvBuyCount.setText(oneRecord.getCount() + "");
                        CartUtil.chgProductCountInCart(getContext(), oneRecord.getBarcode(), 1);
                        doRefreshViews();
                    }
                });

                // Cleared first so a reused row shows no old goods image when the new URL is
                // blank.
                ivImg.setImageDrawable(null);
                if (oneRecord.getGoods() != null) {
                    String imgUrl = getThumbnailOfGoods(oneRecord);
                    if (StringUtil.isNotBlank(imgUrl)) {
                        imageLoader.displayImage(imgUrl, ivImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                    }
                }
            }

            return convertView;
        }

        @Nullable
        private String getThumbnailOfGoods(ProductBarcodeInfo oneRecord) {
            String imgUrl = null;
            if (oneRecord != null && oneRecord.getGoods() != null) {
                String thumbnailUrl = oneRecord.getGoods().getThumbnailUrl();
                if (StringUtil.isNotBlank(thumbnailUrl)) {
                    imgUrl = thumbnailUrl;
                } else {
                    List<GoodsPhoto> picturesForDetail = oneRecord.getGoods().getPicturesForDetail();
                    if (picturesForDetail != null && !picturesForDetail.isEmpty()) {
                        GoodsPhoto firstGoodsPhoto = picturesForDetail.get(0);
                        if (firstGoodsPhoto != null) {
                            imgUrl = firstGoodsPhoto.getUrl();
                        }
                    }
                }
            }
            return imgUrl;
        }
    }
}
