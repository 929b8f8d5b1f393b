/*
 * Shows and edits the logistics company and tracking number of the order whose id arrives as the
 * orderId extra. doAfterInit sets up the title bar, then doLoadData fills both fields from the
 * server. doClickSave requires both fields to be non-blank, sends the update, and closes the page
 * only when the server reports success. Each request shows a loading indicator that its callback
 * hides.
 */
package hk.com.quaroren.client.activity.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.logistics.LogisticsHttpQuery;
import hk.com.quaroren.client.business.model.Logistics;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 修改订单物流信息
 */
@EActivity(R.layout.activity_upd_order_logistics)
public class UpdOrderLogisticsActivity extends BaseActivity {
	
	/**
	 * Defaults to 0 when no extra is passed; doLoadData only queries when the id is positive.
	 */
	@Extra
	protected long orderId = 0;
	
	@ViewById protected RelativeLayout layoutTop;
	@ViewById protected EditText etLogisticsCompany;
	@ViewById protected EditText etDeliveryNum;

	private LogisticsHttpQuery logisticsHttpQuery = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@AfterViews
	protected void doAfterInit() {
		logisticsHttpQuery = new LogisticsHttpQuery(UpdOrderLogisticsActivity.this);
		//设置标题栏
		TextView tvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
		tvTitle.setText("修改订单物流信息");
		layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the shared web view activity on a fixed chat page with a fixed title.
				CommonWebviewActivity_.intent(UpdOrderLogisticsActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
			}
		});
		layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the main activity without finishing this one.
				MainActivity_.intent(UpdOrderLogisticsActivity.this).start();
			}
		});
		
		doLoadData();
	}

	private void doLoadData() {
		if (orderId > 0) {
			showLoadingProgress();
			logisticsHttpQuery.requestGetLogistics(orderId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Logistics>() {
					@Override
					public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Logistics dataObject) {
						hideLoadingProgress();
						// The fields are filled only when the result code is 0 and data came back;
						// any other outcome leaves them blank and shows no message.
						if (resultCode == 0 && dataObject != null) {
							etLogisticsCompany.setText(dataObject.getLogisticsCompany());
							etDeliveryNum.setText(dataObject.getDeliveryNumber());
						}
					}
			});
		}
	}
	
	@Click(R.id.layoutTopLeftBtn)
	protected void doClickBack() {
		finish();
	}
	
	@Click(R.id.btnSave)
	protected void doClickSave() {
		String logisticsCompany = etLogisticsCompany.getText().toString();
		String deliveryNum = etDeliveryNum.getText().toString();
		// The company is checked before the tracking number, so only one tip appears at a time.
		if (StringUtil.isBlank(logisticsCompany)) {
			TipUtil.tipDescription(this, "请输入物流公司！");
		} else if (StringUtil.isBlank(deliveryNum)){
			TipUtil.tipDescription(this, "请输入运单号码！");
		} else {
			showLoadingProgress();
			logisticsHttpQuery.requestUpdOrderLogistics(orderId, logisticsCompany, deliveryNum, new BaseHttpQuery.SimpleHttpQueryCallback() {
								@Override
								public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
									hideLoadingProgress();
									// A result code of 0 means the update was saved and the page
									// closes; any other code shows the server's message and keeps
									// the page open so the user can try again.
									if (resultCode == 0) {
										TipUtil.tipDescription(UpdOrderLogisticsActivity.this, "物流信息保存成功");
										UpdOrderLogisticsActivity.this.finish();
									} else {
										TipUtil.tipDescription(UpdOrderLogisticsActivity.this, resultMsg);
									}
								}
					});
		}		
	}
	
		
}
