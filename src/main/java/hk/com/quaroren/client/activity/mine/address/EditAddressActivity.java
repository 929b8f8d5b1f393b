/*
 * A form that creates a new delivery address or edits an existing one, depending on whether the
 * addressId extra is present. In edit mode doAfterInit calls doLoadData, which fetches the record
 * into mReceiver and fills the three text fields through doRefreshViews. doClickSave checks the
 * fields and copies them into mReceiver. It then either adds the address and returns the server's
 * Receiver under "address" with RESULT_OK, or sends an update and closes without a result.
 */
package hk.com.quaroren.client.activity.mine.address;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.address.AddressHttpQuery;
import hk.com.quaroren.client.business.model.Receiver;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 编辑地址
 *
 */
@EActivity(R.layout.activity_edit_address)
public class EditAddressActivity extends BaseActivity {

    /**
     * Null means add mode; a value means edit mode and chooses which record is fetched, and it
     * also sets the title.
     */
    @Extra
    protected Long addressId = null;

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected EditText etName;

    @ViewById
    protected EditText etPhone;

    @ViewById
    protected EditText etAddressDetail;

    @ViewById
    protected Button btnAddAddress;             // 添加新地址按钮

    private AddressHttpQuery mAddressHttpQuery = null;
    /**
     * Holds the record being built or edited; in edit mode it stays null until the fetch succeeds,
     * and doClickSave checks for that before saving.
     */
    private Receiver mReceiver = null;

    @AfterViews
    protected void doAfterInit() {
        mAddressHttpQuery = new AddressHttpQuery(this);

        if (addressId == null) {
            ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("添加新地址");
        } else {
            ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("修改地址");
        }

        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebviewActivity_.intent(EditAddressActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.intent(EditAddressActivity.this).start();
            }
        });

        doLoadData();
    }

    private void doLoadData() {
        // Nothing is fetched in add mode; a failed fetch leaves mReceiver null and the fields
        // empty, and no message is shown.
        if (addressId != null) {
            // 要显示现有收货地址的内容
            showLoadingProgress();
            mAddressHttpQuery.requestGetOneAddress(addressId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Receiver>() {
                @Override
                public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Receiver dataObject) {
                    hideLoadingProgress();

                    if (resultCode == 0 && dataObject != null) {
                        mReceiver = dataObject;
                        doRefreshViews();
                    }
                }
            });
        }
    }

    private void doRefreshViews() {
        if (mReceiver != null) {
            etName.setText(mReceiver.getName());
            etPhone.setText(mReceiver.getPhone());
            etAddressDetail.setText(mReceiver.getAddress());
        }
    }

    @Click(R.id.layoutTopBackBtn)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.btnSave)
    protected void doClickSave() {
        // In edit mode with no loaded record, a tap only retries the fetch and the user must press
        // save again; in add mode a blank Receiver is created.
        if (mReceiver == null) {
            if (addressId != null) {
                // The address has not been loaded yet, so fetch it again before saving.
                doLoadData();
                return;
            }
            mReceiver = new Receiver();
        }

        // Fields are checked in the order name, phone, address; the first one StringUtil.isBlank
        // rejects shows its prompt and stops the save.
        String value = etName.getText().toString();
        if (StringUtil.isBlank(value)) {
            TipUtil.tipDescription(this, "请输入姓名");
            return;
        }
        value = etPhone.getText().toString();
        if (StringUtil.isBlank(value)) {
            TipUtil.tipDescription(this, "请输入联系电话");
            return;
        }
        value = etAddressDetail.getText().toString();
        if (StringUtil.isBlank(value)) {
            TipUtil.tipDescription(this, "请输入收货地址");
            return;
        }

        // Values are copied only after all three checks pass, so a rejected save leaves
        // mReceiver's fields untouched.
        mReceiver.setPhone(etPhone.getText().toString());
        mReceiver.setName(etName.getText().toString());
        mReceiver.setAddress(etAddressDetail.getText().toString());

        if (addressId == null) {
            showLoadingProgress();
            mAddressHttpQuery.requestAddAddress(mReceiver, new BaseHttpQuery.BaseObjectHttpQueryCallback<Receiver>() {
                @Override
                public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Receiver newReceiver) {
                    hideLoadingProgress();

                    if (resultCode == 0) {
                        TipUtil.tipDescription(EditAddressActivity.this, "保存成功");

                        Intent returnIntent = new Intent();
                        // The caller gets the Receiver returned by the server, not mReceiver;
                        // AddressListActivity passes it on to its own caller.
                        returnIntent.putExtra("address", newReceiver);
                        EditAddressActivity.this.setResult(RESULT_OK, returnIntent);
                        EditAddressActivity.this.finish();
                    } else {
                        TipUtil.tipDescription(EditAddressActivity.this, resultMsg);
                    }
                }
            });
        } else {
            showLoadingProgress();
            // Sends mReceiver as loaded from the server with the edited fields; on success it
            // closes without a result, and the list screen reloads in onResume.
            mAddressHttpQuery.requestUpdAddress(mReceiver, new BaseHttpQuery.SimpleHttpQueryCallback() {
                @Override
                public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                    hideLoadingProgress();

                    if (resultCode == 0) {
                        TipUtil.tipDescription(EditAddressActivity.this, "修改成功");
                        finish();
                    } else {
                        TipUtil.tipDescription(EditAddressActivity.this, resultMsg);
                    }
                }
            });
        }
    }
}
