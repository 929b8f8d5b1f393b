/*
 * Puts plain text with a label on the system clipboard as its primary clip, replacing whatever was
 * copied before.
 */
package hk.com.quaroren.client.commonlib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipUtil {

    /**
     * 复制文本到剪切板
     */
    public static void copyText(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        cm.setPrimaryClip(clip);
    }
}
