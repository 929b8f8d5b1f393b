/*
 * Loads the shop's current shipping-fee settings from the server into the form, lets the user turn
 * on an optional second-package fee and a free-shipping amount, and saves a checked copy back.
 * doAfterInit creates the helpers and disables both optional fields before it starts the load, so
 * the load callback can re-enable whichever ones the stored settings use. onCheckboxClicked keeps
 * each optional field's enabled state matched to its checkbox. Saving runs validateInput first and
 * sends only a non-null result; success returns RESULT_OK and closes the page.
 */
package hk.com.quaroren.client.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseLoginActivity;
import hk.com.quaroren.client.business.http.shop.ShopLoginedHttpQuery;
import hk.com.quaroren.client.business.model.ShippingFeeAgreement;
import hk.com.quaroren.client.util.NumberUtils;
import hk.com.quaroren.client.util.Tips;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 商铺运费设置页面
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_shipping_setting)
public class ShippingSettingActivity extends BaseLoginActivity {
	
	private static final String TAG = ShippingSettingActivity.class.getSimpleName();
	
	@ViewById protected RelativeLayout layoutTop;
	@ViewById protected EditText etFirstWeightShipping;
	@ViewById protected CheckBox cbSecondWeightShippingEnable;
	@ViewById protected EditText etSecondWeightShipping;
	@ViewById protected CheckBox cbFreeShippingEnable;
	@ViewById protected EditText etFreeShippingAmount;
	@ViewById protected EditText etDeliveryDays;
	@ViewById protected Button btnSaveSetting;
	
    private ShopLoginedHttpQuery shopLoginedHttpQuery;
    private Tips tips;
    
	@AfterViews
	protected void doAfterInit() {
		this.tips = new Tips(this);
		this.shopLoginedHttpQuery = new ShopLoginedHttpQuery(this);
		
		TextView tvTitle = (TextView) this.layoutTop.findViewById(R.id.tvTitle);
		tvTitle.setText("运费设置");
		
		this.layoutTop.findViewById(R.id.layoutTopRightBtn1).setVisibility(View.INVISIBLE);
		this.layoutTop.findViewById(R.id.layoutTopRightBtn2).setVisibility(View.INVISIBLE);
		
		// Both optional fields start disabled so they match their unchecked boxes until the loaded
		// settings or the user turn them on.
		this.etSecondWeightShipping.setEnabled(false);
		this.etFreeShippingAmount.setEnabled(false);
		
		doLoadShippingInfo();
	}
	
	/**
	 * 运费设置，取消或选择checkbox
	 */
	public void onCheckboxClicked(View view) {
	    // The view is cast straight to CheckBox, so this handler must only receive the two
	    // checkboxes; any other id is ignored by the switch.
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    switch(view.getId()) {
	        case R.id.cbSecondWeightShippingEnable:
	        	onSecondWeightShippingEnableChange(checked);
	            break;
	        case R.id.cbFreeShippingEnable:
	        	onFreeShippingEnableChange(checked);
	            break;
	    }
	}
	
	/**
	 * 运费设置，取消或选择第二件运费
	 */
	private void onSecondWeightShippingEnableChange(boolean checked) {
		this.etSecondWeightShipping.setEnabled(checked);
	}
	
	/**
	 * 运费设置，取消或选择“免运费”
	 */
	private void onFreeShippingEnableChange(boolean checked) {
		this.etFreeShippingAmount.setEnabled(checked);
	}
	
	/**
	 * 运费设置，保存按钮
	 */
	@Click(R.id.btnSaveSetting)
	protected void onSaveSettingBtnClick() {
		// validateInput has already shown a tip when it returns null, so a null result just skips
		// saving.
		ShippingFeeAgreement shippingInfo = validateInput();
		
		if(shippingInfo != null) {
			doSaveShippingInfo(shippingInfo);
		}
	}
	
	/**
	 * 查询当前的运费设置
	 */
	private void doLoadShippingInfo() {
		// Results are observed on the main thread because the callback writes into the form views.
		// A null result leaves the form as doAfterInit set it.
		shopLoginedHttpQuery.getMyShippingFeeAgreement()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ShippingFeeAgreement>() {
					@Override
					public void call(ShippingFeeAgreement info) {
						if(info != null) {
							long firstPackageFee = info.getFirstPackageFee();
							long secondPackageFee = info.getSecondPackageFee();
							int deliverFree = info.getDeliverFree();
							int freeAmount = info.getFreeAmount();
							int deliveryIntervalDays = info.getDeliveryIntervalDays();
							
							etFirstWeightShipping.setText(NumberUtils.formatFenToYuan(firstPackageFee));
							
							// A positive second-package fee is what marks that option as on. The
							// text below is set either way, so a stored 0 still appears in the
							// disabled field.
							if(secondPackageFee > 0) {
								cbSecondWeightShippingEnable.setChecked(true);
								etSecondWeightShipping.setEnabled(true);
							}
							etSecondWeightShipping.setText(NumberUtils.formatFenToYuan(secondPackageFee));
							
							// Only the value 1 turns free shipping on; any other value leaves the
							// box unchecked and the amount field disabled.
							if(deliverFree == 1) {
								cbFreeShippingEnable.setChecked(true);
								etFreeShippingAmount.setEnabled(true);
							}
							etFreeShippingAmount.setText(NumberUtils.formatFenToYuan(freeAmount));
							
							etDeliveryDays.setText(String.valueOf(deliveryIntervalDays));
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						tips.logAndShow(TAG, "Failed to load shop shipping setting", t, "获取运费信息失败");
					}
				});
	}
	
	/**
	 * 保存运费信息
	 */
	private void doSaveShippingInfo(ShippingFeeAgreement shippingInfo) {
		// Both callbacks hide this progress indicator, so it is cleared whether the save succeeds
		// or fails.
		showLoadingProgress("正在保存……");
		
		shopLoginedHttpQuery.saveShippingFeeAgreement(shippingInfo)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						hideLoadingProgress();
						tips.show(R.string.save_success);
						// RESULT_OK tells the calling screen that the settings were saved.
						ShippingSettingActivity.this.setResult(Activity.RESULT_OK);
						ShippingSettingActivity.this.finish();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						hideLoadingProgress();
						tips.show(R.string.save_failed);
					}
				});
	}
	
	/**
	 * Returns a filled ShippingFeeAgreement, or null after showing one tip when the input is
	 * rejected.
	 */
	private ShippingFeeAgreement validateInput() {
		ShippingFeeAgreement result = null;
		
		//检查输入
		boolean secondWeightShippingEnabled = this.cbSecondWeightShippingEnable.isChecked();
		boolean freeShippingEnabled = this.cbFreeShippingEnable.isChecked();
		
		int firstWeightShipping = 0;
		int secondWeightShipping = 0;
		int freeShippingAmount = 0;
		
		// Any amount that fails to parse aborts with a single format tip. Fields whose box is
		// unchecked are not parsed, so their text is never checked.
		try {
			firstWeightShipping = NumberUtils.parseYuanToFen(this.etFirstWeightShipping.getText().toString());
			
			if(secondWeightShippingEnabled) {
				secondWeightShipping = NumberUtils.parseYuanToFen(this.etSecondWeightShipping.getText().toString());
			}
			
			if(freeShippingEnabled) {
				freeShippingAmount = NumberUtils.parseYuanToFen(this.etFreeShippingAmount.getText().toString());
			}
		} catch(NumberFormatException e) {
			tips.show("输入的金额格式不正确");
			return result;
		}
		
		int deliveryDays = NumberUtils.toInt(this.etDeliveryDays.getText());
		
		// The checks run in order and only the first failure is shown; for example, a first fee of
		// 0 with 0 delivery days reports only the first-fee message.
		if(firstWeightShipping <= 0) {
			tips.show("首重运费必须大于 0");
		} else if(secondWeightShippingEnabled && secondWeightShipping <= 0) {
			tips.show("第二件运费必须大于 0");
		} else if(freeShippingEnabled && freeShippingAmount <= 0) {
			tips.show("包邮金额必须大于 0");
		} else if(deliveryDays <= 0) {
			tips.show("到货时间必须大于 0");
		} else {
			result = new ShippingFeeAgreement();
			result.setFirstPackageFee(firstWeightShipping);
			// Options that are switched off are sent as 0, so text left in a disabled field is
			// never saved.
			result.setSecondPackageFee(secondWeightShippingEnabled ? secondWeightShipping : 0);
			result.setDeliverFree(freeShippingEnabled ? 1 : 0);
			result.setFreeAmount(freeShippingEnabled ? freeShippingAmount : 0);
			result.setDeliveryIntervalDays(deliveryDays);
		}
		
		return result;
	}

}
