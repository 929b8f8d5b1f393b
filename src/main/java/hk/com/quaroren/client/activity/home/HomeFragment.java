/*
 * Drives the home tab. Each time the view is created, doAfterInit wraps the bound pagers in
 * PagerSection objects, sets up the notice, zone-entry and hot-goods adapters, redraws cached data
 * and calls doLoadData, which fires three independent requests: home data, hot goods page 1 and
 * recommended shops. Their callbacks keep results in fields that outlive the view and redraw only
 * while getView() is non-null, so a late response is shown by the next doAfterInit. Scrolling to
 * the bottom then pulls further hot goods pages one at a time.
 */
package hk.com.quaroren.client.activity.home;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.base.CommonViewPagerAdapter;
import hk.com.quaroren.client.activity.base.ProductSimpleAdapter;
import hk.com.quaroren.client.activity.base.ZoneEntrySimpleAdapter;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.hot.HotProductsActivity_;
import hk.com.quaroren.client.activity.mine.GuaranteeStatementActivity_;
import hk.com.quaroren.client.activity.mine.HelpCenterActivity_;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.activity.search.SearchActivity_;
import hk.com.quaroren.client.activity.search.StoreDetailActivity_;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.HomeHttpQuery;
import hk.com.quaroren.client.business.model.AdInfo;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.GoodsTag;
import hk.com.quaroren.client.business.model.HomePageData;
import hk.com.quaroren.client.business.model.HomePageRecommendShops;
import hk.com.quaroren.client.business.model.ShopRecommend;
import hk.com.quaroren.client.business.model.ZoneEntry;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.verticalViewPager.VerticalViewPager;
import hk.com.quaroren.client.commonview.xscrollview.XScrollView;
import hk.com.quaroren.client.util.PageUtil;
import hk.com.quaroren.client.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 首页 (tab 3 of MainActivity): top ads, text notices, category shortcuts, zone entries, the goods
 * of four zones, recommended shops and the paged hot goods. Not annotated: the checked-in
 * HomeFragment_ binds the fields and clicks below and then calls doAfterInit.
 */
public class HomeFragment extends BaseFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /** Goods per zone pager page (include_2_product_vp_item). */
    private static final int GOODS_PER_PAGE = 2;
    /** Shops per recommended-shop pager page. */
    private static final int SHOPS_PER_PAGE = 3;
    /** Zone entry grid columns assumed until the grid has been measured. */
    private static final int DEFAULT_ZONE_COLUMNS = 2;

    /**
     * Assigned from outside this class before doAfterInit runs; code reached from network
     * callbacks checks getView() before touching them.
     */
    protected LinearLayout layoutRecommendShopsLiveSign, layoutTitleNrj, layoutShopRecommend, layoutTitleZyzg,
            layoutLoadingMoreProducts, layoutTitleTjq, layoutNoMoreProducts, layoutTitleHotSale,
            layoutRecommendShopsSign, layoutNrjVpSign, layoutZyzgVpSign, btnBackToTop, layoutScrollViewRoot,
            layoutRecommendShopsLive, layoutTjqVpSign, layoutTopAdSign;
    protected RelativeLayout layoutIconCategory1, layoutIconCategory2, layoutIconCategory3, layoutIconCategory4,
            layoutIconCategoryAll;
    protected MyGridView gvZoneEntries, gvHotSale;
    protected ViewPager vpTopAd, vpTjq, vpNrj, vpZyzg, vpRecommendShops, vpRecommendShopsLive;
    protected ImageView ivNrjCover, ivHotSaleCover, ivZyzgCover, ivTjqCover;
    protected XScrollView svStoreContent;
    protected VerticalViewPager vvpTxtNotice;
    protected EditText etSearchContent;

    private final ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Created in doAfterInit, so a non-null value also tells onMainTabShown that the view has been
     * set up at least once.
     */
    private HomeHttpQuery mHomeHttpQuery = null;
    /**
     * Last successful home data, kept across view recreations; null means no load has succeeded
     * yet, which is what onMainTabShown retries on.
     */
    private HomePageData mHomePageData = null;
    private HomePageRecommendShops mRecommendShops = null;
    /**
     * Guards only the home data request against running twice at once; the hot goods and shop
     * requests in doLoadData have no such guard.
     */
    private boolean mLoadingHomeData = false;

    private PagerSection mTopAdSection, mTjqSection, mNrjSection, mZyzgSection, mShopSection, mShopLiveSection;

    /**
     * Shared by reference with mNoticeAdapter, so clearing and refilling them plus
     * notifyDataSetChanged is how the notice bar is updated.
     */
    private final List<View> mNoticeViews = new ArrayList<>(0);
    private final List<String> mNoticeTitles = new ArrayList<>(0);
    /**
     * Kept parallel to mNoticeViews, so the notice bar's current item indexes straight into this
     * list in doClickTopTxtAd.
     */
    private final List<AdInfo> mNotices = new ArrayList<>(0);
    private CommonViewPagerAdapter mNoticeAdapter = null;

    /**
     * Built lazily in doRefreshHomePage because its cell width depends on the grid's column count.
     */
    private ZoneEntrySimpleAdapter mZoneEntryAdapter = null;

    private ProductSimpleAdapter mHotSaleAdapter = null;
    private boolean mLoadingMoreHotSale = false;
    /**
     * Cleared when a page comes back empty; while false, reaching the bottom only shows the
     * no-more footer.
     */
    private boolean mHasMoreHotSale = true;
    /** Last hot goods page loaded; the first page is 1. */
    private int mHotSalePageNo = 1;

    /**
     * Runs after HomeFragment_ has bound every view and click, each time the view is created.
     */
    protected void doAfterInit() {
        mHomeHttpQuery = new HomeHttpQuery(getActivity());

        // The search field only opens the search screen, so it never takes focus.
        etSearchContent.setFocusable(false);

        // Every view creation gets new sections, since each PagerSection sets its adapter and
        // listener on the pager it is given.
        mTopAdSection = new PagerSection(vpTopAd, layoutTopAdSign);
        mTjqSection = new PagerSection(vpTjq, layoutTjqVpSign);
        mNrjSection = new PagerSection(vpNrj, layoutNrjVpSign);
        mZyzgSection = new PagerSection(vpZyzg, layoutZyzgVpSign);
        mShopSection = new PagerSection(vpRecommendShops, layoutRecommendShopsSign);
        mShopLiveSection = new PagerSection(vpRecommendShopsLive, layoutRecommendShopsLiveSign);

        mNoticeAdapter = new CommonViewPagerAdapter(mNoticeViews, mNoticeTitles);
        vvpTxtNotice.setAdapter(mNoticeAdapter);

        layoutIconCategoryAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickGotoCategory();
            }
        });

        // Dropped so doRefreshHomePage builds a fresh adapter and sets it on the newly bound grid;
        // the old one belongs to the previous view.
        mZoneEntryAdapter = null;

        mHotSaleAdapter = new ProductSimpleAdapter(getActivity());
        gvHotSale.setAdapter(mHotSaleAdapter);
        gvHotSale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps directly to the adapter, as the grid has no header rows.
                Goods goods = mHotSaleAdapter.getItem(position);
                if (goods != null) {
                    ProductDetailActivity_.intent(getActivity()).productId(goods.getId()).start();
                }
            }
        });
        layoutLoadingMoreProducts.setVisibility(View.GONE);
        layoutNoMoreProducts.setVisibility(View.GONE);
        mLoadingMoreHotSale = false;
        mHasMoreHotSale = true;
        // Paging state starts over for the new view, matching the page-1 reload doLoadData issues
        // below.
        mHotSalePageNo = 1;

        btnBackToTop.setVisibility(View.GONE);
        svStoreContent.setOnScrollListener(new XScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // The button appears once the content has scrolled past one viewport height, e.g.
                // scrollY 1300 in a 1200 px tall view.
                btnBackToTop.setVisibility(scrollY > svStoreContent.getHeight() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onScrollToBottom() {
                // Reaching the bottom is the only trigger for loading further hot goods pages.
                doLoadingMoreHotSale();
            }
        });

        // A recreated view shows what was already loaded; the hot goods start again from page 1.
        if (mHomePageData != null) {
            doRefreshHomePage();
        }
        if (mRecommendShops != null) {
            doRefreshRecommendShops();
        }
        // Runs even when cached data was just drawn, so the page is refreshed from the server on
        // each view creation.
        doLoadData();
    }

    @Override
    public void onMainTabShown() {
        super.onMainTabShown();
        // Retries when an earlier load failed.
        if (mHomeHttpQuery != null && mHomePageData == null && getView() != null) {
            // mHomeHttpQuery is null before doAfterInit and getView() is null once the view is
            // gone, so the retry only fires on a live view; it also reloads hot goods page 1 and
            // the shops.
            doLoadData();
        }
    }

    /**
     * 加载数据
     */
    private void doLoadData() {
        // While a home data request is in flight, a second call skips it but still issues the
        // other two requests.
        if (!mLoadingHomeData) {
            mLoadingHomeData = true;
            mHomeHttpQuery.requestGetHomePageData(new BaseHttpQuery.BaseObjectHttpQueryCallback<HomePageData>() {
                @Override
                public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, HomePageData data) {
                    // Cleared before the result is checked, so a failure leaves the way open for
                    // the retry in onMainTabShown.
                    mLoadingHomeData = false;
                    if (resultCode == 0 && data != null) {
                        mHomePageData = data;
                        // The data is kept even without a view; the next doAfterInit draws it from
                        // mHomePageData.
                        if (getView() != null) {
                            doRefreshHomePage();
                        }
                    } else {
                        Log.w(TAG, "Failed to get home page data: " + resultCode + ", " + resultMsg);
                    }
                }
            });
        }

        // Always page 1: it replaces whatever hot goods the grid held and resets paging, whether
        // or not a later page was loaded before.
        mHomeHttpQuery.requestHotGoodsList(1, new BaseHttpQuery.BaseListHttpQueryCallback<Goods>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<Goods> dataList) {
                if (resultCode == 0 && dataList != null && getView() != null) {
                    mHotSalePageNo = 1;
                    // An empty first page means there is nothing further to load.
                    mHasMoreHotSale = !dataList.isEmpty();
                    mHotSaleAdapter.clear();
                    mHotSaleAdapter.addAll(dataList);
                    mHotSaleAdapter.notifyDataSetChanged();
                    layoutNoMoreProducts.setVisibility(View.GONE);
                }
            }
        });

        // Results are moved to the main thread because the callbacks update views.
        mHomeHttpQuery.getRecommendShopList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomePageRecommendShops>() {
                    @Override
                    public void call(HomePageRecommendShops shops) {
                        // A null result keeps the previously loaded shops.
                        if (shops != null) {
                            mRecommendShops = shops;
                            if (getView() != null) {
                                doRefreshRecommendShops();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w(TAG, "Failed to get recommend shops", e);
                        // Failures are only logged and reported to the crash service; the shops
                        // shown before stay on screen.
                        CrashReport.postCatchedException(e);
                    }
                });
    }

    /**
     * Loads the next hot goods page when the page has been scrolled to the bottom.
     */
    private void doLoadingMoreHotSale() {
        // Nothing is requested while a load is running, before the adapter exists, or before the
        // first page has filled the grid.
        if (mLoadingMoreHotSale || mHotSaleAdapter == null || mHotSaleAdapter.getCount() == 0) {
            return;
        }
        if (!mHasMoreHotSale) {
            layoutNoMoreProducts.setVisibility(View.VISIBLE);
            layoutLoadingMoreProducts.setVisibility(View.GONE);
            return;
        }
        // Set before the request so further bottom scrolls are ignored until this callback clears
        // it.
        mLoadingMoreHotSale = true;
        layoutLoadingMoreProducts.setVisibility(View.VISIBLE);
        // Asks for the page after the last one loaded, e.g. page 4 after pages 1 to 3.
        mHomeHttpQuery.requestHotGoodsList(mHotSalePageNo + 1, new BaseHttpQuery.BaseListHttpQueryCallback<Goods>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<Goods> dataList) {
                // Cleared before the view check so paging is not left locked after the view is
                // gone.
                mLoadingMoreHotSale = false;
                if (getView() == null) {
                    return;
                }
                layoutLoadingMoreProducts.setVisibility(View.GONE);
                // A non-zero result changes nothing but the footer, so the next bottom scroll asks
                // for the same page again.
                if (resultCode == 0) {
                    if (dataList == null || dataList.isEmpty()) {
                        mHasMoreHotSale = false;
                        layoutNoMoreProducts.setVisibility(View.VISIBLE);
                    } else {
                        // The page number advances only on a non-empty success, keeping it equal
                        // to the last page actually shown.
                        mHotSalePageNo++;
                        mHotSaleAdapter.addAll(dataList);
                        mHotSaleAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 刷新首页数据
     */
    private void doRefreshHomePage() {
        HomePageData data = mHomePageData;

        // 顶部广告: image ads first, then the top zone entries.
        List<View> topAdPages = new ArrayList<>(0);
        // Top pager order is all image ads first, then the top zone entries; null items are
        // skipped.
        if (data.getTopImgAds() != null) {
            for (AdInfo adInfo : data.getTopImgAds()) {
                if (adInfo != null) {
                    topAdPages.add(newAdPage(adInfo.getImgUrl(), adClick(adInfo)));
                }
            }
        }
        if (data.getTopAdEntryList() != null) {
            for (ZoneEntry entry : data.getTopAdEntryList()) {
                if (entry != null) {
                    topAdPages.add(newAdPage(entry.getImageUrl(), zoneClick(entry, GoodsTag.HOT_SALE)));
                }
            }
        }
        // Replaces every top page and its dots in one step.
        mTopAdSection.setPages(topAdPages);

        // 文字公告
        mNotices.clear();
        // The three notice lists are cleared and refilled together so their indexes stay aligned.
        mNoticeViews.clear();
        mNoticeTitles.clear();
        if (data.getTxtNotices() != null) {
            for (AdInfo notice : data.getTxtNotices()) {
                if (notice != null) {
                    mNotices.add(notice);
                    mNoticeViews.add(newNoticePage(notice.getAdTxt()));
                    mNoticeTitles.add("");
                }
            }
        }
        // CommonViewPagerAdapter reports every page as changed, so all notice pages are rebuilt
        // from the refilled lists.
        mNoticeAdapter.notifyDataSetChanged();
        // Returns to the first notice so the current item is within the new list.
        vvpTxtNotice.setCurrentItem(0, false);

        // 分类
        List<AdInfo> categories = data.getCategories() != null ? data.getCategories() : new ArrayList<AdInfo>(0);
        // Four fixed cells; a cell beyond the category count gets null, e.g. with 2 categories
        // cells 3 and 4 are hidden.
        RelativeLayout[] categoryCells = {layoutIconCategory1, layoutIconCategory2, layoutIconCategory3, layoutIconCategory4};
        for (int i = 0; i < categoryCells.length; i++) {
            AdInfo category = i < categories.size() ? categories.get(i) : null;
            bindCategoryCell(categoryCells[i], category);
        }

        // 专区入口
        if (mZoneEntryAdapter == null) {
            // Falls back to the default column count when the grid does not report a positive one.
            int columns = gvZoneEntries.getNumColumns() > 0 ? gvZoneEntries.getNumColumns() : DEFAULT_ZONE_COLUMNS;
            int width = getResources().getDisplayMetrics().widthPixels;
            // Cell width is the screen width split by column, e.g. 1080 px over 2 columns gives
            // 540; at least 1.
            mZoneEntryAdapter = new ZoneEntrySimpleAdapter(getActivity(), Math.max(1, width / columns));
            gvZoneEntries.setAdapter(mZoneEntryAdapter);
        }
        // The adapter is refilled rather than replaced, so it stays attached to the grid.
        mZoneEntryAdapter.clear();
        if (data.getZoneEntryList() != null) {
            mZoneEntryAdapter.addAll(data.getZoneEntryList());
        }
        mZoneEntryAdapter.notifyDataSetChanged();

        // 四个商品专区
        bindZone(layoutTitleZyzg, ivZyzgCover, data.getSelfSupportingEntry(), GoodsTag.SELF_SUPPORTING);
        // Each zone is drawn in two steps: its title row and cover, then its goods pages.
        mZyzgSection.setPages(newGoodsPages(data.getSelfSupportingGoodsList()));
        bindZone(layoutTitleTjq, ivTjqCover, data.getPromotionEntry(), GoodsTag.PROMOTION);
        mTjqSection.setPages(newGoodsPages(data.getPromotionGoodsList()));
        bindZone(layoutTitleNrj, ivNrjCover, data.getWomanCategoryEntry(), GoodsTag.WOMAN_CATEGORY);
        mNrjSection.setPages(newGoodsPages(data.getWomanCategoryGoodsList()));
        // The hot sale zone only gets its title and cover here; its goods are the paged grid
        // filled by the hot goods requests.
        bindZone(layoutTitleHotSale, ivHotSaleCover, data.getHotSaleEntry(), GoodsTag.HOT_SALE);
    }

    /**
     * 刷新推荐店铺
     */
    private void doRefreshRecommendShops() {
        // Both lists can be null; newShopPages then returns no pages and the matching block is
        // hidden.
        List<ShopRecommend> list1 = mRecommendShops.getList1();
        List<ShopRecommend> list2 = mRecommendShops.getList2();
        mShopSection.setPages(newShopPages(list1));
        layoutShopRecommend.setVisibility(list1 != null && !list1.isEmpty() ? View.VISIBLE : View.GONE);
        mShopLiveSection.setPages(newShopPages(list2));
        layoutRecommendShopsLive.setVisibility(list2 != null && !list2.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing category hides the cell but keeps its space, and drops its listener so a tap
     * cannot open data from an earlier load.
     */
    private void bindCategoryCell(RelativeLayout cell, final AdInfo category) {
        if (category == null) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        View icon = cell.findViewById(R.id.ivIcon);
        // The instanceof checks also cover a cell layout without these ids, since findViewById
        // then returns null.
        if (icon instanceof ImageView && StringUtil.isNotBlank(category.getImgUrl())) {
            mImageLoader.displayImage(category.getImgUrl(), (ImageView) icon, CfgConstant.DISPLAY_IMG_OPTIONS);
        }
        View text = cell.findViewById(R.id.ivText);
        if (text instanceof TextView) {
            ((TextView) text).setText(category.getAdTxt());
        }
        cell.setOnClickListener(adClick(category));
    }

    private void bindZone(LinearLayout titleRow, ImageView cover, ZoneEntry entry, GoodsTag defaultTag) {
        // The zone name falls back to the tag's own title when the entry or its name is missing.
        String name = entry != null && StringUtil.isNotBlank(entry.getName()) ? entry.getName() : defaultTag.getTitle();
        View tvItemName = titleRow.findViewById(R.id.tvItemName);
        if (tvItemName instanceof TextView) {
            ((TextView) tvItemName).setText(name);
        }
        View tvMore = titleRow.findViewById(R.id.ivMoreTxt);
        if (tvMore instanceof TextView) {
            ((TextView) tvMore).setText("更多");
        }
        // One listener is shared by the title row and the cover, so both open the same zone.
        View.OnClickListener openZone = zoneClick(entry, defaultTag);
        titleRow.setOnClickListener(openZone);
        cover.setOnClickListener(openZone);
        // Without an image URL the cover keeps whatever it already showed.
        if (entry != null && StringUtil.isNotBlank(entry.getImageUrl())) {
            mImageLoader.displayImage(entry.getImageUrl(), cover, CfgConstant.DISPLAY_IMG_OPTIONS);
        }
    }

    private View.OnClickListener adClick(final AdInfo adInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the ad is left to BaseActivity.openAdLink with the captured AdInfo.
                BaseActivity.openAdLink(getActivity(), adInfo);
            }
        };
    }

    /**
     * Opens the goods zone of the entry, or of defaultTag when the entry is missing.
     */
    private View.OnClickListener zoneClick(final ZoneEntry entry, final GoodsTag defaultTag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry != null) {
                    // With an entry, its own tag and name are passed on; defaultTag is used only
                    // when the entry is null.
                    HotProductsActivity_.intent(getActivity()).goodsTag((int) entry.getTag()).entryName(entry.getName()).start();
                } else {
                    HotProductsActivity_.intent(getActivity()).goodsTag(defaultTag.getCode()).start();
                }
            }
        };
    }

    private View newAdPage(String imgUrl, View.OnClickListener listener) {
        ImageView imageView = new ImageView(getActivity());
        // Ad images fill the page and are cropped to it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (StringUtil.isNotBlank(imgUrl)) {
            mImageLoader.displayImage(imgUrl, imageView, CfgConstant.DISPLAY_IMG_OPTIONS);
        }
        imageView.setOnClickListener(listener);
        return imageView;
    }

    private View newNoticePage(String text) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(R.color.common_title_txt));
        textView.setText(text);
        // The pager takes the touch, so the page forwards taps to the notice bar's handler.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping any notice page opens the notice that is current at tap time, looked up
                // by doClickTopTxtAd.
                doClickTopTxtAd();
            }
        });
        return textView;
    }

    /**
     * Pages of include_2_product_vp_item, two goods each; an empty half of the last page is blank.
     */
    private List<View> newGoodsPages(List<Goods> goodsList) {
        // A null list gives no pages, so the section shows an empty pager with no dots.
        List<View> pages = new ArrayList<>(0);
        if (goodsList == null) {
            return pages;
        }
        int total = goodsList.size();
        int pageCount = PageUtil.getPageCount(total, GOODS_PER_PAGE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            // Inflated without a parent because the pager adapter attaches the page when it is
            // shown.
            View page = inflater.inflate(R.layout.include_2_product_vp_item, null);
            LinearLayout[] halves = {(LinearLayout) page.findViewById(R.id.layoutProduct1),
                    (LinearLayout) page.findViewById(R.id.layoutProduct2)};
            for (int i = 0; i < GOODS_PER_PAGE; i++) {
                // Goods fill pages in order, two per page; an index at or past the total blanks
                // that half, e.g. index 5 with 5 goods.
                int index = pageIndex * GOODS_PER_PAGE + i;
                bindGoodsHalf(halves[i], index < total ? goodsList.get(index) : null);
            }
            pages.add(page);
        }
        return pages;
    }

    private void bindGoodsHalf(LinearLayout half, final Goods goods) {
        ImageView ivProductImg = (ImageView) half.findViewById(R.id.ivProductImg);
        TextView tvProductName = (TextView) half.findViewById(R.id.tvProductName);
        TextView tvProductPrice = (TextView) half.findViewById(R.id.tvProductPrice);
        TextView tvProductStock = (TextView) half.findViewById(R.id.tvProductStock);
        if (goods == null) {
            // A blank half shows nothing and has no listener, so tapping it does nothing.
            ivProductImg.setImageDrawable(null);
            tvProductName.setText("");
            tvProductPrice.setText("");
            tvProductStock.setText("");
            half.setOnClickListener(null);
            return;
        }
        if (StringUtil.isNotBlank(goods.getThumbnailUrl())) {
            mImageLoader.displayImage(goods.getThumbnailUrl(), ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS);
        }
        tvProductName.setText(goods.getGoodsName());
        // Prices are prefixed with the yuan sign before the value from showNowPriceYuan.
        tvProductPrice.setText("¥" + goods.showNowPriceYuan());
        tvProductStock.setText(String.valueOf(goods.getViewNumber()));
        half.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailActivity_.intent(getActivity()).productId(goods.getId()).start();
            }
        });
    }

    /**
     * Pages of recommended shops, built in code: a row of shop cells (image above name).
     */
    private List<View> newShopPages(List<ShopRecommend> shops) {
        List<View> pages = new ArrayList<>(0);
        if (shops == null) {
            return pages;
        }
        Context context = getActivity();
        // 4 dp padding around each shop cell.
        int padding = dp(4);
        int total = shops.size();
        int pageCount = PageUtil.getPageCount(total, SHOPS_PER_PAGE);
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < SHOPS_PER_PAGE; i++) {
                int index = pageIndex * SHOPS_PER_PAGE + i;
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setPadding(padding, padding, padding, padding);
                // Width 0 with weight 1 gives three equal cells; empty cells are still added so
                // shops on a short last page keep the same width, e.g. the fourth of 4 shops
                // shares its page with two empty cells.
                page.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                final ShopRecommend shop = index < total ? shops.get(index) : null;
                if (shop == null) {
                    continue;
                }
                ImageView ivShop = new ImageView(context);
                ivShop.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (StringUtil.isNotBlank(shop.getImageUrl())) {
                    mImageLoader.displayImage(shop.getImageUrl(), ivShop, CfgConstant.DISPLAY_IMG_OPTIONS);
                }
                // The image takes the height left over after the name below it.
                cell.addView(ivShop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                TextView tvShopName = new TextView(context);
                tvShopName.setGravity(Gravity.CENTER);
                tvShopName.setSingleLine(true);
                tvShopName.setEllipsize(TextUtils.TruncateAt.END);
                tvShopName.setTextColor(getResources().getColor(R.color.common_title_txt));
                tvShopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvShopName.setText(shop.getName());
                cell.addView(tvShopName, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a positive shop id opens the shop page; otherwise the tap does
                        // nothing.
                        if (shop.getShopId() > 0) {
                            StoreDetailActivity_.intent(getActivity()).shopId(shop.getShopId()).start();
                        }
                    }
                });
            }
            pages.add(page);
        }
        return pages;
    }

    private int dp(int value) {
        // Converts dp to pixels for the current screen, truncating any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 去分类页: the category tab of MainActivity.
     */
    protected void doClickGotoCategory() {
        FragmentActivity activity = getActivity();
        // Tab 0 is opened only when the host is MainActivity; in any other host the tap does
        // nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showTab(0);
        }
    }

    /**
     * 联系我们
     */
    protected void doClickTopRight() {
        CommonWebviewActivity_.intent(getActivity()).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
    }

    protected void doClickSearch() {
        SearchActivity_.intent(getActivity()).start();
    }

    /**
     * 帮助中心
     */
    protected void doClickTopLeft() {
        HelpCenterActivity_.intent(getActivity()).start();
    }

    protected void doClickBackToTop() {
        svStoreContent.scrollTo(0, 0);
        // The button is hidden right away rather than left for the scroll listener.
        btnBackToTop.setVisibility(View.GONE);
    }

    /**
     * Opens the link of the notice shown in the notice bar.
     */
    protected void doClickTopTxtAd() {
        int position = vvpTxtNotice.getCurrentItem();
        // The bounds check also covers an empty notice list.
        if (position >= 0 && position < mNotices.size()) {
            BaseActivity.openAdLink(getActivity(), mNotices.get(position));
        }
    }

    /**
     * 消费保障说明
     */
    protected void doClickGuaranteeStatement() {
        GuaranteeStatementActivity_.intent(getActivity()).start();
    }

    /**
     * A pager with one dot per page in its sign row; the dot of the shown page is highlighted.
     */
    private class PagerSection implements ViewPager.OnPageChangeListener {
        private final ViewPager pager;
        private final LinearLayout signLayout;
        /**
         * Views and titles are shared by reference with the adapter; setPages refills them in
         * place.
         */
        private final List<View> views = new ArrayList<>(0);
        private final List<String> titles = new ArrayList<>(0);
        /**
         * One dot per page, in page order, so a page position indexes its dot.
         */
        private final List<View> signs = new ArrayList<>(0);
        private final CommonViewPagerAdapter adapter;
        /**
         * Position of the dot that is currently highlighted.
         */
        private int oldPosition = 0;

        PagerSection(ViewPager pager, LinearLayout signLayout) {
            this.pager = pager;
            this.signLayout = signLayout;
            adapter = new CommonViewPagerAdapter(views, titles);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
        }

        void setPages(List<View> pages) {
            views.clear();
            titles.clear();
            signs.clear();
            signLayout.removeAllViews();
            // A rebuild starts at page 0, whose dot is the one drawn highlighted below.
            oldPosition = 0;
            for (View page : pages) {
                views.add(page);
                titles.add("");
                // Dots are 15 px square with 5 px side margins, in raw pixels.
                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(15, 15);
                vlp.setMargins(5, 0, 5, 0);
                View sign = new View(getActivity());
                sign.setLayoutParams(vlp);
                // Only the first dot starts highlighted.
                sign.setBackgroundResource(signs.isEmpty() ? R.drawable.v6_dot_1_on : R.drawable.v6_dot_1);
                signLayout.addView(sign);
                signs.add(sign);
            }
            adapter.notifyDataSetChanged();
            // Jumps to the first page without animation after the rebuild.
            pager.setCurrentItem(0, false);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Both indexes are checked against the dot count because the pages may have been
            // rebuilt with fewer entries since the last selection.
            if (oldPosition < signs.size()) {
                signs.get(oldPosition).setBackgroundResource(R.drawable.v6_dot_1);
            }
            if (position < signs.size()) {
                signs.get(position).setBackgroundResource(R.drawable.v6_dot_1_on);
            }
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
