/*
 * Shows one shop's detail screen, starting from a shop id extra, a Shop extra, or both.
 * doAfterInit wires the views and adapters, shows any passed shop at once, and then doLoadData
 * sends four independent requests: shop detail, recommended goods, the first page of hot goods,
 * and live play info. Each callback fills its own part of the screen, and the callbacks may finish
 * in any order. The photo pager and the recommended-goods pager are built by splitting a list into
 * fixed-size pages, each with a dot indicator kept in step by ViewPagerChangeListener. The
 * hot-sale grid grows page by page when the finger lifts at the bottom of the scroll view, and the
 * first-page callback and the load-more path share one page counter and two flags.
 */
package hk.com.quaroren.client.activity.search;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.CommonViewPagerAdapter;
import hk.com.quaroren.client.activity.base.ProductSimpleAdapter;
import hk.com.quaroren.client.activity.chat.ShopChatActivity_;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.video.ShopLivePlayerActivity_;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.shop.StoreHttpQuery;
import hk.com.quaroren.client.business.http.video.VideoHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.ShopPhoto;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.business.model.video.ShopLivePlayInfo;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;
import hk.com.quaroren.client.util.PageUtil;
import hk.com.quaroren.client.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 店铺详情页面
 *
 */
@EActivity(R.layout.activity_store_detail)
public class StoreDetailActivity extends BaseActivity {
    /**
     * Log tag for the bottom-detection, chat and live-info messages below.
     */
    private static final String TAG = StoreDetailActivity.class.getSimpleName();

    /**
     * Single child of svStoreContent. Its height minus the scroll view's height is the largest
     * scroll offset, which the touch listener compares against to detect the bottom.
     */
    @ViewById
    protected LinearLayout layoutScrollViewRoot;

    @ViewById
    protected ScrollView svStoreContent;

    @ViewById
    protected RelativeLayout layoutTop;

    // 店铺基本信息
    @ViewById
    protected ViewPager vpTopAd;

    @ViewById
    protected LinearLayout layoutTopAdSign;

    @ViewById
    protected RoundImageView ivStoreImg;

    @ViewById
    protected TextView tvStoreName;

    @ViewById
    protected TextView tvStoreLocation;

    @ViewById
    protected TextView tvStoreIntro;

    /**
     * Made visible only from the shop-detail callback, and only for a logged-in user who is not
     * the shop's own user. doClickStartChat checks the user id again before opening a chat.
     */
    @ViewById(R.id.btnStartChat)
    protected Button btnStartChat;

    /**
     * Enabled only after live play info arrives. doClickPlayShopLive also does nothing while
     * mShopLivePlayInfo is still null.
     */
    @ViewById(R.id.btnPlayShopLive)
    protected Button btnPlayShopLive;

    @ViewById
    protected ImageView ivStoreIcon;

    // 店铺商品列表
    @ViewById
    protected LinearLayout layoutTitleStoreProduct;

    @ViewById
    protected ViewPager vpStoreProduct;

    @ViewById
    protected LinearLayout layoutStoreProductVpSign;

    // 热销商品列表
    @ViewById
    protected LinearLayout layoutTitleHotSale;

    @ViewById
    protected MyGridView gvHotSale;

    // loading more
    @ViewById
    protected LinearLayout layoutLoadingMoreProducts;

    @ViewById
    protected LinearLayout layoutNoMoreProducts;


    /**
     * Every request in doLoadData is sent only when this is positive. If only a Shop is passed,
     * that shop is shown but no lists or live info are fetched.
     */
    @Extra
    protected long shopId = 0;

    /**
     * Replaced by the fetched detail when that request succeeds. The refresh, image-click and chat
     * handlers each null-check it before use.
     */
    @Extra
    protected Shop shopInfo = null;


    /**
     * Set by the live-info subscription and stays null until a non-null result arrives.
     */
    private ShopLivePlayInfo mShopLivePlayInfo;
    private StoreHttpQuery mStoreHttpQuery;
    private VideoHttpQuery mVideoHttpQuery;


    /**
     * Top-pager pages, their titles and their indicator dots, kept index-aligned.
     * doRefreshStoreBaseInfo clears and refills these same list objects instead of replacing them,
     * then notifies mTopAdViewPagerAdapter.
     */
    private final List<View> mTopAdViews = new ArrayList<View>(0);
    private final List<String> mTopAdTitles = new ArrayList<String>(0);
    private final List<View> mTopAdSigns = new ArrayList<View>(0);
    private CommonViewPagerAdapter mTopAdViewPagerAdapter = null;

    /**
     * Unlike the top pager, this adapter and its listener are created again on each
     * doRefreshRecommendProductList call.
     */
    private CommonViewPagerAdapter mStoreProductViewPagerAdapter = null;
    private final List<View> mStoreProductViews = new ArrayList<>(0);
    private final List<String> mStoreProductTitles = new ArrayList<>(0);
    private final List<View> mStoreProductSigns = new ArrayList<View>(0);
    /**
     * Backs gvHotSale. Both the first-page callback and the load-more callback append to it.
     */
    private ProductSimpleAdapter mHotSaleProductAdapter = null;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Set while a load-more request is in flight so that repeated touches do not send overlapping
     * requests.
     */
    private boolean mLoadingMoreHotSaleProducts = false;
    /**
     * Turns false after a load-more page comes back null or empty. It is never set back to true in
     * this class.
     */
    private boolean mHasMoreHotSaleProducts = true;
    /**
     * Number of the last hot-sale page appended; load-more asks for this plus one.
     */
    private int mHotSaleProductPageNo = 1;



    /**
     * Runs once the annotated views are injected. The adapters must exist before
     * doRefreshStoreBaseInfo calls notifyDataSetChanged and before any request callback appends to
     * mHotSaleProductAdapter, which is why the extras are checked only at the end.
     */
    @AfterViews
    protected void doAfterInit() {
        // Created before anything else, since both doLoadData and the load-more path use them.
        mStoreHttpQuery = new StoreHttpQuery(this);
        mVideoHttpQuery = new VideoHttpQuery(this);
        // 标题
        ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("商铺明细");
        // First right-hand top button opens a web page titled for contacting support.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(StoreDetailActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
            }
        });
        // Second right-hand top button starts the main activity.
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(StoreDetailActivity.this).start();
            }
        });



        // detect scroll to bottom to load more
        svStoreContent.setOnTouchListener(new View.OnTouchListener() {
            private int mLastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checks only when the finger lifts. For example, with content 2400 px tall in a
                // 1600 px viewport, the bottom is reached when scrollY equals 800, and only then
                // is load-more attempted.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mLastY = svStoreContent.getScrollY();
                    if (mLastY == layoutScrollViewRoot.getHeight() - svStoreContent.getHeight()) {
                        Log.d(TAG, "scroll to bottom");
                        doLoadingMoreHotSaleProducts();
                    }
                }
                // Returning false leaves the event to the scroll view, so normal scrolling keeps
                // working.
                return false;
            }
        });


        // 店铺基本信息区域
        mTopAdViewPagerAdapter = new CommonViewPagerAdapter(mTopAdViews, mTopAdTitles);
        vpTopAd.setAdapter(mTopAdViewPagerAdapter);
        // The listener gets mTopAdSigns itself, so it sees the dots as they are rebuilt by later
        // refreshes.
        vpTopAd.setOnPageChangeListener(new ViewPagerChangeListener(mTopAdSigns));

        // 店铺商品列表
        TextView tvStoreProductItemName = (TextView) layoutTitleStoreProduct.findViewById(R.id.tvItemName);
        tvStoreProductItemName.setTextColor(getResources().getColor(R.color.common_blue));
        tvStoreProductItemName.setText("店铺商品");

        // 热销商品列表
        TextView tvHotSaleItemName = (TextView) layoutTitleHotSale.findViewById(R.id.tvItemName);
        tvHotSaleItemName.setTextColor(Color.parseColor("#fc7256"));
        tvHotSaleItemName.setText("热卖商品");
        // A grid item's click looks up its Goods by position and opens that product's detail. A
        // null item is ignored.
        mHotSaleProductAdapter = new ProductSimpleAdapter(this);
        gvHotSale.setAdapter(mHotSaleProductAdapter);
        gvHotSale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Goods goods = mHotSaleProductAdapter.getItem(position);
                if (goods != null) {
                    ProductDetailActivity_.intent(StoreDetailActivity.this).productId(goods.getId()).start();
                }
            }
        });

        // loading more
        layoutLoadingMoreProducts.setVisibility(View.GONE);
        layoutNoMoreProducts.setVisibility(View.GONE);

        // 判断参数是否为空
        if (shopId <= 0 && shopInfo == null) {
            TipUtil.tipDescription(this, "参数为空");
            finish();
        }
        else {
            // A passed-in shop is drawn immediately, and doLoadData then overwrites it with fresh
            // detail when shopId is positive.
            if(shopInfo != null) {
                // 已有信息,先刷新出来
                doRefreshStoreBaseInfo();
            }
            // 加载数据
            doLoadData();
        }
    }

    /**
     * load more
     */
    private void doLoadingMoreHotSaleProducts() {
        // Returns at once if a request is in flight or the grid is still empty, which covers the
        // case where the first page has not arrived or had no items. Once mHasMoreHotSaleProducts
        // is false it only shows the no-more footer and sends no request.
        if (!mLoadingMoreHotSaleProducts) {
            if (mHotSaleProductAdapter != null && mHotSaleProductAdapter.getCount() > 0) {
                if (!mHasMoreHotSaleProducts) {
                    layoutNoMoreProducts.setVisibility(View.VISIBLE);
                    layoutLoadingMoreProducts.setVisibility(View.GONE);
                }
                else {
                    mLoadingMoreHotSaleProducts = true;
                    layoutLoadingMoreProducts.setVisibility(View.VISIBLE);
                    // Asks for the page after the last one appended. For example, after page 1 it
                    // requests 2, and a non-empty reply moves mHotSaleProductPageNo to 2.
                    mStoreHttpQuery.requestGetHotGoodsList(shopId, (mHotSaleProductPageNo + 1), new BaseHttpQuery.BaseListHttpQueryCallback<Goods>() {
                        @Override
                        public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<Goods> dataList) {
                            // The flag and the loading footer are cleared on every result,
                            // failures included. A failed request leaves the page number
                            // unchanged, so the next touch at the bottom asks for the same page
                            // again.
                            mLoadingMoreHotSaleProducts = false;
                            layoutLoadingMoreProducts.setVisibility(View.GONE);
                            if (resultCode == 0) {
                                // A successful but null or empty page ends paging for good and
                                // shows the no-more footer.
                                if (dataList == null || dataList.isEmpty()) {
                                    // has no more
                                    mHasMoreHotSaleProducts = false;
                                    layoutNoMoreProducts.setVisibility(View.VISIBLE);
                                } else {
                                    if (!dataList.isEmpty()) {
                                        // 增加页码
                                        mHotSaleProductPageNo++;

                                        mHotSaleProductAdapter.addAll(dataList);
                                        mHotSaleProductAdapter.notifyDataSetChanged();

                                        // 滚动消息到底部
                                        svStoreContent.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                svStoreContent.pageScroll(ScrollView.FOCUS_DOWN);
                                            }
                                        }, 50);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private void doLoadData() {
        // Nothing is requested without a positive shop id. The four requests below are sent back
        // to back and do not wait for each other.
        if (shopId > 0) {
            // 获取店铺详情
            showLoadingProgress();
            // Named reference to this activity, used for the LoginUtil calls inside the anonymous
            // callback.
            final StoreDetailActivity activity = StoreDetailActivity.this;
            mStoreHttpQuery.requestGetShopDetail(shopId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Shop>() {
                @Override
                public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Shop dataObject) {
                    hideLoadingProgress();
                    // A failed request or a null shop shows a tip and closes the screen, even if a
                    // passed-in shop was already shown.
                    if (resultCode == 0 && dataObject != null) {
                        // 店铺基本信息
                        shopInfo = dataObject;
                        doRefreshStoreBaseInfo();
                        // The chat button appears only when the user is logged in and their id
                        // differs from the shop's user id; otherwise it is left as the layout set
                        // it.
                        if (LoginUtil.isLogined(activity)) {
                            // 登录用户则判断是否店铺主对话
                            if (shopInfo != null) {
                                long shopUserId = shopInfo.getUserId();
                                long currUserId = LoginUtil.getLoginedUserId(activity);
                                if (currUserId != shopUserId) {
                                    btnStartChat.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        TipUtil.tipDescription(StoreDetailActivity.this, "获取商品信息失败");
                        finish();
                    }
                }
            });

            // 初始化店铺商品列表
            mStoreHttpQuery.requestGetRecommendGoodsList(shopId, 1, new BaseHttpQuery.BaseListHttpQueryCallback<Goods>() {
                @Override
                public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<Goods> dataList) {
                    if (resultCode == 0 && dataList != null) {
                        doRefreshRecommendProductList(dataList);
                    }
                }
            });

            // 初始化热销商品列表
            mStoreHttpQuery.requestGetHotGoodsList(shopId, 1, new BaseHttpQuery.BaseListHttpQueryCallback<Goods>() {
                @Override
                public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<Goods> dataList) {
                    if (resultCode == 0 && dataList != null) {
                        mHotSaleProductPageNo = 1;
                        mHotSaleProductAdapter.addAll(dataList);
                        mHotSaleProductAdapter.notifyDataSetChanged();
                    }
                }
            });

            // 获取直播播放地址
            mVideoHttpQuery.getShopLivePlayUrl(shopId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ShopLivePlayInfo>() {
                        @Override
                        public void call(ShopLivePlayInfo playInfo) {
                            if (playInfo != null) {
                                mShopLivePlayInfo = playInfo;
                                btnPlayShopLive.setEnabled(true);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.w(TAG, "Failed to get shop live play info", e);
                            CrashReport.postCatchedException(e);
                        }
                    });
        }
    }

    /**
     * 加载处理推荐商品列表
     */
    private void doRefreshRecommendProductList(List<Goods> dataList) {
        // Rebuilds the recommended-goods pager from scratch. It clears the old pages, titles and
        // dots, then lays the goods out two per page with one dot per page.
        if (dataList != null) {
            // reset data
            mStoreProductViews.clear();
            mStoreProductTitles.clear();
            layoutStoreProductVpSign.removeAllViews();
            mStoreProductSigns.clear();

            int recordTotalCount = dataList.size();

            // 一页2个产品
            int pageCount = PageUtil.getPageCount(recordTotalCount, 2);
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                // 分页点
                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(15, 15);
                vlp.setMargins(5, 0, 5, 0);

                // Slots of one inflated page, in index order: slot 0 is the left product and slot
                // 1 the right.
                List<LinearLayout> recordViewList = new ArrayList<>(2);
                View itemView = LayoutInflater.from(this).inflate(R.layout.include_2_product_vp_item, null);
                recordViewList.add((LinearLayout)itemView.findViewById(R.id.layoutProduct1));
                recordViewList.add((LinearLayout)itemView.findViewById(R.id.layoutProduct2));

                for (int i = 0; i < 2; i++) {
                    LinearLayout layoutProductInfo = recordViewList.get(i);

                    // Slot i of page p shows goods p*2+i. For example, with 5 goods, page 2 shows
                    // index 4 and its second slot (index 5) is past the end, so it gets the blank
                    // branch.
                    int recordIndex = pageIndex * 2 + i;
                    Goods oneGoods = null;
                    if (recordIndex < recordTotalCount) {
                        oneGoods = dataList.get(recordIndex);
                    }

                    ImageView ivProductImg = (ImageView)layoutProductInfo.findViewById(R.id.ivProductImg);
                    ImageView ivProductIcon = (ImageView)layoutProductInfo.findViewById(R.id.ivProductIcon);
                    TextView tvProductName = (TextView)layoutProductInfo.findViewById(R.id.tvProductName);
                    TextView tvProductPrice = (TextView)layoutProductInfo.findViewById(R.id.tvProductPrice);
                    TextView tvProductStock = (TextView)layoutProductInfo.findViewById(R.id.tvProductStock);

                    if (oneGoods != null) {
                        // oneGoods is assigned after it is declared, so it is not effectively
                        // final. This final copy is what the anonymous click listener captures.
                        final Goods finalOneGoods = oneGoods; // 闭包
                        layoutProductInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProductDetailActivity_.intent(StoreDetailActivity.this).productId(finalOneGoods.getId()).start();
                            }
                        });

                        String imgUrl = oneGoods.getThumbnailUrl();
                        // The image is loaded only for a non-blank URL; otherwise the image view
                        // keeps whatever the inflated layout gives it.
                        if (StringUtil.isNotBlank(imgUrl)) {
                            mImageLoader.displayImage(imgUrl, ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS, null);
                        }

                        tvProductName.setText(oneGoods.getGoodsName());
                        tvProductPrice.setText("¥" + oneGoods.showNowPriceYuan());
                        tvProductStock.setText("0"); // 库存本页都是0
                    }
                    else {
                        // An empty slot has its texts cleared and gets no click listener.
                        tvProductName.setText("");
                        tvProductPrice.setText("");
                        tvProductStock.setText("");
                    }
                }

                // Pages carry empty titles so that the titles list stays index-aligned with the
                // pages list.
                mStoreProductViews.add(itemView);
                mStoreProductTitles.add("");

                // 分页点
                View one_sign = new View(this);
                one_sign.setLayoutParams(vlp);
                one_sign.setBackgroundResource(R.drawable.v6_dot_1);
                // The first page's dot starts highlighted, matching the listener's starting
                // oldPosition of 0.
                if (mStoreProductViews.size() == 1) {
                    one_sign.setBackgroundResource(R.drawable.v6_dot_1_on);
                }
                one_sign.setPadding(0, 0, 12, 0);
                layoutStoreProductVpSign.addView(one_sign);
                mStoreProductSigns.add(one_sign);
            }
            // A new listener is made here, so its oldPosition starts again at 0 for the new set of
            // dots.
            mStoreProductViewPagerAdapter = new CommonViewPagerAdapter(mStoreProductViews, mStoreProductTitles);
            vpStoreProduct.setAdapter(mStoreProductViewPagerAdapter);
            vpStoreProduct.setOnPageChangeListener(new ViewPagerChangeListener(mStoreProductSigns));
        }
    }

    /**
     * 刷新店铺基本信息
     */
    private void doRefreshStoreBaseInfo() {
        // Fills the shop's image, name, address and intro, then rebuilds the photo pager. Inside
        // photos come first and outside photos after them, four per page.
        if (shopInfo != null) {
            String shopImgUrl = shopInfo.getThumbnailImageUrl();
            if (StringUtil.isNotBlank(shopImgUrl)) {
                mImageLoader.displayImage(shopImgUrl, ivStoreImg, CfgConstant.DISPLAY_IMG_OPTIONS, null);
            }

            tvStoreName.setText(shopInfo.getName());
            tvStoreLocation.setText(shopInfo.getAddressOrig());
            tvStoreIntro.setText(shopInfo.getIntro());


            // 店铺基本信息区域
            mTopAdViews.clear();
            mTopAdTitles.clear();
            layoutTopAdSign.removeAllViews();
            mTopAdSigns.clear();

            List<ShopPhoto> photoList = new ArrayList<>(0);
            if (shopInfo.getInnerPhotoList() != null) {
                // 室内
                photoList.addAll(shopInfo.getInnerPhotoList());
            }
            if (shopInfo.getOuterPhotoList() != null) {
                // 室外
                photoList.addAll(shopInfo.getOuterPhotoList());
            }

            // 点击时浏览大图用
            final ArrayList<String> imgUrlList = new ArrayList<>(0);
            // Built index-for-index with photoList, and a null photo becomes an empty string. This
            // keeps a tapped image's recordIndex pointing to the same entry in the slideshow list.
            for (ShopPhoto shopPhoto : photoList) {
                if (shopPhoto == null) {
                    imgUrlList.add("");
                } else {
                    imgUrlList.add(shopPhoto.getUrl());
                }
            }


            // An empty photo list produces no pages, but the adapter is still notified below so
            // that any earlier pages disappear.
            if (photoList != null && !photoList.isEmpty()) {
                int recordTotalCount = photoList.size();
                // 一页4个图片
                int pageCount = PageUtil.getPageCount(recordTotalCount, 4);
                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(15, 15);
                    vlp.setMargins(5, 0, 5, 0);

                    List<ImageView> imageViewList = new ArrayList<>(4);
                    View contentView = LayoutInflater.from(this).inflate(R.layout.include_store_4_image_item, null);
                    imageViewList.add((ImageView)contentView.findViewById(R.id.ivImage01));
                    imageViewList.add((ImageView)contentView.findViewById(R.id.ivImage02));
                    imageViewList.add((ImageView)contentView.findViewById(R.id.ivImage03));
                    imageViewList.add((ImageView)contentView.findViewById(R.id.ivImage04));

                    for (int i = 0; i < 4; i++) {
                        final ImageView imageView = imageViewList.get(i);

                        String imgUrl = null;
                        // Final so the click listener can capture it. For example, page 1 slot 2
                        // gives index 6, and tapping it opens the slideshow at entry 6.
                        final int recordIndex = pageIndex * 4 + i;
                        if (recordIndex < recordTotalCount) {
                            ShopPhoto shopPhoto = photoList.get(recordIndex);
                            if (shopPhoto != null) {
                                imgUrl = shopPhoto.getUrl();
                            }
                        }

                        // Only a non-blank URL gets an image and a click listener. A missing
                        // photo, or an empty slot on the last page, has its drawable cleared and
                        // is not clickable.
                        if (StringUtil.isNotBlank(imgUrl)) {
                            mImageLoader.displayImage(imgUrl, imageView, CfgConstant.DISPLAY_IMG_OPTIONS, null);
                            // 点击时浏览大图
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openSlideShowImgPage(recordIndex, imgUrlList);
                                }
                            });
                        }
                        else {
                            // 无图片
                            imageView.setImageDrawable(null);
                        }
                    }

                    mTopAdViews.add(contentView);
                    mTopAdTitles.add("");

                    // 分页点
                    View one_sign = new View(this);
                    one_sign.setLayoutParams(vlp);
                    one_sign.setBackgroundResource(R.drawable.v6_dot_1);
                    if (mTopAdViews.size() == 1) {
                        one_sign.setBackgroundResource(R.drawable.v6_dot_1_on);
                    }
                    one_sign.setPadding(0, 0, 12, 0);
                    layoutTopAdSign.addView(one_sign);
                    mTopAdSigns.add(one_sign);
                }
            }
            // Called after the view, title and dot lists have been fully rebuilt, so the pager
            // reads a consistent set.
            mTopAdViewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * View Pager Listener
     */
    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0 to match the first dot, which is highlighted when it is built.
         */
        private int oldPosition = 0;

        private List<View> signsList = new ArrayList<View>(0);

        private ViewPagerChangeListener(List<View> signsList) {
            this.signsList = signsList;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Un-highlights the old dot before highlighting the new one, so reselecting the same
            // page still leaves it highlighted.
            signsList.get(oldPosition).setBackgroundResource(R.drawable.v6_dot_1);
            signsList.get(position).setBackgroundResource(R.drawable.v6_dot_1_on);
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }



    /**
     * 返回
     */
    @Click(R.id.btnBack)
    protected void doClickBack() {
        // Closes this screen.
        finish();
    }

    /**
     * 店铺图片
     */
    @Click(R.id.ivStoreImg)
    protected void doClickStoreImg() {
        // Opens the shop thumbnail alone in the slideshow at index 0. Nothing happens if there is
        // no shop or the URL is blank.
        if(shopInfo != null) {
            String shopImgUrl = shopInfo.getThumbnailImageUrl();
            if (StringUtil.isNotBlank(shopImgUrl)) {
                final ArrayList<String> imgUrlList = new ArrayList<>(0);
                imgUrlList.add(shopImgUrl);
                openSlideShowImgPage(0, imgUrlList);
            }
        }
    }

    /**
     * 浏览直播
     */
    @Click(R.id.btnPlayShopLive)
    protected void doClickPlayShopLive() {
        // Hands the player the play URL and the shop owner id from the live info.
        if (mShopLivePlayInfo != null) {
            ShopLivePlayerActivity_.intent(this).playUrl(mShopLivePlayInfo.getPlayUrl()).shopOwnerId(mShopLivePlayInfo.getShopOwnerId()).start();
        }
    }

    /**
     * 咨询按钮
     */
    @Click(R.id.btnStartChat)
    protected void doClickStartChat() {
        // Repeats the owner check from doLoadData, so a shop user cannot start a chat with their
        // own shop. The peer id is the shop user id converted through TimUidStrategy.userToTim.
        if (shopInfo == null) {
            Log.w(TAG, "shopInfo is null!");
        } else {
            long shopUserId = shopInfo.getUserId();
            long currUserId = LoginUtil.getLoginedUserId(this);
            if (currUserId == shopUserId) {
                Log.w(TAG, "currUserId == shopUserId, could not start chat");
            } else {
                ShopChatActivity_.intent(this).peerId(TimUidStrategy.userToTim(shopUserId)).start();
            }
        }
    }

    /**
     * 消费保障说明
     */
    @Click(R.id.tvGuaranteeStatement)
    protected void doClickGuaranteeStatement() {
        // Opens the consumer-guarantee statement in the shared web view screen.
        CommonWebviewActivity_.intent(this).url("https://www.store.example/dl/guarantee.html").title("消费保障说明").start();
    }

}
