/*
 * Shows the detail of one message. Once the views are bound, it requests the message by the id
 * passed in the launching intent, keeps the result in mMsgInfo and fills the icon, title, content
 * and time views from it. Header buttons open a contact web page or the main screen, and the back
 * button finishes this screen. The views and msgId are injected by AndroidAnnotations before
 * doAfterInit runs, and the request depends on that.
 */
package hk.com.quaroren.client.activity.msg;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.msg.MsgHttpQuery;
import hk.com.quaroren.client.business.model.MsgInfo;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.util.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_msg_detail)
public class MsgDetailActivity extends BaseActivity{
    /**
     * Stays 0 when the intent carries no msgId extra, and that 0 is then sent as the requested id.
     */
    @Extra
    protected long msgId = 0;

    @ViewById
    protected RelativeLayout layoutTop;

	@ViewById
	protected ImageView ivIcon;
	@ViewById
	protected TextView tvMsgTitle;
	@ViewById
	protected TextView tvMsgContent;
	@ViewById
	protected TextView tvMsgTime;
	
    private ImageLoader mImageLoader = ImageLoader.getInstance();
	private MsgHttpQuery mMsgHttpQuery = null;
	/**
	 * Remains null until a successful response brings a non-null object, and doRefreshViews does
	 * nothing while it is null.
	 */
	private MsgInfo mMsgInfo = null;
	
	@AfterViews
	protected void doAfterInit(){
		mMsgHttpQuery = new MsgHttpQuery(this);
		
		TextView tvTitle = (TextView)layoutTop.findViewById(R.id.tvTitle);
		tvTitle.setText("信息详情");
		layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				CommonWebviewActivity_.intent(MsgDetailActivity.this)
									.url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
									.title("联系我们")
									.start();
            }
        });
		layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				MainActivity_.intent(MsgDetailActivity.this)
				.start();
            }
        });

		//请求接口获取信息详情
		mMsgHttpQuery.requestMsgDetail(msgId,
				new BaseHttpQuery.BaseObjectHttpQueryCallback<MsgInfo>() {

                    @Override
                    public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg,
                            MsgInfo dataObject) {
                    	// Only resultCode 0 counts as success. A success with a null object still
                    	// refreshes but keeps any earlier mMsgInfo. Any other code shows the
                    	// returned message as a tip instead.
                    	if (resultCode == 0) {
                    		if (dataObject != null) {
                    			mMsgInfo = dataObject;
                    		}
                    		//刷新界面
                    		doRefreshViews();
                    	} else {
                    		TipUtil.tipDescription(MsgDetailActivity.this, resultMsg);
                    	}
                    }
               });
	}
	
	/**
     * 根据当前数据实刷新界面
     */
	private void doRefreshViews() {
		if (mMsgInfo != null) {
			// A blank icon URL falls back to the bundled logo rather than leaving ivIcon without
			// an image.
			if (StringUtil.isNotBlank(mMsgInfo.getIconUrl())) {
				mImageLoader.displayImage(mMsgInfo.getIconUrl(),
						ivIcon,
						CfgConstant.DISPLAY_IMG_OPTIONS);
			} else {
				ivIcon.setImageResource(R.drawable.icon_logo);
			}
			
			tvMsgTitle.setText(mMsgInfo.getTitle());
			tvMsgContent.setText(mMsgInfo.getContent());
			// Cleared first so that a missing creation date shows empty text instead of an earlier
			// value.
			tvMsgTime.setText("");
			if (mMsgInfo.getCreatedAt() != null) {
				tvMsgTime.setText(DateUtil.convertDateToString(mMsgInfo.getCreatedAt()));
			}
		}
	}
	
	/**
	 * 响应点击返回
	 */
	@Click(R.id.topLayoutLeftTextBtn)
    protected void  doClickBack(){
		finish();
	}

	@Click(R.id.btnNext)
	protected void  doClickGotoCategory(){
		// The index is set before the main screen starts, so that screen can open at index 0.
		MainActivity.setWillDisplayIndex(0);
		MainActivity_.intent(MsgDetailActivity.this)
				.start();
	}
}
