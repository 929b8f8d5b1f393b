/*
 * Lets a logged-in shop owner edit their shop's text details and two photo grids: street-view
 * photos and interior photos. After the views are bound, the screen fetches the shop from the
 * server. It then either opens the apply screen, shows a rejection warning, or fills the text
 * fields and both grids. Each grid keeps a LinkedList mirror that is copied wholesale into its
 * adapter and ends with an "add" tile. Tapping that tile records the active grid in
 * mUploadImgModule and opens a camera/album menu. The picked file is uploaded, its returned key
 * becomes a URL, and that URL is saved as a shop photo whose type follows mUploadImgModule. The
 * shop is then reloaded without touching the text fields.
 */
package hk.com.quaroren.client.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.AddImgAdapter;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.activity.base.bottomMenu.BottomButtonMenu;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.common.GetImageTools;
import hk.com.quaroren.client.activity.search.StoreDetailActivity_;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.AddImageModel;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.ShopPhoto;
import hk.com.quaroren.client.business.model.ShopPhotoType;
import hk.com.quaroren.client.business.model.StoreExistInfo;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 管理店铺
 */
@EActivity(R.layout.activity_manage_store)
public class ManageStoreActivity extends BaseLoginActivity {

	/**
	 * Top bar holding the title and the two right-hand buttons whose listeners are wired in
	 * doAfterInit.
	 */
	@ViewById
	protected RelativeLayout layoutTop;
	/**
	 * Section header rows that reuse one layout; their tvItemName, ivMoreTxt and tvItemIntro
	 * children are filled in doAfterInit.
	 */
	@ViewById
	protected LinearLayout layoutTitleDpxq, layoutTitleDntp, layoutTitleDpjt;
	/**
	 * Each input row reuses a layout with a tvItemName label and an etItemValue EditText; those
	 * EditTexts are cached in the mEt fields below.
	 */
	@ViewById //--填写店铺资料
	protected LinearLayout layoutInputStoreName, layoutInputStorePhone,
			layoutInputStoreAddress, layoutInputStoreIntro,
			layoutInputStoreBulletin, layoutInputStoreCountry;
	@ViewById //--上传店铺截图网格布局
	protected MyGridView gvAddDpjtImg;
	@ViewById //--上传店内照片网格布局
	protected MyGridView gvAddDntpImg;
	
	/**
	 * Values of mUploadImgModule; saveAddedShopOuterPhoto switches on them to choose the photo
	 * type.
	 */
	private static final int UPLOAD_IMG_MODULE_DPJT = 0; //店铺截图
	private static final int UPLOAD_IMG_MODULE_DNTP = 1; //店内图片
	/**
	 * Written by a grid's item click just before the picker menu opens, and read only when the
	 * upload finishes. The last grid tapped therefore decides the type of the saved photo.
	 */
	private int mUploadImgModule = UPLOAD_IMG_MODULE_DPJT; //选取图片模块
	private EditText mEtStoreName, mEtStorePhone, mEtStoreAddress,
			mEtStoreIntro, mEtStoreBulltin, mEtStoreCountry;
	/**
	 * Stays null until doLoadData succeeds for an existing shop; preview, save, delete and add all
	 * check it first.
	 */
	private Shop mMyStore;
	
	private AddImgAdapter mDpjtAddImgAdapter = null; //店铺截图-添加图片列表适配器
	private AddImgAdapter mDntpAddImgAdapter = null; //店内图片-添加图片列表适配器
	
	/**
	 * Adapter source lists. Delete callbacks index into them with the adapter position, so both
	 * must hold the same items in the same order, with the add tile last.
	 */
	private final LinkedList<AddImageModel> mDpjtAddImageList = new LinkedList<>();  //店铺截图-添加图片列表（动态）
	private final LinkedList<AddImageModel> mDntpAddImageList = new LinkedList<>();  //店内图片-添加图片列表（动态）
    
	private GetImageTools mGetImageTools = null;
	private ManageStoreHttpQuery mManageStoreHttpQuery = null;

	@Override //--系统打开相册或者照相功能，返回后执行的方法
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picker results are dropped here, so GetImageTools only receives
		// RESULT_OK intents.
		if(resultCode == RESULT_OK) {
			mGetImageTools.onActivityResult(requestCode, resultCode, data);
		}
	}

	@AfterViews
	protected void doAfterInit() {
		// Both helpers must exist before the grids and doLoadData run, because their callbacks and
		// onActivityResult use them.
		mManageStoreHttpQuery = new ManageStoreHttpQuery(this);
        mGetImageTools = new GetImageTools(this, "manage_store", 200);

		((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("管理店铺");
		/**
		 * 管理店铺-联系我们
		 */
		layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(
			new View.OnClickListener() {
				// First right-hand button opens the in-app web page titled 联系我们, the same one as
				// doClickContactUs.
				@Override
				public void onClick(View v) {
					CommonWebviewActivity_.intent(ManageStoreActivity.this)
						.url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SYSNUM&source=2")
						.title("联系我们")
						.start();
				}
			}
		);
		layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(
			new View.OnClickListener() {
				// Second right-hand button jumps to the main activity without finishing this one.
				@Override
				public void onClick(View v) {
					MainActivity_.intent(ManageStoreActivity.this).start();
				}
			}
		);
		((TextView) layoutTitleDpjt.findViewById(R.id.tvItemName)).setText("店铺街图");
		((TextView) layoutTitleDpjt.findViewById(R.id.ivMoreTxt)).setText("编辑");
		((TextView) layoutTitleDpjt.findViewById(R.id.tvItemIntro)).setText("(最多1张)");
		((TextView) layoutTitleDpjt.findViewById(R.id.tvItemIntro)).setTextColor(Color.parseColor("#999999"));
		((TextView) layoutTitleDpjt.findViewById(R.id.tvItemIntro)).setVisibility(View.VISIBLE);
		((TextView) layoutTitleDntp.findViewById(R.id.tvItemName)).setText("店内图片");
		((TextView) layoutTitleDntp.findViewById(R.id.ivMoreTxt)).setText("编辑");
		((TextView) layoutTitleDntp.findViewById(R.id.tvItemIntro)).setText("(最多5张)");
		((TextView) layoutTitleDntp.findViewById(R.id.tvItemIntro)).setTextColor(Color.parseColor("#999999"));
		((TextView) layoutTitleDntp.findViewById(R.id.tvItemIntro)).setVisibility(View.VISIBLE);
		((TextView) layoutTitleDpxq.findViewById(R.id.tvItemName)).setText("店铺详情");
		((TextView) layoutTitleDpxq.findViewById(R.id.ivMoreTxt)).setText("编辑");
		/**
		 * 填写店铺资料
		 */
		((TextView) layoutInputStoreName.findViewById(R.id.tvItemName)).setText("店铺名称");
		// The EditTexts are cached once so putEdit2StoreInfo and doLoadData can read and write
		// them directly.
		mEtStoreName = (EditText) layoutInputStoreName.findViewById(R.id.etItemValue);
		// The name field is allowed to wrap onto several lines.
		mEtStoreName.setSingleLine(false);
		((TextView) layoutInputStoreAddress.findViewById(R.id.tvItemName)).setText("店铺地址");
		mEtStoreAddress = (EditText) layoutInputStoreAddress.findViewById(R.id.etItemValue);
		((TextView) layoutInputStorePhone.findViewById(R.id.tvItemName)).setText("店铺电话");
		mEtStorePhone = (EditText) layoutInputStorePhone.findViewById(R.id.etItemValue);
		((TextView) layoutInputStoreCountry.findViewById(R.id.tvItemName)).setText("店铺来自");
		mEtStoreCountry = (EditText) layoutInputStoreCountry.findViewById(R.id.etItemValue);
		((TextView) layoutInputStoreBulletin.findViewById(R.id.tvItemName)).setText("店铺公告");
		mEtStoreBulltin = (EditText) layoutInputStoreBulletin.findViewById(R.id.etItemValue);
		((TextView) layoutInputStoreIntro.findViewById(R.id.tvItemName)).setText("店铺描述");
		((EditText) layoutInputStoreIntro.findViewById(R.id.etItemValue)).setSingleLine(false);
		// The intro field was set to multi-line just above through a separate lookup of the same
		// etItemValue view.
		mEtStoreIntro = (EditText) layoutInputStoreIntro.findViewById(R.id.etItemValue);
		
		// The grids must be built before doLoadData, since its callback calls the refresh methods
		// that use both adapters.
		initDpjtImageGridView(); //初始化店铺街图-上传网格图片列表
		initDntpImageGridView(); //初始化店内图片-上传网格图片列表
		doLoadData(true); //加载服务器店铺信息
	}

	/**
	 * 加载服务器店铺信息
	 */
	private void doLoadData(final boolean refreshAllViews) {
		// The progress dialog is hidden first thing in the callback, whatever the result.
		this.showLoadingProgress();
		mManageStoreHttpQuery.requestGetStoreInfo(new BaseHttpQuery.BaseObjectHttpQueryCallback<StoreExistInfo>() {
			@Override
			public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg,
					StoreExistInfo dataObject) {
				ManageStoreActivity.this.hideLoadingProgress();
				// Success needs both code 0 and a non-null object; anything else shows a tip and
				// closes the screen.
				if(resultCode == 0 && dataObject != null) { //返回成功
	    			// With no shop yet, the owner is sent to the apply screen and this screen is
	    			// finished so back does not return here.
	    			if(!dataObject.isExist()) { //店铺不存在
	    				ApplyStoreActivity_.intent(ManageStoreActivity.this).start();
	    				ManageStoreActivity.this.finish();
	    				return;
	    			} else { //店铺存在
	    				// If the server says the shop exists but sends no Shop, mMyStore stays
	    				// null and nothing on screen is filled.
	    				mMyStore = dataObject.getShop();
	    				//--判断店铺状态
	    				if(mMyStore != null) {
	    					//--审核不通过，弹出警告
	    					if(mMyStore.getStatus() == 4) { 
	    						MineUi.showShopRejectedWarningAndClose(ManageStoreActivity.this);
	    						return;
	    					} else {
	    						List<ShopPhoto> outerPhotoList = mMyStore.getOuterPhotoList();
	    						// A null or empty list skips the refresh, so that grid keeps
	    						// whatever it already shows.
	    						if(outerPhotoList != null && !outerPhotoList.isEmpty()) {
	    							doRefreshDpjtImgList(outerPhotoList); //--刷新店铺截图-上传网格图片列表
	    						}
	    						List<ShopPhoto> innerPhotoList = mMyStore.getInnerPhotoList();
	    						if(innerPhotoList != null && !innerPhotoList.isEmpty()) {
	    							doRefreshDntpImgList(innerPhotoList); //--刷新店内图片-上传网格图片列表
	    						}
	    						// Reloads after adding a photo pass false, so text the user typed
	    						// but has not saved is not overwritten by server values.
	    						if(refreshAllViews) {
		    						mEtStoreName.setText(mMyStore.getName());
		    						mEtStoreAddress.setText(mMyStore.getAddressOrig());
		    						mEtStorePhone.setText(mMyStore.getTel());
		    						mEtStoreCountry.setText(mMyStore.getCountry());
		    						mEtStoreBulltin.setText(mMyStore.getBulletin());
		    						mEtStoreIntro.setText(mMyStore.getIntro());
	    						}
	    					}
	    				}
	    			}
	    		} else { //返回失败
	    			// Load failure closes the screen, so no later handler runs without a loaded
	    			// shop.
	    			TipUtil.tipDescription(ManageStoreActivity.this, "获取商铺信息失败");
	    			ManageStoreActivity.this.finish();
	    		}
			}
		});
	}

	/**
	 * 初始化店铺截图-上传网格图片列表
	 */
	private void initDpjtImageGridView() {
		mDpjtAddImgAdapter = new AddImgAdapter(this, 
				new AddImgAdapter.DelItemCallback() {
					@Override
					public void doDelItem(final int position) {
						// The position comes from the adapter and is used directly on the mirror
						// list, which relies on the two staying in step.
						AddImageModel addImageModel = mDpjtAddImageList.get(position);
						if(addImageModel != null) {
							final ShopPhoto shopPhoto = addImageModel.getShopPhoto();
							// Items without a ShopPhoto, or any item before the shop has loaded,
							// are ignored and nothing is sent.
							if(shopPhoto != null && mMyStore != null) {
								//--删除图片服务器
								ManageStoreActivity.this.showLoadingProgress();
								mManageStoreHttpQuery.saveDeletedShopOuterPhoto(shopPhoto, 
										new BaseHttpQuery.SimpleHttpQueryCallback() {
												@Override
												public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
													ManageStoreActivity.this.hideLoadingProgress();
													if(resultCode == 0) {
														TipUtil.tipDescription(ManageStoreActivity.this, "删除店铺街图成功");
														//--移除页面当前图片并刷新列表
														mDpjtAddImageList.remove(position);
														mDpjtAddImgAdapter.clear();
														mDpjtAddImgAdapter.addAll(mDpjtAddImageList);
														mDpjtAddImgAdapter.notifyDataSetChanged();
													} else {
														TipUtil.tipDescription(ManageStoreActivity.this, resultMsg);
													}
												}
										});
							}
						}
					}
				});
		// Before any load, the grid shows only the add tile.
		mDpjtAddImageList.add(new AddImageModel(AddImageModel.TYPE_ADD, "")); //初始化增加添加图片
		mDpjtAddImgAdapter.addAll(mDpjtAddImageList);
		gvAddDpjtImg.setAdapter(mDpjtAddImgAdapter); //设置适配器
		gvAddDpjtImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the TYPE_ADD tile reacts to taps; image tiles are removed through the
				// adapter's delete callback instead.
				AddImageModel record = mDpjtAddImgAdapter.getItem(position);
				if(record != null && record.getType() == AddImageModel.TYPE_ADD) {
					// Setting the module before the menu opens is what makes the uploaded photo
					// land in the street-view category.
					mUploadImgModule = UPLOAD_IMG_MODULE_DPJT;
					doDisplayChooseImageItem(); //显示选取图片菜单：拍照、相册选择
				}
			}
		});
	}
	
	/**
	 * 初始化店内图片-上传网格图片列表
	 */
	private void initDntpImageGridView() {
		// Same flow as the street-view grid, but driven by mDntpAddImageList and
		// mDntpAddImgAdapter.
		mDntpAddImgAdapter = new AddImgAdapter(this, 
				new AddImgAdapter.DelItemCallback() {
					@Override
					public void doDelItem(final int position) {
						AddImageModel addImageModel = mDntpAddImageList.get(position);
						if(addImageModel != null) {
							final ShopPhoto shopPhoto = addImageModel.getShopPhoto();
							if(shopPhoto != null && mMyStore != null) {
								//--删除图片服务器
								ManageStoreActivity.this.showLoadingProgress();
								mManageStoreHttpQuery.saveDeletedShopOuterPhoto(shopPhoto, 
										new BaseHttpQuery.SimpleHttpQueryCallback() {
												@Override
												public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
													ManageStoreActivity.this.hideLoadingProgress();
													if(resultCode == 0) {
														TipUtil.tipDescription(ManageStoreActivity.this, "删除店内图片成功");
														//--移除页面当前图片并刷新列表
														mDntpAddImageList.remove(position);
														mDntpAddImgAdapter.clear();
														mDntpAddImgAdapter.addAll(mDntpAddImageList);
														mDntpAddImgAdapter.notifyDataSetChanged();
													} else {
														TipUtil.tipDescription(ManageStoreActivity.this, resultMsg);
													}
												}
										});
							}
						}
					}
				});
		// The interior grid also starts with only the add tile.
		mDntpAddImageList.add(new AddImageModel(AddImageModel.TYPE_ADD, "")); //初始化增加添加图片
		mDntpAddImgAdapter.addAll(mDntpAddImageList);
		gvAddDntpImg.setAdapter(mDntpAddImgAdapter); //设置适配器
		gvAddDntpImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddImageModel record = mDntpAddImgAdapter.getItem(position);
				if(record != null && record.getType() == AddImageModel.TYPE_ADD) {
					// Marks the interior grid as the target, so saveAddedShopOuterPhoto later
					// stores the INNER type.
					mUploadImgModule = UPLOAD_IMG_MODULE_DNTP;
					doDisplayChooseImageItem(); //显示选取图片菜单：拍照、相册选择
				}
			}
		});
	}

	/**
	 * 返回
	 */
	@Click(R.id.btnBack)
	protected void doClickBack() {
		// Leaves without saving; edits not yet sent with the save button are lost.
		ManageStoreActivity.this.finish();
	}
	
	/**
	 * 管理店铺-联系我们
	 */
	@Click(R.id.iv_contact_us)
	protected void doClickContactUs() {
		CommonWebviewActivity_.intent(ManageStoreActivity.this)
			.url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SYSNUM&source=2")
			.title("联系我们")
			.start();
	}
	
	/**
	 * 预览模式-商铺详情
	 */
	@Click(R.id.btnStorePreview)
	protected void doClickPreviewStore() {
		// Both buttons do nothing until a shop has loaded, because putEdit2StoreInfo writes into
		// mMyStore.
		if(mMyStore == null) {
			return;
		}
		// Copies the current text into mMyStore first, so the object-based preview shows unsaved
		// edits.
		putEdit2StoreInfo(); //填写店铺资料
		// A positive id opens the detail screen by id; otherwise the in-memory Shop itself is
		// handed over.
		if(mMyStore != null && mMyStore.getId() > 0) {
			StoreDetailActivity_.intent(ManageStoreActivity.this).shopId(mMyStore.getId()).start();
		} else {
			StoreDetailActivity_.intent(ManageStoreActivity.this).shopInfo(mMyStore).start();
		}
	}
	
	/**
	 * 将页面文本框内的店铺信息保存的对象中
	 */
	private void putEdit2StoreInfo() {
		// Values are trimmed, so a field holding only spaces is stored as an empty string.
		String name = mEtStoreName.getText().toString().trim();
		String address = mEtStoreAddress.getText().toString().trim();
		String phone = mEtStorePhone.getText().toString().trim();
		String intro = mEtStoreIntro.getText().toString().trim();
		String bulletin = mEtStoreBulltin.getText().toString().trim();
		String country = mEtStoreCountry.getText().toString().trim();
		// Overwrites all six text fields of mMyStore; callers must have checked that it is not
		// null.
		mMyStore.setAddressOrig(address);
		mMyStore.setName(name);
		mMyStore.setTel(phone);
		mMyStore.setIntro(intro);
		mMyStore.setBulletin(bulletin);
		mMyStore.setCountry(country);
	}
	
	/**
	 * 保存店铺信息
	 */
	@Click(R.id.btnStoreSave)
	protected void doClickSaveStoreInfo() {
		if(mMyStore == null) {
			return;
		}
		putEdit2StoreInfo(); //填写店铺资料
		this.showLoadingProgress();
		// The whole mMyStore object is sent after the text fields are copied in; on failure the
		// server message is shown as is.
		mManageStoreHttpQuery.requestModifyStore(mMyStore, new BaseHttpQuery.SimpleHttpQueryCallback() {
			@Override
			public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
				ManageStoreActivity.this.hideLoadingProgress();
				if(resultCode == 0) {
					TipUtil.tipDescription(ManageStoreActivity.this, "修改成功");
				} else {
					TipUtil.tipDescription(ManageStoreActivity.this, resultMsg);
				}
			}
		});
	}

	/**
	 * 刷新店铺截图-上传网格图片列表
	 */
	private void doRefreshDpjtImgList(List<ShopPhoto> outerPhotoList) {
		// Rebuilds the grid from server photos: one TYPE_IMAGE item per non-null photo, then the
		// add tile. For example, two photos give three items, with images at positions 0 and 1 and
		// the add tile at 2.
		if(outerPhotoList != null) {
			// The old mirror, including its add tile, is cleared first so the add tile is not
			// duplicated.
			mDpjtAddImageList.clear();
			for(ShopPhoto shopPhoto : outerPhotoList) {
				if(shopPhoto != null) {
					mDpjtAddImageList.add(new AddImageModel(AddImageModel.TYPE_IMAGE, shopPhoto));
				}
			}
			mDpjtAddImageList.add(new AddImageModel(AddImageModel.TYPE_ADD, "")); //末尾增加添加图片
			mDpjtAddImgAdapter.clear();
			mDpjtAddImgAdapter.addAll(mDpjtAddImageList);
			mDpjtAddImgAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新店内图片-上传网格图片列表
	 */
	private void doRefreshDntpImgList(List<ShopPhoto> innerPhotoList) {
		// Same rebuild as the street-view grid, using the interior mirror list and adapter.
		if(innerPhotoList != null) {
			mDntpAddImageList.clear();
			for(ShopPhoto shopPhoto : innerPhotoList) {
				if(shopPhoto != null) {
					mDntpAddImageList.add(new AddImageModel(AddImageModel.TYPE_IMAGE, shopPhoto));
				}
			}
			mDntpAddImageList.add(new AddImageModel(AddImageModel.TYPE_ADD, "")); //末尾增加添加图片
			mDntpAddImgAdapter.clear();
			mDntpAddImgAdapter.addAll(mDntpAddImageList);
			mDntpAddImgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示选取图片菜单：拍照、相册选择
	 */
	private void doDisplayChooseImageItem() {
        // Builds a two-entry bottom menu. Each entry hides the menu, starts GetImageTools, and
        // uploads the resulting file, skipping a null file.
        List<BottomButtonMenu> bottomMenuList = new ArrayList<>(0);
        //--拍照
        BottomButtonMenu oneBottomBtnMenu = new BottomButtonMenu();
        oneBottomBtnMenu.setMenuType(1);
        oneBottomBtnMenu.setMenuTitle("拍照");
        oneBottomBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManageStoreActivity.this.hideBottomButtonPopupMenu();
				// The GetImageTools result arrives through onActivityResult, which forwards only
				// RESULT_OK intents.
				mGetImageTools.doCamera(new GetImageTools.GetImageCallback() {
					@Override
					public void handleGetImageResult(File cropTempFile) {
						if(cropTempFile != null) {
							doUploadImage(cropTempFile);
						}
					}
				}, true, true);
			}
		});
        bottomMenuList.add(oneBottomBtnMenu);
        
        //--相册选择
        BottomButtonMenu oneBottomBtnMenu1 = new BottomButtonMenu();
        oneBottomBtnMenu1.setMenuType(1);
        oneBottomBtnMenu1.setMenuTitle("相册选择");
        oneBottomBtnMenu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManageStoreActivity.this.hideBottomButtonPopupMenu();
				mGetImageTools.doSelectPic(new GetImageTools.GetImageCallback() {
					@Override
					public void handleGetImageResult(File cropTempFile) {
						if(cropTempFile != null) {
							doUploadImage(cropTempFile);
						}
					}
				}, true, true);
			}
		});
        bottomMenuList.add(oneBottomBtnMenu1);
        
        //--弹出菜单
		showBottomButtonPopupMenu(bottomMenuList);
	}

	/**
	 * 上传照片
	 */
	private void doUploadImage(File cropTempFile) {

		// A new UploadManager is created for each upload.
		UploadManager uploadManager = new UploadManager();
		// With a null key, the stored name comes back in the response's key field, which the
		// handler reads below.
		String key = null;
		String uploadToken = ProtocalUtil.getUploadToken(this);
		// The progress dialog stays up until the upload completes; saving the photo then shows its
		// own dialog.
		ManageStoreActivity.this.showLoadingProgress();
		uploadManager.put(cropTempFile, key, uploadToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
					    // res包含hash、key等信息，具体字段取决于上传策略的设置
						ManageStoreActivity.this.hideLoadingProgress();
						// A null response or a blank key both fall through to the single 上传图片失败
						// tip.
						if(res != null) {
							String imgKey = res.optString("key");
							if(StringUtil.isNotBlank(imgKey)) {
								// The URL is the configured prefix, a slash and the returned key;
								// a key abc gives prefix/abc.
								String imgUrl = ProtocalUtil.getUploadImgUrlPrefix(ManageStoreActivity.this) + "/" + imgKey;
								saveAddedShopOuterPhoto(imgUrl); //保存服务器
								return;
							}
						}
						TipUtil.tipDescription(ManageStoreActivity.this, "上传图片失败");
					}
		        }, null);
	}
	
	/**
	 * 保存服务器
	 */
	private void saveAddedShopOuterPhoto(final String imgUrl) {
    	// Without a loaded shop the uploaded image is not recorded and no tip is shown.
    	if(mMyStore != null) {
    		final ShopPhoto shopPhoto = new ShopPhoto();
    		shopPhoto.setShopId(mMyStore.getId());
    		shopPhoto.setUrl(imgUrl);
    		// mUploadImgModule, set when a grid's add tile was tapped, decides both the photo type
    		// and the success message.
    		switch(mUploadImgModule) {
    		case UPLOAD_IMG_MODULE_DPJT: //店铺截图
    			shopPhoto.setType(ShopPhotoType.OUTER.getCode()); //外部图片
    			this.showLoadingProgress();
    			mManageStoreHttpQuery.saveAddedShopOuterPhoto(shopPhoto, 
    					new BaseHttpQuery.SimpleHttpQueryCallback() {
							@Override
							public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
								ManageStoreActivity.this.hideLoadingProgress();
								if(resultCode == 0) {
									TipUtil.tipDescription(ManageStoreActivity.this, "添加店铺截图成功");
									// Instead of appending locally, the shop is reloaded with
									// false so both grids come from the server and the typed text
									// is left alone.
									doLoadData(false); //--重新获取门店信息，更新门店照片
								} else {
									TipUtil.tipDescription(ManageStoreActivity.this, resultMsg);
								}
							}
						});
    			break;
    		case UPLOAD_IMG_MODULE_DNTP: //店内图片
    			shopPhoto.setType(ShopPhotoType.INNER.getCode()); //内部图片
    			this.showLoadingProgress();
    			mManageStoreHttpQuery.saveAddedShopOuterPhoto(shopPhoto, 
    					new BaseHttpQuery.SimpleHttpQueryCallback() {
							@Override
							public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
								ManageStoreActivity.this.hideLoadingProgress();
								if(resultCode == 0) {
									TipUtil.tipDescription(ManageStoreActivity.this, "添加店内图片成功");
									// Interior photos refresh the same way, reloading the shop
									// while keeping the unsaved text fields.
									doLoadData(false); //--重新获取门店信息，更新门店照片
								} else {
									TipUtil.tipDescription(ManageStoreActivity.this, resultMsg);
								}
							}
				        });
    			break;
    		}
    	}
    }


}
