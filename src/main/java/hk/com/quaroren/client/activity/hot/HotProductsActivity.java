/*
 * Shows a two-column, endlessly scrolling grid of goods for one goods tag, and opens a product's
 * detail screen when its item is tapped. The page title comes from the entryName extra, else from
 * the tag's title, else a fixed default. doAfterInit wires the header buttons, adapter, layout
 * manager and two scroll listeners, then requests the first page. loadMoreHotProducts lets only
 * one request run at a time through mLoadingData. Results arrive on the main thread, where they
 * are appended to the adapter and the page counter is advanced.
 */
package hk.com.quaroren.client.activity.hot;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.goods.GoodsZoneHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.GoodsTag;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.LoadMoreListener;
import hk.com.quaroren.client.commonview.ResizableImageLoader;
import hk.com.quaroren.client.commonview.recyclerview.RecyclerViewAutoLoadMoreListener;
import hk.com.quaroren.client.view.FastScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@EActivity(R.layout.activity_hot_products)
public class HotProductsActivity extends BaseActivity {

    private static final String TAG = HotProductsActivity.class.getSimpleName();

    /**
     * Defaults to the HOT_SALE code when the starting intent does not pass this extra.
     */
    @Extra
    protected int goodsTag = GoodsTag.HOT_SALE.getCode();

    /**
     * When not blank, this overrides the tag-based page title.
     */
    @Extra
    protected String entryName;

    @ViewById
    protected LinearLayout btnBackToTop;

    @ViewById
    protected RecyclerView rvHotProductList;

    @ViewById
    protected RelativeLayout layoutTop;

    private GoodsZoneHttpQuery mGoodsZoneHttpQuery;

    private HotProductsAdapter mHotProductsAdapter;

    /**
     * Records whether btnBackToTop is visible, so its visibility changes only when scrolling
     * crosses the threshold and not on every scroll event.
     */
    private AtomicBoolean mBackToTopShown = new AtomicBoolean(false);

    /**
     * True while a page request is in flight. It is set in loadMoreHotProducts and cleared in the
     * finally block of both result callbacks.
     */
    private AtomicBoolean mLoadingData = new AtomicBoolean(false);

    /**
     * Next page number to request. It starts at 1 and advances only on a successful response.
     */
    private int mHotSalePageNo = 1;

    @AfterViews
    protected void doAfterInit() {
        mGoodsZoneHttpQuery = new GoodsZoneHttpQuery(this);
        String pageTitle = "商品专区";

        if (StringUtil.isNotBlank(entryName)) {
            pageTitle = entryName;
        } else {
            // An unknown code gives null here, and the default title is kept.
            GoodsTag tagObj = GoodsTag.getGoodsTag(goodsTag);
            if (tagObj != null) {
                pageTitle = tagObj.getTitle();
            }
        }

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText(pageTitle);

        // The first header button opens an in-app web page with a fixed title; the second starts
        // the main screen.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(HotProductsActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                        .title("联系我们")
                        .start();
            }
        });

        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(HotProductsActivity.this).start();
            }
        });

        mHotProductsAdapter = new HotProductsAdapter(this);
        rvHotProductList.setAdapter(mHotProductsAdapter);
        // Tells the RecyclerView that its own size does not change when items are added.
        rvHotProductList.setHasFixedSize(true);
        rvHotProductList.setLayoutManager(new FastScrollGridLayoutManager(this, 2));
        // May fire repeatedly near the end of the list. The extra calls are ignored while a
        // request is in flight.
        rvHotProductList.addOnScrollListener(new RecyclerViewAutoLoadMoreListener(rvHotProductList, new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreHotProducts();
            }
        }));

        rvHotProductList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast requires the grid layout manager to be a LinearLayoutManager subtype.
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // The button shows once the first visible index exceeds 2 and hides again at 2 or
                // below. For example, scrolling from item 2 to item 3 shows it once, and later
                // scrolls at item 5 skip setVisibility because the flag is already true.
                if (position > 2 && !mBackToTopShown.get() && mBackToTopShown.compareAndSet(false, true)) {
                    HotProductsActivity.this.btnBackToTop.setVisibility(View.VISIBLE);
                } else if(position <= 2 && mBackToTopShown.get() && mBackToTopShown.compareAndSet(true, false)) {
                    HotProductsActivity.this.btnBackToTop.setVisibility(View.GONE);
                }
            }
        });

        // Initial load of page 1. Later pages come from the auto-load listener.
        loadMoreHotProducts();
    }

    @Click(R.id.btnBack)
    protected void doClickBack() {
        this.finish();
    }

    @Click(R.id.btnBackToTop)
    protected void doClickBackToTop() {
        this.rvHotProductList.smoothScrollToPosition(0);
    }

    private void loadMoreHotProducts() {
        // Only the caller that flips the flag from false to true sends a request. Overlapping
        // calls return without doing anything.
        if (mLoadingData.compareAndSet(false, true)) {
            // observeOn moves the callbacks to the main thread, since they touch views and the
            // adapter.
            mGoodsZoneHttpQuery.listSpecialGoods(goodsTag, mHotSalePageNo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<Goods>>() {
                        @Override
                        public void call(List<Goods> goodsList) {
                            try {
                                HotProductsActivity.this.hideLoadingProgress();
                                // After the first successful response the next request asks for
                                // page 2. An empty page still advances the counter.
                                mHotSalePageNo++;
                                mHotProductsAdapter.append(goodsList);
                            } finally {
                                // Cleared in finally so that an exception while appending cannot
                                // block all later loads.
                                mLoadingData.compareAndSet(true, false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            try {
                                HotProductsActivity.this.hideLoadingProgress();
                                // On failure the page number is not advanced, so the next trigger
                                // requests the same page again. The error is also sent to the
                                // crash reporter.
                                Log.w(TAG, "Failed to load special goods", t);
                                CrashReport.postCatchedException(t);
                            } finally {
                                mLoadingData.compareAndSet(true, false);
                            }
                        }
                    });
        }
    }


    /**
     * Holds a list that only grows. Each response is appended at the end.
     */
    class HotProductsAdapter extends RecyclerView.Adapter<HotProductViewHolder> {

        List<Goods> mGoodsList = new ArrayList<Goods>();

        Context mContext;

        HotProductsAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public HotProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.include_one_product_item_content, parent, false);
            return new HotProductViewHolder(v);
        }

        @Override
        public void onBindViewHolder(HotProductViewHolder vh, int position) {
            // Declared final so the click listener below can capture this record.
            final Goods oneRecord = mGoodsList.get(position);

            String imgUrl = oneRecord.getThumbnailUrl();
            // A blank URL clears the image, so a recycled holder does not keep showing the
            // previous product's picture.
            if (StringUtil.isNotBlank(imgUrl)) {
                ResizableImageLoader.display(ViewGroup.LayoutParams.WRAP_CONTENT, imgUrl,
                        vh.ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS, null);
            } else {
                vh.ivProductImg.setImageDrawable(null);
            }

            vh.tvProductName.setText(oneRecord.getGoodsName());
            vh.tvProductPrice.setText("¥" + oneRecord.showNowPriceYuan());
            vh.tvProductStock.setText(String.valueOf(oneRecord.getViewNumber()));
            // Only a value of 1 shows the video mark. Both branches set visibility because holders
            // are reused across rows.
            if (oneRecord.getHasVideo() == 1) {
                vh.ivVideoMark.setVisibility(View.VISIBLE);
            } else {
                vh.ivVideoMark.setVisibility(View.GONE);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity_.intent(HotProductsActivity.this).productId(oneRecord.getId()).start();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mGoodsList.size();
        }

        void append(List<Goods> data) {
            // The size is captured before addAll, so the inserted range starts at the old end. For
            // example, 20 existing items plus 10 new ones notifies the range starting at 20 with
            // length 10, and an empty page notifies a zero-length range.
            int oldSize = getItemCount();
            mGoodsList.addAll(data);

            notifyItemRangeInserted(oldSize, data.size());
        }
    }


    /**
     * Looks up the item's child views once, so binding a row does not search the view tree again.
     */
    static class HotProductViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProductImg;

        ImageView ivVideoMark;

        TextView tvProductName;

        TextView tvProductPrice;

        TextView tvProductStock;

        HotProductViewHolder(View v) {
            super(v);
            ivProductImg = (ImageView) v.findViewById(R.id.ivProductImg);
            ivVideoMark = (ImageView) v.findViewById(R.id.ivVideoMark);
            tvProductName = (TextView) v.findViewById(R.id.tvProductName);
            tvProductPrice = (TextView) v.findViewById(R.id.tvProductPrice);
            tvProductStock = (TextView) v.findViewById(R.id.tvProductStock);
        }
    }
}
