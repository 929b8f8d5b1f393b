/*
 * Builds the account tab: on every resume it checks the stored login and either hides the account
 * sections and shows the login buttons, or shows them and starts loading page info, buy and sell
 * order counts, and the seller chat entry state. The page-info load sets the shop title text and
 * stores in shopClickAction what a tap on that title will do. Until a load has set that action, a
 * tap on the title does nothing. Other click handlers open screens directly. Changing the portrait
 * goes through a bottom menu on the hosting MainActivity, then the image tool, a Qiniu upload and
 * a save request. doAfterInit creates the query objects and fills the static labels; it runs when
 * views are bound, before onResume uses them.
 */
package hk.com.quaroren.client.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.base.bottomMenu.BottomButtonMenu;
import hk.com.quaroren.client.activity.buyOrder.MyBuyOrderListActivity_;
import hk.com.quaroren.client.activity.chat.SellerChatListActivity_;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.common.GetImageTools;
import hk.com.quaroren.client.activity.sellOrder.MySellOrderListActivity_;
import hk.com.quaroren.client.activity.video.MyShopLiveActivity_;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.ApiResultResponseCallback;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.mine.FeedbackHttpQuery;
import hk.com.quaroren.client.business.http.mine.MineHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.http.video.VideoHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.OrderCountInfo;
import hk.com.quaroren.client.business.model.mine.MineInfo;
import hk.com.quaroren.client.business.model.mine.User;
import hk.com.quaroren.client.business.model.video.ShopLive;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.ResizableImageLoader;
import hk.com.quaroren.client.util.Once;
import hk.com.quaroren.client.util.Tips;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The "mine" tab. Login-dependent views are rebuilt on every resume. Clicking the shop title runs
 * shopClickAction, which the last shop-status load selected.
 */
@EFragment(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
	/**
	 * Tag used for Log calls and for tips.logAndShow in this fragment.
	 */
	private static final String TAG = MineFragment.class.getSimpleName();
	
	@ViewById
	protected ImageView ivHeadImg;
	
	@ViewById
	protected TextView tvChgImg;
	
	@ViewById
	protected ViewPager vpTopAd;
	
	@ViewById
	protected ViewPager vpTjq;
	
	@ViewById
	protected ViewPager vpNrj;
	
	@ViewById
	protected ViewPager vpZyzg;
	
	@ViewById
	protected LinearLayout layoutNotLoginBtns;
	
	@ViewById
	protected LinearLayout layoutLoginedBtns;
	
	@ViewById
	protected TextView tvLoginedAccountName;
	
	@ViewById
	protected LinearLayout layoutTitleMyOrder;
	@ViewById
	protected LinearLayout layoutManageBuyOrder;
	
	@ViewById
	protected RelativeLayout layoutMyOrderIcon1;
	
	@ViewById
	protected RelativeLayout layoutMyOrderIcon2;
	
	@ViewById
	protected RelativeLayout layoutMyOrderIcon3;
	
	@ViewById
	protected RelativeLayout layoutMyOrderIcon4;
	
	@ViewById
	protected LinearLayout layoutTitleMyStore;
	
	@ViewById
	protected LinearLayout layoutManageStore;
	
	@ViewById
	protected LinearLayout layoutAccountSetting;
	
	@ViewById
	protected LinearLayout layoutTitleLogisticsQuery;
	
	@ViewById
	protected LinearLayout layoutTitleSafeguardIntro;
	
	@ViewById
	protected LinearLayout layoutTitleHelpCenter;
	
	@ViewById
	protected LinearLayout layoutTitleAbout;
	
	@ViewById
	protected LinearLayout layoutTitleHotline;
	
	@ViewById
	protected LinearLayout layoutTitleCallback;
	
	@ViewById
	protected RelativeLayout layoutMyStoreIcon1;
	
	@ViewById
	protected RelativeLayout layoutMyStoreIcon2;
	
	@ViewById
	protected RelativeLayout layoutMyStoreIcon3;
	
	@ViewById
	protected RelativeLayout layoutMyStoreIcon4;
	
	@ViewById
	protected LinearLayout layoutShopChatEntry;
	
	@ViewById
	protected EditText etFeedbackContent;
	
	private Once configShopChatEntryOnce;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Replaced on each successful page-info load; null before the first one and when the response
	 * carries no user.
	 */
	private User mUserInfo = null;
	/**
	 * True when the last page-info response had a shop; only when this is true is shopStatus read.
	 */
	private boolean shopExist;
	/**
	 * Starts at -1 and is overwritten only when a shop is present, so after a response without a
	 * shop it keeps its earlier value.
	 */
	private int shopStatus = -1;
	/**
	 * Null means a tap on the shop title does nothing; getMineInfo resets it on every successful
	 * load before choosing a new action.
	 */
	private Runnable shopClickAction;
	
	private MineHttpQuery mMineHttpQuery = null;
	private OrderHttpQuery mOrderHttpQuery = null;
	/**
	 * Created in doAfterInit; onActivityResult forwards camera and gallery results to it, which
	 * then invokes the callback given to doCamera or doSelectPic.
	 */
	private GetImageTools mGetImageTools = null;
	private Tips tips;
	private VideoHttpQuery mVideoHttpQuery;
	
	public MineFragment() {
		configShopChatEntryOnce = new Once();
	}
	
	/**
	 * Refreshing on every resume makes the tab reflect a login, logout or shop change made on
	 * another screen, and reloads the counts each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshLoginViews();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are forwarded; a cancelled camera or gallery pick is dropped
		// here and never reaches the image tool.
		if (resultCode == Activity.RESULT_OK) {
			mGetImageTools.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Runs once the views are injected, so the query objects exist before onResume calls
	 * refreshLoginViews and before any click handler runs. The row layouts share item ids
	 * (tvItemName, ivMoreTxt, ivMoreIcon, ivText, ivIcon), so each row's text and icons are set
	 * through findViewById on that row.
	 */
	@AfterViews
	protected void doAfterInit() {
		mMineHttpQuery = new MineHttpQuery(getActivity());
		mOrderHttpQuery = new OrderHttpQuery(getActivity());
		mVideoHttpQuery = new VideoHttpQuery(getActivity());
		
		// Casts the host to BaseActivity, so a host of another type throws ClassCastException
		// here.
		mGetImageTools = new GetImageTools((BaseActivity)getActivity(), "head_img", 100);
		
		tips = new Tips(getActivity());
		
		((TextView)layoutTitleMyOrder.findViewById(R.id.tvItemName)).setText("我的订单");
		((TextView)layoutTitleMyOrder.findViewById(R.id.ivMoreTxt)).setText("查看全部");
		((ImageView)layoutTitleMyOrder.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);

		((TextView)layoutMyOrderIcon1.findViewById(R.id.ivText)).setText("待付款");
		((ImageView)layoutMyOrderIcon1.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_wait_pay);
		
		((TextView)layoutMyOrderIcon2.findViewById(R.id.ivText)).setText("待发货");
		((ImageView)layoutMyOrderIcon2.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_wait_deliver);
		
		((TextView)layoutMyOrderIcon3.findViewById(R.id.ivText)).setText("待收货");
		((ImageView)layoutMyOrderIcon3.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_wait_receive);
		
		((TextView)layoutMyOrderIcon4.findViewById(R.id.ivText)).setText("所有订单");
		((ImageView)layoutMyOrderIcon4.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_all_order);
		
		((TextView)layoutTitleMyStore.findViewById(R.id.tvItemName)).setText("我的商铺");
		((TextView)layoutTitleMyStore.findViewById(R.id.ivMoreTxt)).setText("进入管理");
		((ImageView)layoutTitleMyStore.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);
		
		((TextView)layoutMyStoreIcon1.findViewById(R.id.ivText)).setText("添加商品");
		((ImageView)layoutMyStoreIcon1.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_add_product);
		
		((TextView)layoutMyStoreIcon2.findViewById(R.id.ivText)).setText("管理订单");
		((ImageView)layoutMyStoreIcon2.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_manage_order);
		
		((TextView)layoutMyStoreIcon3.findViewById(R.id.ivText)).setText("管理商品");
		((ImageView)layoutMyStoreIcon3.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_manage_product);
		
		((TextView)layoutMyStoreIcon4.findViewById(R.id.ivText)).setText("店铺实时");
		((ImageView)layoutMyStoreIcon4.findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_shop_live);

		// The logistics row is hidden but still gets its labels, so showing it later only needs a
		// visibility change.
		layoutTitleLogisticsQuery.setVisibility(View.GONE);
		
		((TextView)layoutTitleLogisticsQuery.findViewById(R.id.tvItemName)).setText("物流查询");
		((TextView)layoutTitleLogisticsQuery.findViewById(R.id.ivMoreTxt)).setText("查看");
		((ImageView)layoutTitleLogisticsQuery.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);

		((TextView)layoutTitleSafeguardIntro.findViewById(R.id.tvItemName)).setText("保障");
		((TextView)layoutTitleSafeguardIntro.findViewById(R.id.ivMoreTxt)).setText("查看全部");
		((ImageView)layoutTitleSafeguardIntro.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);
		
		((TextView)layoutTitleHelpCenter.findViewById(R.id.tvItemName)).setText("帮助中心");
		((TextView)layoutTitleHelpCenter.findViewById(R.id.ivMoreTxt)).setText("询问");
		((ImageView)layoutTitleHelpCenter.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);
		
		((TextView)layoutTitleAbout.findViewById(R.id.tvItemName)).setText("关于我们");
		((TextView)layoutTitleAbout.findViewById(R.id.ivMoreTxt)).setText("查看");
		((ImageView)layoutTitleAbout.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);
		
		((TextView)layoutTitleHotline.findViewById(R.id.tvItemName)).setText("热线电话");
		((TextView)layoutTitleHotline.findViewById(R.id.ivMoreTxt)).setText("拨打");
		((TextView)layoutTitleHotline.findViewById(R.id.tvItemIntro)).setText("400 123 4567(全天24小时)");
		// Of the rows set up here, only the hotline row has its intro line made visible.
		layoutTitleHotline.findViewById(R.id.tvItemIntro).setVisibility(View.VISIBLE);
		((ImageView)layoutTitleHotline.findViewById(R.id.ivMoreIcon)).setImageResource(R.drawable.icon_arrow_right_gray);
		
		((TextView)layoutTitleCallback.findViewById(R.id.tvItemName)).setText("意见反馈");
		((TextView)layoutTitleCallback.findViewById(R.id.ivMoreTxt)).setText("");
		// The feedback row gets empty link text and no arrow icon.
		layoutTitleCallback.findViewById(R.id.ivMoreIcon).setVisibility(View.GONE);
	}
	
	/**
	 * Sends two independent requests whose callbacks update badges when each finishes. A badge is
	 * shown with its count when the count is above zero and hidden otherwise. For example,
	 * waitPayCount 3 shows "3" on the first buy icon, and 0 hides it. On a non-zero result code or
	 * a null body the badges keep their previous state.
	 */
	private void doLoadOrderCountInfo() {
		mOrderHttpQuery.requestGetBuyOrderCount(new BaseHttpQuery.BaseObjectHttpQueryCallback<OrderCountInfo>() {
			@Override
			public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, OrderCountInfo orderCountInfo) {
				if (resultCode == 0 && orderCountInfo != null) {
					if (orderCountInfo.getWaitPayCount() > 0) {
						layoutMyOrderIcon1.findViewById(R.id.tvUnreadTxt).setVisibility(View.VISIBLE);
						((TextView)layoutMyOrderIcon1.findViewById(R.id.tvUnreadTxt)).setText("" + orderCountInfo.getWaitPayCount());
					} else {
						layoutMyOrderIcon1.findViewById(R.id.tvUnreadTxt).setVisibility(View.GONE);
					}
					if (orderCountInfo.getWaitDeliveredCount() > 0) {
						layoutMyOrderIcon2.findViewById(R.id.tvUnreadTxt).setVisibility(View.VISIBLE);
						((TextView)layoutMyOrderIcon2.findViewById(R.id.tvUnreadTxt)).setText("" + orderCountInfo.getWaitDeliveredCount());
					} else {
						layoutMyOrderIcon2.findViewById(R.id.tvUnreadTxt).setVisibility(View.GONE);
					}
					if (orderCountInfo.getWaitReceivedCount() > 0) {
						layoutMyOrderIcon3.findViewById(R.id.tvUnreadTxt).setVisibility(View.VISIBLE);
						((TextView)layoutMyOrderIcon3.findViewById(R.id.tvUnreadTxt)).setText("" + orderCountInfo.getWaitReceivedCount());
					} else {
						layoutMyOrderIcon3.findViewById(R.id.tvUnreadTxt).setVisibility(View.GONE);
					}
				}
			}
		});
		// Only the sell side's waiting-for-delivery count is shown, on the store's second icon;
		// the other store icons get no badge here.
		mOrderHttpQuery.requestGetSellOrderCount(new BaseHttpQuery.BaseObjectHttpQueryCallback<OrderCountInfo>() {
			@Override
			public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, OrderCountInfo orderCountInfo) {
				if (resultCode == 0 && orderCountInfo != null) {
					if (orderCountInfo.getWaitDeliveredCount() > 0) {
						layoutMyStoreIcon2.findViewById(R.id.tvUnreadTxt).setVisibility(View.VISIBLE);
						((TextView)layoutMyStoreIcon2.findViewById(R.id.tvUnreadTxt)).setText("" + orderCountInfo.getWaitDeliveredCount());
					} else {
						layoutMyStoreIcon2.findViewById(R.id.tvUnreadTxt).setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * Results are observed on the main thread because the callback writes to views; the error
	 * callback only reports and leaves views and shopClickAction as they were.
	 */
	private void getMineInfo() {
		mMineHttpQuery.getMinePageInfo()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<MineInfo>() {
					@Override
					public void call(MineInfo mineInfo) {
						if(mineInfo != null){
							mUserInfo = mineInfo.getUser();
							
							// Presence of a shop object alone decides shopExist; its status is
							// read only in that case.
							shopExist = mineInfo.getShop() != null;
							if(mineInfo.getShop() != null){
								 shopStatus = mineInfo.getShop().getStatus();
							}
							
							// Cleared first so an action from an earlier load cannot survive.
							// Statuses 2, 1 and any unlisted value leave it null, which makes the
							// title inert.
							shopClickAction = null;
							
							if(!shopExist){
								((TextView)layoutTitleMyStore.findViewById(R.id.tvItemName)).setText("申请开店");
								((TextView)layoutTitleMyStore.findViewById(R.id.ivMoreTxt)).setText("申请");
								shopClickAction = new Runnable() {
									@Override
									public void run() {
										ApplyStoreActivity_.intent(getActivity()).start(); 
									}
								};
							}else{
								// Statuses 3 and 0 are the only case that reveals
								// layoutManageStore, which refreshLoginViews hid before this load
								// started.
								if(shopStatus == 3 || shopStatus == 0){
									((TextView)layoutTitleMyStore.findViewById(R.id.tvItemName)).setText("我的商铺");
									((TextView)layoutTitleMyStore.findViewById(R.id.ivMoreTxt)).setText("进入管理");
									layoutManageStore.setVisibility(View.VISIBLE);
									shopClickAction = new Runnable() {
										@Override
										public void run() {
											MyStoreActivity_.intent(getActivity()).start(); 
										}
									};
								}else if(shopStatus == 2){
									((TextView)layoutTitleMyStore.findViewById(R.id.tvItemName)).setText("我的商铺");
									((TextView)layoutTitleMyStore.findViewById(R.id.ivMoreTxt)).setText("申请中，等待审核");
								}else if(shopStatus == 4){
									((TextView)layoutTitleMyStore.findViewById(R.id.tvItemName)).setText("我的商铺");
									((TextView)layoutTitleMyStore.findViewById(R.id.ivMoreTxt)).setText("申请被拒绝，详询客服");
									// Status 4 gets the same apply-screen action as having no
									// shop.
									shopClickAction = new Runnable() {
										@Override
										public void run() {
											ApplyStoreActivity_.intent(getActivity()).start(); 
										}
									};
								}else if(shopStatus == 1){
									((TextView)layoutTitleMyStore.findViewById(R.id.tvItemName)).setText("我的商铺");
									((TextView)layoutTitleMyStore.findViewById(R.id.ivMoreTxt)).setText("店铺被关闭，详询客服");
								}else{
									((TextView)layoutTitleMyStore.findViewById(R.id.tvItemName)).setText("我的商铺");
									((TextView)layoutTitleMyStore.findViewById(R.id.ivMoreTxt)).setText("店铺状态异常");
								}
							}
							
							// Cleared before loading so the previous portrait does not stay when
							// the new user has no portrait URL.
							ivHeadImg.setImageDrawable(null);
							if(mUserInfo != null){
								String portraitImgUrl = mUserInfo.getPortraitImgUrl();
								if (portraitImgUrl != null) {
									ResizableImageLoader.display(-3, portraitImgUrl, ivHeadImg, CfgConstant.DISPLAY_IMG_OPTIONS);
								}
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						// Logs the throwable under TAG and shows a user-facing message.
						tips.logAndShow(TAG, "Failed to get mine page info", e, "获取用户信息失败");
					}
				});
	}

	/**
	 * Called from onResume and right after logout. The logged-in branch hides layoutManageStore so
	 * that only getMineInfo can reveal it for an eligible shop status. The logged-out branch
	 * leaves shopClickAction set, but the title row it belongs to is hidden, so it cannot be
	 * tapped.
	 */
	private void refreshLoginViews(){
		if(LoginUtil.isLogined(getActivity())){
			layoutTitleMyStore.setVisibility(View.VISIBLE);
			layoutManageStore.setVisibility(View.GONE);
			
			layoutTitleMyOrder.setVisibility(View.VISIBLE);
			layoutManageBuyOrder.setVisibility(View.VISIBLE);
			
			layoutAccountSetting.setVisibility(View.VISIBLE);
			
			layoutNotLoginBtns.setVisibility(View.GONE);
			layoutLoginedBtns.setVisibility(View.VISIBLE);
			tvChgImg.setVisibility(View.VISIBLE);
			
			layoutNotLoginBtns.setVisibility(View.GONE);
			tvLoginedAccountName.setVisibility(View.VISIBLE);
			tvLoginedAccountName.setText(LoginUtil.getLoginedAccountName(getActivity()));
			
			// Both loads are asynchronous, so their order does not matter; each updates its own
			// views when its response arrives.
			getMineInfo();
			doLoadOrderCountInfo();
			
			showShopChatEntry();
		}else{
			layoutTitleMyStore.setVisibility(View.GONE);
			layoutManageStore.setVisibility(View.GONE);
			
			layoutTitleMyOrder.setVisibility(View.GONE);
			layoutManageBuyOrder.setVisibility(View.GONE);
			
			layoutAccountSetting.setVisibility(View.GONE);
			
			layoutNotLoginBtns.setVisibility(View.VISIBLE);
			layoutLoginedBtns.setVisibility(View.GONE);
			tvChgImg.setVisibility(View.GONE);
			
			layoutNotLoginBtns.setVisibility(View.VISIBLE);
			tvLoginedAccountName.setVisibility(View.GONE);
			ivHeadImg.setImageResource(android.R.color.transparent);
		}
	}
	
	/**
	 * Hides the seller chat entry on every logged-in refresh, so its click handler is reachable
	 * only if something else makes the entry visible.
	 */
	private void showShopChatEntry() {
		layoutShopChatEntry.setVisibility(View.GONE);
	}
	
	@Click(R.id.layoutAppSetting)
	protected void doClickAppSetting(){
		AppSettingActivity_.intent(getActivity()).start();
	}
	
	@Click(R.id.btnLogin)
	protected void doClickLogin(){
		LoginActivity_.intent(getActivity()).start();
	}
	
	/**
	 * Refreshes straight away because no resume follows a logout on the same screen.
	 */
	@Click(R.id.btnLogout)
	protected void doClickLogout(){
		LoginUtil.clearLoginInfo(getActivity());
		refreshLoginViews();
	}
	
	@Click(R.id.btnRegister)
	protected void doClickRegister(){
		RegisterActivity_.intent(getActivity()).start();
	}
	
	@Click(R.id.layoutAccountSetting)
	protected void doClickAccountSetting(){
		AccountSettingActivity_.intent(getActivity()).start();
	}
	
	/**
	 * displayIndex selects the starting list on the buy order screen: 1, 2 and 3 for the three
	 * status icons.
	 */
	@Click(R.id.layoutMyOrderIcon1)
	protected void doClickMyOrderIcon1(){
		MyBuyOrderListActivity_.intent(getActivity()).displayIndex(1).start();
	}
	@Click(R.id.layoutMyOrderIcon2)
	protected void doClickMyOrderIcon2(){
		MyBuyOrderListActivity_.intent(getActivity()).displayIndex(2).start();
	}
	@Click(R.id.layoutMyOrderIcon3)
	protected void doClickMyOrderIcon3(){
		MyBuyOrderListActivity_.intent(getActivity()).displayIndex(3).start();
	}
	/**
	 * The section title and the all-orders icon share one handler and both open index 0.
	 */
	@Click({R.id.layoutTitleMyOrder, R.id.layoutMyOrderIcon4})
	protected void doClickMyOrderIcon4(){
		MyBuyOrderListActivity_.intent(getActivity()).displayIndex(0).start();
	}
	@Click(R.id.layoutMyStoreIcon1)
	protected void doClickAddProduct(){
		AddProductActivity_.intent(getActivity()).start();
	}
	@Click(R.id.layoutMyStoreIcon2)
	protected void doClickMySellOrder(){
		MySellOrderListActivity_.intent(getActivity()).start();
	}
	@Click(R.id.layoutMyStoreIcon3)
	protected void doClickManageProduct(){
		ManageProductActivity_.intent(getActivity()).start();
	}
	/**
	 * Despite its name, this requests a shop live session. The loading indicator is hidden on both
	 * the success path and the error path. A null ShopLive is reported as a session that has
	 * already started, and errors are also sent to the crash reporter.
	 */
	@Click(R.id.layoutMyStoreIcon4)
	protected void doClickManageStore(){
		showLoadingProgress("获取直播地址…");
		mVideoHttpQuery.startMyShopLive()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ShopLive>() {
					@Override
					public void call(ShopLive shopLive) {
						hideLoadingProgress();
						if (shopLive != null) {
							Log.d(TAG, "shop live info: " + shopLive.toString());
							// Passes the push URL and the accelerated play URL from the response
							// as extras to the live screen.
							MyShopLiveActivity_.intent(getActivity())
									.pushUrl(shopLive.getLiveUrl())
									.acceleratePlayUrl(shopLive.getAcceleratePlayUrl())
									.start();
						} else {
							tips.show(R.string.err_shop_live_already_started);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						hideLoadingProgress();
						Log.w(TAG, "failed to get my shop live info", e);
						CrashReport.postCatchedException(e);
						tips.show(R.string.err_get_shop_live_info_failed);
					}
				});
	}
	
	/**
	 * Runs whatever action the last successful page-info load selected; nothing happens when none
	 * applies.
	 */
	@Click(R.id.layoutTitleMyStore)
	protected void doClickMyStore(){
		if(shopClickAction != null){
			shopClickAction.run();
		}
	}
	
	@Click(R.id.layoutTitleAbout)
	protected void doClickAbout(){
		AboutActivity_.intent(getActivity()).start();
	}
	
	/**
	 * Opens the help center in the shared web view screen with a fixed page and title.
	 */
	@Click(R.id.layoutTitleHelpCenter)
	protected void doClickHelpCenter(){
		CommonWebviewActivity_.intent(getActivity()).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
	}
	
	/**
	 * If the host is not a MainActivity, the cast fails inside the try and the menu is not shown.
	 * Each of the two entries first hides the popup, then starts the camera or the gallery through
	 * the image tool. The resulting file comes back via onActivityResult, and a null file is
	 * ignored.
	 */
	@Click(R.id.btnChangePic)
	protected void doDisplayChooseUploadHeadImgItem(){
		MainActivity mainActivity = null;
		try{
			mainActivity = (MainActivity)getActivity();
		}catch (Exception e) {
			return;
		}
		final MainActivity finalMainActivity = mainActivity;
		
		// Display the items
		List<BottomButtonMenu> bottomMenuList = new ArrayList<>(0);
		BottomButtonMenu oneBottomBtnMenu = null;
		
		oneBottomBtnMenu = new BottomButtonMenu();
		oneBottomBtnMenu.setMenuType(1);
		oneBottomBtnMenu.setMenuTitle("拍照");
		oneBottomBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalMainActivity.hideBottomButtonPopupMenu();
				mGetImageTools.doCamera(new GetImageTools.GetImageCallback() {
					@Override
					public void handleGetImageResult(File cropTempFile) {
						if (cropTempFile != null) {
							doUploadHeadImage(cropTempFile);
						}
					}
				}, true, true);
			}
		});
		bottomMenuList.add(oneBottomBtnMenu);
		
		oneBottomBtnMenu = new BottomButtonMenu();
		oneBottomBtnMenu.setMenuType(1);
		oneBottomBtnMenu.setMenuTitle("相册选择");
		oneBottomBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalMainActivity.hideBottomButtonPopupMenu();
				mGetImageTools.doSelectPic(new GetImageTools.GetImageCallback() {
					@Override
					public void handleGetImageResult(File cropTempFile) {
						if (cropTempFile != null) {
							doUploadHeadImage(cropTempFile);
						}
					}
				}, true, true);
			}
		});
		bottomMenuList.add(oneBottomBtnMenu);
		
		finalMainActivity.showBottomButtonPopupMenu(bottomMenuList);
	}
	
	/**
	 * Uploads to Qiniu without a key, so the key is read from the response JSON. It is joined to
	 * the configured prefix with a slash; for example, prefix P and key "abc" give "P/abc". That
	 * URL is then saved as the portrait. The loading indicator is hidden on each of the three
	 * exits: API error, API success, and upload failure.
	 */
	private void doUploadHeadImage(File cropTempFile) {
		final MainActivity mainActivity = (MainActivity) getActivity();
		UploadManager uploadManager = new UploadManager();
		final String uploadToken = ProtocalUtil.getUploadToken(getActivity());
		mainActivity.showLoadingProgress();
		uploadManager.put(cropTempFile, null, uploadToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				if (res != null) {
					String imgKey = res.optString("key");
					if (StringUtil.isNotBlank(imgKey)) {
						// The final field lets the save callback display the same URL that was
						// sent to the server.
						final String imgUrl = ProtocalUtil.getUploadImgUrlPrefix(getActivity()) + "/" + imgKey;
						mMineHttpQuery.requestSaveHeadImgUrl(imgUrl, new ApiResultResponseCallback() {
							@Override
							public void onApiError(int resultCode, String resultMsg) {
								mainActivity.hideLoadingProgress();
								TipUtil.tipDescription(getActivity(), resultMsg);
							}
							@Override
							public void onApiSuccess() {
								mainActivity.hideLoadingProgress();
								
								// Shows the new portrait from the uploaded URL only after the
								// server has accepted it.
								mImageLoader.displayImage(imgUrl, ivHeadImg, CfgConstant.DISPLAY_IMG_OPTIONS);
								
								TipUtil.tipDescription(getActivity(), "上传头像成功");
							}
						});
						// Returns so the failure path below does not run while the save request is
						// pending.
						return;
					}
				}
				// Reached when the response is null or carries a blank key.
				mainActivity.hideLoadingProgress();
				TipUtil.tipDescription(getActivity(), "上传头像失败");
			}
		} , null);
	}
	
	@Click(R.id.layoutTitleLogisticsQuery)
	protected void doClickDeliverQuery(){
		CommonWebviewActivity_.intent(getActivity()).url(CfgConstant.URL_DELIVER_QUERY).title("物流查询").start();
	}
	
	@Click(R.id.layoutTitleSafeguardIntro)
	protected void doClickSafeguardIntro(){
		CommonWebviewActivity_.intent(getActivity()).url(CfgConstant.URL_GUARANTEE).title("保障").start();
	}
	
	@Click(R.id.layoutTitleHotline)
	protected void doClickHotline(){
		// Uses ACTION_DIAL, which only opens the dialer with the number filled in and does not
		// place the call.
		String callPhone = "tel:4001234567";
		Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse(callPhone));
		startActivity(myIntentDial);
	}
	
	/**
	 * Blank input only shows a prompt; otherwise the text is posted and the field is cleared only
	 * when the result code is 0. On any other code the server's message is shown.
	 */
	@Click(R.id.btnSaveFeedback)
	protected void doClickSaveFeedback(){
		String feedbackContent = etFeedbackContent.getText().toString();
		if(StringUtil.isBlank(feedbackContent)){
			TipUtil.tipDescription(getActivity(), "请输入您要反馈的内容！");
		}else{
			final MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.showLoadingProgress();
			
			FeedbackHttpQuery feedbackHttpQuery = new FeedbackHttpQuery(getActivity());
			feedbackHttpQuery.requestSaveFeedback(feedbackContent, new BaseHttpQuery.SimpleHttpQueryCallback() {
				@Override
				public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
					mainActivity.hideLoadingProgress();
					if (resultCode == 0) {
						TipUtil.tipDescription(getActivity(), "反馈提交成功");
						etFeedbackContent.setText("");
					} else {
						TipUtil.tipDescription(getActivity(), resultMsg);
					}
				}
			});
		}
	}
	
	@Click(R.id.layoutShopChatEntry)
	protected void doClickShopChatEntry() {
		// Builds the intent from the fragment itself rather than from its activity.
		SellerChatListActivity_.intent(this).start();
	}
}
