/*
 * Runs the seller's shop dashboard. Once the views are bound it labels the menu rows, wires their
 * clicks to other screens, then starts two independent requests: one for the shop record and one
 * for the sell-order counts. The shop reply decides whether the user stays. No shop sends them to
 * the apply screen, and a failed request closes the page. Tapping the shop image opens a two-item
 * bottom menu. A camera or album pick then runs through GetImageTools and onActivityResult, is
 * uploaded to cloud storage, and ends in a modify-store request that saves the new URL in mMyStore
 * and refreshes the image.
 */
package hk.com.quaroren.client.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.base.bottomMenu.BottomButtonMenu;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.common.GetImageTools;
import hk.com.quaroren.client.activity.sellOrder.MySellOrderListActivity_;
import hk.com.quaroren.client.activity.sellOrder.OrderDownloadOptionActivity_;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.OrderCountInfo;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.StoreExistInfo;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 商铺管理页面
 */
@EActivity(R.layout.activity_my_store)
public class MyStoreActivity extends BaseLoginActivity {

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected RelativeLayout layoutManageProduct;

    @ViewById
    protected RelativeLayout layoutManageOrder;

    @ViewById
    protected RelativeLayout layoutManageStore;

    @ViewById
    protected RelativeLayout layoutOrderMsg;

    @ViewById
    protected RoundImageView ivStoreImg;

    @ViewById
    protected LinearLayout itemAddProduct;

    @ViewById
    protected LinearLayout itemDownloadOrders;

    @ViewById
    protected LinearLayout itemShippingSetting;

    /**
     * Starts as an empty Shop so listeners that read it, such as the report download that passes
     * its id, have an object before the store request replies. It is replaced by the server copy
     * and later given the new image URL.
     */
    private Shop mMyStore = new Shop();

    /**
     * Built in doAfterInit with "store_img" and 200. It must be set before onActivityResult can
     * forward results to it.
     */
    private GetImageTools mGetImageTools = null;

    private OrderHttpQuery mOrderHttpQuery = null;

    private ManageStoreHttpQuery mManageStoreHttpQuery = null;

    /**
     * Shared loader used both for the first thumbnail and for the refreshed image after a
     * successful update.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are dropped here, so GetImageTools only receives RESULT_OK
        // results for the camera and album requests it started.
        if (resultCode == RESULT_OK) {//只有OK了才做下面的处理
            mGetImageTools.onActivityResult(requestCode, resultCode, data);
        }
    }

    @AfterViews
    protected void doAfterInit() {
        // Both query objects must exist before doLoadStoreInfo and doLoadOrderCountInfo run at the
        // end of this method.
        mOrderHttpQuery = new OrderHttpQuery(this);
        mManageStoreHttpQuery = new ManageStoreHttpQuery(this);

        mGetImageTools = new GetImageTools(this, "store_img", 200);

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("我的店铺");
        // Only the second right-hand top button stays usable. It leads to the main screen rather
        // than to a page of this feature.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab index is set statically before MainActivity_ starts, so the main screen
                // opens on that tab. doClickOrderMsg uses the same route with index 1.
                MainActivity.setWillDisplayIndex(2);
                MainActivity_.intent(MyStoreActivity.this).start();
            }
        });

        ((TextView) layoutManageProduct.findViewById(R.id.ivText)).setText("管理商品");
        ((ImageView) layoutManageProduct.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_manage_product);

        ((TextView) layoutManageOrder.findViewById(R.id.ivText)).setText("管理订单");
        ((ImageView) layoutManageOrder.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_manage_order);

        ((TextView) layoutManageStore.findViewById(R.id.ivText)).setText("管理商铺");
        ((ImageView) layoutManageStore.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_manage_store);

        ((TextView) layoutOrderMsg.findViewById(R.id.ivText)).setText("订单消息");
        ((ImageView) layoutOrderMsg.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_order_msg);

        ((TextView) itemAddProduct.findViewById(R.id.title)).setText("添加商品");
        itemAddProduct.findViewById(R.id.list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddProductActivity_.intent(MyStoreActivity.this).start();
            }
        });
        ((TextView) itemDownloadOrders.findViewById(R.id.title)).setText("下载订单报表");
        itemDownloadOrders.findViewById(R.id.list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mMyStore at click time, so a click before the store request returns sends
                // the id of the blank Shop.
                OrderDownloadOptionActivity_.intent(MyStoreActivity.this)
                        .shopId(mMyStore.getId()).start();
            }
        });
        ((TextView) itemShippingSetting.findViewById(R.id.title)).setText("运费设置");
        itemShippingSetting.findViewById(R.id.list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShippingSettingActivity_.intent(MyStoreActivity.this).start();
            }
        });

        // Both requests start together. Only the store request shows the loading progress, and the
        // order badge is filled in whenever its own reply arrives.
        doLoadStoreInfo();
        doLoadOrderCountInfo();
    }

    private void doLoadStoreInfo() {
        showLoadingProgress();
        mManageStoreHttpQuery.requestGetStoreInfo(new BaseHttpQuery.BaseObjectHttpQueryCallback<StoreExistInfo>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, StoreExistInfo dataObject) {
                hideLoadingProgress();
                // Success needs both a zero result code and a non-null payload. Anything else
                // shows a tip and closes the page.
                if (resultCode == 0 && dataObject != null) {
                    if (!dataObject.isExist()) {//还没有店铺信息
                        // With no shop yet, the apply screen is opened and this one finished, so
                        // going back does not land on an empty dashboard.
                        ApplyStoreActivity_.intent(MyStoreActivity.this).start();
                        finish();
                    } else {//已拥有店铺
                        // A null shop skips both the status check and the thumbnail.
                        mMyStore = dataObject.getShop();
                        if (mMyStore != null) {
                        	//处理被拒通过的提示框
                            if (mMyStore.getStatus() == 4) {
                                // Status 4 goes to MineUi's rejected-shop warning, and the
                                // thumbnail is not loaded in that case.
                                MineUi.showShopRejectedWarningAndClose(MyStoreActivity.this);
                            } else {
                                // The image is only requested for a non-blank URL, so otherwise
                                // the layout's own image stays.
                                if (StringUtil.isNotBlank(mMyStore.getThumbnailImageUrl())) {
                                    mImageLoader.displayImage(mMyStore.getThumbnailImageUrl(), ivStoreImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                                }
                            }
                        }
                    }
                } else {
                    TipUtil.tipDescription(MyStoreActivity.this, "获取商铺信息失败");
                    finish();
                }
            }
        });
    }

    private void doLoadOrderCountInfo() {
        mOrderHttpQuery.requestGetSellOrderCount(new BaseHttpQuery.BaseObjectHttpQueryCallback<OrderCountInfo>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, OrderCountInfo dataObject) {
                // A failed count request is ignored silently, and the badge keeps whatever
                // visibility the layout gave it.
                if (resultCode == 0 && dataObject != null) {
                    // For example, a waiting-to-deliver count of 3 shows "3" in the badge, while 0
                    // hides the badge with GONE so it takes no space.
                    if (dataObject.getWaitDeliveredCount() > 0) {
                        ((TextView) layoutManageOrder.findViewById(R.id.tvUnreadTxt)).setVisibility(View.VISIBLE);
                        ((TextView) layoutManageOrder.findViewById(R.id.tvUnreadTxt)).setText(dataObject.getWaitDeliveredCount() + "");
                    } else {
                        ((TextView) layoutManageOrder.findViewById(R.id.tvUnreadTxt)).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    //返回按钮
    @Click(R.id.ivBack)
    protected void doClickBack() {
        finish();
    }
    
    @Click(R.id.layoutManageContactUs)
    protected void doClickContactUs() {
        // Reuses the shared web view screen with a fixed chat page and the title "联系我们".
        CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                .title("联系我们").start();
    }
    
    //店铺信息
    @Click(R.id.layoutStoreInfo)
    protected void doClickStoreInfo() {
        // Same destination as doClickManageStore, so both the store info row and the manage-store
        // row open ManageStoreActivity_.
        ManageStoreActivity_.intent(MyStoreActivity.this).start();
    }

    @Click(R.id.layoutManageProduct)
    protected void doClickManageProduct() {
        ManageProductActivity_.intent(MyStoreActivity.this).start();
    }

    @Click(R.id.layoutManageOrder)
    protected void doClickManageOrder() {
        MySellOrderListActivity_.intent(MyStoreActivity.this).start();
    }

    @Click(R.id.layoutManageStore)
    protected void doClickManageStore() {
        ManageStoreActivity_.intent(MyStoreActivity.this).start();
    }

    @Click(R.id.layoutOrderMsg)
    protected void doClickOrderMsg() {
        MainActivity.setWillDisplayIndex(1);
        MainActivity_.intent(this).start();
    }
    
    //店铺图片
    @Click(R.id.ivStoreImg)
    protected void doClickEditStoreImg() {
        doDisplayChooseImageItem();
    }

    private void doDisplayChooseImageItem() {
        // The initial capacity of 0 only sizes the backing array; the list grows to the two menu
        // entries added below.
        List<BottomButtonMenu> bottomMenuList = new ArrayList<BottomButtonMenu>(0);
        BottomButtonMenu oneBottomBtnMenu = new BottomButtonMenu();
        oneBottomBtnMenu.setMenuType(1);
        oneBottomBtnMenu.setMenuTitle("拍照");
        oneBottomBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is hidden before the camera flow starts so it is not left on screen
                // behind the picker.
                hideBottomButtonPopupMenu();
                mGetImageTools.doCamera(new GetImageTools.GetImageCallback() {
                    @Override
                    public void handleGetImageResult(File cropTempFile) {
                        // A null file means no cropped image came back, so nothing is uploaded.
                        if (cropTempFile != null) {
                            doUploadImage(cropTempFile);
                        }
                    }
                }, true, true);
            }
        });
        bottomMenuList.add(oneBottomBtnMenu);

        // The same variable is reused for the second entry; the first is already stored in the
        // list, so its listener is unaffected.
        oneBottomBtnMenu = new BottomButtonMenu();
        oneBottomBtnMenu.setMenuType(1);
        oneBottomBtnMenu.setMenuTitle("相册选择");
        oneBottomBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomButtonPopupMenu();
                // The album path shares the camera path's flow: pick, crop, then doUploadImage
                // with the resulting file.
                mGetImageTools.doSelectPic(new GetImageTools.GetImageCallback() {
                    @Override
                    public void handleGetImageResult(File cropTempFile) {
                        if (cropTempFile != null) {
                            doUploadImage(cropTempFile);
                        }
                    }
                }, true, true);
            }
        });
        bottomMenuList.add(oneBottomBtnMenu);

        showBottomButtonPopupMenu(bottomMenuList);
    }

    private void doUploadImage(File cropTempFile) {
        UploadManager uploadManager = new UploadManager();
        // No key is chosen here. The key the storage service stores the file under is read back
        // from the response JSON below.
        String key = null;
        // A fresh upload token is fetched from ProtocalUtil for each upload.
        String uploadToken = ProtocalUtil.getUploadToken(this);

        showLoadingProgress();
        // The final null passes no extra upload options.
        uploadManager.put(cropTempFile, key, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // The progress shown before put is hidden in every outcome, since this
                        // handler runs once per upload.
                        hideLoadingProgress();
                        if (res != null) {
                            String imgKey = res.optString("key");
                            // A blank or missing "key" in the response is treated the same as a
                            // null response.
                            if (StringUtil.isNotBlank(imgKey)) {
                                // The public URL is built as prefix, slash, key. With prefix "P"
                                // and key "abc" this gives "P/abc", which is what doUpdateStoreImg
                                // saves.
                                String imgUrl = ProtocalUtil.getUploadImgUrlPrefix(MyStoreActivity.this) + "/" + imgKey;
                                doUpdateStoreImg(imgUrl);
                                return;
                            }
                        }
                        // Reached when the response is null or carries no key; the store record is
                        // not touched.
                        TipUtil.tipDescription(MyStoreActivity.this, "上传图片失败");
                    }
                }, null);
    }

    private void doUpdateStoreImg(final String imgUrl) {
        showLoadingProgress();
        // The URL is written into the shared shop object before the request, and the whole object
        // is sent as the modification.
        mMyStore.setThumbnailImageUrl(imgUrl);
        mManageStoreHttpQuery.requestModifyStore(mMyStore, new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                hideLoadingProgress();
                // Any non-zero result code is reported as a save failure, and the old image stays
                // on screen.
                if (resultCode != 0) {
                    TipUtil.tipDescription(MyStoreActivity.this, "保存商铺图片失败");
                } else {
                    // The image view is only refreshed after the server accepts the change, using
                    // the same URL that was sent.
                    mImageLoader.displayImage(imgUrl, ivStoreImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                }
            }
        });
    }
}
