/*
 * Keeps an append-only list of chat lines for a RecyclerView and shows each sender by a resolved
 * display name when one is known. add first checks a sender-to-name cache. If the sender has no
 * cached name and parses to a positive user id, it fetches that user's summary and appends the
 * line on the main thread once the call succeeds or fails. Names are read from the cache at bind
 * time, so the raw sender string is shown when no name was resolved.
 */
package hk.com.quaroren.client.activity.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.http.user.UserHttpQuery;
import hk.com.quaroren.client.business.model.ShopSummary;
import hk.com.quaroren.client.business.model.UserSummary;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LiveChatMessageAdapter extends RecyclerView.Adapter<LiveChatMessageAdapter.MessageViewHolder> {

    private static final String TAG = LiveChatMessageAdapter.class.getSimpleName();

    /**
     * Lines are only ever appended, so list index equals the on-screen position passed to
     * notifyItemInserted and onBindViewHolder.
     */
    private List<MessageItem> items = new ArrayList<>(100);
    private Context ctx;

    /**
     * Maps raw sender id to the resolved name; entries are only added after a non-blank name is
     * found, so a sender whose lookup failed is looked up again on its next message.
     */
    private ConcurrentMap<String, String> nameMap = new ConcurrentHashMap<>();
    private UserHttpQuery userHttpQuery;

    public LiveChatMessageAdapter(Context context) {
        ctx = context;
        userHttpQuery = new UserHttpQuery(context);
    }

    public void add(final String sender, final String message) {
        if (nameMap.containsKey(sender)) {
            appendLast(sender, message);
        } else {
            long userId = TimUidStrategy.parseUserId(sender);
            // A non-positive id means the sender can't be looked up, so the line is shown at once
            // under the raw sender string.
            if (userId <= 0) {
                appendLast(sender, message);
            } else {
                // get user name from back-end
                userHttpQuery.showUserSummary(userId).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UserSummary>() {
                            @Override
                            public void call(UserSummary user) {
                                if (user != null) {
                                    String displayName = user.nameForDisplay();
                                    ShopSummary userShop = user.getShop();
                                    // A shop with a non-blank name takes precedence over the
                                    // user's own display name.
                                    if (userShop != null && StringUtil.isNotBlank(userShop.getName())) {
                                        displayName = userShop.getName();
                                    }
                                    if (StringUtil.isNotBlank(displayName)) {
                                        // putIfAbsent keeps the first name stored if several
                                        // lookups for the same sender finish.
                                        nameMap.putIfAbsent(sender, displayName);
                                        appendLast(sender, message);
                                        return;
                                    }
                                }
                                // Reached when the summary is null or yields a blank name; nothing
                                // is cached, but the line is still shown.
                                Log.w(TAG, "Cannot detect user name from: " + user);
                                appendLast(sender, message);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.w(TAG, "Failed to get user summary", e);
                                //捕获后台异常
                                CrashReport.postCatchedException(e);
                                // On a failed lookup the line is still appended, so no message is
                                // lost.
                                appendLast(sender, message);
                            }
                        });
            }
        }
    }

    /**
     * Inserting at the old size appends, e.g. with 3 items the new one goes to index 3 and index 3
     * is notified.
     */
    private void appendLast(String sender, String message) {
        int oldSize = items.size();
        MessageItem item = new MessageItem(sender, message);
        items.add(oldSize, item);
        notifyItemInserted(oldSize);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(ctx).inflate(R.layout.live_chat_msg_item, parent, false);
        return new MessageViewHolder(root);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageItem item = items.get(position);
        String sender = item.sender;
        // Resolving the name here lets rows bound after a lookup finishes show the name instead of
        // the raw sender.
        String senderName = nameMap.get(sender);
        if (StringUtil.isNotBlank(senderName)) {
            sender = senderName;
        }
        // A full-width colon separates the sender from the message text.
        holder.senderName.setText(sender + "：");
        holder.messageContent.setText(item.message);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView senderName;
        TextView messageContent;

        public MessageViewHolder(View itemView) {
            super(itemView);
            senderName = (TextView) itemView.findViewById(R.id.sender_name);
            messageContent = (TextView) itemView.findViewById(R.id.msg_content);
        }
    }

    static class MessageItem {
        String sender;
        String message;

        MessageItem(String sender, String message) {
            this.sender = sender;
            this.message = message;
        }
    }
}
