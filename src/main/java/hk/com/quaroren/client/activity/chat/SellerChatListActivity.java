/*
 * Shows the conversations of the seller's shop and manages the shop's chat session for the
 * activity's lifetime. After the views are injected it sets up the title bar and a
 * ConversationAdapter, then asks the server to mark the shop as logged in. That request returns
 * the shop's IM id and signature, which it uses to log into the IM SDK, register itself for new
 * messages and load the list. A refused mark offers a forced login. onDestroy undoes each step
 * that succeeded: it unsubscribes, removes the listener, logs out of the SDK and marks the shop
 * logged out on the server.
 */
package hk.com.quaroren.client.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.tim.TimHttpQuery;
import hk.com.quaroren.client.business.model.TimShop;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.business.tim.TimUtil;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * AndroidAnnotations binds this layout and generates the SellerChatListActivity_ subclass that
 * injects the views below.
 */
@EActivity(R.layout.activity_seller_chat_list)
public class SellerChatListActivity extends BaseActivity implements TIMMessageListener {
    private static final String TAG = SellerChatListActivity.class.getSimpleName();

    @ViewById
    protected RecyclerView conversationListView;
    @ViewById(R.id.layoutTop)
    protected RelativeLayout layoutTop;

    private TIMManager timManager;
    /**
     * Atomic flag so that the listener is added at most once and removed only if it was added.
     */
    private AtomicBoolean timMessageListenerAdded = new AtomicBoolean(false);
    private TimHttpQuery timHttpQuery;
    private TimShop timShop;
    /**
     * Set once the server accepts the login mark; onDestroy sends the matching logout mark only
     * when it is set.
     */
    private boolean isMarkLogin = false;
    private Subscription loginSubscription;
    /**
     * Set only after the SDK login succeeds; together with timShop, it gates the SDK logout in
     * onDestroy.
     */
    private boolean isTimLogin = false;

    private ConversationAdapter conversationAdapter;

    @AfterViews
    protected void doAfterInit() {
        timManager = TIMManager.getInstance();
        timHttpQuery = new TimHttpQuery(this);

        TextView tvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
        tvTitle.setText("聊天消息列表");

        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(SellerChatListActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(SellerChatListActivity.this).start();
            }
        });

        conversationListView.setLayoutManager(new LinearLayoutManager(this));
        conversationAdapter = new ConversationAdapter(this);
        // Only clicks are subscribed; long-click events from the adapter have no subscriber here.
        conversationAdapter.onClickEvents().subscribe(new Action1<ConversationAdapter.ConversationItem>() {
            @Override
            public void call(ConversationAdapter.ConversationItem item) {
                String peer = item.peer;
                // When no name was cached at click time, the title falls back to 用户 plus the peer
                // id; for example, peer x gives 用户x.
                String title = StringUtil.isNotBlank(item.peerName) ? item.peerName : ("用户" + peer);
                ShopChatActivity_.intent(SellerChatListActivity.this)
                        .peerId(peer)
                        .requireUserLogin(false)
                        .title(title)
                        .start();
            }
        });
        conversationListView.setAdapter(conversationAdapter);


        loginTIM(false);
    }

    @Override
    protected void onDestroy() {
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        if (timMessageListenerAdded.compareAndSet(true, false)) {
            timManager.removeMessageListener(this);
        }
        // Logs out of the SDK only if this activity's SDK login succeeded.
        if (isTimLogin && timShop != null) {
            TimUtil.logout();
        }
        if (isMarkLogin) {
            // The logout mark is sent as the activity goes away, and its result callbacks only
            // log, observed on the io scheduler.
            timHttpQuery.markMyShopLogout()
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<TimHttpQuery.ChangeShopLoginStatusResult>() {
                        @Override
                        public void call(TimHttpQuery.ChangeShopLoginStatusResult changeShopLoginStatusResult) {
                            Log.d(TAG, "Mark logout success");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.w(TAG, "Failed to mark tim shop login status to 0", e);
                            CrashReport.postCatchedException(e);
                        }
                    });
        }
        super.onDestroy();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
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
                }
            }
        }
        conversationAdapter.reloadConversations();
        return true;
    }

    private void handleTextMessage(String sender, String text) {
        Log.d(TAG, "Receiver text: " + text + ", from: " + sender);
    }

    @Click(R.id.btnTopBack)
    protected void doClickBack() {
        finish();
    }


    /**
     * force is passed through to the server mark. The first call uses false, so a refusal leads to
     * the force-login dialog below rather than an immediate error.
     */
    private void loginTIM(final boolean force) {
        showLoadingProgress("正在登录聊天服务……");
        loginSubscription = timHttpQuery.markMyShopLogin(force)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TimHttpQuery.ChangeShopLoginStatusResult>() {
                    @Override
                    public void call(TimHttpQuery.ChangeShopLoginStatusResult result) {
                        // A true result carries the shop id and signature the SDK login needs. The
                        // loading progress stays up until that login succeeds.
                        if (result != null && result.isResult()) {
                            timShop = result.getTimShop();
                            isMarkLogin = true;
                            Log.d(TAG, "tim shop: " + timShop.toString());
                            doTimLoginWithRetry(1);
                        } else {
                            hideLoadingProgress();
                            // On the first refusal, the user can force the login, which repeats
                            // the mark with force true, or cancel, which closes the activity. A
                            // refusal of the forced attempt shows an error and finishes.
                            if (! force) {
                                hideSoftInput();
                                new AlertDialog.Builder(SellerChatListActivity.this)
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
                        Log.w(TAG, "Failed to change tim shop login status to 1", e);
                        CrashReport.postCatchedException(e);
                        showErrorAndFinish("无法登录聊天服务器，请稍后再试");
                    }
                });
    }

    /**
     * Logs into the SDK as the IM id that shopToTim builds, using the server-issued signature.
     * Error code 6208 with retries left tries again, so a call with 1 makes at most two attempts.
     * Any other error, or 6208 on the last attempt, shows an error and finishes.
     */
    private void doTimLoginWithRetry(final int retryCount) {
        String timUid = TimUidStrategy.shopToTim(timShop.getShopId());
        timManager.login(timUid, timShop.getShopSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String err) {
                Log.w(TAG, "Failed to login tim, code: " + code + ", err: " + err);
                if (code == 6208 && retryCount > 0) {
                    Log.d(TAG, "Retrying login: " + (retryCount - 1));
                    doTimLoginWithRetry((retryCount - 1));
                } else {
                    showErrorAndFinish("无法登录聊天服务器，请稍后再试");
                }
            }

            @Override
            public void onSuccess() {
                hideLoadingProgress();
                Log.d(TAG, "Login tim success");
                isTimLogin = true;
                // compareAndSet adds the listener at most once and records it for removal in
                // onDestroy.
                if (timMessageListenerAdded.compareAndSet(false, true)) {
                    timManager.addMessageListener(SellerChatListActivity.this);
                }
                // This is the first load of the list; later loads come from onNewMessages.
                conversationAdapter.reloadConversations();
            }
        });
    }


    /**
     * The dialog cannot be cancelled, so the user must press its button, which finishes the
     * activity.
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
}
