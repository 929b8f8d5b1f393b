/*
 * Runs a one-to-one chat screen with a single peer over the Tencent IM SDK. On startup it either
 * reuses an existing IM session or logs in. The login first marks the user as logged in on the app
 * backend through TimHttpQuery, then logs into IM, and only then registers the message listener
 * and loads local history. messageList is the shared state behind MessageAdapter: it is filled
 * from local history, from incoming messages filtered to this peer, and from messages this user
 * sends successfully. onDestroy undoes what this screen set up: the listener, the IM session it
 * created and the backend login mark.
 */
package hk.com.quaroren.client.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.tim.TimHttpQuery;
import hk.com.quaroren.client.business.model.TimUser;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.business.tim.TimUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.util.Tips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_shop_chat)
public class ShopChatActivity extends BaseActivity implements TIMMessageListener {

    private final static String TAG = ShopChatActivity.class.getSimpleName();

    /**
     * Adapter view types: SENT is used when message.isSelf() is true and RECV for everything else,
     * and each selects its own item layout.
     */
    private final static int MESSAGE_TYPE_RECV = 1;
    private final static int MESSAGE_TYPE_SENT = 2;

    /**
     * When this is false and no IM session exists, the screen only shows a tip, and doClickSend
     * does not block sending.
     */
    @Extra
    protected boolean requireUserLogin = true;
    @Extra
    protected String title;
    /**
     * Identifies the C2C conversation used for loading history, filtering incoming messages and
     * sending; if it is null, no incoming message passes the filter.
     */
    @Extra
    protected String peerId;
    @Extra
    protected String peerName;

    @ViewById(R.id.layoutTop)
    protected RelativeLayout layoutTop;
    @ViewById
    protected RecyclerView messageListView;
    @ViewById(R.id.messageContent)
    protected EditText messageContent;

    /**
     * Makes sure the listener is registered at most once even if initMessages runs again, and
     * tells onDestroy whether there is a listener to remove.
     */
    private AtomicBoolean timMessageListenerAdded = new AtomicBoolean(false);
    private TIMManager timManager;
    /**
     * Set only after the backend accepted markLogin, so onDestroy calls markLogout only for a mark
     * this screen created.
     */
    private boolean isMarkLogin = false;
    /**
     * True when an IM session is usable, whether it already existed or was created by
     * doTimLoginWithRetry.
     */
    private boolean isTimLogin = false;
    private TimHttpQuery timHttpQuery;
    /**
     * Set only from a successful markLogin response, so a non-null value means this screen started
     * the IM login.
     */
    private TimUser timUser;
    private Tips tips;
    private MessageAdapter messageAdapter;
    /**
     * Kept oldest first; positions in this list are the adapter positions.
     */
    private List<TIMMessage> messageList = new ArrayList<>();
    /**
     * Kept so onDestroy can cancel a markLogin request still in flight.
     */
    private Subscription loginSubscription;

    @AfterViews
    protected void doAfterInit() {
        timManager = TIMManager.getInstance();
        timHttpQuery = new TimHttpQuery(this);
        tips = new Tips(this);
        TextView tvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
        if (StringUtil.isNotBlank(title)) {
            tvTitle.setText(title);
            // A custom title is drawn at the main title size; the default title keeps the size
            // from the layout.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.main_title_text_size));
        } else {
            tvTitle.setText("联系卖家");
        }
        tvTitle.setText(StringUtil.isNotBlank(title) ? title : "联系卖家");
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(ShopChatActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                        .title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(ShopChatActivity.this).start();
            }
        });
        LinearLayoutManager messageListLM = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom of the screen, as in a
        // chat.
        messageListLM.setStackFromEnd(true);
        messageAdapter = new MessageAdapter();
        messageListView.setLayoutManager(messageListLM);
        messageListView.setAdapter(messageAdapter);
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means the list moved toward earlier messages, which is taken as
                // the user browsing, so the keyboard is hidden.
                if (dy < 0) {
                    hideSoftInput();
                }
            }
        });

        // Three cases: login is required and there is no session, so log in; a session already
        // exists, so load messages at once; login is not required and there is no session, so only
        // show a tip.
        if (requireUserLogin && !TimUtil.isTimLogin()) {
            loginTIM(false);
        } else if (TimUtil.isTimLogin()) {
            isTimLogin = true;
            initMessages();
        } else {
            tips.show("未登录聊天服务器");
        }

    }

    @Override
    protected void onDestroy() {
        // Without this, the login callback could show dialogs or start the IM login after the
        // activity is gone.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        if (timMessageListenerAdded.get()) {
            timManager.removeMessageListener(this);
        }
        // An IM session that existed before this screen opened has timUser null, so it is left
        // logged in.
        if (isTimLogin && timUser != null) {
            TimUtil.logout();
        }
        if (isMarkLogin) {
            // The logout mark is fire-and-forget: the subscription is not kept, and the result is
            // only logged or reported.
            timHttpQuery.markLogout()
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
                        @Override
                        public void call(TimHttpQuery.ChangeLoginStatusResult result) {
                            Log.d(TAG, "Mark logout success");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.w(TAG, "Failed to mark change tim login status to 0", e);
                            CrashReport.postCatchedException(e);
                        }
                    });
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, so its button, which finishes the activity, is the only way
     * out.
     */
    private void showErrorAndFinish(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        Log.d(TAG, "onNewMessages() call");
        if (list != null && !list.isEmpty()) {
            // Captured before appending, so the inserted range starts at the old end of the list.
            int positionStart = messageList.size();
            int itemCount = 0;
            // 按时间戳正序排列
            List<TIMMessage> items = new ArrayList<>(list);
            // Sorted ascending by timestamp so appended messages keep the list oldest first; for
            // example, timestamps 105 then 100 are appended as 100 then 105.
            Collections.sort(items, new Comparator<TIMMessage>() {
                @Override
                public int compare(TIMMessage lhs, TIMMessage rhs) {

                    return (int) (lhs.timestamp() - rhs.timestamp());

                }
            });
            for (TIMMessage item : items) {
                TIMConversation itemConversation = item.getConversation();
                // A message is kept only if its first element is text and it belongs to the C2C
                // conversation with peerId; messages from any other conversation are skipped.
                if (canShow(item) && itemConversation != null
                        && itemConversation.getType() == TIMConversationType.C2C
                        && peerId != null && peerId.equals(itemConversation.getPeer())) {
                    messageList.add(item);
                    itemCount++;
                }
            }
            // For example, with 10 messages already shown and 2 accepted, items 10 and 11 are
            // inserted and the list scrolls to 11.
            if (itemCount > 0) {
                messageAdapter.notifyItemRangeInserted(positionStart, itemCount);
                messageListView.smoothScrollToPosition(positionStart + itemCount - 1);
            }
        }
        return true;
    }

    @Click(R.id.layoutTopBack)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.btnMessageSend)
    protected void doClickSend() {
        String body = messageContent.getText().toString();
        // Blank input does nothing, not even a tip.
        if (!StringUtil.isBlank(body)) {
            // This only blocks sending when login is required; otherwise the send goes through
            // TimUtil as is.
            if (requireUserLogin && !isTimLogin) {
                tips.show("未登录聊天服务器");
            } else {
                TIMTextElem textElem = new TIMTextElem();
                textElem.setText(body);
                TIMMessage timMessage = new TIMMessage();
                // A non-zero result from addElement means the element was not added, so the
                // message is dropped after logging.
                if (timMessage.addElement(textElem) != 0) {
                    Log.w(TAG, "Failed to add text elem");
                } else {
                    TimUtil.sendMessageWithRetry(TIMConversationType.C2C, peerId, timMessage, 5,
                            new TIMValueCallBack<TIMMessage>() {
                                @Override
                                public void onError(int code, String message) {
                                    Log.w(TAG, "Failed to send message, code: " + code + ", err: " + message);
                                    tips.show("消息发送失败");
                                }

                                @Override
                                public void onSuccess(TIMMessage timMessage) {
                                    Log.d(TAG, "Message sent, msgId: " + timMessage.getMsgId());
                                    // The input is cleared only on success, so text from a failed
                                    // send stays in the box to try again.
                                    messageContent.setText("");
                                    // For example, with 7 messages shown, the sent message goes in
                                    // at position 7 and the list scrolls there.
                                    int oldSize = messageList.size();
                                    messageList.add(timMessage);
                                    messageAdapter.notifyItemInserted(oldSize);
                                    messageListView.smoothScrollToPosition(oldSize);
                                }
                            });
                }
            }
        }
    }

    /**
     * Called first with force false; if the backend refuses, the user can confirm a forced login,
     * which calls this again with force true.
     */
    private void loginTIM(final boolean force) {
        showLoadingProgress("正在登录聊天服务……");
        // The result is observed on the main thread because both branches update dialogs and
        // progress.
        loginSubscription = timHttpQuery.markLogin(force)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
                    @Override
                    public void call(TimHttpQuery.ChangeLoginStatusResult result) {
                        if (result != null && result.isResult()) {
                            timUser = result.getTimUser();
                            // Set before the IM login, so even if the IM login later fails,
                            // onDestroy still clears the backend mark.
                            isMarkLogin = true;
                            Log.d(TAG, "tim user: " + timUser.toString());
                            // Allows one retry of the IM login.
                            doTimLoginWithRetry(1);
                        } else {
                            hideLoadingProgress();
                            // A non-forced refusal offers a forced login; a refusal of the forced
                            // login ends the screen with an error.
                            if (!force) {
                                hideSoftInput();
                                new AlertDialog.Builder(ShopChatActivity.this)
                                        .setMessage("只能有一台设备登录聊天服务，您要使用这台手机强制登录吗？")
                                        .setCancelable(false)
                                        .setPositiveButton("强制登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                loginTIM(true);
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .show();
                            } else {
                                showErrorAndFinish("登录失败，请稍后再试");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoadingProgress();
                        Log.w(TAG, "Failed to change tim login status to 1", e);
                        CrashReport.postCatchedException(e);
                        showErrorAndFinish("无法登录聊天服务器，请稍后再试");
                    }
                });
    }

    /**
     * Retries by recursion, counting down. With 1: the first attempt fails with code 6208, so it
     * retries with 0; if that attempt fails too, the error dialog is shown.
     */
    private void doTimLoginWithRetry(final int retryCount) {
        // The IM user id is derived from the app user id by TimUidStrategy, not taken from the
        // response as is.
        String timUid = TimUidStrategy.userToTim(timUser.getUserId());
        timManager.login(timUid, timUser.getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "Failed to login tim, code: " + code + ", err: " + message);
                // Only code 6208 is retried; any other code ends the screen at once.
                if (code == 6208 && retryCount > 0) {
                    Log.d(TAG, "Retrying login: " + (retryCount - 1));
                    doTimLoginWithRetry(retryCount - 1);
                } else {
                    showErrorAndFinish("无法登录聊天服务器，请稍后再试");
                }
            }

            @Override
            public void onSuccess() {
                // The progress indicator is hidden here on success.
                hideLoadingProgress();
                Log.d(TAG, "Login tim success");
                isTimLogin = true;
                initMessages();
            }
        });
    }

    private void initMessages() {
        // compareAndSet flips the flag and registers the listener in one step, so a second call
        // only reloads the history.
        if (timMessageListenerAdded.compareAndSet(false, true)) {
            timManager.addMessageListener(this);
        }
        refreshMessageList();
    }

    private void refreshMessageList() {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.C2C, peerId);
        if (conversation != null) {
            TIMConversationExt conversationExt = new TIMConversationExt(conversation);
            // Loads at most 10 locally stored messages; passing null as the last message starts
            // from the most recent.
            conversationExt.getLocalMessage(10, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "Failed to load local message: " + code + ", " + message);
                    tips.show("无法加载本地消息");
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    Log.d(TAG, timMessages.size() + " local messages loaded");
                    // Inserting each message at index 0 reverses the returned order, so a
                    // newest-first result ends up oldest first. Messages already added by
                    // onNewMessages stay after them.
                    for (TIMMessage message : timMessages) {
                        Log.d(TAG, "msg: " + message.getMsgId() + " " + message.timestamp()
                                + " " + message.getSender());
                        if (canShow(message)) {
                            messageList.add(0, message);
                        }
                    }
                    // A full refresh is used because the items were inserted at the front, not
                    // appended.
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only messages whose first element is text are shown; a message with no elements is never
     * shown.
     */
    private boolean canShow(TIMMessage message) {
        return message.getElementCount() > 0 ?
                message.getElement(0).getType() == TIMElemType.Text : false;
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView peerNameView;
        private TextView messageView;
        private TextView timestampView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // Tapping any message hides the soft keyboard.
            itemView.setOnClickListener(this);
            peerNameView = (TextView) itemView.findViewById(R.id.peer_name);
            messageView = (TextView) itemView.findViewById(R.id.message_text_view);
            timestampView = (TextView) itemView.findViewById(R.id.timestamp_text_view);
        }

        @Override
        public void onClick(View v) {
            hideSoftInput();
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        private LayoutInflater layoutInflater;

        public MessageAdapter() {
            layoutInflater = LayoutInflater.from(ShopChatActivity.this);
        }


        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // getItemViewType decides whether the received or the sent layout is inflated.
            if (viewType == MESSAGE_TYPE_RECV) {
                view = layoutInflater.inflate(R.layout.chat_item_rcv, parent, false);
            } else {
                view = layoutInflater.inflate(R.layout.chat_item_sent, parent, false);
            }
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            TIMMessage message = messageList.get(position);
            // The timestamp is in seconds and Date needs milliseconds; for example, 1,000 seconds
            // becomes 1,000,000 ms.
            Date messageTime = new Date(message.timestamp() * 1000);
            holder.timestampView.setText(ChatUtil.formatMessageTime(messageTime));
            // Only the first element is shown; a non-text first element shows a placeholder and a
            // message with no elements shows empty text.
            if (message.getElementCount() > 0) {
                TIMElem elem = message.getElement(0);
                if (elem.getType() == TIMElemType.Text) {
                    String text = ((TIMTextElem) elem).getText();
                    holder.messageView.setText(text);
                } else {
                    holder.messageView.setText("<未知消息>");
                }
            } else {
                holder.messageView.setText("");
            }
            if (message.isSelf()) {
                holder.peerNameView.setText(R.string.sender_me);
            } else {
                // Falls back to peerId when no display name was passed in.
                holder.peerNameView.setText(StringUtil.isNotBlank(peerName) ? peerName : peerId);
            }
        }

        @Override
        public int getItemViewType(int position) {
            TIMMessage message = messageList.get(position);
            return message.isSelf() ? MESSAGE_TYPE_SENT : MESSAGE_TYPE_RECV;
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }
    }

}
