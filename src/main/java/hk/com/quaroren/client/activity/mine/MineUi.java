/*
 * Holds a static helper that shows a non-cancelable alert saying a submitted shop application was
 * rejected, with one OK button that finishes the calling activity.
 */
package hk.com.quaroren.client.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import hk.com.quaroren.client.R;

public class MineUi {
	static void showShopRejectedWarningAndClose(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(
				"抱歉，贵司递交的材料未能通过审核，请以后再申请！若需咨询请添加微信号“EXAMPLESHOP”，客服电话：400 123 4567")
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).show();
	}

}
