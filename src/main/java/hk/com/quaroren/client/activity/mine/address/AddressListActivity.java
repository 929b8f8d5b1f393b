/*
 * Shows the delivery addresses fetched from the server and lets the user add, edit or delete one,
 * or mark one as default. When opened with forSelected, tapping a row picks that address and
 * returns it to the caller. Every onResume runs doLoadData, which replaces the adapter's rows with
 * the server list, so coming back from the edit screen refreshes what is shown. Row buttons built
 * in the inner adapter's getView ask for confirmation, then call doSetDefaultAddress or
 * doDelAddress, and both reload the list on success. A picked or newly added Receiver is returned
 * under the "address" extra with RESULT_OK, and the screen then closes.
 */
package hk.com.quaroren.client.activity.mine.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.business.constants.ParamConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.address.AddressHttpQuery;
import hk.com.quaroren.client.business.model.Receiver;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.view.MyListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 地址列表
 *
 */
@EActivity(R.layout.activity_address_list)
public class AddressListActivity extends BaseActivity {
    private static final String TAG = AddressListAdapter.class.getSimpleName();

    /**
     * When the launching intent passes true, tapping a row returns that address to the caller
     * instead of doing nothing.
     */
    @Extra
    protected boolean forSelected = false;      // 是否专为选择地址而调用本Activity的

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected MyListView lvAddressList;

    @ViewById
    protected Button btnAddAddress;             // 添加新地址按钮

    /**
     * Both are created in doAfterInit, which AndroidAnnotations runs once the layout is set during
     * creation, before the first onResume calls doLoadData that uses them.
     */
    private AddressListAdapter mAddressListAdapter = null;
    private AddressHttpQuery mAddressHttpQuery = null;

    @AfterViews
    protected void doAfterInit() {
        mAddressHttpQuery = new AddressHttpQuery(this);

        ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("地址列表");

        // The two right-hand header buttons open a fixed support chat page in the in-app web view
        // and jump to the main screen.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebviewActivity_.intent(AddressListActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.intent(AddressListActivity.this).start();
            }
        });

        mAddressListAdapter = new AddressListAdapter(this);
        lvAddressList.setAdapter(mAddressListAdapter);

        // The item listener is attached only in selection mode; otherwise rows react only to their
        // inner action areas.
        if (forSelected) {
            // 如果是专为选择地址而调用此Activity的
            lvAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null entry is skipped rather than sent back to the caller.
                    Receiver oneRecord = mAddressListAdapter.getItem(position);
                    if (oneRecord != null) {
                        returnReceiverAsResult(oneRecord);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled add screen leaves this list open;
        // only REQUEST_CODE_ADD_ADDRESS is recognised.
        if (resultCode == BaseActivity.RESULT_OK) {
            Bundle bundle = data.getExtras();

            switch (requestCode) {
                // A newly added address is passed straight on to this screen's caller and this
                // screen closes, whether or not forSelected was set.
                case ParamConstant.REQUEST_CODE_ADD_ADDRESS: {     // 添加地址返回
                    Log.d(TAG, "Address added");
                    if (bundle != null) {
                        // The key "address" must match the extra that EditAddressActivity puts in
                        // its result intent.
                        Receiver newReceiver = (Receiver) bundle.getSerializable("address");
                        if (newReceiver != null) {
                            // 新地址，返回给调用者
                            returnReceiverAsResult(newReceiver);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "call doLoadData() from onResume");
        // Reloading on every resume is what shows edits, because the edit screen for an existing
        // address is started without a result callback.
        doLoadData();
    }

    // 将选择的结果地址返回给调用者
    private void returnReceiverAsResult(Receiver receiver) {
        // Callers read the Receiver under "address" together with RESULT_OK; finish() then hands
        // control back to them.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("address", receiver);
        this.setResult(RESULT_OK, returnIntent);
        this.finish();
    }

    /**
     * 从服务器返回地址列表，并更新显示
     */
    private void doLoadData() {
        // The spinner is hidden in the callback whatever the outcome; on a non-zero code or a null
        // list the previous rows stay as they are and no message is shown.
        showLoadingProgress();
        mAddressHttpQuery.requestAddressList(new BaseHttpQuery.BaseListHttpQueryCallback<Receiver>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<Receiver> dataList) {
                hideLoadingProgress();

                if (resultCode == 0 && dataList != null) {
                    // Clearing before addAll makes the server list replace the current rows rather
                    // than be appended to them.
                    mAddressListAdapter.clear();
                    mAddressListAdapter.addAll(dataList);
                    mAddressListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Click(R.id.layoutTopBackBtn)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.btnAddAddress)
    protected void doClickAddAddress() {
        // Started for a result so onActivityResult can pick up the new address; no addressId is
        // passed, which puts the edit screen in add mode.
        EditAddressActivity_.intent(this).startForResult(ParamConstant.REQUEST_CODE_ADD_ADDRESS);
    }

    /**
     * Asks the server to make addressId the default; on success it reloads the list so the default
     * marker moves, otherwise it shows the server's message.
     */
    private void doSetDefaultAddress(long addressId) {
        showLoadingProgress();
        mAddressHttpQuery.requestSetDefaultAddress(addressId, new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                hideLoadingProgress();

                if (resultCode == 0) {
                    TipUtil.tipDescription(AddressListActivity.this, "设置默认地址成功");
                    doLoadData();       // 重新加载地址列表
                } else {
                    TipUtil.tipDescription(AddressListActivity.this, resultMsg);
                }
            }
        });
    }

    /**
     * Follows the same flow as doSetDefaultAddress but deletes, so a row disappears only after the
     * server confirms and the list is reloaded.
     */
    private void doDelAddress(long addressId) {
        showLoadingProgress();
        mAddressHttpQuery.requestDelAddress(addressId, new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                hideLoadingProgress();

                if (resultCode == 0) {
                    TipUtil.tipDescription(AddressListActivity.this, "删除成功");
                    doLoadData();       // 重新加载地址列表
                } else {
                    TipUtil.tipDescription(AddressListActivity.this, resultMsg);
                }
            }
        });
    }

    /**
     * Array-backed adapter whose rows show name, phone and address plus three action areas; only
     * doLoadData fills its backing list.
     */
    class AddressListAdapter extends ArrayAdapter<Receiver> {

        public AddressListAdapter(Context context) {
            // Resource id 0 is passed because getView below inflates include_address_item itself.
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_address_item, null);
            }

            // Captured as final so the click handlers below act on this position's record;
            // listeners are set again on every call because a recycled view still carries the
            // previous row's handlers.
            final Receiver oneRecord = getItem(position);
            if (oneRecord != null) {
                TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
                TextView tvAddressDetail = (TextView) convertView.findViewById(R.id.tvAddressDetail);
                ImageView ivSelectStatus = (ImageView) convertView.findViewById(R.id.ivSelectStatus);

                LinearLayout layoutSetDefault = (LinearLayout) convertView.findViewById(R.id.layoutSetDefault);
                // Confirming in the dialog sends the set-default request for this record;
                // cancelling only closes the dialog.
                layoutSetDefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Use the Builder class for convenient dialog construction
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
                        builder.setMessage("你确定要将这个地址设为默认地址吗？");
                        builder.setTitle("设置默认地址");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                dialog.dismiss();
                                doSetDefaultAddress(oneRecord.getId());
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });

                        // Create the AlertDialog object and show it
                        builder.create().show();
                    }
                });

                LinearLayout layoutEditAddress = (LinearLayout) convertView.findViewById(R.id.layoutEditAddress);
                layoutEditAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Started without a result; the changes appear because onResume reloads
                        // the list when this screen comes back to the front.
                        EditAddressActivity_.intent(AddressListActivity.this).addressId(oneRecord.getId()).start();
                    }
                });
                LinearLayout layoutDelAddress = (LinearLayout) convertView.findViewById(R.id.layoutDelAddress);
                // Deleting also needs confirmation, and only the positive button sends the
                // request.
                layoutDelAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
                        builder.setMessage("你确定要删除这个收货地址吗？");
                        builder.setTitle("删除收货地址");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                dialog.dismiss();
                                doDelAddress(oneRecord.getId());
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });

                        // Create the AlertDialog object and show it
                        builder.create().show();
                    }
                });

                tvName.setText(oneRecord.getName());
                tvPhone.setText(oneRecord.getPhone());
                tvAddressDetail.setText(oneRecord.getAddress());

                // The marker shows only when isDefault equals 1; any other value, such as 0, hides
                // it with GONE so it takes no space in the row.
                if (oneRecord.getIsDefault() == 1) {
                    ivSelectStatus.setVisibility(View.VISIBLE);
                } else {
                    ivSelectStatus.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
