/*
 * Runs one screen for creating a product (productId is 0 or less) or editing an existing one
 * (productId above 0), with photos, micro and long videos, spec rows, category and shipping info.
 * doAfterInit builds the grids and the spec list. doLoadProductInfo then fills them from the
 * server in edit mode and loads the shop's shipping agreement. Photos go to the upload service as
 * soon as they are picked, and in edit mode each added or deleted photo is also saved to the
 * product on the server at once. Videos stay local until save. On save, doPutInput2ProductInfo
 * copies every input into the shared mGoods, checkProductInfo validates it, uploadLocalVideo
 * uploads local videos, and an add or modify request follows. Each grid's backing list ends with a
 * TYPE_ADD tile, and mUploadImgModule records which grid a finished photo upload belongs to.
 */
package hk.com.quaroren.client.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.business.constants.ParamConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.AddImgAdapter;
import hk.com.quaroren.client.activity.base.AddVideoAdapter;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.category.SelectCategoryActivity_;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.common.GetImageTools;
import hk.com.quaroren.client.activity.common.GetMultiImageTools;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.activity.video.VideoInfo;
import hk.com.quaroren.client.activity.video.VideoViewActivity;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageProductHttpQuery;
import hk.com.quaroren.client.business.http.shop.ShopLoginedHttpQuery;
import hk.com.quaroren.client.business.http.video.QCloudVideoUploader;
import hk.com.quaroren.client.business.model.AddImageModel;
import hk.com.quaroren.client.business.model.AddVideoModel;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.GoodsPhoto;
import hk.com.quaroren.client.business.model.GoodsPhotoType;
import hk.com.quaroren.client.business.model.GoodsVideo;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.business.model.ShippingFeeAgreement;
import hk.com.quaroren.client.business.model.Video;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.commonlib.CollectionUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.MutableTextWatcher;
import hk.com.quaroren.client.util.ActionCallback;
import hk.com.quaroren.client.util.AmountUtils;
import hk.com.quaroren.client.util.BarcodeUtils;
import hk.com.quaroren.client.util.NumberUtils;
import hk.com.quaroren.client.util.Tips;
import hk.com.quaroren.client.view.MyGridView;
import hk.com.quaroren.client.view.MyListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

@SuppressLint("Registered")
@EActivity(R.layout.activity_add_product)
public class AddProductActivity extends BaseLoginActivity {

    private static final String TAG = AddProductActivity.class.getSimpleName();

    /**
     * These two values are the only ones ever assigned to mUploadImgModule. The top module feeds
     * the detail-picture grid (gvProductImg), and the intro module feeds the description-picture
     * grid (gvProductIntroImg).
     */
    private static final int UPLOAD_IMG_MODULE_PRODUCT_TOP = 0;
    private static final int UPLOAD_IMG_MODULE_PRODUCT_INTRO = 1;

    /**
     * Shows toasts, and through logAndShow it logs a throwable together with a user-facing
     * message. It is created in doAfterInit, so it is null before the views are injected.
     */
    private Tips tips;

    @ViewById
    protected RelativeLayout layoutTop;

    // 微视频
    @ViewById
    protected LinearLayout layoutTitleManageVideos;
    @ViewById
    protected LinearLayout layoutAddMicroVideos;
    @ViewById
    protected MyGridView gvMicroVideos;

    @ViewById
    protected LinearLayout layoutTitleBigVideo;
    @ViewById
    protected LinearLayout layoutBigVideo;
    @ViewById
    protected RelativeLayout layoutAddBigVideoBtn;
    @ViewById
    protected RelativeLayout layoutBigVideoImage;
    @ViewById
    protected RelativeLayout layoutBigVideoPlaceHolder;
    @ViewById
    protected ImageView ivBigVideoImage;
    @ViewById
    protected ImageView ivBigVideoDel;
    @ViewById
    protected ImageView ivBigVideoDel2;

    /**
     * Pixel size read from dimension resources in doAfterInit. updateLongVideoUI passes it to
     * Picasso so the long-video cover is resized and center-cropped to a fixed box.
     */
    private int mBigVideoImageWidth;
    private int mBigVideoImageHeight;

    // 商品图
    private int mUploadImgModule = UPLOAD_IMG_MODULE_PRODUCT_TOP;
    
    @ViewById
    protected LinearLayout layoutTitleManageImgs;
    @ViewById
    protected MyGridView gvProductImg;
    @ViewById
    protected LinearLayout layoutInputGoodsSourceArea;

    // 商品介绍图
    @ViewById
    protected LinearLayout layoutTitleProductIntro;
    @ViewById
    protected MyGridView gvProductIntroImg;
    @ViewById
    protected EditText etProductIntro;
    
    // 商品规格
    @ViewById
    protected LinearLayout layoutTitleBarcodeList;
    @ViewById
    protected MyListView lvEditBarcodeList;
    
    /**
     * Picks and crops one image at a time for the detail grid. onActivityResult must forward
     * picker results to it, or its callback never fires.
     */
    private GetImageTools mGetImageTools;
    /**
     * Picks several images at once for the intro grid and reports them as a list of files. Like
     * mGetImageTools, it depends on onActivityResult to receive the picker result.
     */
    private GetMultiImageTools mGetMultiImageTools;
    private ManageProductHttpQuery mManageProductHttpQuery;
    private ShopLoginedHttpQuery mShopLoginedHttpQuery;

    /**
     * Activity extra. A value of 0 or less means add mode and anything above 0 means edit mode.
     * The mode decides the title, whether the product is fetched, whether photo add and delete go
     * to the server, and whether save calls requestAddGoods or requestModifyGoods.
     */
    @Extra
    protected long productId = 0;

    @ViewById
    protected LinearLayout layoutFreeShipping;
    @ViewById
    protected LinearLayout layoutSecondWeightShipping;

    @ViewById
    protected TextView tvCategory;
    @ViewById
    protected TextView tvFirstWeightShipping;
    @ViewById
    protected TextView tvSecondWeightShipping;
    @ViewById
    protected TextView tvFreeShippingAmount;
    @ViewById
    protected TextView tvDeliveryTime;

    @ViewById
    protected RadioButton rbFreeShipping;
    @ViewById
    protected RadioButton rbNotFreeShipping;

    @ViewById
    protected EditText etProductName;
    @ViewById
    protected EditText etProductShippingFee;
    @ViewById
    protected EditText etProductPrice;
    @ViewById
    protected EditText etProductBrand;
    
    @ViewById
    protected Button btnShippingSetting;
    
    /**
     * Both image adapters hold copies of their lists. Every change to a list is therefore followed
     * by clear, addAll and notifyDataSetChanged on the matching adapter, so the grid position and
     * the list index stay equal.
     */
    private AddImgAdapter mProductAddImgAdapter;
    private AddImgAdapter mProductIntroAddImgAdapter;

    private AddVideoAdapter mMicroVideoAdapter;

    /**
     * Shows the spec rows of mGoods plus one blank row for typing. Its text watchers write edits
     * straight into the ProductBarcodeInfo objects inside mGoods.
     */
    private EditBarcodeListAdapter mEditBarcodeListAdapter;

    /**
     * Mirrors gvProductImg. Uploaded photos are TYPE_IMAGE entries and the final TYPE_ADD entry is
     * the add tile. doPutInput2ProductInfo copies only the TYPE_IMAGE entries into the goods.
     */
    private final LinkedList<AddImageModel> mProductAddImgList = new LinkedList<>();
    private final LinkedList<AddImageModel> mProductIntroAddImgList = new LinkedList<>();
    /**
     * Mirrors gvMicroVideos and also keeps a TYPE_ADD entry last. New videos are inserted just
     * before that entry, so the add tile stays at the end.
     */
    private List<AddVideoModel> mProductMicroVideoList = new LinkedList<>();
    /**
     * Holds at most one long video, or null when none is set. The delete icons and a new pick
     * replace it, and updateLongVideoUI derives the long-video area from its state.
     */
    private AddVideoModel mProductLongVideo;            // 长视频

    /**
     * The product being edited. It is created lazily by several paths (category pick, spec edit,
     * input copy) and replaced by the server object in edit mode. Its spec list is edited in place
     * by the adapter; everything else is copied in from the views before checking, preview, saving
     * and state saving.
     */
    private Goods mGoods;

    /**
     * Uploads local video files synchronously. uploadLocalVideo therefore calls it only on an io
     * scheduler thread.
     */
    private QCloudVideoUploader mVideoUploader;

    /**
     * The last shipping agreement loaded from the server. updateShippingUI reads it, so that
     * method must only run after it has been set.
     */
    private ShippingFeeAgreement mShippingFeeAgreement;

    /**
     * Every OK result first goes to both image helpers, whatever its request code, and then the
     * switch handles the codes this activity started itself. A cancelled shipping-setting screen
     * also reloads the setting. If the shop still has none, the non-cancelable hint dialog appears
     * again and sends the user back to the setting screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("requestCode: %d, resultCode: %d", requestCode, resultCode));
        if (resultCode == Activity.RESULT_OK) {
            mGetImageTools.onActivityResult(requestCode, resultCode, data);

            mGetMultiImageTools.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
            case ParamConstant.REQUEST_CODE_PICK_VIDEO:
                handleVideoSelected(data);
                break;
            case ParamConstant.REQUEST_CODE_PICK_LONG_VIDEO:
                handleLongVideoSelected(data);
                break;
            case ParamConstant.REQUEST_CODE_SELECT_CATEGORY:
                if (data != null) {
                     Bundle bundle = data.getExtras();
                     if (bundle != null) {
                        // The category screen returns the parent and sub category as serializable
                        // extras under these two keys. mGoods is created here in case the user
                        // picks a category before anything else has built it.
                        Category parentCategory = (Category)bundle.getSerializable("parentCategory");
                        Category subCategory = (Category)bundle.getSerializable("subCategory");
                        if (mGoods == null) {
                            mGoods = new Goods();
                        }
                        mGoods.setCategory(subCategory);
                        mGoods.setParenCategory(parentCategory);
                        // Only the label is refreshed. The category objects stay on mGoods and are
                        // sent with the rest of the goods on save.
                        doRefreshCategoryDisplay();
                    }
                }
                break;
            case ParamConstant.REQUEST_CODE_SHIPPING_SETTING:
                doLoadShippingSetting();
                break;
            default:
                break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == ParamConstant.REQUEST_CODE_SHIPPING_SETTING) {
                Log.d(TAG, "Cancel from shipping setting activity, show shipping hint dialog");
                doLoadShippingSetting();
            }
        }
    }

    /**
     * The picked long video replaces any earlier one without asking. There is no duration check
     * here; the picker options set in showVideoUI already cap it at 90000 ms. If the URI or its
     * video info cannot be read, the pick is ignored.
     */
    private void handleLongVideoSelected(Intent data) {
        Uri videoUri = getVideoUriFromPickResult(data);
        if (videoUri != null) {
            VideoInfo videoInfo = VideoInfo.retrieveVideoInfo(this, videoUri);
            if (videoInfo != null) {
                mProductLongVideo = AddVideoModel.fromVideoInfo(videoInfo);
                updateLongVideoUI();
            }
        }
    }

    /**
     * Every part of the long-video area is hidden first, so exactly one state ends up visible. A
     * usable video shows its cover image. A model that has only a server file id, and no usable
     * video, shows the placeholder layout. No model at all shows the add button. A cover that
     * resolves to null leaves the image view as it was.
     */
    private void updateLongVideoUI() {
        layoutAddBigVideoBtn.setVisibility(View.GONE);
        layoutBigVideoImage.setVisibility(View.GONE);
        layoutBigVideoPlaceHolder.setVisibility(View.GONE);
        if (mProductLongVideo != null && mProductLongVideo.isVideoAvailable()) {
            layoutBigVideoImage.setVisibility(View.VISIBLE);
            Uri coverUri = mProductLongVideo.selectCover();
            if (coverUri != null) {
                Picasso.with(this)
                        .load(coverUri)
                        .placeholder(R.color.picker_imageloading)
                        .resize(mBigVideoImageWidth, mBigVideoImageHeight)
                        .centerCrop()
                        .into(ivBigVideoImage);
            }
        } else if (mProductLongVideo != null && StringUtil.isNotBlank(mProductLongVideo.getFileId())) {
            layoutBigVideoPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            layoutAddBigVideoBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Videos longer than 13 * 1000 = 13000 ms are rejected with a tip. Otherwise the video goes in
     * front of the trailing add tile. For example, with [v1, ADD] the count is 2 and the insert
     * index is 1, which gives [v1, v2, ADD]. Math.max keeps the index at 0 for an empty list.
     */
    private void handleVideoSelected(Intent data) {
        Uri videoUri = getVideoUriFromPickResult(data);
        if (videoUri != null) {
            VideoInfo videoInfo = VideoInfo.retrieveVideoInfo(this, videoUri);
            if (videoInfo != null) {
                if (videoInfo.duration > (13 * DateUtils.SECOND_IN_MILLIS)) {
                    TipUtil.tipDescription(this, "微视频的时长不能超过12秒");
                    return;
                }
                AddVideoModel videoModel = AddVideoModel.fromVideoInfo(videoInfo);
                int count = mProductMicroVideoList.size();
                mProductMicroVideoList.add(Math.max(0, count - 1), videoModel);
                // The adapter is rebuilt from the list, so its positions match list indexes for
                // the delete callback and item clicks.
                mMicroVideoAdapter.clear();
                mMicroVideoAdapter.addAll(mProductMicroVideoList);
            }
        }
    }

    /**
     * Only the first selected media item is used; any further selections are ignored. An empty or
     * missing selection returns null, and callers then leave their state unchanged.
     */
    @Nullable
    private Uri getVideoUriFromPickResult(Intent data) {
        ArrayList<MediaItem> itemSelected = MediaPickerActivity.getMediaItemSelected(data);
        Uri videoUri;
        if ((itemSelected == null) || (itemSelected.isEmpty())) {
            Log.w(TAG, "getMediaItemSelected returns null");
            videoUri = null;
        } else {
            MediaItem item = itemSelected.get(0);
            videoUri = item.getUriOrigin();
            Log.d(TAG, "videoUri: " + videoUri.getPath() + ", " + videoUri.toString());
        }
        return videoUri;
    }

    /**
     * Runs once the injected views exist. The helpers, queries and uploader are created before
     * anything can call them. Both image grids, the spec list and the video area get their
     * adapters before doLoadProductInfo runs, because that method's server callback fills those
     * same adapters.
     */
    @AfterViews
    protected void doAfterInit() {
        Log.d(TAG, "doAfterInit()");

        tips = new Tips(this);

        // 大视频的预设宽高
        Resources resources = getResources();
        mBigVideoImageWidth = resources.getDimensionPixelSize(R.dimen.long_video_image_width);
        mBigVideoImageHeight = resources.getDimensionPixelSize(R.dimen.long_video_image_height);

        mManageProductHttpQuery = new ManageProductHttpQuery(this);
        mShopLoginedHttpQuery = new ShopLoginedHttpQuery(this);
        mGetImageTools = new GetImageTools(this, "add_product", 1000);
        // 预设大小512KB
        mGetMultiImageTools = new GetMultiImageTools(this, (1024 * 512));
        mVideoUploader = new QCloudVideoUploader(this);

        // The title is chosen by the same rule as the rest of the mode handling: productId of 0 or
        // less means a new product, anything above means an edit.
        if (productId <= 0) {
            ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("添加商品");
        } else {
            ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("修改商品信息");
        }

        // Opens the same contact web page as doClickContactUs, which is bound to this view id
        // through @Click.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(AddProductActivity.this)
                    .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                    .title("联系我们")
            	    .start();
            }
        });

        // Starts the main activity without finishing this one.
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(AddProductActivity.this).start();
            }
        });

        // 商品图相关设置
        ((TextView)layoutTitleManageImgs.findViewById(R.id.tvItemName)).setText("添加图片");
        ((TextView)layoutTitleManageImgs.findViewById(R.id.ivMoreTxt)).setText("编辑");
        ((ImageView)layoutTitleManageImgs.findViewById(R.id.ivItemIcon)).setImageResource(R.drawable.icon_item_image);
        // 货源地
        ((TextView)layoutInputGoodsSourceArea.findViewById(R.id.tvItemName)).setText("货源地：");

        // 商品介绍图相关设置
        ((TextView)layoutTitleProductIntro.findViewById(R.id.tvItemName)).setText("商品描述");
        ((TextView)layoutTitleProductIntro.findViewById(R.id.ivMoreTxt)).setText("编辑");

        // 商品规格
        ((TextView)layoutTitleBarcodeList.findViewById(R.id.tvItemName)).setText("商品规格");
        ((TextView)layoutTitleBarcodeList.findViewById(R.id.ivMoreTxt)).setText("编辑");

        // Each init method appends the add tile to its empty list before setting the adapter, so
        // an empty grid still shows one tappable cell.
        initProductAddImageGridView();

        initProductIntroAddImageGridView();

        // 规格编辑
        mEditBarcodeListAdapter = new EditBarcodeListAdapter(this);
        lvEditBarcodeList.setAdapter(mEditBarcodeListAdapter);
        doRefreshEditBarcodeList();

        showVideoUI();

        doLoadProductInfo();
    }

    /**
     * Sets up both video sections: the micro-video grid with its add tile, and the long-video area
     * with its add, play and delete handlers. Both sections are then made visible.
     */
    private void showVideoUI() {
        // 微视频
        ((TextView)layoutTitleManageVideos.findViewById(R.id.tvItemName)).setText("添加微视频");
        ((TextView)layoutTitleManageVideos.findViewById(R.id.ivMoreTxt)).setText("编辑");
        ((ImageView)layoutTitleManageVideos.findViewById(R.id.ivItemIcon)).setImageResource(R.drawable.icon_item_video);

        layoutAddMicroVideos.setVisibility(View.VISIBLE);
        initMicroVideosGridView();

        // 长视频
        ((TextView)layoutTitleBigVideo.findViewById(R.id.tvItemName)).setText("添加长视频");
        ((TextView)layoutTitleBigVideo.findViewById(R.id.ivMoreTxt)).setText("编辑");
        ((ImageView)layoutTitleBigVideo.findViewById(R.id.ivItemIcon)).setImageResource(R.drawable.icon_item_video);

        // The long-video picker only allows selecting an existing video, not recording one. Its
        // maximum duration is 90000 ms, and the result arrives under REQUEST_CODE_PICK_LONG_VIDEO.
        layoutAddBigVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择长视频
                MediaOptions options = new MediaOptions.Builder()
                        .disableTakeVideo()
                        .selectVideo()
                        .setMaxVideoDuration(90000)      // 最多90秒
                        .build();
                MediaPickerActivity.open(AddProductActivity.this, ParamConstant.REQUEST_CODE_PICK_LONG_VIDEO, options);
            }
        });

        // Plays the long video with its stored rotation. This layout is visible only when
        // updateLongVideoUI found the model usable.
        layoutBigVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开长视频
                VideoViewActivity.open(AddProductActivity.this,
                        mProductLongVideo.getVideoUri(), mProductLongVideo.getRotation());
            }
        });

        // One listener serves both delete icons. Clearing the field and redrawing means the next
        // save sends no type 2 video.
        View.OnClickListener deleteLongVideo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从商品中删除该长视频
                mProductLongVideo = null;
                updateLongVideoUI();
            }
        };
        ivBigVideoDel.setOnClickListener(deleteLongVideo);
        ivBigVideoDel2.setOnClickListener(deleteLongVideo);

        layoutBigVideo.setVisibility(View.VISIBLE);
    }

    /**
     * The delete callback gets an adapter position, which equals the list index because the
     * adapter is always rebuilt from mProductMicroVideoList. Tapping the add tile opens a picker
     * limited to 13000 ms, with in-app recording turned off. Tapping a video plays it; other item
     * types do nothing.
     */
    private void initMicroVideosGridView() {
        mMicroVideoAdapter = new AddVideoAdapter(this, new AddVideoAdapter.DelItemCallback() {
            @Override
            public void doDelItem(int position) {
                mProductMicroVideoList.remove(position);
                mMicroVideoAdapter.clear();
                mMicroVideoAdapter.addAll(mProductMicroVideoList);
            }
        });
        // The add tile is appended once here. Later rebuilds (restore, server load) clear the list
        // and append a fresh tile themselves.
        mProductMicroVideoList.add(new AddVideoModel(AddVideoModel.TYPE_ADD));
        mMicroVideoAdapter.addAll(mProductMicroVideoList);
        gvMicroVideos.setAdapter(mMicroVideoAdapter);
        gvMicroVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddVideoModel item = mMicroVideoAdapter.getItem(position);
                if (item != null) {
                    if (item.getType() == AddVideoModel.TYPE_ADD) {
                        MediaOptions options = new MediaOptions.Builder()
                                .selectVideo()
                                .setTakeVideoInApp(false)
                                .setMaxVideoDuration(13000)
                                .build();
                        MediaPickerActivity.open(AddProductActivity.this, ParamConstant.REQUEST_CODE_PICK_VIDEO, options);
                    } else if (item.getType() == AddVideoModel.TYPE_VIDEO) {
                        Log.d(TAG, "open(" + item.getVideoUri() + ", " + item.getRotation() + ")");
                        VideoViewActivity.open(AddProductActivity.this, item.getVideoUri(), item.getRotation());
                    }
                }
            }
        });
    }

    /**
     * The lifecycle overrides below only log and defer to the superclass. Saving and restoring of
     * input is done in onSaveInstanceState and onRestoreInstanceState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(Bundle)");
    }

    /**
     * Copies the views into mGoods before saving, so the serialized snapshot holds the current
     * text, photos, videos and shipping choice. mGoods is never null at this point, because
     * doPutInput2ProductInfo creates it if needed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState(Bundle)");
        doPutInput2ProductInfo();
        if (mGoods != null) {
            outState.putSerializable("mGoods", mGoods);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState(Bundle)");

        Goods savedGoods = (Goods)savedInstanceState.getSerializable("mGoods");
        if (savedGoods != null) {
            if (etProductName != null) {
                etProductName.setText(savedGoods.getGoodsName());
            }

            if (etProductIntro != null) {
                etProductIntro.setText(savedGoods.getGoodsDescription());
            }

            try {
                if (etProductShippingFee != null) {
                    String shippingFee = AmountUtils.changeF2Y(Long.valueOf(savedGoods.getShippingFee()));
                    etProductShippingFee.setText(shippingFee);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to restore goods shipping fee", e);
            }

            try {
                if (etProductPrice != null) {
                    String productPrice = AmountUtils.changeF2Y(Long.valueOf(savedGoods.getNowPrice()));
                    etProductPrice.setText(productPrice);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to restore goods product price");
            }

            if (etProductBrand != null) {
                etProductBrand.setText(savedGoods.getBrand());
            }
            
            if (layoutInputGoodsSourceArea != null) {
                EditText etGoodsSourceArea = (EditText)layoutInputGoodsSourceArea.findViewById(R.id.etItemValue);
                etGoodsSourceArea.setText(savedGoods.getOriginSource());
            }

            // 商品视频
            if (savedGoods.getVideos() != null) {
                // The same type codes are used when saving: 1 marks a micro video and 2 the long
                // video. Any other type is logged and dropped, and a later type 2 entry overwrites
                // an earlier one.
                mProductMicroVideoList.clear();
                for (GoodsVideo goodsVideo : savedGoods.getVideos()) {
                    Log.d(TAG, "restoring " + goodsVideo.toString());
                    AddVideoModel model = AddVideoModel.fromGoodsVideo(goodsVideo);
                    switch (goodsVideo.getType()) {
                        case 1:
                            mProductMicroVideoList.add(model);
                            break;
                        case 2:
                            mProductLongVideo = model;
                            break;
                        default:
                            Log.w(TAG, "Invalid type in goods video: " + goodsVideo.getType());
                            break;
                    }
                }
                // A fresh add tile goes after the restored micro videos, so the grid keeps its
                // list-then-add layout.
                mProductMicroVideoList.add(new AddVideoModel(AddVideoModel.TYPE_ADD));
                mMicroVideoAdapter.clear();
                mMicroVideoAdapter.addAll(mProductMicroVideoList);
                updateLongVideoUI();
            }
        }
    }

    /**
     * 刷新商品条码列表
     */
    private void doRefreshEditBarcodeList() {
        mEditBarcodeListAdapter.clear();
        if (mGoods != null && mGoods.getBarcodeInfoList() != null) {
            mEditBarcodeListAdapter.addAll(mGoods.getBarcodeInfoList());
        }
        // 增加一个空行，方便输入
        mEditBarcodeListAdapter.add(new ProductBarcodeInfo());
        mEditBarcodeListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the label as parent name, then " -> ", then the sub name; for example parent "A" and
     * sub "B" give "A -> B". Blank names are left out. When there is no sub category the label is
     * not touched at all.
     */
    private void doRefreshCategoryDisplay() {
        if (mGoods != null) {
            String displayStr = "";
            Category category = mGoods.getCategory();
            if (category != null) {
                String categoryName = category.getName();
                Category parenCategory = mGoods.getParenCategory();
                if (parenCategory != null) {
                    String parenCategoryName = parenCategory.getName();
                    if (StringUtil.isNotBlank(parenCategoryName)) {
                        displayStr += (parenCategoryName + " -> ");
                    }
                }
                if (StringUtil.isNotBlank(categoryName)) {
                    displayStr += categoryName;
                }
                tvCategory.setText(displayStr);
            }
        }
    }

    /**
     * Amounts from the agreement are in fen and are shown through formatFenToYuan. The
     * second-package row and the free-shipping row are hidden when their amount is 0 or less.
     * Delivery days are shown as a plain number.
     */
    private void updateShippingUI() {
        tvFirstWeightShipping.setText(NumberUtils.formatFenToYuan(mShippingFeeAgreement.getFirstPackageFee()));
        long secondPackageFee = mShippingFeeAgreement.getSecondPackageFee();
        if (secondPackageFee > 0) {
            tvSecondWeightShipping.setText(NumberUtils.formatFenToYuan(secondPackageFee));
            layoutSecondWeightShipping.setVisibility(View.VISIBLE);
        } else {
            layoutSecondWeightShipping.setVisibility(View.GONE);
        }
        int freeAmount = mShippingFeeAgreement.getFreeAmount();
        if (freeAmount > 0) {
            tvFreeShippingAmount.setText(NumberUtils.formatFenToYuan(freeAmount));
            layoutFreeShipping.setVisibility(View.VISIBLE);
        } else {
            layoutFreeShipping.setVisibility(View.GONE);
        }
        tvDeliveryTime.setText(String.valueOf(mShippingFeeAgreement.getDeliveryIntervalDays()));
    }

    /**
     * The result is delivered on the main thread because it updates views. A null agreement means
     * the shop has none yet, and the hint dialog is shown. A failed request only shows a tip and
     * leaves mShippingFeeAgreement unchanged.
     */
    private void doLoadShippingSetting() {
        mShopLoginedHttpQuery.getMyShippingFeeAgreement().observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<ShippingFeeAgreement>() {
                @Override
                public void call(ShippingFeeAgreement setting) {
                    if (setting == null) {
                        Log.d(TAG, "Shipping setting is null, show hint dialog");
                        doShowShippingHintDialog();
                    } else {
                        mShippingFeeAgreement = setting;
                        updateShippingUI();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable t) {
                    tips.logAndShow(TAG, "Failed to load shipping setting", t, "无法获取运费信息");
                }
            });
    }

    /**
     * The dialog cannot be cancelled, and its only button leads to the shipping setting screen.
     * onActivityResult reloads the setting whether that screen returns OK or cancelled, so the
     * dialog keeps coming back until an agreement exists.
     */
    private void doShowShippingHintDialog() {
        new AlertDialog.Builder(this)
                .setTitle("运费设置提醒")
                .setMessage("请先设置店铺的运费规则")
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ShippingSettingActivity_.intent(AddProductActivity.this).startForResult(ParamConstant.REQUEST_CODE_SHIPPING_SETTING);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Add mode loads only the shipping agreement. Edit mode fetches the product detail, copies its
     * fields and lists into the views, and loads the shipping agreement only when the result code
     * is 0, even if no object came back. A non-zero code shows the server message and stops there.
     */
    private void doLoadProductInfo() {
        if (productId <= 0) {           // 添加商品信息时，不需要从后台获取商品信息，只需要获取运费策略
            doLoadShippingSetting();
        } else {
            showLoadingProgress();
            mManageProductHttpQuery.requestGetGoodsDetail(productId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Goods>() {
                @Override
                public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Goods dataObject) {
                    hideLoadingProgress();
                    if (resultCode != 0) {
                        TipUtil.tipDescription(AddProductActivity.this, resultMsg);
                    } else {
                        if (dataObject != null) {
                            mGoods = dataObject;
                            etProductName.setText(mGoods.getGoodsName());
                            etProductIntro.setText(mGoods.getGoodsDescription());
                            // Each amount defaults to "0" text if the fen-to-yuan conversion
                            // throws, so the field is never left showing stale input.
                            String shippingFee = "0";
                            try {
                                shippingFee = AmountUtils.changeF2Y(String.valueOf(mGoods.getShippingFee()));
                            } catch (Exception e) {

                            }
                            etProductShippingFee.setText(shippingFee);
                            String price = "0";
                            try {
                                price = AmountUtils.changeF2Y(String.valueOf(mGoods.getNowPrice()));
                            } catch (Exception e) {

                            }
                            etProductPrice.setText(price);
                            etProductBrand.setText(mGoods.getBrand());

                            EditText etGoodsSourceArea = (EditText)layoutInputGoodsSourceArea.findViewById(R.id.etItemValue);
                            etGoodsSourceArea.setText(mGoods.getOriginSource());

                            doRefreshCategoryDisplay();

                            // Rebuilds the detail grid from the server photos. Null photos are
                            // skipped and the add tile is appended last. When the server sends no
                            // list, the grid keeps its current contents.
                            if (dataObject.getPicturesForDetail() != null) {
                                mProductAddImgList.clear();
                                for (GoodsPhoto goodsPhoto : dataObject.getPicturesForDetail()) {
                                    if (goodsPhoto != null) {
                                        mProductAddImgList.add(new AddImageModel(AddImageModel.TYPE_IMAGE, goodsPhoto));
                                    }
                                }
                                mProductAddImgList.add(new AddImageModel(AddImageModel.TYPE_ADD, ""));
                                mProductAddImgAdapter.clear();
                                mProductAddImgAdapter.addAll(mProductAddImgList);
                                mProductAddImgAdapter.notifyDataSetChanged();
                            }

                            if (dataObject.getPicturesForIntroduce() != null) {
                                mProductIntroAddImgList.clear();
                                for (GoodsPhoto goodsPhoto : dataObject.getPicturesForIntroduce()) {
                                    if (goodsPhoto != null) {
                                        mProductIntroAddImgList.add(new AddImageModel(AddImageModel.TYPE_IMAGE, goodsPhoto));
                                    }
                                }
                                mProductIntroAddImgList.add(new AddImageModel(AddImageModel.TYPE_ADD, ""));
                                mProductIntroAddImgAdapter.clear();
                                mProductIntroAddImgAdapter.addAll(mProductIntroAddImgList);
                                mProductIntroAddImgAdapter.notifyDataSetChanged();
                            }

                            // 商品视频
                            if (dataObject.getVideos() != null) {
                                mProductMicroVideoList.clear();
                                mProductLongVideo = null;
                                for (GoodsVideo goodsVideo : dataObject.getVideos()) {
                                    Video video = goodsVideo.getVideo();
                                    boolean videoAvailable = video != null
                                            && StringUtil.isNotBlank(video.getCoverUrl())
                                            && StringUtil.isNotBlank(video.getPlayUrl());
                                    AddVideoModel videoModel = null;
                                    if (videoAvailable) {
                                        videoModel = new AddVideoModel(AddVideoModel.TYPE_VIDEO, video.getPlayUrl());
                                        videoModel.setFileId(goodsVideo.getFileId());
                                        videoModel.setCoverUrl(video.getCoverUrl());
                                    } else if (StringUtil.isNotBlank(goodsVideo.getFileId())) {
                                        videoModel = new AddVideoModel(AddVideoModel.TYPE_VIDEO);
                                        videoModel.setFileId(goodsVideo.getFileId());
                                    }

                                    if (videoModel != null) {
                                        if (goodsVideo.getType() == 2) {
                                            mProductLongVideo = videoModel;
                                        } else if (goodsVideo.getType() == 1) {
                                            mProductMicroVideoList.add(videoModel);
                                        }
                                    }
                                }
                                mProductMicroVideoList.add(new AddVideoModel(AddVideoModel.TYPE_ADD));
                                mMicroVideoAdapter.clear();
                                mMicroVideoAdapter.addAll(mProductMicroVideoList);
                                updateLongVideoUI();
                            }
                            // 包邮
                            int deliverFree = mGoods.getDeliverFree();
                            rbFreeShipping.setChecked(deliverFree == 1);
                            rbNotFreeShipping.setChecked(deliverFree != 1);

                            // 规格
                            doRefreshEditBarcodeList();
                        }

                        doLoadShippingSetting();
                    }
                }
            });
        }
    }

    /**
     * Copies the inputs into mGoods, creating it if needed. The photo and video lists are cleared
     * and rebuilt from the grid lists, skipping add tiles. Each photo keeps only its URL, and
     * video types are set to 1 for micro and 2 for long. The spec list is not touched because the
     * adapter already edits it in place. A shipping fee that fails to convert keeps the previous
     * value.
     */
    private void doPutInput2ProductInfo() {
        if (mGoods == null) {
            mGoods = new Goods();
        }

        String productName = etProductName.getText().toString().trim();
        mGoods.setGoodsName(productName);

        String productIntro = etProductIntro.getText().toString().trim();
        mGoods.setGoodsDescription(productIntro);

        String productShippingFee = etProductShippingFee.getText().toString().trim();
        try {
            mGoods.setShippingFee(Integer.valueOf(AmountUtils.changeY2F(productShippingFee)));
        } catch (Exception e) {

        }
        
        String productPrice = etProductPrice.getText().toString().trim();
        // An empty or unparsable price sets the price to 0; checkProductInfo then rejects a price
        // of 0 or less.
        try {
            mGoods.setNowPrice(Integer.valueOf(AmountUtils.changeY2F(productPrice)));
        } catch (Exception e) {
            mGoods.setNowPrice(0);
        }
        
        mGoods.setBrand(etProductBrand.getText().toString().trim());
        EditText etProductGoodsSourceArea = (EditText)layoutInputGoodsSourceArea.findViewById(R.id.etItemValue);
        mGoods.setOriginSource(etProductGoodsSourceArea.getText().toString().trim());

        if (mGoods.getPicturesForDetail() == null) {
            mGoods.setPicturesForDetail(new ArrayList<GoodsPhoto>(0));
        }
        mGoods.getPicturesForDetail().clear();
        for (AddImageModel addImageModel : mProductAddImgList) {
            if (addImageModel != null && addImageModel.getType() == AddImageModel.TYPE_IMAGE) {
                GoodsPhoto goodsPhoto = new GoodsPhoto();
                goodsPhoto.setUrl(addImageModel.getImageUrl());
                mGoods.getPicturesForDetail().add(goodsPhoto);
            }
        }

        if (mGoods.getPicturesForIntroduce() == null) {
            mGoods.setPicturesForIntroduce(new ArrayList<GoodsPhoto>(0));
        }
        mGoods.getPicturesForIntroduce().clear();
        for (AddImageModel addImageModel : mProductIntroAddImgList) {
            // 过滤掉占位符
            if (addImageModel != null && addImageModel.getType() == AddImageModel.TYPE_IMAGE) {
                GoodsPhoto goodsPhoto = new GoodsPhoto();
                goodsPhoto.setUrl(addImageModel.getImageUrl());
                mGoods.getPicturesForIntroduce().add(goodsPhoto);
            }
        }

        if (mGoods.getVideos() == null) {
            mGoods.setVideos(new ArrayList<GoodsVideo>(0));
        }
        // Only TYPE_VIDEO models from the micro list are converted, so the add tile never reaches
        // the goods. The long video, when present, is appended after them.
        mGoods.getVideos().clear();
        for (AddVideoModel addVideoModel : mProductMicroVideoList) {
            if (addVideoModel.getType() == AddVideoModel.TYPE_VIDEO) {
                Log.d(TAG, "saving " + addVideoModel.toString());
                GoodsVideo goodsVideo = addVideoModel.convertToGoodsVideo();
                goodsVideo.setType(1);
                mGoods.getVideos().add(goodsVideo);
            }
        }
        if (mProductLongVideo != null) {
            GoodsVideo goodsVideo = mProductLongVideo.convertToGoodsVideo();
            goodsVideo.setType(2);
            mGoods.getVideos().add(goodsVideo);
        }

        mGoods.setDeliverFree(rbFreeShipping.isChecked() ? 1 : 0);
    }

    /**
     * Runs the checks in a fixed order; the first failure shows its tip and returns false, and a
     * null mGoods is rejected. Rules: a non-blank name of at most 100 characters, a price above 0,
     * at least one spec, each spec with a non-blank property of at most 30 characters and a price
     * above 0, at least one detail picture, and either description text or at least one intro
     * picture.
     */
    private boolean checkProductInfo() {
        if (mGoods != null) {
            if (StringUtil.isBlank(mGoods.getGoodsName())) {
                TipUtil.tipDescription(this, "请输入商品名称");
                return false;
            }
            
            if (mGoods.getGoodsName().length() > 100) {
                TipUtil.tipDescription(this, "商品名称不能超过100字");
                return false;
            }

            if (mGoods.getNowPrice() <= 0) {
                TipUtil.tipDescription(this, "请输入商品价格");
                return false;
            }

            if (CollectionUtil.isEmpty(mGoods.getBarcodeInfoList())) {
                TipUtil.tipDescription(this, "最少提供一个商品规格");
                return false;
            } else {
                for (ProductBarcodeInfo barcodeInfo : mGoods.getBarcodeInfoList()) {
                    if (StringUtil.isBlank(barcodeInfo.getProductProperty())) {
                        TipUtil.tipDescription(this, "请输入商品规格");
                        return false;
                    }

                    if (barcodeInfo.getProductProperty().length() > 30) {
                        TipUtil.tipDescription(this, "规格不能超过30字");
                        return false;
                    }

                    if (barcodeInfo.getPrice() <= 0) {
                        TipUtil.tipDescription(this, "请输入正确的商品价格");
                        return false;
                    }
                }
            }

            if (CollectionUtil.isEmpty(mGoods.getPicturesForDetail())) {
                TipUtil.tipDescription(this, "请上传商品图片");
                return false;
            }

            if (StringUtil.isBlank(mGoods.getGoodsDescription()) &&
                    CollectionUtil.isEmpty(mGoods.getPicturesForIntroduce())) {
                TipUtil.tipDescription(this, "请填写商品描述");
                return false;
            }
            
            return true;
        }
        return false;
    }

    /**
     * The loading indicator stays up through the video upload and the save request. It is hidden
     * by the request callback or by the upload error path. Only a result code of 0 finishes the
     * activity with RESULT_OK. An edit also returns productId in the result intent, and a failure
     * keeps the screen open with the server message.
     */
    private void doSaveProductInfo() {
        doPutInput2ProductInfo();
        if (checkProductInfo()) {
            // 执行保存操作
            showLoadingProgress("正在保存…");
            Log.d(TAG, "doSaveProductInfo start upload");
            uploadLocalVideo(new ActionCallback() {
                @Override
                public void onCompleted() {
                    Log.d(TAG, "doSaveProductInfo onCompleted");
                    if (productId <= 0) {
                        mManageProductHttpQuery.requestAddGoods(mGoods, new BaseHttpQuery.SimpleHttpQueryCallback() {
                            @Override
                            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                                hideLoadingProgress();
                                if (resultCode == 0) {
                                    tips.show("添加成功");
                                    setResult(Activity.RESULT_OK, new Intent());
                                    finish();
                                } else {
                                    tips.show(resultMsg);
                                }
                            }
                        });
                    } else {
                        mManageProductHttpQuery.requestModifyGoods(mGoods, new BaseHttpQuery.SimpleHttpQueryCallback() {
                            @Override
                            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                                hideLoadingProgress();
                                if (resultCode == 0) {
                                    tips.show("修改成功");
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("productId", productId);
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                } else {
                                    tips.show(resultMsg);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable t) {
                    hideLoadingProgress();
                    tips.logAndShow(TAG, "Failed to upload video", t, "视频上传失败，请稍后再试");
                }
            });
        }
    }

    /**
     * Runs on the io scheduler because uploadVideo blocks. Local videos are uploaded one after
     * another in list order. onFileUploaded stores each file id on the same GoodsVideo object
     * inside mGoods, so the following add or modify request carries the ids. An IOException is
     * reported to Bugly and rethrown, which skips the remaining uploads and ends in
     * callback.onError.
     */
    private void uploadLocalVideo(final ActionCallback callback) {
        final List<GoodsVideo> itemResult = new ArrayList<>();
        Observable.from(mGoods.getVideos())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<GoodsVideo, Boolean>() {
                    @Override
                    public Boolean call(GoodsVideo goodsVideo) {
                        return goodsVideo.isLocal();
                    }
                })
                .map(new Func1<GoodsVideo, GoodsVideo>() {
                    @Override
                    public GoodsVideo call(GoodsVideo goodsVideo) {
                        try {
                            Log.d(TAG, "Uploading " + goodsVideo.getLocalPath());
                            String fileId = mVideoUploader.uploadVideo(goodsVideo.getLocalPath());
                            goodsVideo.onFileUploaded(fileId);
                            return goodsVideo;
                        } catch (IOException e) {
                            CrashReport.postCatchedException(e);
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .reduce(itemResult, new Func2<List<GoodsVideo>, GoodsVideo, List<GoodsVideo>>() {
                    @Override
                    public List<GoodsVideo> call(List<GoodsVideo> result, GoodsVideo goodsVideo) {
                        List<GoodsVideo> nextResult = new ArrayList<>(result);
                        nextResult.add(goodsVideo);
                        return nextResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<GoodsVideo>>() {
                    @Override
                    public void call(List<GoodsVideo> goodsVideos) {
                        callback.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        callback.onError(t);
                    }
                });
    }

    /**
     * In add mode a delete only updates the local list and the grid. In edit mode it goes through
     * saveDeletedPhoto with list type 0, so the tile disappears only after the server confirms.
     * Tapping the add tile sets mUploadImgModule to the top module first, so the finished upload
     * is routed to this grid.
     */
    private void initProductAddImageGridView() {
        mProductAddImgAdapter = new AddImgAdapter(AddProductActivity.this, new AddImgAdapter.DelItemCallback() {
            @Override
            public void doDelItem(int position) {
                if (productId <= 0) {
                    mProductAddImgList.remove(position);
                    mProductAddImgAdapter.clear();
                    mProductAddImgAdapter.addAll(mProductAddImgList);
                    mProductAddImgAdapter.notifyDataSetChanged();
                } else {
                    saveDeletedPhoto(position, 0);
                }
            }
        });
        mProductAddImgList.add(new AddImageModel(AddImageModel.TYPE_ADD, ""));
        mProductAddImgAdapter.addAll(mProductAddImgList);
        gvProductImg.setAdapter(mProductAddImgAdapter);
        gvProductImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddImageModel record = mProductAddImgAdapter.getItem(position);
                if ((record != null) && (record.getType() == AddImageModel.TYPE_ADD)) {
                    mUploadImgModule = UPLOAD_IMG_MODULE_PRODUCT_TOP;
                    mGetImageTools.doSelectPic(new GetImageTools.GetImageCallback() {
                        @Override
                        public void handleGetImageResult(File imageFile) {
                            if (imageFile != null) {
                                doUploadImage(imageFile);
                            }
                        }
                    }, true, true);
                }
            }
        });
    }

    /**
     * Works like the detail grid but uses list type 1 for server deletes and the multi-image
     * picker for adding. The selected files are handed to the UI thread before uploading, because
     * doUploadMultiImages shows progress and later changes the grid. An empty selection does
     * nothing.
     */
    private void initProductIntroAddImageGridView() {
        mProductIntroAddImgAdapter = new AddImgAdapter(AddProductActivity.this, new AddImgAdapter.DelItemCallback() {
            @Override
            public void doDelItem(int position) {
                if (productId <= 0) {
                    mProductIntroAddImgList.remove(position);
                    mProductIntroAddImgAdapter.clear();
                    mProductIntroAddImgAdapter.addAll(mProductIntroAddImgList);
                    mProductIntroAddImgAdapter.notifyDataSetChanged();
                } else {
                    saveDeletedPhoto(position, 1);
                }
            }
        });
        mProductIntroAddImgList.add(new AddImageModel(AddImageModel.TYPE_ADD, ""));
        mProductIntroAddImgAdapter.addAll(mProductIntroAddImgList);
        gvProductIntroImg.setAdapter(mProductIntroAddImgAdapter);

        gvProductIntroImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddImageModel record = mProductIntroAddImgAdapter.getItem(position);
                if ((record != null) && (record.getType() == AddImageModel.TYPE_ADD)) {
                    mUploadImgModule = UPLOAD_IMG_MODULE_PRODUCT_INTRO;
                    mGetMultiImageTools.startSelectImages(new GetMultiImageTools.GetMultiImageCallback() {
                        @Override
                        public void onImagesSelected(final List<File> images) {
                            if (images.size() != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doUploadMultiImages(images);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads the first file with a fresh token. On success it saves that photo and then calls
     * itself with the rest of the list. For three files: upload f1, recurse with [f2, f3], then
     * with [f3], then hide progress. A response without a non-blank "key" hides progress, shows a
     * failure tip and skips the remaining files; photos already uploaded stay in the grid.
     */
    private void doUploadMultiImages(final List<File> images) {
        Log.d(TAG, "To upload images: " + images.size());
        if (images.size() > 0) {
            showLoadingProgress();
        }

        UploadManager uploadManager = new UploadManager();
        String uploadToken = ProtocalUtil.getUploadToken(this);
        Log.d(TAG, "Uploading " + images.get(0).getPath());
        uploadManager.put(images.get(0), null, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (response != null) {
                    String imgKey = response.optString("key");
                    if (StringUtil.isNotBlank(imgKey)) {
                        // The stored image URL is the configured prefix, a slash, and the key
                        // returned by the upload service.
                        String imgUrl = ProtocalUtil.getUploadImgUrlPrefix(AddProductActivity.this) + "/" + imgKey;
                        Log.d(TAG, "image url: " + imgUrl);
                        saveAddedGoodsPhoto(imgUrl);
                        if (images.size() > 1) {
                            doUploadMultiImages(images.subList(1, images.size()));
                        } else {
                            Log.d(TAG, "Upload completed");
                            hideLoadingProgress();
                        }
                        return;
                    }
                }

                hideLoadingProgress();
                TipUtil.tipDescription(AddProductActivity.this, "上传图片失败");
            }
        }, null);
    }

    /**
     * 上传图片
     * @param cropTempFile
     */
    private void doUploadImage(final File cropTempFile) {
        UploadManager uploadManager = new UploadManager();
        String uploadToken = ProtocalUtil.getUploadToken(this);

        showLoadingProgress();
        uploadManager.put(cropTempFile, null, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                hideLoadingProgress();
                if (res != null) {
                    String imgKey = res.optString("key");
                    if (StringUtil.isNotBlank(imgKey)) {
                        String imgUrl = ProtocalUtil.getUploadImgUrlPrefix(AddProductActivity.this) + "/" + imgKey;
                        Log.d(TAG, "image url: " + imgUrl);
                        saveAddedGoodsPhoto(imgUrl);
                        return ;
                    }
                }

                TipUtil.tipDescription(AddProductActivity.this, "上传图片失败");
            }
        }, null);
    }

    /**
     * Inserts the photo just before the trailing add tile of the grid chosen by mUploadImgModule.
     * For example, [p1, ADD] has size 2, so the photo goes in at index 1. An empty list would give
     * index -1, which is raised to 0.
     */
    private void doImageUploadedDisplay(GoodsPhoto goodsPhoto) {
        switch (mUploadImgModule) {
        case UPLOAD_IMG_MODULE_PRODUCT_TOP:
            int listCount1 = mProductAddImgList.size();
            // 插入到最后的«添加»位置
            int insertIndex1 = listCount1 - 1;
            // 如果没有元素，插入到最前
            if (insertIndex1 < 0) {
                insertIndex1 = 0;
            }
            mProductAddImgList.add(insertIndex1, new AddImageModel(AddImageModel.TYPE_IMAGE, goodsPhoto));
            mProductAddImgAdapter.clear();
            mProductAddImgAdapter.addAll(mProductAddImgList);
            mProductAddImgAdapter.notifyDataSetChanged();
            break;
        case UPLOAD_IMG_MODULE_PRODUCT_INTRO:
            int listCount2 = mProductIntroAddImgList.size();
            // 插入到最后的«添加»位置
            int insertIndex2 = listCount2  -1;
            // 如果没有元素，插入到最前
            if (insertIndex2 < 0) {
                insertIndex2 = 0;
            }
            mProductIntroAddImgList.add(insertIndex2, new AddImageModel(AddImageModel.TYPE_IMAGE, goodsPhoto));
            mProductIntroAddImgAdapter.clear();
            mProductIntroAddImgAdapter.addAll(mProductIntroAddImgList);
            mProductIntroAddImgAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /**
     * Finishes without setting a result, so the caller receives a cancelled result.
     */
    @Click(R.id.ivBack)
    protected void doClickBack() {
        finish();
    }

    /**
     * Opens the contact page in the shared web-view activity with a fixed title.
     */
    @Click(R.id.layoutTopRightBtn1)
    protected void doClickContactUs() {
        CommonWebviewActivity_.intent(this)
            .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
            .title("联系我们")
            .start();
    }

    /**
     * The button's only job is to start the copy, check, upload and save sequence.
     */
    @Click(R.id.btnAddProduct)
    protected void doClickAddProduct() {
        doSaveProductInfo();
    }

    /**
     * Uses the same copy and checks as saving, then opens the product detail screen with the
     * in-memory mGoods. Nothing is uploaded or saved, so local videos have no file id yet.
     */
    @Click(R.id.btnPreview)
    protected void doClickPreview() {
        doPutInput2ProductInfo();
        if (checkProductInfo()) {
            ProductDetailActivity_
                .intent(this)
                .goods(mGoods)
                .start();
        }
    }

    /**
     * The category screen's answer is handled in onActivityResult under
     * REQUEST_CODE_SELECT_CATEGORY.
     */
    @Click(R.id.layoutSelectCategory)
    protected void doClickSelectCategory() {
        SelectCategoryActivity_.intent(this).startForResult(ParamConstant.REQUEST_CODE_SELECT_CATEGORY);
    }

    /**
     * Its result, OK or cancelled, makes onActivityResult reload the shipping agreement.
     */
    @Click(R.id.btnShippingSetting)
    protected void doClickShippingSetting() {
        ShippingSettingActivity_.intent(this).startForResult(ParamConstant.REQUEST_CODE_SHIPPING_SETTING);
    }

    /**
     * 保存新上传的商品照片
     * @param imgUrl
     */
    private void saveAddedGoodsPhoto(String imgUrl) {
        if (productId <= 0) {
            GoodsPhoto goodsPhoto = new GoodsPhoto();
            goodsPhoto.setUrl(imgUrl);
            goodsPhoto.setType(0);

            doImageUploadedDisplay(goodsPhoto);
        } else if (mGoods != null) {
            GoodsPhoto goodsPhoto = new GoodsPhoto();
            goodsPhoto.setGoodsId(mGoods.getId());
            goodsPhoto.setUrl(imgUrl);
            switch (mUploadImgModule) {
                case UPLOAD_IMG_MODULE_PRODUCT_TOP:
                    goodsPhoto.setType(GoodsPhotoType.DETAIL.getCode());
                    break;
                case UPLOAD_IMG_MODULE_PRODUCT_INTRO:
                    goodsPhoto.setType(GoodsPhotoType.INTRODUCE.getCode());
                    break;
                default:
                    break;
            }

            showLoadingProgress();
            ManageProductHttpQuery manageProductHttpQuery = new ManageProductHttpQuery(this);
            manageProductHttpQuery.saveAddedGoodsPhoto(goodsPhoto,
                new BaseHttpQuery.BaseObjectHttpQueryCallback<GoodsPhoto>() {
                    @Override
                    public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, GoodsPhoto dataObject) {
                        hideLoadingProgress();
                        if (resultCode == 0) {
                            TipUtil.tipDescription(AddProductActivity.this, "为商品添加照片成功");

                            doImageUploadedDisplay(dataObject);
                        } else {
                            TipUtil.tipDescription(AddProductActivity.this, resultMsg + "[" + resultCode + "]");
                        }
                    }
            });
        }
    }

    /**
     * 保存删除商品照片
     * @param position
     * @param imageListType
     */
    private void saveDeletedPhoto(final int position, final int imageListType) {
        AddImageModel addImageModel = null;
        switch (imageListType) {
        case 0:
            addImageModel = mProductAddImgList.get(position);
            break;
        case 1:
            addImageModel = mProductIntroAddImgList.get(position);
            break;
        default:
            break;
        }
        if (addImageModel != null) {
            GoodsPhoto goodsPhoto = addImageModel.getGoodsPhoto();
            if (goodsPhoto != null && mGoods != null) {
                showLoadingProgress();
                ManageProductHttpQuery manageProductHttpQuery = new ManageProductHttpQuery(this);
                manageProductHttpQuery.saveDeletedGoodsPhoto(goodsPhoto, new BaseHttpQuery.SimpleHttpQueryCallback() {
                    @Override
                    public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                        hideLoadingProgress();
                        if (resultCode == 0) {
                            switch (imageListType) {
                            case 0:
                                mProductAddImgList.remove(position);
                                mProductAddImgAdapter.clear();
                                mProductAddImgAdapter.addAll(mProductAddImgList);
                                mProductAddImgAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                mProductIntroAddImgList.remove(position);
                                mProductIntroAddImgAdapter.clear();
                                mProductIntroAddImgAdapter.addAll(mProductIntroAddImgList);
                                mProductIntroAddImgAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                            }

                            TipUtil.tipDescription(AddProductActivity.this, "从商品删除照片成功");
                        } else {
                            TipUtil.tipDescription(AddProductActivity.this, resultMsg + "[" + resultCode + "]");
                        }
                    }
                });
            }
        }
    }

    // 商品规格的处理

    ProductBarcodeInfo getBarcodeItem(int position) {
        ProductBarcodeInfo resultInfo = null;
        List<ProductBarcodeInfo> list = mGoods.getBarcodeInfoList();
        if (list != null && list.size() > position) {
            resultInfo = list.get(position);
        }
        return resultInfo;
    }

    /**
     * Stores the trimmed text straight into the spec object that mGoods holds, so
     * doPutInput2ProductInfo has nothing to copy for specs.
     */
    void onBarcodePropertyChanged(int position, String newValue) {
        ProductBarcodeInfo item = getBarcodeItem(position);
        if (item != null) {
            item.setProductProperty(newValue.trim());
            Log.d(TAG, "productProperty @ " + position + " set to " + item.getProductProperty());
        }
    }

    /**
     * The yuan text is converted with changeY2F and parsed as a long. Text that does not parse
     * leaves the price at 0, which checkProductInfo later rejects as a spec price.
     */
    void onBarcodePriceChanged(int position, String newValue) {
        ProductBarcodeInfo item = getBarcodeItem(position);
        if (item != null) {
            String priceStr = AmountUtils.changeY2F(newValue);
            long price = 0;
            try {
                price = Long.parseLong(priceStr);
            } catch (NumberFormatException e) {
                // 忽略，并保持为0
            }
            item.setPrice(price);
            Log.d(TAG, "price @ " + position + " set to " + item.getPrice());
        }
    }

    /**
     * Stores the trimmed merchant code straight into the spec object held by mGoods.
     */
    void onBarcodeMerchantCodeChanged(int position, String newValue) {
        ProductBarcodeInfo item = getBarcodeItem(position);
        if (item != null) {
            item.setMerchantCode(newValue.trim());
            Log.d(TAG, "merchantCode @ " + position + " set to " + item.getMerchantCode());
        }
    }

    /**
     * Resource id 0 is passed because getView always inflates include_edit_barcode_item itself.
     * Rows with a blank property act as entry rows with a Save button; all other rows show a spec
     * with a delete button.
     */
    class EditBarcodeListAdapter extends ArrayAdapter<ProductBarcodeInfo> {

        EditBarcodeListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EditBarcodeViewHolder holder;

            // The three watchers are attached once per inflated view and kept in the holder. A
            // reused view only gets new positions through setPosition, so listeners never pile up
            // on recycled EditTexts.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_edit_barcode_item, parent, false);

                holder = new EditBarcodeViewHolder();

                holder.layoutDel = (LinearLayout)convertView.findViewById(R.id.layoutDel);
                holder.layoutSave = (LinearLayout)convertView.findViewById(R.id.layoutSave);

                holder.propertyWatcher = new MutableTextWatcher(new MutableTextWatcher.TextChangedOnPositionListener() {
                    @Override
                    public void onTextChangedOnPosition(int position, String newValue) {
                        onBarcodePropertyChanged(position, newValue);
                    }
                });
                holder.etBarcodeProperty = (EditText)convertView.findViewById(R.id.etBarcodeProperty);
                holder.etBarcodeProperty.addTextChangedListener(holder.propertyWatcher);

                holder.priceWatcher = new MutableTextWatcher(new MutableTextWatcher.TextChangedOnPositionListener() {
                    @Override
                    public void onTextChangedOnPosition(int position, String newValue) {
                        onBarcodePriceChanged(position, newValue);
                    }
                });
                holder.etPrice = (EditText)convertView.findViewById(R.id.etPrice);
                holder.etPrice.addTextChangedListener(holder.priceWatcher);

                holder.merchantCodeWatcher = new MutableTextWatcher(new MutableTextWatcher.TextChangedOnPositionListener() {
                    @Override
                    public void onTextChangedOnPosition(int position, String newValue) {
                        onBarcodeMerchantCodeChanged(position, newValue);
                    }
                });
                holder.etMerchantCode = (EditText)convertView.findViewById(R.id.etMerchantCode);
                holder.etMerchantCode.addTextChangedListener(holder.merchantCodeWatcher);

                convertView.setTag(holder);
            } else {
                holder = (EditBarcodeViewHolder)convertView.getTag();
            }

            ProductBarcodeInfo oneRecord = getItem(position);
            if (oneRecord != null) {
                // The watchers are switched off before setText, so filling a recycled row does not
                // write its text into the spec of another position. They are switched on again
                // only for filled rows; on the blank entry row they stay off, and typing there
                // stays in the views until Save.
                holder.propertyWatcher.setActive(false);
                holder.priceWatcher.setActive(false);
                holder.merchantCodeWatcher.setActive(false);
                if (StringUtil.isBlank(oneRecord.getProductProperty())) {
                    holder.etBarcodeProperty.setText("");
                    holder.etPrice.setText("");
                    holder.etMerchantCode.setText("");

                    holder.layoutDel.setVisibility(View.GONE);
                    holder.layoutSave.setVisibility(View.VISIBLE);
                } else {
                    holder.etBarcodeProperty.setText(oneRecord.getProductProperty());
                    holder.propertyWatcher.setPosition(position);
                    holder.propertyWatcher.setActive(true);

                    try {
                        // The stored price is in fen and is shown as yuan through changeF2Y. If
                        // that throws, the warning is logged and showPriceYuan supplies the text
                        // instead.
                        holder.etPrice.setText(AmountUtils.changeF2Y(Long.valueOf(oneRecord.getPrice())));
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to show barcode price " + oneRecord.getPrice(), e);
                        holder.etPrice.setText(String.valueOf(oneRecord.showPriceYuan()));
                    }
                    holder.priceWatcher.setPosition(position);
                    holder.priceWatcher.setActive(true);

                    // The merchant code is shown through BarcodeUtils.escapeMerchantCode together
                    // with the spec's shop id, not as the raw stored value.
                    String merchantCode = BarcodeUtils.escapeMerchantCode(oneRecord.getShopId(), oneRecord.getMerchantCode());
                    holder.etMerchantCode.setText(merchantCode);
                    holder.merchantCodeWatcher.setPosition(position);
                    holder.merchantCodeWatcher.setActive(true);

                    holder.layoutDel.setVisibility(View.VISIBLE);
                    holder.layoutSave.setVisibility(View.GONE);
                }
                holder.etBarcodeProperty.setEnabled(true);
                holder.etPrice.setEnabled(true);
                holder.etMerchantCode.setEnabled(true);

                final EditText etBarcodeProperty = holder.etBarcodeProperty;
                final EditText etPrice = holder.etPrice;
                final EditText etMerchantCode = holder.etMerchantCode;

                // Removes the spec at this row's position from mGoods. Any exception from remove,
                // such as an out-of-range position, is ignored. The list is rebuilt either way,
                // which also puts the blank row back last.
                holder.layoutDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mGoods == null) {
                            mGoods = new Goods();
                        }
                        if (mGoods.getBarcodeInfoList() == null) {
                            mGoods.setBarcodeInfoList(new ArrayList<ProductBarcodeInfo>(0));
                        }
                        try {
                            mGoods.getBarcodeInfoList().remove(position);
                        } catch (Exception e) {

                        }

                        // 刷新列表
                        doRefreshEditBarcodeList();
                    }
                });

                // Checks the blank row with the same limits as checkProductInfo: a non-blank
                // property of at most 30 characters and a price that converts and parses to above
                // 0. Only then is a new spec appended to mGoods and the list rebuilt, so the new
                // spec becomes a filled row with the blank row after it.
                holder.layoutSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String productProperty = etBarcodeProperty.getText().toString().trim();
                        if (StringUtil.isBlank(productProperty)) {
                            TipUtil.tipDescription(AddProductActivity.this, "请输入商品规格");
                            return ;
                        }

                        if (productProperty.length() > 30) {
                            TipUtil.tipDescription(AddProductActivity.this, "规格不能超过30字");
                            return ;
                        }

                        String priceStr = "0";
                        try {
                            priceStr = AmountUtils.changeY2F(etPrice.getText().toString());
                        } catch (Exception e) {

                        }

                        if (StringUtil.isBlank(priceStr)) {
                            TipUtil.tipDescription(AddProductActivity.this, "请输入商品价格");
                            return ;
                        }

                        long price = 0;
                        try {
                            price = Long.parseLong(priceStr);
                        } catch (Exception e) {

                        }
                        if (price <= 0) {
                            TipUtil.tipDescription(AddProductActivity.this, "请输入正确的商品价格");
                            return ;
                        }

                        ProductBarcodeInfo newRecord = new ProductBarcodeInfo();
                        newRecord.setProductProperty(productProperty);
                        newRecord.setPrice(price);

                        // Unlike onBarcodeMerchantCodeChanged, this stores the merchant code text
                        // without trimming it.
                        newRecord.setMerchantCode(etMerchantCode.getText().toString());

                        if (mGoods == null) {
                            mGoods = new Goods();
                        }
                        if (mGoods.getBarcodeInfoList() == null) {
                            mGoods.setBarcodeInfoList(new ArrayList<ProductBarcodeInfo>(1));
                        }
                        mGoods.getBarcodeInfoList().add(newRecord);

                        doRefreshEditBarcodeList();
                    }
                });

            }
            return convertView;
        }
    }

    /**
     * Caches one row's views and its three watchers in the row view's tag, so a recycled row needs
     * no findViewById calls and no new listeners.
     */
    static class EditBarcodeViewHolder {
        EditText etBarcodeProperty;
        EditText etPrice;
        EditText etMerchantCode;

        LinearLayout layoutDel;
        LinearLayout layoutSave;

        MutableTextWatcher propertyWatcher;
        MutableTextWatcher priceWatcher;
        MutableTextWatcher merchantCodeWatcher;
    }

}
