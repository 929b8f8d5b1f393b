/*
 * Shows one product's detail screen, from which the user can add it to the cart, buy it, chat with
 * the seller, watch its videos or share it to WeChat. After views are injected, doAfterInit sets
 * up the header and the top pager, then calls doLoadProductInfo. That method either fetches the
 * goods by productId or uses the goods passed in, and doRefreshProductDisplay then fills the
 * pager, texts, spec list, intro images and shipping rows from the goods field, which the click
 * handlers read afterwards. The cart and buy buttons rebuild a popup with doInitBuyPopWindow
 * before showing it; its spec list and count box feed getSelectedBarcode and mBuyCount, and
 * logged-in users pass a server inventory check first. The shop live entry is requested on resume
 * and after loading, with a flag that allows only one request in flight.
 */
package hk.com.quaroren.client.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.CommonViewPagerAdapter;
import hk.com.quaroren.client.activity.buyOrder.SubmitOrderActivity_;
import hk.com.quaroren.client.activity.chat.ShopChatActivity_;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.video.ShopLivePlayerActivity_;
import hk.com.quaroren.client.activity.video.VideoViewActivity;
import hk.com.quaroren.client.business.cart.CartUtil;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.goods.GoodsHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderGoodsHttpQuery;
import hk.com.quaroren.client.business.http.video.VideoHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.GoodsItem;
import hk.com.quaroren.client.business.model.GoodsPhoto;
import hk.com.quaroren.client.business.model.GoodsVideo;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.ShippingFeeAgreement;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.Video;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.business.model.video.ShopLivePlayInfo;
import hk.com.quaroren.client.commonlib.ClipUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.ResizableImageLoader;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;
import hk.com.quaroren.client.util.AmountUtils;
import hk.com.quaroren.client.util.BarcodeUtils;
import hk.com.quaroren.client.util.NumberUtils;
import hk.com.quaroren.client.util.Tips;
import hk.com.quaroren.client.view.MyListView;
import hk.com.quaroren.client.view.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The layout is bound by AndroidAnnotations, so this activity is started through its generated
 * ProductDetailActivity_ subclass, just as it starts the other screens through their underscore
 * classes.
 */
@EActivity(R.layout.activity_product_detail)
@SuppressLint("Registered")
public class ProductDetailActivity extends BaseActivity {
    private static final String TAG = ProductDetailActivity.class.getSimpleName();

    /**
     * Server id of the goods to show. When it is greater than zero it takes priority over the
     * goods extra: the detail is always fetched, and only in this case is the shop live entry ever
     * loaded.
     */
    @Extra
    protected long productId = 0;

    /**
     * Goods passed in by the caller, used as-is only when productId is zero or less. A successful
     * detail query replaces it with the fetched object, and the click handlers read it afterwards.
     */
    @Extra
    protected Goods goods = null;

    /**
     * Handed to the on-page spec adapter so that each spec row can show its escaped merchant code;
     * the buy popup's adapter is built without it.
     */
    @Extra
    protected boolean showMerchantCode = false;

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected ScrollView svContent;
    @ViewById
    protected FrameLayout layoutTopViewPage;
    @ViewById
    protected ViewPager vpTopAd;
    @ViewById
    protected LinearLayout layoutTopAdSign;
    @ViewById
    protected Button playVideoBtn;
    /**
     * Pages, titles and indicator dots of the top pager, kept index-aligned: every page added in
     * doRefreshProductDisplay adds one empty title and one dot. The pager adapter and the dot
     * listener hold these same list instances, so the lists are cleared and refilled in place
     * rather than replaced.
     */
    private final List<View> mTopAdViews = new ArrayList<>(0);
    private final List<String> mTopAdTitles = new ArrayList<>(0);
    private final List<View> mTopAdSigns = new ArrayList<>(0);
    private CommonViewPagerAdapter mTopAdViewPagerAdapter = null;

    @ViewById
    protected RoundImageView ivStoreImg;
    @ViewById
    protected TextView tvStoreName;
    @ViewById
    protected TextView tvStoreLocation;
    @ViewById
    protected TextView tvProductName;
    @ViewById
    protected TextView tvProductPrice;
    @ViewById
    protected TextView tvProductFreight;
    @ViewById
    protected TextView tvProductBrand;
    @ViewById
    protected TextView tvProductSourceArea;
    @ViewById
    protected MyListView lvDisplayBarcodeList;
    @ViewById
    protected TextView tvProductIntro;
    @ViewById
    protected LinearLayout layoutTitleProductIntro;
    @ViewById
    protected LinearLayout layoutTitleMiaoshu;
    @ViewById
    protected LinearLayout layoutTitleGuige;
    @ViewById
    protected RelativeLayout layoutStoreInfo;
    @ViewById
    protected LinearLayout layoutIntroImages;

    /**
     * Two shipping blocks exist side by side; refreshShippingInfo shows exactly one of them
     * depending on whether the goods carries a shipping agreement.
     */
    @ViewById
    protected LinearLayout layoutNewShippingInfo;
    @ViewById
    protected LinearLayout layoutOldShippingInfo;
    @ViewById
    protected TextView tvGoodsShippingFree;
    @ViewById
    protected LinearLayout layoutFirstShipping;
    @ViewById
    protected TextView tvFirstWeightShipping;
    @ViewById
    protected LinearLayout layoutSecondShipping;
    @ViewById
    protected TextView tvSecondWeightShipping;
    @ViewById
    protected LinearLayout layoutFreeShipping;
    @ViewById
    protected TextView tvFreeShippingAmount;

    /**
     * Quantity used when adding to the cart or buying. It is reset to 1 each time the buy popup is
     * built and is updated by the count box's text watcher only when the text parses as an
     * integer.
     */
    private int mBuyCount = 1;
    private PopupWindow mBuyPopupWindow;
    /**
     * Adapter of the buy popup, rebuilt with each popup and read by getSelectedBarcode. The
     * display adapter on the next line lists the goods' spec list on the page without selection
     * icons.
     */
    private SelectBarcodeListAdapter mSelectBarcodeListAdapter = null;
    private SelectBarcodeListAdapter mDisplayBarcodeListAdapter = null;

    private IWXAPI wxApi;
    private GoodsHttpQuery goodsHttpQuery;
    private OrderGoodsHttpQuery mOrderGoodsHttpQuery;
    private VideoHttpQuery mVideoHttpQuery;
    private Tips tips;

    /**
     * Filled once with the screen metrics in doAfterInit; widthPixels sizes the square pager pages
     * and the 16:9 long-video cover.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * Play URLs of the type 1 videos, in the same order as the first pager pages, so a pager
     * position below mMicroVideoCount indexes straight into this list.
     */
    private List<String> mMicroVideoList = new ArrayList<>();

    // 微商城视频部分
    private int mMicroVideoIndex = -1;
    /**
     * Number of leading pager pages that are videos. The page listener compares the selected
     * position against it to toggle the play button and set mMicroVideoIndex, which is -1 while a
     * photo page is selected.
     */
    private int mMicroVideoCount;

    // 长视频
    @ViewById
    protected FrameLayout layoutLongVideo;
    @ViewById
    protected ImageView ivLongVideoCover;
    /**
     * Cover and play URL of the type 2 video. Both are reset to null before each refresh, and if
     * several complete type 2 videos exist, the last one in the list wins.
     */
    private String mLongVideoCover;
    private String mLongVideoUrl;

    @ViewById
    protected RelativeLayout layoutShopLiveEntry;
    @ViewById
    protected ImageView ivShopLiveEntry;
    /**
     * Non-null only while the last live-info query returned play info; the live entry's click does
     * nothing otherwise.
     */
    private ShopLivePlayInfo mShopLivePlayInfo;
    /**
     * Set while a live-info request is in flight so that onResume and the detail callback cannot
     * start a second one at the same time; both the success and the error callback clear it again.
     */
    private AtomicBoolean mLoadingShopLiveInfo = new AtomicBoolean(false);

    @AfterViews
    protected void doAfterInit() {
        Log.d(TAG, "doAfterInit");

        // The WeChat API handle created here is used only by shareGoodsToWeixin to send the share
        // request.
        wxApi = WXAPIFactory.createWXAPI(this,
            "YOUR_WX_APP_ID");

        goodsHttpQuery = new GoodsHttpQuery(this);
        mOrderGoodsHttpQuery = new OrderGoodsHttpQuery(this);
        mVideoHttpQuery = new VideoHttpQuery(this);
        tips = new Tips(this);

        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // The first right header button opens the customer-service chat page in the in-app web
        // view; the second returns to the main activity.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebviewActivity_.intent(ProductDetailActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                        .title("联系我们")
                        .start();
                }
            });

        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity_.intent(ProductDetailActivity.this).start();
                }
            });

        // The pager area is made a square as wide as the screen. The width guard skips the resize
        // when the metrics report no width, leaving the sizes from the layout file.
        layoutTopViewPage.setVisibility(View.VISIBLE);
        if (mDisplayMetrics.widthPixels > 0) {
            layoutTopViewPage.setLayoutParams(new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.widthPixels));
            vpTopAd.setLayoutParams(new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.widthPixels));

            // Posting defers the scroll until after the pending layout pass, so the scroll view
            // starts at the top once the resized pager has been measured.
            svContent.post(new Runnable() {
                @Override
                public void run() {
                    svContent.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("商品明细");

        // The adapter wraps the shared page and title lists, which stay empty until
        // doRefreshProductDisplay fills them and calls notifyDataSetChanged.
        mTopAdViewPagerAdapter = new CommonViewPagerAdapter(
            mTopAdViews, mTopAdTitles);
        vpTopAd.setAdapter(mTopAdViewPagerAdapter);
        // Two page listeners are registered on the pager: this one moves the highlighted dot, and
        // the one added below toggles the play button.
        vpTopAd.addOnPageChangeListener(new ViewPagerChangeListener(mTopAdSigns));

        ((TextView) layoutTitleMiaoshu.findViewById(R.id.tvItemName)).setText("描述");
        ((TextView) layoutTitleMiaoshu.findViewById(R.id.ivMoreTxt)).setText("");
        // The three section headers reuse one row layout; each gets its own caption, its extra
        // text is blanked and its more-icon hidden.
        layoutTitleMiaoshu.findViewById(R.id.ivMoreIcon).setVisibility(View.GONE);

        ((TextView) layoutTitleGuige.findViewById(R.id.tvItemName)).setText("规格");
        ((TextView) layoutTitleGuige.findViewById(R.id.ivMoreTxt)).setText("");
        layoutTitleGuige.findViewById(R.id.ivMoreIcon).setVisibility(View.GONE);

        ((TextView) layoutTitleProductIntro.findViewById(R.id.tvItemName)).setText("商品详情");
        ((TextView) layoutTitleProductIntro.findViewById(R.id.ivMoreTxt)).setText("");
        layoutTitleProductIntro.findViewById(R.id.ivMoreIcon).setVisibility(View.GONE);

        // Video pages always come before photo pages. For example, with 2 videos and 3 photos,
        // positions 0 and 1 show the play button and set the index to that position, while
        // positions 2 to 4 hide it and set the index to -1.
        vpTopAd.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < mMicroVideoCount) {
                    playVideoBtn.setVisibility(View.VISIBLE);
                    mMicroVideoIndex = position;
                } else {
                    playVideoBtn.setVisibility(View.GONE);
                    mMicroVideoIndex = -1;
                }
            }
        });

        // Loading starts only after the adapter and listeners above exist, because the refresh
        // writes into the lists they share.
        doLoadProductInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen rechecks whether the shop is live; it
        // returns at once while goods is still null or productId is not positive.
        doLoadShopLiveInfo();
    }

    private void doLoadProductInfo() {
        // Three cases: no id and no goods closes the screen with a tip; a positive id always
        // fetches the detail, even if goods was also passed; otherwise the passed goods is shown
        // directly, and no live info is loaded because that needs a positive id.
        if (productId <= 0 && goods == null) {
            tips.show("参数为空");
            finish();
        } else if (productId > 0) {
            showLoadingProgress();

            goodsHttpQuery.requestGetGoodsDetail(productId, true,
                new BaseHttpQuery.BaseObjectHttpQueryCallback<Goods>() {
                    @Override
                    public void handleBaseObjectHttpQueryResult(
                        int resultCode, String resultMsg, Goods dataObject) {
                        hideLoadingProgress();

                        // Result code 0 with no object means the goods is missing or off sale; any
                        // other code shows the server's message. Both paths close the activity.
                        if (resultCode == 0) {
                            if (dataObject == null) {
                                tips.show("商品不存在或者已经下架");
                                finish();
                            } else {
                                goods = dataObject;
                                doRefreshProductDisplay();

                                // onResume skips the live-info request while goods is null, so it
                                // is requested again here now that the shop id is known.
                                doLoadShopLiveInfo();
                            }
                        } else {
                            TipUtil.tipDescription(ProductDetailActivity.this, resultMsg);
                            finish();
                        }
                    }
                });
        } else {
            doRefreshProductDisplay();
        }
    }

    private void doLoadShopLiveInfo() {
        // compareAndSet is the last condition, so the in-flight flag is taken only when every
        // other check has passed and is never left set by a request that does not start.
        if (productId > 0 && goods != null && goods.getShopId() > 0 &&
            mLoadingShopLiveInfo.compareAndSet(false, true)) {
            // Results are observed on the main thread because both callbacks change view
            // visibility and fields the UI reads.
            mVideoHttpQuery.getShopLivePlayUrl(goods.getShopId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShopLivePlayInfo>() {
                    @Override
                    public void call(ShopLivePlayInfo playInfo) {
                        if (playInfo != null) {
                            mShopLivePlayInfo = playInfo;
                            layoutShopLiveEntry.setVisibility(View.VISIBLE);
                        } else {
                            mShopLivePlayInfo = null;
                            layoutShopLiveEntry.setVisibility(View.GONE);
                        }

                        mLoadingShopLiveInfo.set(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w(TAG, "Failed to get shop live info", e);
                        // On error the failure is logged and reported to the crash service, and
                        // the entry keeps whatever visibility the previous result gave it.
                        CrashReport.postCatchedException(e);

                        mLoadingShopLiveInfo.set(false);
                    }
                });
        }
    }

    private void doRefreshProductDisplay() {
        // The pager lists, dot row, video list and intro image container are cleared before
        // refilling, so another call does not append to the old content.
        if (goods != null) {
            // 开始处理广告轮播
            mTopAdViews.clear();
            mTopAdTitles.clear();
            layoutTopAdSign.removeAllViews();
            mTopAdSigns.clear();

            // Each dot is 15 by 15 pixels with 5 pixels of margin on each side, so neighbouring
            // dots sit 10 pixels apart.
            int dotsInterval = 5;

            LinearLayout.LayoutParams adDotLayoutParams =
                new LinearLayout.LayoutParams(15, 15);
            adDotLayoutParams.setMargins(dotsInterval, 0, dotsInterval, 0);

            // 视频
            List<GoodsVideo> goodsVideos = goods.getVideos();
            int microVideoCount = 0;
            mMicroVideoList.clear();

            mLongVideoUrl = null;
            mLongVideoCover = null;

            // A video counts only when both its cover and play URLs are non-blank. A complete type
            // 1 video becomes a pager page, a complete type 2 video fills the long-video block,
            // and every other entry, including null ones, is skipped.
            if (goodsVideos != null) {
                for (GoodsVideo goodsVideo : goodsVideos) {
                    Video video = null;
                    if (goodsVideo != null) {
                        video = goodsVideo.getVideo();
                    }

                    String videoUrl = null;
                    if (video != null) {
                        videoUrl = video.getPlayUrl();
                    }

                    String coverUrl = null;
                    if (video != null) {
                        coverUrl = video.getCoverUrl();
                    }

                    boolean videoAvailable = false;

                    if (video != null) {
                        if (StringUtil.isNotBlank(coverUrl) && StringUtil.isNotBlank(videoUrl)) {
                            videoAvailable = true;
                        }
                    }

                    if (goodsVideo != null && goodsVideo.getType() == 1 && videoAvailable) {
                        // 微商城视频

                        // 记录宣传视频URL
                        mMicroVideoList.add(videoUrl);

                        // A final copy of the URL is needed so the anonymous click listener can
                        // capture this video's address.
                        final String playUrl = videoUrl;

                        ImageView imageView = createAdImageView(coverUrl,
                            ImageView.ScaleType.CENTER_CROP, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VideoViewActivity.open(ProductDetailActivity.this, Uri.parse(playUrl));
                                }
                            });

                        mTopAdViews.add(imageView);
                        mTopAdTitles.add("");

                        // The dot is lit only for the first page overall, which is the first
                        // video, or the first photo when no video pages exist.
                        View view = createAdDotView(adDotLayoutParams, mTopAdViews.size() == 1);
                        layoutTopAdSign.addView(view);
                        mTopAdSigns.add(view);

                        microVideoCount++;
                    } else if (goodsVideo != null && goodsVideo.getType() == 2 && videoAvailable) {
                        // 长视频

                        Log.d(TAG, "Found long video: " + videoUrl);

                        mLongVideoCover = coverUrl;
                        mLongVideoUrl = videoUrl;
                    }
                }
            }

            if (microVideoCount > 0) {
                playVideoBtn.setVisibility(View.VISIBLE);
            } else {
                playVideoBtn.setVisibility(View.GONE);
            }

            // The index starts at 0 to match the pager's first page. With no videos the play
            // button is hidden, and onPlayVideoBtnClick's bounds check against the empty list
            // makes any click do nothing.
            mMicroVideoIndex = 0;
            mMicroVideoCount = microVideoCount;

            // 长视频
            if (StringUtil.isNotBlank(mLongVideoCover) && StringUtil.isNotBlank(mLongVideoUrl)) {
                // Worked example: on a 1080-pixel-wide screen the cover is 1080 by 607, since 1080
                // * 9 / 16 is 607.5 and integer division drops the fraction.
                int height = mDisplayMetrics.widthPixels * 9 / 16;

                Picasso.with(this)
                    .load(mLongVideoCover)
                    .placeholder(R.color.picker_imageloading)
                    .resize(mDisplayMetrics.widthPixels, height)
                    .centerCrop()
                    .into(ivLongVideoCover);

                layoutLongVideo.setVisibility(View.VISIBLE);
            } else {
                layoutLongVideo.setVisibility(View.GONE);
            }

            // 宣传图
            List<GoodsPhoto> picturesForDetail = goods.getPicturesForDetail();

            // Photo pages follow the video pages. Each photo opens the slideshow at its index
            // within this photo list rather than its pager position: with 2 videos, the photo on
            // page 2 opens index 0. Null photos are skipped and use up no index.
            if (picturesForDetail != null) {
                final ArrayList<String> bigImgList = new ArrayList<>(0);
                int imgCount = 0;

                for (GoodsPhoto goodsPhoto : picturesForDetail) {
                    if (goodsPhoto != null) {
                        String imgUrl = goodsPhoto.getUrl();

                        bigImgList.add(imgUrl);
                        final int imgIndex = imgCount;

                        ImageView imageView = createAdImageView(imgUrl,
                            ImageView.ScaleType.FIT_XY, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openSlideShowImgPage(imgIndex, bigImgList);
                                }
                            });

                        mTopAdViews.add(imageView);
                        mTopAdTitles.add("");

                        View view = createAdDotView(adDotLayoutParams, mTopAdViews.size() == 1);

                        layoutTopAdSign.addView(view);
                        mTopAdSigns.add(view);

                        imgCount++;
                    }
                }
            }

            // One notify after both loops tells the pager about all new pages at once.
            mTopAdViewPagerAdapter.notifyDataSetChanged();

            // Posted again so the view returns to the top after the refilled content has been laid
            // out.
            svContent.post(new Runnable() {
                @Override
                public void run() {
                    svContent.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            // 商品名称等
            tvProductName.setText(goods.getGoodsName());
            String nowPrice = "";

            // If AmountUtils.changeF2Y throws, the exception is swallowed, nowPrice stays empty
            // and the label shows the currency sign alone.
            try {
                nowPrice = AmountUtils.changeF2Y(String.valueOf(goods.getNowPrice()));
            } catch (Exception ignored) {
            }

            tvProductPrice.setText("¥" + nowPrice);

            // A blank brand or origin leaves the label's existing text unchanged; the long-press
            // handlers copy these values only when they are not blank.
            String brand = goods.getBrand();
            if (StringUtil.isNotBlank(brand)) {
                tvProductBrand.setText(brand);
            }

            String originSource = goods.getOriginSource();
            if (StringUtil.isNotBlank(originSource)) {
                tvProductSourceArea.setText(originSource);
            }

            // 商品规格
            mDisplayBarcodeListAdapter = new SelectBarcodeListAdapter(this, false, showMerchantCode);
            lvDisplayBarcodeList.setAdapter(mDisplayBarcodeListAdapter);

            if (goods.getBarcodeInfoList() != null) {
                mDisplayBarcodeListAdapter.addAll(goods.getBarcodeInfoList());
                mDisplayBarcodeListAdapter.notifyDataSetChanged();
            }

            // 商品简介
            tvProductIntro.setText(goods.getGoodsDescription());

            // 店铺
            Shop shopInfo = goods.getShop();
            // When the goods carries no shop, the store views keep their previous content; the
            // thumbnail loads only when its URL is not blank.
            if (shopInfo != null) {
                String storeImgUrl = shopInfo.getThumbnailImageUrl();
                if (StringUtil.isNotBlank(storeImgUrl)) {
                    ResizableImageLoader.display(
                        -3, storeImgUrl, ivStoreImg,
                        CfgConstant.DISPLAY_IMG_OPTIONS);
                }

                tvStoreName.setText(shopInfo.getName());
                tvStoreLocation.setText(shopInfo.getAddressOrig());
            }

            // 详情图片
            layoutIntroImages.removeAllViews();

            // Intro photos are stacked vertically at full width, and each opens the slideshow at
            // its index within this intro list.
            List<GoodsPhoto> picturesForIntroduce = goods.getPicturesForIntroduce();
            if (picturesForIntroduce != null) {
                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                vlp.setMargins(0, 0, 0, 0);

                int imgCount = 0;

                final ArrayList<String> bigImgList = new ArrayList<>(0);

                for (GoodsPhoto photo : picturesForIntroduce) {
                    String imgUrl = photo.getUrl();
                    bigImgList.add(imgUrl);

                    final ImageView imageView = new ImageView(ProductDetailActivity.this);
                    imageView.setLayoutParams(vlp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    ResizableImageLoader.display(
                        -1, imgUrl, imageView,
                        CfgConstant.DISPLAY_IMG_OPTIONS,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            // Once the bitmap arrives, the view height is scaled so the image
                            // keeps its aspect ratio at the container width. For example, an 800
                            // by 1200 image in a 1080-pixel container gets 1200 * 1080 / 800 =
                            // 1620. If the container has not been measured yet, the bitmap's own
                            // height is kept and the width is MATCH_PARENT.
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    int width = layoutIntroImages.getWidth();
                                    int height = loadedImage.getHeight();

                                    if (width > 0 && height > 0 && loadedImage.getWidth() > 0) {
                                        height = height * width / loadedImage.getWidth();
                                    }

                                    imageView.setLayoutParams(
                                        new LinearLayout.LayoutParams(
                                            width > 0 ? width : LinearLayout.LayoutParams.MATCH_PARENT, height));
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });

                    final int imgIndex = imgCount;

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSlideShowImgPage(imgIndex, bigImgList);
                        }
                    });

                    layoutIntroImages.addView(imageView);
                    imgCount++;
                }
            }

            // Shipping is filled last and reads the goods field directly.
            refreshShippingInfo();
        }
    }

    private void refreshShippingInfo() {
        // Every shipping view is hidden first, and then only the rows that apply are shown, so a
        // repeated refresh never leaves earlier rows visible.
        layoutOldShippingInfo.setVisibility(View.GONE);
        layoutNewShippingInfo.setVisibility(View.GONE);
        tvGoodsShippingFree.setVisibility(View.GONE);
        layoutFirstShipping.setVisibility(View.GONE);
        layoutSecondShipping.setVisibility(View.GONE);
        layoutFreeShipping.setVisibility(View.GONE);

        ShippingFeeAgreement shippingFeeAgreement = goods.getShippingFeeAgreement();
        // An agreement selects the newer block of rows; without one, the older block shows a
        // single flat fee.
        if (shippingFeeAgreement != null) {
            // deliverFree equal to 1 shows only the free-shipping label. Any other value always
            // shows the first-package fee and adds the second-package and free-threshold rows only
            // when they are positive; for example fees of 800 and 0 with a threshold of 9900 show
            // the first and free rows but not the second.
            if (goods.getDeliverFree() == 1) {
                // 包邮
                tvGoodsShippingFree.setVisibility(View.VISIBLE);
            } else {
                // 计算运费
                long firstPackageFee = shippingFeeAgreement.getFirstPackageFee();
                long secondPackageFee = shippingFeeAgreement.getSecondPackageFee();
                int freeAmount = shippingFeeAgreement.getFreeAmount();

                layoutFirstShipping.setVisibility(View.VISIBLE);
                tvFirstWeightShipping.setText(NumberUtils.formatFenToYuan(firstPackageFee));

                if (secondPackageFee > 0) {
                    layoutSecondShipping.setVisibility(View.VISIBLE);
                    tvSecondWeightShipping.setText(NumberUtils.formatFenToYuan(secondPackageFee));
                }

                if (freeAmount > 0) {
                    layoutFreeShipping.setVisibility(View.VISIBLE);
                    tvFreeShippingAmount.setText(NumberUtils.formatFenToYuan(freeAmount));
                }
            }

            layoutNewShippingInfo.setVisibility(View.VISIBLE);
        } else {
            // Uses the same fallback as the price: on a conversion error the label shows just the
            // currency sign.
            String shippingFee = "";

            try {
                shippingFee = AmountUtils.changeF2Y(String.valueOf(goods.getShippingFee()));
            } catch (Exception ignored) {
            }

            tvProductFreight.setText("¥" + shippingFee);

            layoutOldShippingInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pager pages are screen-width squares, loaded through ResizableImageLoader without a load
     * listener.
     */
    @NonNull
    private ImageView createAdImageView(
        String imgUrl,
        ImageView.ScaleType scaleType,
        View.OnClickListener clickListener) {
        ImageView imageView = new ImageView(ProductDetailActivity.this);
        imageView.setOnClickListener(clickListener);
        imageView.setScaleType(scaleType);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
            mDisplayMetrics.widthPixels, mDisplayMetrics.widthPixels));

        ResizableImageLoader.display(
            -1, imgUrl, imageView,
            CfgConstant.DISPLAY_IMG_OPTIONS, null);
        return imageView;
    }

    /**
     * Dots differ only by their background drawable, which ViewPagerChangeListener swaps as pages
     * change.
     */
    @NonNull
    private View createAdDotView(LinearLayout.LayoutParams layoutParams, boolean dotOn) {
        View v = new View(ProductDetailActivity.this);
        v.setLayoutParams(layoutParams);
        v.setBackgroundResource(R.drawable.shape_orange_dot);

        if (dotOn) {
            v.setBackgroundResource(R.drawable.shape_orange_dot_on);
        }

        v.setPadding(0, 0, 12, 0);
        return v;
    }


    @Click(R.id.btnBackIcon)
    protected void doClickBack() {
        finish();
    }

    @Click({R.id.btnCallSeller})
    protected void doClickCallSeller() {
        // When the goods has a positive owner user id, the user chats with that owner unless the
        // owner is the logged-in user; with no owner id the customer-service web page opens
        // instead.
        long currUserId = LoginUtil.getLoginedUserId(this);

        long shopUserId = 0;
        if (goods != null) {
            shopUserId = goods.getUserId();
        }

        if (shopUserId > 0) {
            if (currUserId == shopUserId) {
                tips.show("不能咨询自己的商品");
            } else {
                // The owner's user id is turned into a chat peer id by TimUidStrategy.userToTim.
                ShopChatActivity_.intent(this)
                    .peerId(TimUidStrategy.userToTim(goods.getUserId()))
                    .start();
            }
        } else {
            CommonWebviewActivity_.intent(ProductDetailActivity.this)
                .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                .title("联系我们")
                .start();
        }
    }

    @Click({R.id.btnPutCart})
    protected void doClickPutCart() {
        // The cart and buy buttons open the same popup, and goods whose inSale is not 1 only gets
        // a tip. The popup is rebuilt each time, so the count and listeners start fresh.
        if (goods.getInSale() != 1) {
            tips.show("商品已经下架");
        } else {
            doInitBuyPopWindow();
            doShowBuyPopWindow();
        }
    }

    @Click(R.id.layoutStoreInfoRight)
    protected void doClickGotoStoreInfo() {
        if (goods != null) {
            StoreDetailActivity_.intent(this)
                .shopId(goods.getShopId())
                .start();
        }
    }

    /**
     * Same flow as the cart button; the choice between adding to the cart and buying now is made
     * inside the popup.
     */
    @Click({R.id.btnBuyNow})
    protected void doClickBuyNow() {
        if (goods.getInSale() != 1) {
            tips.show("商品已经下架");
        } else {
            doInitBuyPopWindow();
            doShowBuyPopWindow();
        }
    }

    /**
     * Reads the count box and returns 0 for empty or non-numeric text, for example after the user
     * clears the field. Callers treat 0 or less as invalid.
     */
    private static int parseBuyCount(TextView tvBuyCount) {
        int count = 0;

        try {
            count = Integer.parseInt(tvBuyCount.getText().toString());
        } catch (NumberFormatException ignored) {
        }

        return count;
    }

    private void doInitBuyPopWindow() {
        // The count starts at 1 for every popup, and the text watcher below keeps it in step with
        // the box.
        mBuyCount = 1;

        View menuView = getLayoutInflater().inflate(R.layout.popup_window_buy, null);

        MyListView lvBarcodeList = (MyListView) menuView.findViewById(R.id.lvBarcodeList);
        mSelectBarcodeListAdapter = new SelectBarcodeListAdapter(this, true);
        lvBarcodeList.setAdapter(mSelectBarcodeListAdapter);

        // With exactly one spec, that spec is marked selected before being listed, so the user can
        // buy without tapping it.
        if (goods != null && goods.getBarcodeInfoList() != null) {
            if (goods.getBarcodeInfoList().size() == 1) {
                if (goods.getBarcodeInfoList().get(0) != null) {
                    goods.getBarcodeInfoList().get(0).setSelected(true);
                }
            }

            mSelectBarcodeListAdapter.addAll(goods.getBarcodeInfoList());
            mSelectBarcodeListAdapter.notifyDataSetChanged();
        }

        // Tapping a row clears the flag on every other row and sets it on the tapped one, giving
        // single-choice selection.
        lvBarcodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = mSelectBarcodeListAdapter.getCount();

                for (int i = 0; i < count; i++) {
                    ProductBarcodeInfo productBarcodeInfo = mSelectBarcodeListAdapter.getItem(i);
                    if (productBarcodeInfo != null) {
                        productBarcodeInfo.setSelected(i == position);
                    }
                }

                mSelectBarcodeListAdapter.notifyDataSetChanged();
            }
        });

        final EditText tvBuyCount = (EditText) menuView.findViewById(R.id.tvBuyCount);
        tvBuyCount.setText(String.valueOf(mBuyCount));
        // Only successful parses update mBuyCount; unparsable text leaves the previous count in
        // place.
        tvBuyCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    mBuyCount = Integer.parseInt(s.toString());
                    Log.d(TAG, "Set mBuyCount = " + mBuyCount);
                } catch (NumberFormatException ignored) {
                }
            }
        });

        TextView tvDecreaseBuyCount = (TextView) menuView.findViewById(R.id.tvDecreaseBuyCount);
        // Decrease stops at 1: a count of 3 becomes 2, while 1, 0 or unparsable text is reset to
        // "1".
        tvDecreaseBuyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = parseBuyCount(tvBuyCount);

                if (count > 1) {
                    tvBuyCount.setText((count - 1) + "");
                } else {
                    tvBuyCount.setText("1");
                }
            }
        });

        TextView tvAddBuyCount = (TextView) menuView.findViewById(R.id.tvAddBuyCount);
        // Increase has no upper bound here; unparsable text counts as 0 and becomes "1".
        tvAddBuyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = parseBuyCount(tvBuyCount);
                tvBuyCount.setText((current + 1) + "");
            }
        });

        ImageView ivPut2Cart = (ImageView) menuView.findViewById(R.id.ivPut2Cart);
        ivPut2Cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Checks run in order: a spec must be selected, then the box must parse to at
                // least 1, and only then does the cart update go ahead.
                final String selectedBarcode = getSelectedBarcode();

                if (StringUtil.isBlank(selectedBarcode)) {
                    tips.show("请选择你要购买的商品规格");
                } else {
                    if (parseBuyCount(tvBuyCount) <= 0) {
                        tips.show("数量最少为 1");
                    } else {
                        // The cart change is wrapped in a Runnable so it can run right away for
                        // guests or after a passing inventory check for logged-in users; it uses
                        // mBuyCount, the value last parsed by the text watcher.
                        final Runnable performPutToCart = new Runnable() {
                            @Override
                            public void run() {
                                CartUtil.chgProductCountInCart(ProductDetailActivity.this, selectedBarcode, mBuyCount);
                                tips.show("成功添加到购物车中");
                                mBuyPopupWindow.dismiss();
                            }
                        };

                        if (LoginUtil.isLogined(ProductDetailActivity.this)) {
                            showLoadingProgress();

                            List<GoodsItem> items = new ArrayList<>();
                            // The goods id sent is productId when positive, otherwise the id of
                            // the goods that was passed in.
                            items.add(new GoodsItem(productId > 0 ? productId : goods.getId(), selectedBarcode, mBuyCount));

                            mOrderGoodsHttpQuery.checkGoodsInventory(items)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean canBuy) {
                                        hideLoadingProgress();

                                        // A false result shows the inventory message and keeps the
                                        // popup open; a request error shows a separate failure
                                        // message and reports the error.
                                        if (canBuy) {
                                            performPutToCart.run();
                                        } else {
                                            tips.show(R.string.err_goods_inventory_forbid);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable t) {
                                        hideLoadingProgress();

                                        Log.w(TAG, "Failed to check goods inventory", t);
                                        CrashReport.postCatchedException(t);

                                        tips.show(R.string.err_check_goods_inventory_failed);
                                    }
                                });
                        } else {
                            performPutToCart.run();
                        }
                    }
                }
            }
        });

        ImageView ivBuyNow = (ImageView) menuView.findViewById(R.id.ivBuyNow);
        ivBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String selectedBarcode = getSelectedBarcode();

                if (StringUtil.isBlank(selectedBarcode)) {
                    tips.show("请选择你要购买的商品规格");
                } else {
                    if (parseBuyCount(tvBuyCount) <= 0) {
                        tips.show("数量最少为 1");
                    } else {
                        // Buying hands the order screen a one-entry map from the selected barcode
                        // to the count.
                        final Runnable performBuy = new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, Integer> productBarCodeCountMap = new HashMap<String, Integer>();
                                productBarCodeCountMap.put(selectedBarcode, mBuyCount);

                                SubmitOrderActivity_.intent(ProductDetailActivity.this)
                                    .productBarCodeCountMap(productBarCodeCountMap)
                                    .start();
                            }
                        };

                        if (LoginUtil.isLogined(ProductDetailActivity.this)) {
                            showLoadingProgress();

                            List<GoodsItem> items = new ArrayList<>();
                            items.add(new GoodsItem(productId, selectedBarcode, mBuyCount));

                            mOrderGoodsHttpQuery.checkGoodsInventory(items)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean canBuy) {
                                        hideLoadingProgress();

                                        if (canBuy) {
                                            performBuy.run();
                                        } else {
                                            tips.show(R.string.err_goods_inventory_forbid);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable t) {
                                        hideLoadingProgress();

                                        Log.w(TAG, "Failed to check goods inventory", t);
                                        CrashReport.postCatchedException(t);

                                        tips.show(R.string.err_check_goods_inventory_failed);
                                    }
                                });
                        } else {
                            performBuy.run();
                        }
                    }
                }
            }
        });

        RelativeLayout layoutBackground = (RelativeLayout) menuView.findViewById(R.id.layoutBackground);

        // The popup fills the whole window so its background layer can catch taps around the
        // content.
        mBuyPopupWindow = new PopupWindow(menuView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        configPopupWindowCloseAction(mBuyPopupWindow);

        View.OnClickListener closePopup = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow(mBuyPopupWindow);
            }
        };

        // Tapping the background layer or the close icon closes the popup through hidePopupWindow.
        layoutBackground.setOnClickListener(closePopup);
        menuView.findViewById(R.id.ivCloseBtn).setOnClickListener(closePopup);
        // A do-nothing listener makes the content area clickable, so taps on it are consumed there
        // instead of falling through to a parent that closes the popup.
        menuView.findViewById(R.id.layoutContent).setOnClickListener(ViewHelper.NOOP_CLICK_LISTENER);
    }

    /**
     * Shared by both popups. The transparent background, outside-touchable and focusable settings
     * let touches outside the window arrive as ACTION_OUTSIDE, which the interceptor turns into a
     * dismiss, and every dismissal then goes through hidePopupWindow.
     */
    private void configPopupWindowCloseAction(final PopupWindow popupWindow) {
        ColorDrawable colorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setTouchable(true);
        // 点击弹窗外部时关闭弹窗
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    // Returning true consumes the outside touch; every other event is left to
                    // normal handling.
                    return true;
                }

                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hidePopupWindow(popupWindow);
            }
        });
    }

    /**
     * Returns the barcode of the first selected row, or null when nothing is selected or no buy
     * popup has been built yet; callers check the result with StringUtil.isBlank.
     */
    private String getSelectedBarcode() {
        if (mSelectBarcodeListAdapter != null) {
            int count = mSelectBarcodeListAdapter.getCount();

            for (int i = 0; i < count; i++) {
                ProductBarcodeInfo productBarcodeInfo = mSelectBarcodeListAdapter.getItem(i);
                if (productBarcodeInfo != null && productBarcodeInfo.isSelected()) {
                    return productBarcodeInfo.getBarcode();
                }
            }
        }

        return null;
    }

    private void doShowBuyPopWindow() {
        showBottomPopupWindow(mBuyPopupWindow);
    }

    private void doHideBuyPopWindow() {
        hidePopupWindow(mBuyPopupWindow);
    }

    @Click(R.id.btnGuaranteeExplain)
    protected void doClickGuaranteeStatement() {
        CommonWebviewActivity_.intent(this)
            .url("https://www.shop.example/dl/shop/guarantee.html")
            .title("消费保障说明")
            .start();
    }

    @Click(R.id.playVideoBtn)
    protected void onPlayVideoBtnClick() {
        // The bounds check covers both -1 from a photo page and an empty video list.
        if (mMicroVideoIndex >= 0 && mMicroVideoIndex < mMicroVideoList.size()) {
            String videoUrl = mMicroVideoList.get(mMicroVideoIndex);
            VideoViewActivity.open(ProductDetailActivity.this, Uri.parse(videoUrl));
        }
    }

    @Click(R.id.layoutLongVideo)
    protected void onPlayLongVideoBtnClick() {
        if (StringUtil.isNotBlank(mLongVideoUrl)) {
            VideoViewActivity.open(this, Uri.parse(mLongVideoUrl));
        }
    }

    @Click(R.id.layoutShopLiveEntry)
    protected void onShopLiveEntryClick() {
        // Starts the live player with the play URL and shop owner id from the last live-info
        // result.
        if (mShopLivePlayInfo != null) {
            ShopLivePlayerActivity_.intent(this)
                .playUrl(mShopLivePlayInfo.getPlayUrl())
                .shopOwnerId(mShopLivePlayInfo.getShopOwnerId())
                .start();
        }
    }

    @Click(R.id.btnCloseShopLive)
    protected void onCloseShopLiveEntryBtnClick() {
        // Hides the entry only until the next successful live-info result, for example on the next
        // resume, makes it visible again.
        layoutShopLiveEntry.setVisibility(View.GONE);
    }

    @Click(R.id.layoutFollowShop)
    protected void onFollowShopBtnClick() {
        tips.show("此功能暂未实现");
    }

    @Click(R.id.layoutFavoriteGoods)
    protected void onFavoriteGoodsBtnClick() {
        tips.show("此功能暂未实现");
    }

    @Click(R.id.layoutShareGoods)
    protected void onShareGoodsBtnClick() {
        showSharePopupWindow();
    }

    /**
     * Rebuilt on every share tap, like the buy popup.
     */
    private PopupWindow mSharePopupWindow;

    private void showSharePopupWindow() {
        View shareView = getLayoutInflater().inflate(R.layout.popup_window_share, null);

        // Each share target closes the popup first and then shares with its own WeChat scene, chat
        // session or timeline.
        shareView.findViewById(R.id.iconShareWeixinSession).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupWindow(mSharePopupWindow);
                    shareGoodsToWeixin(SendMessageToWX.Req.WXSceneSession);
                }
            });

        shareView.findViewById(R.id.iconShareWeixinTimeline).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupWindow(mSharePopupWindow);
                    shareGoodsToWeixin(SendMessageToWX.Req.WXSceneTimeline);
                }
            });

        shareView.findViewById(R.id.layoutBackground).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupWindow(mSharePopupWindow);
                }
            });

        mSharePopupWindow = new PopupWindow(shareView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        configPopupWindowCloseAction(mSharePopupWindow);

        showBottomPopupWindow(mSharePopupWindow);
    }

    /**
     * Builds a web-page share of the goods with its name as the title and its price as the
     * description, then loads a thumbnail before sending. The request is also sent when loading
     * fails or is cancelled, just without thumbnail data.
     */
    private void shareGoodsToWeixin(int wxScene) {
        if (goods != null) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://www.shop.example/item/" + goods.getId();
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = goods.getGoodsName();

            try {
                // If the price conversion throws, the raw number is used as the description
                // instead.
                msg.description = "￥" + AmountUtils.changeF2Y(String.valueOf(goods.getNowPrice()));
            } catch (Exception e) {
                msg.description = String.valueOf(goods.getNowPrice());
            }

            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Appending the current time in milliseconds gives each request its own transaction
            // string.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = wxScene;

            // The progress dialog covers the thumbnail load, and each of the three load outcomes
            // hides it before sending.
            showLoadingProgress("准备分享");
            final int maxThumbnailSize = 80;

            // The thumbnail is requested at an 80-pixel square size through
            // ResizableImageLoader.resizeQiniuUrl.
            String imageUrl = ResizableImageLoader.resizeQiniuUrl(goods.getThumbnailUrl(), maxThumbnailSize, maxThumbnailSize, 1);
            ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    hideLoadingProgress();

                    Log.w(TAG, "Failed to load thumbnail: " + failReason.getType(), failReason.getCause());
                    wxApi.sendReq(req);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    hideLoadingProgress();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is compressed to PNG bytes for thumbData and then recycled, so it
                    // must not be used after this point; PNG ignores the quality value of 100.
                    loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    loadedImage.recycle();
                    msg.thumbData = stream.toByteArray();

                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }

                    wxApi.sendReq(req);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    hideLoadingProgress();

                    Log.w(TAG, "Load thumbnail cancelled");
                    wxApi.sendReq(req);
                }
            });
        }
    }

    /**
     * Long-pressing the name, price, origin or brand copies that value to the clipboard under the
     * label "goods", and a tip confirms the copy.
     */
    @LongClick(R.id.tvProductName)
    protected void onProductNameLongClick() {
        if (goods != null) {
            ClipUtil.copyText(ProductDetailActivity.this,
                "goods", goods.getGoodsName());
            tips.show("商品名称已复制");
        }
    }

    @LongClick(R.id.tvProductPrice)
    protected void onProductPriceLongClick() {
        if (goods != null) {
            // The price is copied in the same converted form as shown; if conversion throws,
            // nothing is copied and the error is logged and reported.
            try {
                ClipUtil.copyText(ProductDetailActivity.this,
                    "goods", AmountUtils.changeF2Y(String.valueOf(goods.getNowPrice())));
                tips.show("价格已复制");
            } catch (Exception e) {
                Log.w(TAG, "Failed to copy price", e);
                CrashReport.postCatchedException(e);
            }
        }
    }

    @LongClick(R.id.tvProductSourceArea)
    protected void onProductSourceAreaLongClick() {
        if (goods != null) {
            String originSource = goods.getOriginSource();
            if (StringUtil.isNotBlank(originSource)) {
                ClipUtil.copyText(ProductDetailActivity.this,
                    "goods", originSource);
                tips.show("货源地已复制");
            }
        }
    }

    @LongClick(R.id.tvProductBrand)
    protected void onProductBrandLongClick() {
        if (goods != null) {
            String brand = goods.getBrand();
            if (StringUtil.isNotBlank(brand)) {
                ClipUtil.copyText(ProductDetailActivity.this,
                    "goods", brand);
                tips.show("品牌已复制");
            }
        }
    }

    /**
     * Row adapter for product specs, used in the buy popup with selection icons and on the page
     * without them. Rows are reused, so each getView sets the icon's visibility and selection
     * image again.
     */
    private class SelectBarcodeListAdapter extends ArrayAdapter<ProductBarcodeInfo> {
        private boolean displaySelect = false;
        private boolean displayMerchantCode = false;

        public SelectBarcodeListAdapter(Context context, boolean displaySelect, boolean displayMerchantCode) {
            super(context, 0);
            this.displaySelect = displaySelect;
            this.displayMerchantCode = displayMerchantCode;
        }

        public SelectBarcodeListAdapter(Context context, boolean displaySelect) {
            this(context, displaySelect, false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has no old view to pass back for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.include_select_barcode, null);
            }

            ImageView ivSelectStatus = (ImageView) convertView.findViewById(R.id.ivSelectStatus);

            if (displaySelect) {
                ivSelectStatus.setVisibility(View.VISIBLE);
            } else {
                ivSelectStatus.setVisibility(View.GONE);
            }

            ProductBarcodeInfo oneRecord = getItem(position);

            if (oneRecord != null) {
                TextView tvBarcodeName = (TextView) convertView.findViewById(R.id.tvBarcodeName);
                TextView tvBarcodePrice = (TextView) convertView.findViewById(R.id.tvBarcodePrice);

                // The icon reflects the record's selected flag, which the popup's item click
                // listener rewrites before calling notifyDataSetChanged.
                if (oneRecord.isSelected()) {
                    ivSelectStatus.setImageResource(R.drawable.icon_selected_orange);
                } else {
                    ivSelectStatus.setImageResource(R.drawable.icon_unselect_black);
                }

                final String productProperty = oneRecord.getProductProperty();
                tvBarcodeName.setText(productProperty);

                tvBarcodeName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipUtil.copyText(getContext(), "goods", productProperty);
                        tips.show("规格名称已复制");
                        return true;
                    }
                });

                // The price comes from showPriceYuan as a double and uses Java's default number
                // formatting, so 12.5 shows "¥12.5" and 12 shows "¥12.0". A long-press copies the
                // same number without the sign.
                final double productPriceToShow = oneRecord.showPriceYuan();

                tvBarcodePrice.setText("¥" + productPriceToShow);
                tvBarcodePrice.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipUtil.copyText(getContext(), "goods", String.valueOf(productPriceToShow));
                        tips.show("价格已复制");
                        return true;
                    }
                });

                String merchantCode = oneRecord.getMerchantCode();

                // The merchant code shows only when enabled and not blank; the text shown and
                // copied is what BarcodeUtils.escapeMerchantCode returns for this record's shop
                // id.
                if (displayMerchantCode && StringUtil.isNotBlank(merchantCode)) {
                    TextView tvMerchantCode = (TextView) convertView.findViewById(R.id.tvBarcodeMerchantCode);
                    tvMerchantCode.setVisibility(View.VISIBLE);

                    final String escapedMerchantCode = BarcodeUtils.escapeMerchantCode(oneRecord.getShopId(), merchantCode);
                    tvMerchantCode.setText(escapedMerchantCode);
                    tvMerchantCode.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipUtil.copyText(getContext(), "goods", escapedMerchantCode);
                            tips.show("商家编码已复制");
                            return true;
                        }
                    });
                }
            }

            return convertView;
        }
    }

    /**
     * Moves the lit dot as pages change. It holds the same list as mTopAdSigns, so dots added
     * after it was constructed are seen, and oldPosition starts at 0 to match the first dot lit by
     * the refresh.
     */
    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;
        private List<View> signsList = new ArrayList<>(0);

        private ViewPagerChangeListener(List<View> signsList) {
            this.signsList = signsList;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int i) {
            // 将上一个选中的指示点恢复为原来的底色
            signsList.get(oldPosition).
                    setBackgroundResource(R.drawable.shape_orange_dot);
            // 高亮当前选中的指示点
            signsList.get(i).setBackgroundResource(R.drawable.shape_orange_dot_on);
            // Remembering the position lets the next selection unlight exactly this dot.
            oldPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
