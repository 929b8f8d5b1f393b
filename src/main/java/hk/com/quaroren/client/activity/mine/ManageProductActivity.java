/*
 * Shows a shop owner's goods in two switchable lists, on-sale and taken-down, filled page by page
 * from the goods-list query with status "1" or "0" and filtered by the trimmed search text.
 * doInitData loads page 1 of both lists under one loading indicator and reads the shop status,
 * which later decides whether goods may be put on sale. Row buttons take goods down, put them on
 * sale, edit or delete them. After a status change or an edit, the item is fetched again and moved
 * into the list that matches its in-sale flag through updateOrAdd and removeByGoods. Both lists
 * share one back-to-top button driven by their scroll position.
 */
package hk.com.quaroren.client.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.business.constants.ParamConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageProductHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.ResponseGoodsList;
import hk.com.quaroren.client.business.model.StoreExistInfo;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.LoadMoreListener;
import hk.com.quaroren.client.commonview.ResizableImageLoader;
import hk.com.quaroren.client.commonview.recyclerview.RecyclerViewAutoLoadMoreListener;
import hk.com.quaroren.client.util.AmountUtils;
import hk.com.quaroren.client.util.Tips;
import hk.com.quaroren.client.view.FastScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@EActivity(R.layout.activity_manage_product)
public class ManageProductActivity extends BaseLoginActivity {

    private static final String TAG = ManageProductActivity.class.getSimpleName();

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected LinearLayout btnBackToTop;
    /**
     * Records whether btnBackToTop is visible, so the scroll listener changes visibility only when
     * the first visible row crosses the threshold and not on every scroll event.
     */
    private AtomicBoolean mBackToTopShown = new AtomicBoolean(false);

    @ViewById
    protected TextView tvTabOnSaleProduct;

    @ViewById
    protected TextView tvTabSaleOutProduct;

    @ViewById
    protected EditText etSearchContent;

    // 已上架
    @ViewById
    protected RecyclerView rvOnSaleProductList;
    /**
     * Last page loaded into the on-sale list: load-more asks for this number plus one, and a
     * refresh that gets rows sets it back to 1.
     */
    private int mOnSaleListPageNo = 1;
    /**
     * Kept as a field so a refresh can pass the new row count to it through updatePreviousTotal.
     */
    private RecyclerViewAutoLoadMoreListener mOnSaleLoadMoreListener;

    // 已下架
    @ViewById
    protected RecyclerView rvSaleOutProductList;
    /**
     * Same role as mOnSaleListPageNo, for the taken-down list.
     */
    private int mSaleOutListPageNo = 1;
    /**
     * Each adapter holds its own goods list; reloadProductInline moves an item from one adapter to
     * the other when its in-sale flag changes.
     */
    private FastGoodsAdapter mOnSaleGoodsFastAdapter = null;
    private FastGoodsAdapter mSaleOutProductFastAdapter = null;
    private RecyclerViewAutoLoadMoreListener mSaleOutLoadMoreListener;

    /**
     * Counts the first-page refresh replies still awaited after doInitData, which sets it to 2.
     * Each refresh reply decrements it, and the loading indicator is hidden when it reaches 0.
     */
    private AtomicInteger mLoadingProgressCounter;

    private ManageProductHttpQuery mManageProductHttpQuery;
    private ManageStoreHttpQuery mManageStoreHttpQuery;

    private Tips tips;

    /**
     * Starts true and is set to false only in doLoadShopInfo, when the shop status is non-zero;
     * nothing in this class sets it back to true.
     */
    private boolean isShopNormal = true; // 店铺状态是否正常

    /**
     * Runs once the injected views exist. It creates the query helpers, wires the title bar, both
     * lists and the search box, and then starts the first load.
     */
    @AfterViews
    protected void doAfterInit() {
        mManageProductHttpQuery = new ManageProductHttpQuery(this);
        mManageStoreHttpQuery = new ManageStoreHttpQuery(this);
        tips = new Tips(this);

        // 顶部
        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("管理商品");
        // The first right-hand title button opens a contact page in the common web view.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(ManageProductActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                        .title("联系我们")
                        .start();
            }
        });
        // The second right-hand title button starts the main activity.
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(ManageProductActivity.this).start();
            }
        });

        // 在售商品
        mOnSaleGoodsFastAdapter = new FastGoodsAdapter(this);
        rvOnSaleProductList.setAdapter(mOnSaleGoodsFastAdapter);
        LinearLayoutManager mOnSaleLayoutManager = new FastScrollLinearLayoutManager(this);
        rvOnSaleProductList.setLayoutManager(mOnSaleLayoutManager);
        // When the auto-load listener asks for more rows, the next on-sale page is requested.
        mOnSaleLoadMoreListener = new RecyclerViewAutoLoadMoreListener(rvOnSaleProductList, new LoadMoreListener() {
            @Override
            public void loadMore() {
                doLoadMoreOnSaleGoods();
            }
        });
        rvOnSaleProductList.addOnScrollListener(mOnSaleLoadMoreListener);
        // One listener instance is added to both lists, so whichever list is scrolled drives the
        // shared button. For example, first visible row 5 shows the button, and row 4 or lower
        // hides it.
        RecyclerView.OnScrollListener showHideBackToTopListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = lm.findFirstVisibleItemPosition();
                if (position > 4) {
                    // compareAndSet makes the visibility change once per crossing: after a shown
                    // button, further scrolling past row 4 does nothing until the list comes back
                    // up.
                    if (mBackToTopShown.compareAndSet(false, true)) {
                        btnBackToTop.setVisibility(View.VISIBLE);
                    }
                } else if (position <= 4) {
                    if (mBackToTopShown.compareAndSet(true, false)) {
                        btnBackToTop.setVisibility(View.GONE);
                    }
                }
            }
        };
        rvOnSaleProductList.addOnScrollListener(showHideBackToTopListener);

        // 已下架
        mSaleOutProductFastAdapter = new FastGoodsAdapter(this);
        rvSaleOutProductList.setAdapter(mSaleOutProductFastAdapter);
        LinearLayoutManager mSaleOutLayoutManager = new FastScrollLinearLayoutManager(this);
        rvSaleOutProductList.setLayoutManager(mSaleOutLayoutManager);
        // Mirrors the on-sale wiring; this list's load-more requests the next taken-down page.
        mSaleOutLoadMoreListener = new RecyclerViewAutoLoadMoreListener(rvSaleOutProductList, new LoadMoreListener() {
            @Override
            public void loadMore() {
                doLoadMoreSaleOutGoods();
            }
        });
        rvSaleOutProductList.addOnScrollListener(mSaleOutLoadMoreListener);
        // The same back-to-top listener instance as on the on-sale list.
        rvSaleOutProductList.addOnScrollListener(showHideBackToTopListener);

        // Every edit of the search text, each keystroke included, refreshes page 1 of both lists
        // with the new keyword. Late replies for older keywords are dropped in the refresh
        // callbacks.
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doRefreshOnSaleGoods();
                doRefreshSaleOutGoods();
            }
        });

        // The first load starts last, after both adapters and listeners are in place, because its
        // callbacks write into the adapters.
        doInitData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode
                + ", resultCode = " + resultCode);

        // Only successful returns are handled, so a cancelled add or edit leaves both lists as
        // they are.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                // After a product is added, both lists reload from page 1 and the taken-down tab
                // is shown.
                case ParamConstant.REQUEST_CODE_ADD_PRODUCT:
                    doInitData();
                    doChgTab2SaleOut();
                    break;

                case ParamConstant.REQUEST_CODE_EDIT_PRODUCT: {
                    // The edit screen returns the edited id. 0, the default when the extra is
                    // absent, skips the reload.
                    long productId = data.getLongExtra("productId", 0);
                    if (productId > 0) {
                        reloadProductInline(productId, true);
                    }
                }
                    break;
            }
        }
    }

    /**
     * Fetches one goods item and files it by its in-sale flag. Flag 1 adds or updates the item in
     * the on-sale adapter and removes it from the taken-down adapter; any other value does the
     * reverse. When changeTab is true, the tab that now holds the item is also shown. A non-zero
     * result code or null goods leaves both lists unchanged, but the loading indicator is still
     * hidden.
     */
    private void reloadProductInline(final long productId, final boolean changeTab) {
        Log.d(TAG, "reloadProductInline(" + productId + ")");

        showLoadingProgress();
        mManageProductHttpQuery.requestGetGoodsDetail(productId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Goods>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Goods goods) {
                hideLoadingProgress();

                if (resultCode == 0 && goods != null) {
                    // For example, goods id 42 taken down returns flag 0 and moves from the
                    // on-sale list to the top of the taken-down list, unless that list already
                    // holds it.
                    if (goods.getInSale() == 1) {
                        mOnSaleGoodsFastAdapter.updateOrAdd(goods);
                        mSaleOutProductFastAdapter.removeByGoods(goods);

                        if (changeTab) {
                            doChgTab2OnSale();
                        }
                    } else {
                        mSaleOutProductFastAdapter.updateOrAdd(goods);
                        mOnSaleGoodsFastAdapter.removeByGoods(goods);

                        if (changeTab) {
                            doChgTab2SaleOut();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests page 1 of on-sale goods (status "1") for the trimmed search text and replaces the
     * whole list with the reply. The keyword is captured before the request so the reply can be
     * compared with the search box when it arrives.
     */
    private void doRefreshOnSaleGoods() {
        final String keyword = etSearchContent.getText().toString().trim();
        mManageProductHttpQuery.requestGoodsList(1, "1", keyword, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseGoodsList>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, ResponseGoodsList dataObject) {
                // The counter is decremented before the keyword check, so a dropped reply still
                // counts toward hiding the indicator started by doInitData.
                if (mLoadingProgressCounter.decrementAndGet() == 0) {
                    hideLoadingProgress();
                }

                // A response for a keyword other than the one now in the search box is ignored.
                if (!keyword.equals(etSearchContent.getText().toString().trim())) {
                    return;
                }

                if (dataObject != null) {
                    List<Goods> goodsList = dataObject.getGoodsList();
                    if (goodsList != null) {
                        // Reset only when the rows are replaced; otherwise the rows already shown
                        // and their page counter are kept.
                        mOnSaleListPageNo = 1;
                        // Passes the new row count to the auto-load listener before the rows are
                        // swapped in.
                        mOnSaleLoadMoreListener.updatePreviousTotal(goodsList.size());
                        mOnSaleGoodsFastAdapter.replaceAll(goodsList);
                    }
                }
            }
        });
    }

    /**
     * Requests the page after mOnSaleListPageNo for the current keyword and appends its rows. The
     * page number advances only when the reply holds rows. For example, with 3 pages loaded, page
     * 4 is requested, and the counter becomes 4 only if page 4 is non-empty, so an empty page is
     * requested again on the next load-more.
     */
    private void doLoadMoreOnSaleGoods() {
        final String keyword = etSearchContent.getText().toString().trim();
        mManageProductHttpQuery.requestGoodsList(mOnSaleListPageNo + 1, "1", keyword, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseGoodsList>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, ResponseGoodsList dataObject) {
                if (dataObject != null) {
                    List<Goods> goodsList = dataObject.getGoodsList();
                    if (goodsList != null && goodsList.size() > 0) {
                        mOnSaleListPageNo++;
                        mOnSaleGoodsFastAdapter.append(goodsList);
                    }
                }
            }
        });
    }

    /**
     * Does the same as doRefreshOnSaleGoods for taken-down goods (status "0"); here the counter is
     * checked for null before it is decremented.
     */
    private void doRefreshSaleOutGoods() {
        final String keyword = etSearchContent.getText().toString().trim();
        mManageProductHttpQuery.requestGoodsList(1, "0", keyword, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseGoodsList>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, ResponseGoodsList dataObject) {
                if (mLoadingProgressCounter != null && mLoadingProgressCounter.decrementAndGet() == 0) {
                    hideLoadingProgress();
                }

                if (!keyword.equals(etSearchContent.getText().toString().trim())) {
                    return;
                }

                if (dataObject != null) {
                    List<Goods> goodsList = dataObject.getGoodsList();
                    if (goodsList != null) {
                        mSaleOutListPageNo = 1;
                        mSaleOutLoadMoreListener.updatePreviousTotal(goodsList.size());
                        mSaleOutProductFastAdapter.replaceAll(goodsList);
                    }
                }
            }
        });
    }

    /**
     * Appends the next page of taken-down goods. Unlike the on-sale version, the page number
     * advances whenever the list is non-null, even when it is empty.
     */
    private void doLoadMoreSaleOutGoods() {
        final String keyword = etSearchContent.getText().toString().trim();
        mManageProductHttpQuery.requestGoodsList(mSaleOutListPageNo + 1, "0", keyword, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseGoodsList>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, ResponseGoodsList dataObject) {
                if (dataObject != null) {
                    List<Goods> goodsList = dataObject.getGoodsList();
                    if (goodsList != null) {
                        mSaleOutListPageNo++;
                        mSaleOutProductFastAdapter.append(goodsList);
                    }
                }
            }
        });
    }

    /**
     * Subscribes to the store-info query and handles the reply on the main thread, because it
     * writes a field that UI clicks read. Any shop status other than 0 marks the shop as not
     * normal. Missing info or a missing shop leaves the flag unchanged, and a failure is logged
     * and shown as a tip.
     */
    private void doLoadShopInfo() {
        mManageStoreHttpQuery.getMyStoreInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StoreExistInfo>() {
                    @Override
                    public void call(StoreExistInfo info) {
                        if (info != null && info.getShop() != null) {
                            if (info.getShop().getStatus() != 0) {
                                isShopNormal = false;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        tips.logAndShow(TAG, "Failed to load shop info", throwable, "无法获取店铺状态");
                    }
                });
    }

    /**
     * Shows the indicator and sets the counter to 2, one per list refresh. The shop-status request
     * is not counted, so the indicator can disappear before that reply arrives.
     */
    private void doInitData() {
        showLoadingProgress();
        // The counter is set before either request is sent, so no reply can decrement a counter
        // that has not been set yet.
        mLoadingProgressCounter = new AtomicInteger(2);
        doRefreshOnSaleGoods();
        doRefreshSaleOutGoods();

        // 获取店铺状态
        doLoadShopInfo();
    }

    /**
     * Shows the on-sale list and styles its tab as selected; a background resource of 0 clears the
     * other tab's background.
     */
    private void doChgTab2OnSale() {
        rvOnSaleProductList.setVisibility(View.VISIBLE);
        rvSaleOutProductList.setVisibility(View.GONE);

        tvTabOnSaleProduct.setBackgroundResource(R.drawable.item_tab_left);
        tvTabOnSaleProduct.setTextColor(getResources().getColor(R.color.white));
        tvTabSaleOutProduct.setBackgroundResource(0);
        tvTabSaleOutProduct.setTextColor(getResources().getColor(R.color.common_orange));
    }

    /**
     * The mirror of doChgTab2OnSale: shows the taken-down list and marks its tab as selected.
     */
    private void doChgTab2SaleOut() {
        rvOnSaleProductList.setVisibility(View.GONE);
        rvSaleOutProductList.setVisibility(View.VISIBLE);

        tvTabOnSaleProduct.setBackgroundResource(0);
        tvTabOnSaleProduct.setTextColor(getResources().getColor(R.color.common_orange));
        tvTabSaleOutProduct.setBackgroundResource(R.drawable.item_tab_right);
        tvTabSaleOutProduct.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The ivSearchClose view closes this screen.
     */
    @Click(R.id.ivSearchClose)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.tvTabOnSaleProduct)
    protected void doClickTabOnSaleProduct() {
        doChgTab2OnSale();
    }

    @Click(R.id.tvTabSaleOutProduct)
    protected void doClickTabSaleOutProduct() {
        doChgTab2SaleOut();
    }

    @Click(R.id.tvAddProduct)
    protected void doClickAddProduct() {
        // The result returns through onActivityResult with REQUEST_CODE_ADD_PRODUCT.
        AddProductActivity_.intent(this).startForResult(ParamConstant.REQUEST_CODE_ADD_PRODUCT);
    }

    @Click(R.id.layoutBackToTop)
    protected void doClickBackToTop() {
        // Scrolls whichever list is visible to its top, checking the on-sale list first.
        if (rvOnSaleProductList.getVisibility() == View.VISIBLE) {
            rvOnSaleProductList.smoothScrollToPosition(0);
        } else if (rvSaleOutProductList.getVisibility() == View.VISIBLE) {
            rvSaleOutProductList.smoothScrollToPosition(0);
        }
    }

    /**
     * 上架处理逻辑
     *
     * @param oneRecord
     */
    private void doShowUpProduct(final Goods oneRecord) {
        if (oneRecord == null) {
            return;
        }

        // While the shop is not normal, only the notice dialog is shown and no request is sent.
        // Until doLoadShopInfo answers, the flag is still true.
        if (!isShopNormal) {
            new AlertDialog.Builder(this)
                    .setMessage("您的店铺未通过审核或者状态不状态，不能上架商品")
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok, null)
                    .show();
            return;
        }

        // On confirmation, result 0 fetches the item again with changeTab false, so it moves into
        // the on-sale list while the current tab stays; any other result shows the server message.
        final long goodsId = oneRecord.getId();
        new AlertDialog.Builder(this)
                .setMessage("确定要将此商品上架，对外销售吗？")
                .setPositiveButton("上架", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mManageProductHttpQuery.requestShowUpProduct(goodsId, new BaseHttpQuery.SimpleHttpQueryCallback() {
                            @Override
                            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                                if (resultCode == 0) {
                                    reloadProductInline(goodsId, false);
                                } else {
                                    TipUtil.tipDescription(ManageProductActivity.this, resultMsg);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 删除在售商品
     *
     * @param oneRecord
     */
    private void doRemoveOnSaleProduct(final Goods oneRecord) {
        if (oneRecord == null) {
            return;
        }

        // No confirmation is asked here because the row's delete dialog has already asked. On
        // success, the row is removed from the on-sale adapter only.
        final long goodsId = oneRecord.getId();
        mManageProductHttpQuery.requestRemoveProduct(goodsId, new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                if (resultCode == 0) {
                    mOnSaleGoodsFastAdapter.removeByGoodsId(goodsId);
                } else {
                    TipUtil.tipDescription(ManageProductActivity.this, resultMsg);
                }
            }
        });
    }

    /**
     * 下架处理逻辑
     *
     * @param oneRecord
     */
    private void doPullOutGoods(final Goods oneRecord) {
        if (oneRecord == null) {
            return;
        }

        // On confirmation and result 0, the item is fetched again and moves to the taken-down list
        // without a tab switch; a failure shows the server message.
        final long goodsId = oneRecord.getId();
        new AlertDialog.Builder(this)
                .setMessage("确定要将此商品下架吗？")
                .setPositiveButton("下架", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mManageProductHttpQuery.requestPullOutGoods(goodsId, new BaseHttpQuery.SimpleHttpQueryCallback() {
                            @Override
                            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                                if (resultCode == 0) {
                                    reloadProductInline(goodsId, false);
                                } else {
                                    TipUtil.tipDescription(ManageProductActivity.this, resultMsg);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 删除下架商品
     *
     * @param oneRecord
     */
    private void doRemoveSaleOutProduct(final Goods oneRecord) {
        if (oneRecord == null) {
            return;
        }

        // On success, the row is removed from the taken-down adapter only; a failure shows the
        // server message.
        final long goodsId = oneRecord.getId();
        mManageProductHttpQuery.requestRemoveProduct(goodsId, new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                if (resultCode == 0) {
                    mSaleOutProductFastAdapter.removeByGoodsId(goodsId);
                } else {
                    TipUtil.tipDescription(ManageProductActivity.this, resultMsg);
                }
            }
        });
    }

    /**
     * Looks up the row's child views once per inflated row so that binding does not search for
     * them again.
     */
    static class FastGoodsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutDownProduct;
        LinearLayout layoutUpdateProduct;
        TextView viewPrice;
        TextView viewName;
        ImageView viewThumbnail;

        LinearLayout layoutEditProduct;
        LinearLayout layoutDelProduct;

        FastGoodsViewHolder(View v) {
            super(v);

            layoutDownProduct = (LinearLayout) v.findViewById(R.id.layoutDownProduct);
            layoutUpdateProduct = (LinearLayout) v.findViewById(R.id.layoutUpdateProduct);
            viewPrice = (TextView) v.findViewById(R.id.tvProductPrice);
            viewName = (TextView) v.findViewById(R.id.tvProductName);
            viewThumbnail = (ImageView) v.findViewById(R.id.ivProductImg);
            layoutEditProduct = (LinearLayout) v.findViewById(R.id.layoutEditProduct);
            layoutDelProduct = (LinearLayout) v.findViewById(R.id.layoutDelProduct);
        }
    }

    /**
     * Every method that changes mGoodsList sends the matching notify call right after the change,
     * so the RecyclerView redraws only the affected rows.
     */
    class FastGoodsAdapter extends RecyclerView.Adapter<FastGoodsViewHolder> {

        List<Goods> mGoodsList = new ArrayList<>();
        Context mContext;

        FastGoodsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public FastGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.include_manage_product_list_item, parent, false);
            return new FastGoodsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FastGoodsViewHolder vh, int position) {
            // oneRecord is final, so the click listeners set below act on the goods bound to this
            // row at bind time.
            final Goods oneRecord = mGoodsList.get(position);

            // Flag 1 shows the take-down button and any other value shows the put-on-sale button.
            // Both visibilities are set on every bind because rows are reused.
            if (oneRecord.getInSale() == 1) {
                vh.layoutDownProduct.setVisibility(View.VISIBLE);
                vh.layoutUpdateProduct.setVisibility(View.GONE);
            } else {
                vh.layoutDownProduct.setVisibility(View.GONE);
                vh.layoutUpdateProduct.setVisibility(View.VISIBLE);
            }

            // If changeFromF2Y throws, the failure is logged and the text is not set, so a reused
            // row keeps its previous price text.
            try {
                vh.viewPrice.setText(AmountUtils.changeF2Y(String.valueOf(oneRecord.getNowPrice())));
            } catch (Exception e) {
                Log.w(TAG, "Failed to changeF2Y(" + oneRecord.getNowPrice() + ")", e);
            }
            vh.viewName.setText(oneRecord.getGoodsName());

            final String imgUrl = oneRecord.getThumbnailUrl();
            // A blank URL clears the image so a reused row does not keep another goods item's
            // picture.
            if (StringUtil.isNotBlank(imgUrl)) {
                ResizableImageLoader.display(-3, imgUrl, vh.viewThumbnail);
            } else {
                vh.viewThumbnail.setImageDrawable(null);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity_.intent(ManageProductActivity.this)
                            .productId(oneRecord.getId())
                            .showMerchantCode(true)
                            .start();
                }
            });

            vh.layoutDownProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPullOutGoods(oneRecord);
                }
            });

            vh.layoutUpdateProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShowUpProduct(oneRecord);
                }
            });

            // The edit result returns to onActivityResult, which reloads this item with changeTab
            // true.
            vh.layoutEditProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddProductActivity_.intent(ManageProductActivity.this)
                            .productId(oneRecord.getId())
                            .startForResult(ParamConstant.REQUEST_CODE_EDIT_PRODUCT);
                }
            });

            vh.layoutDelProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageProductActivity.this);
                    builder.setMessage("你确定要删除这件商品吗？");
                    builder.setTitle("删除商品");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The bound goods' in-sale flag picks which adapter loses the row.
                            if (oneRecord.getInSale() == 1) {
                                doRemoveOnSaleProduct(oneRecord);
                            } else {
                                doRemoveSaleOutProduct(oneRecord);
                            }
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
            });
        }

        @Override
        public int getItemCount() {
            return mGoodsList.size();
        }

        /**
         * Adds rows at the end and notifies only the new range. For example, 20 rows plus 10 more
         * notifies an insertion of 10 rows starting at position 20.
         */
        void append(List<Goods> goodsList) {
            int previousCount = getItemCount();

            mGoodsList.addAll(goodsList);

            notifyItemRangeInserted(previousCount, goodsList.size());
        }

        /**
         * Swaps in the full list and redraws every row, which a first-page refresh needs because
         * row count and content can both change.
         */
        void replaceAll(List<Goods> goodsList) {
            mGoodsList.clear();
            mGoodsList.addAll(goodsList);

            notifyDataSetChanged();
        }

        /**
         * Scans linearly for the first goods with this id and returns -1 when none matches.
         */
        private int findItemPosition(long goodsId) {
            int position = -1;

            for (int i = 0, count = getItemCount(); i < count; ++i) {
                Goods item = mGoodsList.get(i);
                if (item.getId() == goodsId) {
                    position = i;
                    break;
                }
            }

            return position;
        }

        /**
         * An item already in the list is replaced in place; a new item is inserted at position 0,
         * so it appears at the top.
         */
        void updateOrAdd(Goods goods) {
            int position = findItemPosition(goods.getId());
            if (position >= 0) {
                mGoodsList.set(position, goods);
                notifyItemChanged(position);
            } else {
                mGoodsList.add(0, goods);
                notifyItemInserted(0);
            }
        }

        void removeByGoods(Goods goods) {
            if (goods != null) {
                removeByGoodsId(goods.getId());
            }
        }

        /**
         * Does nothing when the id is not in this adapter, which lets reloadProductInline call it
         * on the other list without checking first.
         */
        void removeByGoodsId(long goodsId) {
            int position = findItemPosition(goodsId);
            if (position >= 0) {
                mGoodsList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }
}
