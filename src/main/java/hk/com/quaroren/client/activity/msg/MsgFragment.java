/*
 * Shows a messages screen with three tabs: chat conversations from the TIM instant-messaging SDK,
 * and two paged message lists loaded over HTTP through MsgHttpQuery. Setup runs after view
 * injection: it wires the adapters, selects the chat tab and fetches page one of both lists. Chat
 * needs a two-step login. First the server is asked to mark this device as logged in, which
 * returns a TimUser, and only then is the SDK login made. A successful SDK login registers the
 * fragment as the TIM message listener. Pause and resume detach and reattach that listener, and
 * onDestroy undoes each login step that succeeded.
 */
package hk.com.quaroren.client.activity.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.base.MsgSimpleAdapter;
import hk.com.quaroren.client.activity.chat.ConversationAdapter;
import hk.com.quaroren.client.activity.chat.ShopChatActivity_;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.msg.MsgHttpQuery;
import hk.com.quaroren.client.business.http.tim.TimHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.MsgInfo;
import hk.com.quaroren.client.business.model.TimUser;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.business.tim.TimUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@EFragment(R.layout.fragment_msg)
public class MsgFragment extends BaseFragment implements TIMMessageListener {

    private static final String TAG = MsgFragment.class.getSimpleName();

    /**
     * The three tab constants are also indexes into the content array built in showTab, so their
     * values must stay 0, 1 and 2, in the same order as that array.
     */
    private static final int TAB_CHAT = 0;
    private static final int TAB_SYSTEM = 1;
    private static final int TAB_ORDER = 2;

    @ViewById
    protected TextView tvTabChatMsg;
    @ViewById
    protected TextView tvTabSystemMsg;
    @ViewById
    protected TextView tvTabOrderMsg;

    @ViewById
    protected RecyclerView conversationListView;
    private ConversationAdapter conversationAdapter;

    @ViewById
    protected XListView lvSystemMsg;
    /**
     * One-based number of the last system-message page already shown. A refresh resets it to 1,
     * and it grows only when a load-more returns items.
     */
    private int systemMsgPageNo = 1;
    private MsgSimpleAdapter systemMsgAdapter;

    @ViewById
    protected XListView lvOrderMsg;
    /**
     * Same paging rule as systemMsgPageNo, applied to the order-message list.
     */
    private int orderMsgPageNo = 1;
    private MsgSimpleAdapter orderMsgAdapter;

    private MsgHttpQuery mMsgHttpQuery;
    /**
     * Index of the visible tab. onResume and onMainTabShown read it to decide whether chat work is
     * needed.
     */
    private int currTabIndex;

    private TimHttpQuery timHttpQuery;
    private TimUser timUser;
    private TIMManager timManager;

    /**
     * Set once, on the first successful TIM login, and never cleared. Until then the pause/resume
     * code leaves the SDK listener alone.
     */
    private AtomicBoolean timMessageListenerAdded = new AtomicBoolean(false);
    /**
     * True between onPause and the next onResume while the listener is detached. The compareAndSet
     * pair keeps add and remove calls balanced, so a second onPause does not remove twice.
     */
    private AtomicBoolean timMessageListenerPaused = new AtomicBoolean(false);

    /**
     * Records which login steps succeeded, so onDestroy undoes only those. isMarkLogin covers the
     * server-side mark and isTimLogin covers the SDK session.
     */
    private boolean isMarkLogin = false;
    private boolean isTimLogin = false;

    /**
     * Only logs, then defers to the base class, which inflates the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView start ...");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @AfterViews
    protected void doAfterInit() {
        Context ctx = getContext();

        this.mMsgHttpQuery = new MsgHttpQuery(ctx);
        this.timHttpQuery = new TimHttpQuery(ctx);

        this.timManager = TIMManager.getInstance();

        // Conversation List
        this.conversationListView.setLayoutManager(new LinearLayoutManager(ctx));
        this.conversationAdapter = new ConversationAdapter(ctx);
        // The flag is passed to ConversationAdapter and its effect is defined there.
        this.conversationAdapter.setUserOnly(true);
        this.conversationAdapter.onClickEvents().subscribe(new Action1<ConversationAdapter.ConversationItem>() {
            @Override
            public void call(ConversationAdapter.ConversationItem item) {
                String peer = item.peer;
                // Falls back to a fixed prefix plus the peer id as the chat title when peerName is
                // blank. The activity still receives the raw, possibly blank, peerName.
                String title = StringUtil.isNotBlank(item.peerName) ? item.peerName : "用户" + peer;
                ShopChatActivity_.intent(MsgFragment.this).peerId(peer).peerName(item.peerName).requireUserLogin(false).title(title).start();
            }
        });
        // Long clicks are subscribed but currently trigger nothing.
        this.conversationAdapter.onLongClickEvents().subscribe(new Action1<ConversationAdapter.ConversationItem>() {
            @Override
            public void call(ConversationAdapter.ConversationItem conversationItem) {
            }
        });
        this.conversationListView.setAdapter(conversationAdapter);

        // System Message
        this.systemMsgAdapter = new MsgSimpleAdapter(getActivity());
        this.lvSystemMsg.setAdapter(systemMsgAdapter);
        this.lvSystemMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from adapter indexes. Position 1 maps to item
                // 0, and position equal to the count maps to the last item. Position 0, and
                // anything past the count, is ignored.
                if (position > 0 && position <= systemMsgAdapter.getCount()) {
                    int realIndex = position - 1;
                    MsgInfo oneRecord = systemMsgAdapter.getItem(realIndex);
                    if (oneRecord != null) {
                        MsgDetailActivity_.intent(getActivity()).msgId(oneRecord.getId()).start();
                    }
                }
            }
        });
        this.lvSystemMsg.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                doRefreshSystemMsgList();
            }

            @Override
            public void onLoadMore() {
                doLoadMoreSystemMsgList();
            }
        });

        // Order Message
        this.orderMsgAdapter = new MsgSimpleAdapter(getActivity());
        this.lvOrderMsg.setAdapter(orderMsgAdapter);
        this.lvOrderMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && position <= orderMsgAdapter.getCount()) {
                    int realIndex = position - 1;
                    MsgInfo oneRecord = orderMsgAdapter.getItem(realIndex);
                    if (oneRecord != null) {
                        MsgDetailActivity_.intent(getActivity()).msgId(oneRecord.getId()).start();
                    }
                }
            }
        });
        this.lvOrderMsg.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                doRefreshOrderMsgList();
            }

            @Override
            public void onLoadMore() {
                doLoadMoreOrderMsgList();
            }
        });

        // Chat is the starting tab. Both HTTP lists are loaded right away, even though they start
        // hidden.
        showTab(TAB_CHAT);

        doRefreshSystemMsgList();
        doRefreshOrderMsgList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Conversations are reloaded only while the chat tab is shown. Other tabs pick them up
        // when onMainTabShown runs.
        if (currTabIndex == TAB_CHAT) {
            conversationAdapter.reloadConversations();
        }

        // Reattaches only a listener that onPause detached. Before the first TIM login,
        // timMessageListenerAdded is false and nothing happens.
        if (timMessageListenerAdded.get() && timMessageListenerPaused.compareAndSet(true, false)) {
            timManager.addMessageListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");

        if (timMessageListenerAdded.get() && timMessageListenerPaused.compareAndSet(false, true)) {
            timManager.removeMessageListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener whenever it was ever added. This also covers the case where onPause
        // already removed it.
        if (this.timMessageListenerAdded.get()) {
            timManager.removeMessageListener(this);
        }
        if (isTimLogin) {
            TimUtil.logout();
        }
        if (isMarkLogin) {
            // Sends the logout mark on the io scheduler, since the result is only logged. A
            // failure is logged and reported to crash reporting, never shown to the user.
            timHttpQuery.markLogout().observeOn(Schedulers.io()
            ).subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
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
    }

    @Override
    public void onMainTabShown() {
        Log.d(TAG, "onMainTabShown()");
        // Three cases. A logged-in app user on the chat tab with no TIM session starts a
        // non-forced TIM login. With no TIM session otherwise, the list is just cleared. With a
        // live session, conversations are reloaded.
        boolean timNotLogin = !TimUtil.isTimLogin();
        if (LoginUtil.isLogined(getContext()) && currTabIndex == TAB_CHAT && timNotLogin) {
            conversationAdapter.clearConversations();
            loginTIM(false);
        } else if (timNotLogin) {
            conversationAdapter.clearConversations();
        } else {
            conversationAdapter.reloadConversations();
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        Log.d(TAG, "onNewMessages() call");
        // Walks every element of every message. Only non-blank text elements reach
        // handleTextMessage, and every other element type is skipped.
        for (TIMMessage message : list) {
            String sender = message.getSender();
            long eleCount = message.getElementCount();
            for (int i = 0; i < eleCount; i++) {
                TIMElem elem = message.getElement(i);
                switch (elem.getType()) {
                    case Text:
                        TIMTextElem textElem = (TIMTextElem) elem;
                        String text = textElem.getText();
                        if (StringUtil.isNotBlank(text)) {
                            handleTextMessage(sender, text);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Reloads once per batch rather than once per message. The method always returns true.
        conversationAdapter.reloadConversations();
        return true;
    }

    /**
     * Only logs the text and sender, and does not change any state.
     */
    private void handleTextMessage(String sender, String text) {
        Log.d(TAG, "Receiver text: " + text + ", from: " + sender);
    }

    private void showTab(int index) {
        this.currTabIndex = index;
        // Array order must match the TAB_ constants. An index outside 0 to 2 hides all three lists
        // and highlights no label.
        View[] tabContents = {this.conversationListView, this.lvSystemMsg, this.lvOrderMsg};
        for (int i = 0; i < tabContents.length; i++) {
            View content = tabContents[i];
            content.setVisibility(i == index ? View.VISIBLE : View.GONE);
        }

        // All three labels are first reset to the unselected look, so that only the chosen one is
        // highlighted by the switch below.
        tvTabChatMsg.setBackgroundResource(0);
        tvTabChatMsg.setTextColor(getResources().getColor(R.color.common_orange));

        tvTabSystemMsg.setBackgroundColor(Color.WHITE);
        tvTabSystemMsg.setTextColor(getResources().getColor(R.color.common_orange));

        tvTabOrderMsg.setBackgroundResource(0);
        tvTabOrderMsg.setTextColor(getResources().getColor(R.color.common_orange));


        switch (index) {
            case TAB_CHAT:
                tvTabChatMsg.setBackgroundResource(R.drawable.item_tab_left);
                tvTabChatMsg.setTextColor(Color.WHITE);
                break;
            case TAB_SYSTEM:
                tvTabSystemMsg.setBackgroundColor(getResources().getColor(R.color.common_orange));
                tvTabSystemMsg.setTextColor(Color.WHITE);
                break;
            case TAB_ORDER:
                tvTabOrderMsg.setBackgroundResource(R.drawable.item_tab_right);
                tvTabOrderMsg.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Step one of the chat login. When force is false, a rejected mark leads to a confirmation
     * dialog whose positive button calls this again with force true. When force is true, a
     * rejected mark only shows an error, so the dialog cannot repeat.
     */
    private void loginTIM(boolean force) {
        showLoadingProgress("正在登录聊天服务……");
        // Results are observed on the main thread, because the callbacks touch the progress
        // indicator, the dialogs and the adapter.
        timHttpQuery.markLogin(force).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
            @Override
            public void call(TimHttpQuery.ChangeLoginStatusResult result) {
                // A null result counts as a rejection, just like a false isResult().
                if (result != null && result.isResult()) {
                    timUser = result.getTimUser();
                    // Set before the SDK login is tried, so onDestroy sends the logout mark even
                    // if the SDK login later fails.
                    isMarkLogin = true;
                    Log.d(TAG, "tim user: " + timUser.getUserId());
                    // A count of 1 allows one extra attempt after the first, for two SDK login
                    // calls at most.
                    doTimLoginWithRetry(1);
                } else {
                    hideLoadingProgress();
                    // The cast assumes the hosting activity is MainActivity.
                    if (!force) {
                        ((MainActivity) getActivity()).hideSoftInput();
                        new AlertDialog.Builder(MsgFragment.this.getContext()
                        ).setMessage("只能有一台设备登录聊天服务，您要使用这台手机强制登录吗？").setCancelable(false
                        ).setPositiveButton("强制登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loginTIM(true);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        showError("登录失败，请稍后再试");
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                hideLoadingProgress();
                Log.w(TAG, "Failed to change tim login status to 1", e);
                CrashReport.postCatchedException(e);
                showError("无法登录聊天服务器，请稍后再试");
            }
        });
    }

    /**
     * getContext() is null once the fragment is detached, so a late callback silently skips the
     * dialog instead of building it with no context.
     */
    private void showError(String message) {
        Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context).setMessage(message).setCancelable(false
            ).setPositiveButton(R.string.btn_got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Step two of the chat login. It converts the app user id with TimUidStrategy.userToTim and
     * logs in with the user signature from step one.
     */
    private void doTimLoginWithRetry(final int retryCount) {
        final String timUid = TimUidStrategy.userToTim(timUser.getUserId());
        Log.d(TAG, "tim uid: " + timUid);
        timManager.login(timUid, timUser.getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String err) {
                Log.w(TAG, "Failed to login tim, code: " + code + ", err: " + err);
                // Only error code 6208 is retried, with the count lowered by one. Starting from 1,
                // the first 6208 retries with 0, and a second failure shows the error. Any other
                // code shows the error at once.
                if (code == 6208 && retryCount > 0) {
                    Log.d(TAG, "Retrying login: " + (retryCount - 1));
                    doTimLoginWithRetry(retryCount - 1);
                } else {
                    hideLoadingProgress();
                    showError("无法登录聊天服务器，请稍后再试");
                }
            }

            @Override
            public void onSuccess() {
                hideLoadingProgress();
                Log.d(TAG, "Login tim success");
                isTimLogin = true;
                // compareAndSet adds the listener only on the first successful login. A later
                // login therefore does not register the fragment a second time.
                if (timMessageListenerAdded.compareAndSet(false, true)) {
                    timManager.addMessageListener(MsgFragment.this);
                }
                conversationAdapter.reloadConversations();
            }
        });
    }

    /**
     * Resets paging to page 1, requested with a size of 10. Both pull gestures are disabled while
     * the request is in flight, so a refresh and a load-more cannot overlap.
     */
    private void doRefreshSystemMsgList() {
        this.lvSystemMsg.setPullLoadEnable(false);
        this.lvSystemMsg.setPullRefreshEnable(false);

        systemMsgPageNo = 1;
        this.mMsgHttpQuery.requestMsgList(1, 10, new BaseHttpQuery.BaseListHttpQueryCallback<MsgInfo>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<MsgInfo> dataList) {
                lvSystemMsg.stopLoadMore();
                lvSystemMsg.stopRefresh();
                // Pull gestures are re-enabled for every response, including a null list. Only a
                // non-null list replaces the adapter contents.
                lvSystemMsg.setPullLoadEnable(true);
                lvSystemMsg.setPullRefreshEnable(true);

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                lvSystemMsg.setRefreshTime(sdf.format(new Date()));

                if (dataList != null) {
                    doRefreshSystemMsgList(true, dataList);
                    // An empty first page turns off load-more, since there is nothing after it.
                    if (dataList.isEmpty()) {
                        lvSystemMsg.setPullLoadEnable(false);
                    }
                }
            }
        });
    }

    /**
     * Requests the page after systemMsgPageNo. Example: after a refresh the page number is 1, so
     * this asks for page 2. If items come back, the number becomes 2 and the next call asks for
     * page 3. If the list is empty, it stays 2 and load-more is turned off.
     */
    private void doLoadMoreSystemMsgList() {
        this.lvSystemMsg.setPullLoadEnable(false);
        this.lvSystemMsg.setPullRefreshEnable(false);
        this.mMsgHttpQuery.requestMsgList(systemMsgPageNo + 1, 10, new BaseHttpQuery.BaseListHttpQueryCallback<MsgInfo>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<MsgInfo> dataList) {
                lvSystemMsg.stopLoadMore();
                lvSystemMsg.stopRefresh();
                lvSystemMsg.setPullLoadEnable(true);
                lvSystemMsg.setPullRefreshEnable(true);

                if (dataList != null && !dataList.isEmpty()) {
                    systemMsgPageNo++;
                } else {
                    lvSystemMsg.setPullLoadEnable(false);
                }
                // Appends without clearing, so items from earlier pages stay above the new ones.
                doRefreshSystemMsgList(false, dataList);
            }
        });
    }

    /**
     * needClear is true for a refresh, which replaces the list, and false for load-more, which
     * appends.
     */
    private void doRefreshSystemMsgList(boolean needClear, List<MsgInfo> dataList) {
        if (needClear) {
            systemMsgAdapter.clear();
        }
        systemMsgAdapter.addAll(dataList);
        systemMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as the system-message refresh, applied to the order list and its page counter.
     */
    private void doRefreshOrderMsgList() {
        this.lvOrderMsg.setPullLoadEnable(false);
        this.lvOrderMsg.setPullRefreshEnable(false);

        orderMsgPageNo = 1;
        this.mMsgHttpQuery.requestMsgList(1, 10, new BaseHttpQuery.BaseListHttpQueryCallback<MsgInfo>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<MsgInfo> dataList) {
                lvOrderMsg.stopLoadMore();
                lvOrderMsg.stopRefresh();
                lvOrderMsg.setPullLoadEnable(true);
                lvOrderMsg.setPullRefreshEnable(true);

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                lvOrderMsg.setRefreshTime(sdf.format(new Date()));

                if (dataList != null) {
                    doRefreshOrderMsgList(true, dataList);
                    if (dataList.isEmpty()) {
                        lvOrderMsg.setPullLoadEnable(false);
                    }
                }
            }
        });
    }

    /**
     * Same paging as the system-message load-more. The page counter advances only on a non-empty
     * response.
     */
    private void doLoadMoreOrderMsgList() {
        this.lvOrderMsg.setPullLoadEnable(false);
        this.lvOrderMsg.setPullRefreshEnable(false);

        this.mMsgHttpQuery.requestMsgList(orderMsgPageNo + 1, 10, new BaseHttpQuery.BaseListHttpQueryCallback<MsgInfo>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<MsgInfo> dataList) {
                lvOrderMsg.stopLoadMore();
                lvOrderMsg.stopRefresh();
                lvOrderMsg.setPullLoadEnable(true);
                lvOrderMsg.setPullRefreshEnable(true);

                if (dataList != null && !dataList.isEmpty()) {
                    orderMsgPageNo++;
                } else {
                    lvOrderMsg.setPullLoadEnable(false);
                }
                doRefreshOrderMsgList(false, dataList);
            }
        });
    }

    /**
     * Clears on refresh and appends on load-more, then redraws the order list.
     */
    private void doRefreshOrderMsgList(boolean needClear, List<MsgInfo> dataList) {
        if (needClear) {
            orderMsgAdapter.clear();
        }
        orderMsgAdapter.addAll(dataList);
        orderMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Each of the three tab labels selects its matching tab through showTab.
     */
    @Click(R.id.tvTabChatMsg)
    protected void doClickChatMsgTitle() {
        showTab(TAB_CHAT);
    }

    @Click(R.id.tvTabSystemMsg)
    protected void doClickSystemMsgTitle() {
        showTab(TAB_SYSTEM);
    }

    @Click(R.id.tvTabOrderMsg)
    protected void doClickOrderMsgTitle() {
        showTab(TAB_ORDER);
    }

    @Click(R.id.top_search)
    protected void doClickTopRight() {
        // Opens a fixed web page in CommonWebviewActivity_ with its own title. No login or tab
        // state is involved.
        CommonWebviewActivity_.intent(getActivity()).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2").title("联系我们").start();
    }

}
