/*
 * Offers the user a new app version in two ways: a status bar notification that opens
 * AppSettingActivity with the version check result attached, and a confirmation dialog whose
 * positive button starts an ApkUpdateAsyncTask download. Both methods return silently when the
 * context or the check result is null.
 */
package hk.com.quaroren.client.activity.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.mine.AppSettingActivity;
import hk.com.quaroren.client.business.model.ChkUpgradeResponseData;

public class AppUpdateUtil {

    /**
     * 发送新版本通知到状态栏
     */
    public static void sendAppUpdateNotification(Context context, ChkUpgradeResponseData chkUpgradeResponseData) {
        if (context == null || chkUpgradeResponseData == null) {
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon_logo;
        CharSequence tickerText = "更新通知";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        String content = "发现新版本: " + chkUpgradeResponseData.getNewVersionName() + ", 请及时更新!";
        // 设置指示灯颜色
        notification.ledARGB = context.getResources().getColor(R.color.red);
        // 只提醒一次
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // 定义Notification的各种属性
        Intent notificationIntent = new Intent(context, AppSettingActivity.class);
        Bundle bundle = new Bundle();
        // The check result travels as a Serializable extra under "chkUpgradeData", which the
        // opened activity must read by the same key.
        bundle.putSerializable("chkUpgradeData", chkUpgradeResponseData);
        notificationIntent.putExtras(bundle);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(context, tickerText, content, contentIntent);
        // 把Notification传递给 NotificationManager
        mNotificationManager.notify(CfgConstant.UPDATE_NOTIFY_ID, notification); // 第一个参数是id

    }

    /**
     * 执行应用升级
     */
    public static void doNewVersionUpdate(final Context context, final ChkUpgradeResponseData chkUpgradeResponseData) {
        if (context == null || chkUpgradeResponseData == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("软件更新").setMessage("App有更新，体验更好，实惠更多！")
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task is built on every tap because an AsyncTask instance can be
                        // executed only once.
                        new ApkUpdateAsyncTask(context, chkUpgradeResponseData).execute();
                    }
                }).setNegativeButton("下次更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        Dialog created = dialog.create();
        created.show();

    }

}
