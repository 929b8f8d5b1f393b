/*
 * Runs the screen where a logged-in user applies to open a shop. It collects a shop type, name,
 * address, phone, intro and two grids of verification images, then submits them as a Shop through
 * ManageStoreHttpQuery. Each grid keeps a LinkedList of AddImageModel as its source of truth, and
 * every change copies that list back into the adapter. Picking an image stores which grid asked in
 * mUploadImgModule, uploads the file with the Qiniu UploadManager, then inserts the resulting URL
 * into that grid. On load, existing shop text is fetched to prefill the fields, and a successful
 * submit shows a dialog that closes the activity.
 */
package hk.com.quaroren.client.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.common.GetMultiImageTools;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.AddImageModel;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.ShopPaper;
import hk.com.quaroren.client.business.model.ShopPhoto;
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

@EActivity(R.layout.activity_apply_store)
public class ApplyStoreActivity extends BaseLoginActivity {
	@ViewById
	protected RelativeLayout layoutTop;

	@ViewById
	protected LinearLayout layoutOptionStore;
	@ViewById
	protected ImageView imOptionStore;

	@ViewById
	protected LinearLayout layoutOptionMerchant;
	@ViewById
	protected ImageView imOptionMerchant;
	@ViewById
	protected LinearLayout layoutOptionBrand;
	@ViewById
	protected ImageView imOptionBrand;

	@ViewById
	protected LinearLayout layoutInputStoreName;
	/**
	 * Not injected: the three row EditTexts share the id etItemValue inside different included
	 * rows, so doAfterInit looks each one up under its own row layout.
	 */
	private EditText mEtStoreName;
	@ViewById
	protected LinearLayout layoutInputStoreAddress;
	private EditText mEtStoreAddress;
	@ViewById
	protected LinearLayout layoutInputStorePhone;
	private EditText mEtStorePhone;
	@ViewById
	protected EditText etStoreIntro;

	@ViewById
	protected LinearLayout layoutTitleYzzl;
	@ViewById
	protected MyGridView gvAddYzzlImg;
	/**
	 * Adapter for the verification-documents grid; it is rebuilt from mYzzlAddImageList with
	 * clear, addAll and notifyDataSetChanged after every insert or delete.
	 */
	private AddImgAdapter mYzzlAddImgAdapter = null;
	/**
	 * Holds uploaded image tiles followed by one trailing add tile; new images are inserted just
	 * before that last entry.
	 */
	private final LinkedList<AddImageModel> mYzzlAddImageList = new LinkedList<AddImageModel>();

	@ViewById
	protected LinearLayout layoutTitleYzdt;
	@ViewById
	protected MyGridView gvAddYzdtImg;
	private AddImgAdapter mYzdtAddImgAdapter = null;
	private final LinkedList<AddImageModel> mYzdtAddImageList = new LinkedList<AddImageModel>();

	/**
	 * Reused across submit attempts; each submit overwrites its text fields and both image lists,
	 * while the type is set only by the option clicks.
	 */
	private Shop mNewStoreInfo = new Shop();
	private ManageStoreHttpQuery mManageStoreHttpQuery;

	private GetMultiImageTools mGetMultiImageTools;
	private static final int UPLOAD_IMG_MODULE_YZZL = 0;
	private static final int UPLOAD_IMG_MODULE_YZDT = 1;
	/**
	 * Records which grid started the current pick, because the upload completion is asynchronous
	 * and reads this value later to choose the target list.
	 */
	private int mUploadImgModule = UPLOAD_IMG_MODULE_YZZL;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are forwarded, so a cancelled picker never reaches
		// GetMultiImageTools and no upload starts.
		if (resultCode == RESULT_OK) {
			mGetMultiImageTools.onActivityResult(requestCode, resultCode, data);
		}
	}

	@AfterViews
	protected void doAfterInit() {
		mManageStoreHttpQuery = new ManageStoreHttpQuery(this);
		// Created here instead of in a field initializer because it needs the activity instance;
		// startSelectImage depends on it being set.
		mGetMultiImageTools = new GetMultiImageTools(this,
				524288);

		// Default type 0 matches the store option shown selected; the three option handlers keep
		// the type value and the icons in step.
		mNewStoreInfo.setType(0);
		imOptionStore.setImageResource(R.drawable.icon_selected_orange);
		imOptionMerchant.setImageResource(R.drawable.icon_unselect_black);
		imOptionBrand.setImageResource(R.drawable.icon_unselect_black);

		((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("申请开店");

		layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						CommonWebviewActivity_
								.intent(ApplyStoreActivity.this)
								.url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
								.title("联系我们").start();
					}
				});
		layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						MainActivity_.intent(ApplyStoreActivity.this).start();
					}
				});

		((TextView) layoutInputStoreName.findViewById(R.id.tvItemName))
				.setText("店铺名称");
		mEtStoreName = (EditText) layoutInputStoreName
				.findViewById(R.id.etItemValue);
		// Allows the shop name field to wrap onto several lines.
		mEtStoreName.setSingleLine(false);

		((TextView) layoutInputStoreAddress.findViewById(R.id.tvItemName))
				.setText("店铺地址");
		mEtStoreAddress = (EditText) layoutInputStoreAddress
				.findViewById(R.id.etItemValue);

		((TextView) layoutInputStorePhone.findViewById(R.id.tvItemName))
				.setText("店铺电话");
		mEtStorePhone = (EditText) layoutInputStorePhone
				.findViewById(R.id.etItemValue);

		((TextView) layoutTitleYzzl.findViewById(R.id.tvItemName))
				.setText("验证资料");
		((TextView) layoutTitleYzzl.findViewById(R.id.ivMoreTxt))
				.setText("上传身份证和商铺资质证明");
		layoutTitleYzzl.findViewById(R.id.ivMoreIcon).setVisibility(View.GONE);

		((TextView) layoutTitleYzdt.findViewById(R.id.tvItemName))
				.setText("验证店图");
		((TextView) layoutTitleYzdt.findViewById(R.id.ivMoreTxt))
				.setText("上传门面和商铺内外图等");
		layoutTitleYzdt.findViewById(R.id.ivMoreIcon).setVisibility(View.GONE);

		// Seeds the grid with its add tile, built with an empty URL string, so the grid is never
		// empty and offers a tile to tap.
		this.mYzzlAddImageList.add(new AddImageModel(AddImageModel.TYPE_ADD,
				""));
		this.mYzzlAddImgAdapter = new AddImgAdapter(this,
				new AddImgAdapter.DelItemCallback() {
					@Override
					public void doDelItem(int position) {
						// Removes from the backing list first, then refills the adapter from it,
						// keeping the two in the same order.
						mYzzlAddImageList.remove(position);
						mYzzlAddImgAdapter.clear();
						mYzzlAddImgAdapter.addAll(mYzzlAddImageList);
						mYzzlAddImgAdapter.notifyDataSetChanged();
					}
				});
		this.mYzzlAddImgAdapter.addAll(mYzzlAddImageList);
		gvAddYzzlImg.setAdapter(this.mYzzlAddImgAdapter);
		gvAddYzzlImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddImageModel record = mYzzlAddImgAdapter
						.getItem(position);
				// Only the add tile starts a pick; taps on image tiles do nothing here.
				if (record != null && record.getType() == AddImageModel.TYPE_ADD) {
					mUploadImgModule = UPLOAD_IMG_MODULE_YZZL;
					startSelectImage();
				}
			}
		});

		this.mYzdtAddImageList.add(new AddImageModel(AddImageModel.TYPE_ADD,
				""));
		this.mYzdtAddImgAdapter = new AddImgAdapter(this,
				new AddImgAdapter.DelItemCallback() {
					@Override
					public void doDelItem(int position) {
						mYzdtAddImageList.remove(position);
						mYzdtAddImgAdapter.clear();
						mYzdtAddImgAdapter.addAll(mYzdtAddImageList);
						mYzdtAddImgAdapter.notifyDataSetChanged();
					}
				});
		this.mYzdtAddImgAdapter.addAll(mYzdtAddImageList);
		gvAddYzdtImg.setAdapter(this.mYzdtAddImgAdapter);
		gvAddYzdtImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddImageModel record = mYzdtAddImgAdapter
						.getItem(position);
				if (record != null && record.getType() == AddImageModel.TYPE_ADD) {
					mUploadImgModule = UPLOAD_IMG_MODULE_YZDT;
					startSelectImage();
				}
			}
		});

		// Called last, after the row EditTexts are found, because the response callback writes
		// into them.
		loadShopData();
	}

	private void loadShopData() {
		// The progress indicator is hidden in the callback whatever the result code.
		showLoadingProgress("正在加载店铺资料……");
		mManageStoreHttpQuery
				.requestGetStoreInfo(new BaseHttpQuery.BaseObjectHttpQueryCallback<StoreExistInfo>() {
					@Override
					public void handleBaseObjectHttpQueryResult(int resultCode,
							String resultMsg, StoreExistInfo dataObject) {
						hideLoadingProgress();

						// Any non-zero code closes the screen after a tip; a zero code with a null
						// object leaves the fields empty for fresh input.
						if (resultCode != 0) {
							TipUtil.tipDescription(ApplyStoreActivity.this,
									"获取商铺信息失败");
							finish();
						} else if (dataObject != null) {
							// Only text fields are prefilled; the type and the two image grids
							// keep their defaults.
							Shop shop = dataObject.getShop();
							mEtStoreName.setText(shop.getName());
							mEtStoreAddress.setText(shop.getAddressOrig());
							mEtStorePhone.setText(shop.getTel());
							etStoreIntro.setText(shop.getIntro());
						}
					}
				});
	}

	@Click(R.id.layoutBack)
	protected void doClickBack() {
		finish();
	}

	@Click(R.id.layoutOptionStore)
	protected void doClickOptionStore() {
		mNewStoreInfo.setType(0);
		imOptionStore.setImageResource(R.drawable.icon_selected_orange);
		imOptionMerchant.setImageResource(R.drawable.icon_unselect_black);
		imOptionBrand.setImageResource(R.drawable.icon_unselect_black);
	}

	@Click(R.id.layoutOptionMerchant)
	protected void doClickOptionMerchant() {
		mNewStoreInfo.setType(1);
		imOptionStore.setImageResource(R.drawable.icon_unselect_black);
		imOptionMerchant.setImageResource(R.drawable.icon_selected_orange);
		imOptionBrand.setImageResource(R.drawable.icon_unselect_black);
	}

	@Click(R.id.layoutOptionBrand)
	protected void doClickOptionBrand() {
		mNewStoreInfo.setType(2);
		imOptionStore.setImageResource(R.drawable.icon_unselect_black);
		imOptionMerchant.setImageResource(R.drawable.icon_unselect_black);
		imOptionBrand.setImageResource(R.drawable.icon_selected_orange);
	}

	/**
	 * Validates, copies the form into mNewStoreInfo, converts both grids into ShopPhoto and
	 * ShopPaper lists, then submits the application.
	 */
	@Click(R.id.btnApplyStore)
	protected void doClickApplyStore() {
		String name = mEtStoreName.getText().toString();
		String address = mEtStoreAddress.getText().toString();
		String phone = mEtStorePhone.getText().toString();
		String intro = etStoreIntro.getText().toString();
		// These sizes include the add tile, so the loops below visit every entry and rely on the
		// URL check to skip anything without an uploaded image.
		int yzdtCount = mYzdtAddImageList.size();
		int yzzlCount = mYzzlAddImageList.size();

		// Every text field must be non-blank and each grid needs at least one uploaded image;
		// otherwise a modal message is shown and nothing is sent.
		if (StringUtil.isBlank(name) || StringUtil.isBlank(address)
				|| StringUtil.isBlank(phone) || StringUtil.isBlank(intro)
				|| countUploaded(mYzdtAddImageList) < 1
				|| countUploaded(mYzzlAddImageList) < 1) {
			new AlertDialog.Builder(this)
					.setMessage("必须提供全部的资料")
					.setCancelable(false)
					.setPositiveButton(R.string.btn_got_it,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return;
		}

		mNewStoreInfo.setAddressOrig(address);
		mNewStoreInfo.setName(name);
		mNewStoreInfo.setTel(phone);
		mNewStoreInfo.setIntro(intro);

		// The store-picture grid fills the verify photo list and the document grid fills the
		// papers list; both keep the grid order.
		ArrayList<ShopPhoto> verifyShopPhotos = new ArrayList<ShopPhoto>();
		for (int i = 0; i < yzdtCount; i++) {
			AddImageModel oneRecord = mYzdtAddImageList.get(i);
			if (oneRecord != null && StringUtil.isNotBlank(oneRecord.getImageUrl())) {
				ShopPhoto shopPhoto = new ShopPhoto();
				shopPhoto.setUrl(oneRecord.getImageUrl());
				verifyShopPhotos.add(shopPhoto);
			}
		}
		mNewStoreInfo.setVerifyPhotoList(verifyShopPhotos);

		ArrayList<ShopPaper> verifyShopPapers = new ArrayList<ShopPaper>();
		for (int i = 0; i < yzzlCount; i++) {
			AddImageModel oneRecord = mYzzlAddImageList.get(i);
			if (oneRecord != null && StringUtil.isNotBlank(oneRecord.getImageUrl())) {
				ShopPaper shopPaper = new ShopPaper();
				shopPaper.setUrl(oneRecord.getImageUrl());
				verifyShopPapers.add(shopPaper);
			}
		}
		mNewStoreInfo.setVerifyPapersCopy(verifyShopPapers);

		showLoadingProgress();
		ManageStoreHttpQuery manageStoreHttpQuery = new ManageStoreHttpQuery(
				this);
		manageStoreHttpQuery.requestApplyStore(mNewStoreInfo,
				new BaseHttpQuery.SimpleHttpQueryCallback() {
					@Override
					public void handleSimpleHttpQueryResult(int resultCode,
							String resultMsg) {
						hideLoadingProgress();

						// Code 0 means accepted; any other code shows the server message and
						// leaves the form in place so the user can retry.
						if (resultCode == 0) {
							showApplyTips();
						} else {
							TipUtil.tipDescription(ApplyStoreActivity.this,
									resultMsg);
						}
					}
				});
	}

	/**
	 * Non-cancelable, so the only way out is the button, which closes the activity.
	 */
	private void showApplyTips() {
		new AlertDialog.Builder(this).setMessage("收妥您递交的资料，请等候审核，请添加微信号“EXAMPLESHOP”查询进度，客服电话：400 000 0000")
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplyStoreActivity.this.finish();
					}
				}).show();
	}

	/**
	 * Counts entries that are non-null and have a non-blank URL, e.g. a list of two images plus
	 * the add tile gives 2.
	 */
	private static int countUploaded(List<AddImageModel> list) {
		int count = 0;
		for (AddImageModel oneRecord : list) {
			if (oneRecord != null && StringUtil.isNotBlank(oneRecord.getImageUrl())) {
				count++;
			}
		}
		return count;
	}

	private void startSelectImage() {
		mGetMultiImageTools
				.startSelectSingleImage(new GetMultiImageTools.GetMultiImageCallback() {
					@Override
					public void onImagesSelected(List<File> images) {
						// Single-image mode: only the first file is uploaded, and an empty or null
						// list leaves the grids unchanged.
						if (images != null && !images.isEmpty()) {
							doUploadImage(images.get(0));
						}
					}
				});
	}

	private void doUploadImage(File cropTempFile) {
		UploadManager uploadManager = new UploadManager();
		// A null key leaves naming to the storage service; the key it returns in the response JSON
		// is what builds the image URL.
		String key = null;
		// The token comes from ProtocalUtil and authorizes this upload; the final null argument to
		// put uses default upload options.
		String uploadToken = ProtocalUtil.getUploadToken(this);
		showLoadingProgress();
		uploadManager.put(cropTempFile, key, uploadToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						hideLoadingProgress();

						// Success needs a response JSON with a non-blank key; any other outcome
						// falls through to the failure tip below.
						if (res != null) {
							String imgKey = res.optString("key");
							if (StringUtil.isNotBlank(imgKey)) {
								// The URL is the configured prefix, a slash, then the returned
								// key, e.g. prefix P and key k give P/k.
								String imgUrl = ProtocalUtil
										.getUploadImgUrlPrefix(ApplyStoreActivity.this)
										+ "/" + imgKey;
								doImageUploadedDisplay(imgUrl);
								return;
							}
						}
						TipUtil.tipDescription(ApplyStoreActivity.this, "上传图片失败");
					}
				}, null);
	}

	/**
	 * Picks the list by mUploadImgModule, inserts the new image tile and refreshes that grid's
	 * adapter; any other module value does nothing.
	 */
	private void doImageUploadedDisplay(String imgUrl) {
		switch (mUploadImgModule) {
		case UPLOAD_IMG_MODULE_YZZL:
			int listCount = this.mYzzlAddImageList.size();

			// insert before the trailing add-image item
			int insertIndex = listCount - 1;
			// Guards an empty list, where size minus one would be -1 and add would throw
			// IndexOutOfBoundsException.
			if (insertIndex < 0) {
				insertIndex = 0;
			}
			this.mYzzlAddImageList.add(insertIndex, new AddImageModel(
					AddImageModel.TYPE_IMAGE, imgUrl));

			// The adapter holds its own copy of the entries, so it must be cleared and refilled
			// from the list before notifying the grid.
			this.mYzzlAddImgAdapter.clear();
			this.mYzzlAddImgAdapter.addAll(mYzzlAddImageList);
			this.mYzzlAddImgAdapter.notifyDataSetChanged();
			break;
		case UPLOAD_IMG_MODULE_YZDT:
			listCount = this.mYzdtAddImageList.size();
			insertIndex = listCount - 1;
			if (insertIndex < 0) {
				insertIndex = 0;
			}
			this.mYzdtAddImageList.add(insertIndex, new AddImageModel(
					AddImageModel.TYPE_IMAGE, imgUrl));

			this.mYzdtAddImgAdapter.clear();
			this.mYzdtAddImgAdapter.addAll(mYzdtAddImageList);
			this.mYzdtAddImgAdapter.notifyDataSetChanged();
			break;
		}
	}
}
