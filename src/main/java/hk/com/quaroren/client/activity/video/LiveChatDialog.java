/*
 * Shows a modal text prompt for live-room chat and passes the trimmed text to a caller-supplied
 * handler when the send button is pressed. Each call builds a fresh dialog around a single-line
 * EditText; the class keeps no state and has no instances.
 */
package hk.com.quaroren.client.activity.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.commonlib.StringUtil;

/**
 * Text input dialog of the live-room chat; the typed text goes to the handler on send.
 */
public class LiveChatDialog {

    public interface MessageHandler {
        void sendMessage(String message);
    }

    /**
     * Private, so no instances are made; the only entry point is the static open.
     */
    private LiveChatDialog() {
    }

    public static void open(Activity activity, final MessageHandler handler) {
        // A null or finishing activity cannot host a dialog, so nothing is shown and the handler
        // is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText etMessage = new EditText(activity);
        etMessage.setId(R.id.etLiveChatMessage);
        etMessage.setSingleLine(true);
        etMessage.setHint("说点什么吧");
        // This only sets the keyboard's action key; no editor-action listener is attached, so
        // sending still goes through the positive button.
        etMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);

        new AlertDialog.Builder(activity)
                .setTitle("发送消息")
                .setView(etMessage)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so that text of only spaces counts as blank below; e.g. "  hi "
                        // is sent as "hi".
                        String message = etMessage.getText().toString().trim();
                        // Blank text is not sent.
                        if (StringUtil.isNotBlank(message) && handler != null) {
                            handler.sendMessage(message);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
