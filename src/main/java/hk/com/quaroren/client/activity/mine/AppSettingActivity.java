/*
 * Drives the settings screen: once views are bound, doAfterInit labels the top bar and the cache
 * and version rows, restores the push switch image from the stored "push_notify_switch" flag and
 * shows the cache size. Click handlers then act on rows: clearing the cache after confirmation,
 * flipping and saving the push flag, opening the contact page, or checking the version. onResume
 * clears the update notification and starts the update flow when the launching intent carries
 * "chkUpgradeData". Size refreshes write into the label found in doAfterInit, so they need binding
 * to have happened first.
 */
package hk.com.quaroren.client.activity.mine;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.upgrade.AppUpdateUtil;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.business.SaveFile2SdcardUtil;
import hk.com.quaroren.client.business.model.ChkUpgradeResponseData;
import hk.com.quaroren.client.commonlib.AppUtil;
import hk.com.quaroren.client.commonlib.TipUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置
 * */

@EActivity(R.layout.activity_app_setting)
public class AppSettingActivity extends BaseActivity{
	/**
	 * Log tag (the simple class name), used in onResume.
	 */
	private static final String TAG = AppSettingActivity.class.getSimpleName();

	@ViewById
	protected RelativeLayout layoutTop;
	@ViewById
	protected ImageView ivNotifySwitch;
	@ViewById
	protected RelativeLayout layoutNotifySwitch;
	
	@ViewById
	protected LinearLayout layoutTitleCache;
	@ViewById
	protected LinearLayout layoutTitleVersion;
	
	/**
	 * Cache-size label inside the cache row; assigned in doAfterInit and rewritten on each refresh
	 * by doGetSdCardFileSize.
	 */
	private TextView mTvUseSdCardSpace;
	
	@AfterViews
	protected void doAfterInit() {
		TextView tvTitle = (TextView)layoutTop.findViewById(R.id.tvTitle);
		tvTitle.setText("设置");
		
		// The top bar's first right button opens the same contact web page as doClickContactUs.
		layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonWebviewActivity_.intent(AppSettingActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
					.title("联系我们")
					.start();
			}
		});
		
		layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入到首页
				MainActivity_.intent(AppSettingActivity.this).start();
			}
		});
		
		// Defaults to true, so a user who never touched the switch sees it on; doClickNotifySwitch
		// reads with the same default to stay consistent.
		boolean pushValid = PreferenceUtil.getBooleanValue(this, "push_notify_switch", true);
		if(pushValid){
			ivNotifySwitch.setImageResource(R.drawable.switch_on);
		}else{
			ivNotifySwitch.setImageResource(R.drawable.switch_off);
		}

		// The cache and version rows share one row layout, so each looks up its own tvItemName,
		// ivMoreTxt and ivMoreIcon children inside its container.
		mTvUseSdCardSpace = (TextView)layoutTitleCache.findViewById(R.id.tvItemName); 
		TextView tvCacheClear = (TextView)layoutTitleCache.findViewById(R.id.ivMoreTxt); 
		tvCacheClear.setText("清除");
		ImageView ivCacheClear = (ImageView)layoutTitleCache.findViewById(R.id.ivMoreIcon); 
		ivCacheClear.setImageResource(R.drawable.icon_arrow_right_gray);
		
		//获取应用程序的版本号
		String appVersion = AppUtil.getVersionName(this);
		TextView tvItemName = (TextView)layoutTitleVersion.findViewById(R.id.tvItemName); 
		tvItemName.setText("版本 V" + appVersion);
		
		TextView tvMoreTxt = (TextView)layoutTitleVersion.findViewById(R.id.ivMoreTxt); 
		tvMoreTxt.setText("更新");
		ImageView ivMoreIcon = (ImageView)layoutTitleVersion.findViewById(R.id.ivMoreIcon); 
		ivMoreIcon.setImageResource(R.drawable.icon_arrow_right_gray);
		
		// Must follow the assignment of mTvUseSdCardSpace above, since the refresh writes into it.
		doGetSdCardFileSize();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume start ...");
		super.onResume();
		
		Intent intent = getIntent();
		// getIntent returns the intent that started this activity, so the update extra is checked
		// again on every resume.
		if(intent!=null){
			//清除通知
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Cancels the notification with id CfgConstant.UPDATE_NOTIFY_ID on each resume,
            // whether or not update data is present.
            notificationManager.cancel(CfgConstant.UPDATE_NOTIFY_ID); 
			
			//收到版本更新信息
			ChkUpgradeResponseData chkUpgradeData = null;
			// A failed read or cast is swallowed and leaves chkUpgradeData null, which simply
			// skips the update flow.
			try{
				chkUpgradeData = (ChkUpgradeResponseData)intent.getSerializableExtra("chkUpgradeData");
			}catch(Exception e){}
			
			if(chkUpgradeData!=null){
				AppUpdateUtil.doNewVersionUpdate(AppSettingActivity.this, chkUpgradeData);	
			}
		}
	}
	
	private void doGetSdCardFileSize(){
		//获取SdCard中的文件大小
		String sdCardFielSizeText = SaveFile2SdcardUtil.getReadableFilesize(SaveFile2SdcardUtil.getAllFilesSize());
		// A formatted size of ".00 B" is shown as "0 KB" instead.
		if(sdCardFielSizeText.equals(".00 B")){
			sdCardFielSizeText = "0 KB";
		}
		mTvUseSdCardSpace.setText("缓存 " + sdCardFielSizeText);
	}
	
	//清除缓存
	@Click(R.id.layoutTitleCache)
	protected void doClickClearCache(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定要清除缓存吗？");
		builder.setTitle("清除缓存");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//清除所有缓存
				boolean r = SaveFile2SdcardUtil.deleteDir();
				if(r){
					TipUtil.tipDescription(AppSettingActivity.this, "清除缓存成功");
					doGetSdCardFileSize();
				}else{
					TipUtil.tipDescription(AppSettingActivity.this, "清除缓存失败");
				}
				
				doGetSdCardFileSize();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();	
		dialog.show();
	}
	
	//推送通知开关
	@Click(R.id.layoutNotifySwitch)
	protected void doClickNotifySwitch(){ 
		// Inverts the stored flag, read with the same default true: for example a stored true
		// becomes false, is saved, and the image changes to switch_off.
		boolean pushValid = PreferenceUtil.getBooleanValue(this, "push_notify_switch", true);
		if(!pushValid){
			pushValid = true;
		}else{
			pushValid = false;
		}
		
		//保存开关状态
		PreferenceUtil.setBooleanValue(this, "push_notify_switch", pushValid);
		if(pushValid){
			ivNotifySwitch.setImageResource(R.drawable.switch_on);
		}else{
			ivNotifySwitch.setImageResource(R.drawable.switch_off);
		}
	}
	
	//联系我们
	@Click(R.id.layoutTitleUs)
	protected void doClickContactUs(){
		CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
			.title("联系我们")
			.start();
	}
	
	//返回
	@Click(R.id.layoutTopBack)
	protected void doClickBack(){
		// Closes only this screen, returning to whichever activity is beneath it.
		finish();
	}
	
	//检查版本更新
	@Click(R.id.layoutTitleVersion)
	protected void doClickCheckVersion(){
		// Delegates to the inherited doChkAppUpdate with this activity and true.
		doChkAppUpdate(this, true);
	}
}
