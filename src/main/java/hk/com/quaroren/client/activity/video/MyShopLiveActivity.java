/*
 * Runs a shop owner's live broadcast screen. Once the views are bound, it starts pushing the
 * camera to pushUrl, marks the user logged in over HTTP, logs into the IM SDK, listens for
 * messages and creates a chat room group. Incoming text fills a chat list, while custom messages
 * announce viewers, send joiners the room id and drive a video call with one caller at a time.
 * During a call the layout swaps so the caller's stream fills the main view. Call state lives in
 * mCurrentApplicantId, mVideoCallUser and mVideoCallMode. Closing runs through stopAndClose, which
 * waits in the background for three teardown steps, then logs out and finishes.
 */
package hk.com.quaroren.client.activity.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.business.http.tim.TimHttpQuery;
import hk.com.quaroren.client.business.http.video.VideoHttpQuery;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.TimUser;
import hk.com.quaroren.client.business.model.tim.ApplyVideoCallReq;
import hk.com.quaroren.client.business.model.tim.ApplyVideoCallResp;
import hk.com.quaroren.client.business.model.tim.CancelVideoCallReq;
import hk.com.quaroren.client.business.model.tim.ChatRoomInfoMessage;
import hk.com.quaroren.client.business.model.tim.LiveStoppedMessage;
import hk.com.quaroren.client.business.model.tim.StopVideoCallMessage;
import hk.com.quaroren.client.business.model.tim.TimCustomMessage;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.business.model.tim.UserJoinLiveMessage;
import hk.com.quaroren.client.business.model.tim.UserLeaveLiveMessage;
import hk.com.quaroren.client.business.model.tim.UserLiveInfoMessage;
import hk.com.quaroren.client.business.tim.AbstractTimMessageCallback;
import hk.com.quaroren.client.business.tim.TimUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.util.Tips;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_my_shop_live)
public class MyShopLiveActivity extends BaseActivity implements View.OnClickListener, TIMMessageListener {

    private static final String TAG = MyShopLiveActivity.class.getSimpleName();

    private Tips tips;

    /**
     * Address the pusher publishes this broadcast to; doAfterInit passes it to startPusher.
     */
    @Extra
    protected String pushUrl;

    /**
     * Playback address of this broadcast, copied into each ApplyVideoCallResp sent to applicants.
     */
    @Extra
    protected String acceleratePlayUrl;

    /**
     * The back key never closes directly. It shows a confirm dialog and returns true to consume
     * the event, and stopAndClose runs only from the positive button. Other keys fall through to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_stop_shop_live_push)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopAndClose();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            result = true;
        }
        return result || super.onKeyDown(keyCode, event);
    }

    /**
     * Tears the broadcast down in stages. The first call sets canForceClose in both branches, so
     * any later call, such as a second back confirmation while closing, finishes the activity at
     * once without waiting again.
     */
    private void stopAndClose() {
        if (canForceClose) {
            finish();
            return;
        }
        // The progress dialog cannot be cancelled and stays until the background runnable hides it
        // after logout.
        showLoadingProgress("正在关闭直播…", false);
        // Waits for: stop video call message, stop live request, chat room deletion
        CountDownLatch latch = new CountDownLatch(3);
        // In call mode the small view and kick-out button are hidden at once, and this latch slot
        // is released when the stop message send reports success or error. Otherwise the slot is
        // released immediately.
        if (mVideoCallMode.get()) {
            canForceClose = true;
            mSmallVideoView.setVisibility(View.GONE);
            mKickOutBtn.setVisibility(View.GONE);
            sendStopVideoCallMessage(new AbstractTimMessageCallback() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    latch.countDown();
                    Log.d("TimMessageCallback", "StopVideoCallMessage sent");
                }

                @Override
                public void onError(int code, String message) {
                    latch.countDown();
                    super.onError(code, message);
                }
            });
        } else {
            canForceClose = true;
            latch.countDown();
        }
        // The stop-live result is observed on an io thread. Success and failure both count down,
        // so a failing server call still lets closing proceed.
        mVideoHttpQuery.stopMyShopLive()
                .observeOn(Schedulers.io())
                .subscribe(new Action1<ResponseBaseModel>() {
                    @Override
                    public void call(ResponseBaseModel responseBaseModel) {
                        latch.countDown();
                        Log.d(TAG, "my shop live has turn off");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        latch.countDown();
                        Log.w(TAG, "Failed to turn off my shop live", e);
                        CrashReport.postCatchedException(e);
                    }
                });
        // compareAndSet makes the removal happen at most once, since onDestroy attempts the same
        // removal.
        if (mTimMessageListenerAdded.compareAndSet(true, false)) {
            Log.d(TAG, "Removing message listener");
            mTimManager.removeMessageListener(this);
        }
        // Group deletion is wrapped so it runs only after the LiveStoppedMessage send reports
        // back, on either outcome, which puts the stop notice to the room before the room is
        // deleted.
        final Runnable deleteGroupAction = new Runnable() {
            @Override
            public void run() {
                TIMGroupManager.getInstance().deleteGroup(mChatRoomId, new TIMCallBack() {
                    @Override
                    public void onError(int code, String message) {
                        latch.countDown();
                        Log.w(TAG, "Failed to delete chat room, code: " + code + ", err: " + message);
                    }

                    @Override
                    public void onSuccess() {
                        latch.countDown();
                        Log.d(TAG, "Chat room deleted");
                    }
                });
            }
        };
        // With no room id, because creation failed or has not finished, there is nothing to notify
        // or delete and the group slot is released directly.
        if (StringUtil.isNotBlank(mChatRoomId)) {
            sendLiveStoppedMessage(new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "Failed to send LiveStoppedMessage, code: " + code + ", err: " + message);
                    deleteGroupAction.run();
                }

                @Override
                public void onSuccess(TIMMessage message) {
                    Log.d(TAG, "LiveStoppedMessage sent");
                    deleteGroupAction.run();
                }
            });
        } else {
            latch.countDown();
        }
        // Runs on AsyncTask's background executor because both awaits block. Interruptions are
        // swallowed and the sequence carries on. Logout uses its own one-count latch before
        // progress is hidden and the activity finished.
        final Runnable logoutAndFinish = new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }
                CountDownLatch done = new CountDownLatch(1);
                logoutTim(done);
                try {
                    done.await();
                } catch (InterruptedException e) {
                }
                hideLoadingProgress();
                finish();
            }
        };
        AsyncTask.execute(logoutAndFinish);
    }

    /**
     * Guards the IM listener: it is added once after a successful login and removed at most once
     * across stopAndClose and onDestroy.
     */
    private AtomicBoolean mTimMessageListenerAdded = new AtomicBoolean(false);
    /**
     * Id of the applicant whose request dialog is open, or 0 when none. It is claimed by
     * compareAndSet from 0, so at most one request is pending, and it is cleared by accept, reject
     * or a matching cancel.
     */
    private AtomicLong mCurrentApplicantId = new AtomicLong(0);
    /**
     * Set by the first stopAndClose call; once true, later calls just finish.
     */
    private volatile boolean canForceClose = false;
    /**
     * True while the call layout is active. It flips only through compareAndSet in
     * handleUserLiveInfoMessage and stopVideoCall, so each layout switch runs once.
     */
    private AtomicBoolean mVideoCallMode = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 避免屏幕关闭
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds the HTTP and tip helpers, then sets the title bar. The top-left button closes through
     * stopAndClose without the confirm dialog the back key shows. It then prepares the chat list,
     * starts pushing with preview and finally begins the IM login chain.
     */
    @AfterViews
    protected void doAfterInit() {
        mVideoHttpQuery = new VideoHttpQuery(this);
        mTimHttpQuery   = new TimHttpQuery(this);
        tips = new Tips(this);
        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("店铺实时");
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(R.id.layoutTopLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAndClose();
            }
        });

        // Stacking from the end plus the insert observer keep the newest line visible. For
        // example, inserting 3 items at position 10 scrolls to 10 + 3 - 1 = 12, the last inserted
        // row.
        LinearLayoutManager messageListLM = new LinearLayoutManager(this);
        messageListLM.setStackFromEnd(true);
        mMessageListView.setLayoutManager(messageListLM);
        mChatMessageAdapter = new LiveChatMessageAdapter(this);
        mChatMessageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (itemCount >= 1) {
                    mMessageListView.smoothScrollToPosition(positionStart + itemCount - 1);
                }
            }
        });
        mMessageListView.setAdapter(mChatMessageAdapter);

        // The broadcast starts at quality 1 with the rear camera. handleUserLiveInfoMessage raises
        // it to 4 for a call and stopVideoCall returns it to 1.
        mLivePusher = new TXLivePusher(this);
        mLivePusher.setVideoQuality(1);
        TXLivePushConfig pushConfig = new TXLivePushConfig();
        pushConfig.setFrontCamera(false);
        pushConfig.setPauseFlag(1);
        pushConfig.setAutoAdjustBitrate(true);
        pushConfig.setAutoAdjustStrategy(1);
        mLivePusher.setConfig(pushConfig);
        // Pushing and preview start before any IM step, so the stream runs even if login or chat
        // room creation later fails.
        mLivePusher.startPusher(pushUrl);
        mLivePusher.startCameraPreview(mCaptureView);
        mTimManager = TIMManager.getInstance();
        loginTim();
    }

    /**
     * The video view and pusher pause when the activity stops and resume in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        mCaptureView.onPause();
        mLivePusher.pausePusher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureView.onResume();
        mLivePusher.resumePusher();
    }


    /**
     * Releases the pusher, its listener and the main view. It removes the IM listener if
     * stopAndClose has not already done so, and in call mode also stops the caller's player and
     * releases the small view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLivePusher.stopCameraPreview(true);
        mLivePusher.stopPusher();
        mLivePusher.setPushListener(null);
        mCaptureView.onDestroy();
        if (mTimMessageListenerAdded.compareAndSet(true, false)) {
            mTimManager.removeMessageListener(this);
        }
        if (mVideoCallMode.get()) {
            mUserVideoPlayer.stopPlay(true);
            mSmallVideoView.onDestroy();
        }
    }

    @ViewById(R.id.liveVideoView)
    protected TXCloudVideoView mCaptureView;

    @ViewById(R.id.messageListView)
    protected RecyclerView mMessageListView;

    @ViewById(R.id.layoutTop)
    protected RelativeLayout layoutTop;

    @ViewById(R.id.mySmallVideoView)
    protected TXCloudVideoView mSmallVideoView;

    @ViewById(R.id.btnKickOut)
    protected Button mKickOutBtn;

    /**
     * Kick-out sends the stop message to the current caller, then tears the call down locally
     * without waiting for the send. The send reads mVideoCallUser before stopVideoCall resets it
     * to 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnKickOut:
                sendStopVideoCallMessage(new AbstractTimMessageCallback() {
                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        Log.d("TimMessageCallback", "StopVideoCallMessage sent");
                    }
                });
                stopVideoCall();
                break;
        }
    }

    /**
     * Marks the user logged in on the server, which returns the IM user and signature. Only a true
     * result with a non-null user leads to the SDK login. On SDK success the listener is added
     * once and the chat room created. Failures at either step are only logged or reported, and the
     * push keeps running.
     */
    private void loginTim() {
        mTimHttpQuery.markLogin(true)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
                    @Override
                    public void call(TimHttpQuery.ChangeLoginStatusResult changeLoginStatusResult) {
                        if (changeLoginStatusResult != null) {
                            TimUser timUser = changeLoginStatusResult.getTimUser();
                            if (changeLoginStatusResult.isResult() && timUser != null) {
                                // This is the same user-to-IM id mapping that doSendMessage uses
                                // to address users and isFromVideoCallUser uses to check senders.
                                String uid = TimUidStrategy.userToTim(timUser.getUserId());
                                Log.d(TAG, "login as " + uid);
                                mTimManager.login(uid, timUser.getUserSig(), new TIMCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "Login tim success");
                                        if (mTimMessageListenerAdded.compareAndSet(false, true)) {
                                            Log.d(TAG, "Adding message listener");
                                            mTimManager.addMessageListener(MyShopLiveActivity.this);
                                        }
                                        createChatRoom(timUser.getUserId());
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        Log.w(TAG, "Failed to login tim, code: " + code + ", err: " + desc);
                                    }
                                });
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(TAG, "Failed to change tim login status to 1", throwable);
                        CrashReport.postCatchedException(throwable);
                    }
                });
    }

    /**
     * Creates an AVChatRoom group named "g" plus the user id, so user 42 gives "g42". The
     * SDK-assigned id stored in mChatRoomId is what joiners receive and what closing deletes. On
     * error a tip asks the user to exit and retry, and mChatRoomId stays unset.
     */
    private void createChatRoom(long userId) {
        TIMGroupManager.CreateGroupParam param =
                new TIMGroupManager.CreateGroupParam("AVChatRoom", "g" + userId);
        TIMGroupManager.getInstance().createGroup(param,
                new TIMValueCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "Chat room created, roomId: " + s);
                        mChatRoomId = s;
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.w(TAG, "Failed to create chat room, code: " + code + ", err: " + msg);
                        tips.show("无法创建聊天室，请退出再试");
                    }
                });
    }

    /**
     * Marks logout on the server. done is counted down on success and on failure, so the closing
     * runnable's wait ends either way.
     */
    private void logoutTim(final CountDownLatch done) {
        mTimHttpQuery.markLogout()
                .observeOn(Schedulers.io())
                .subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
                    @Override
                    public void call(TimHttpQuery.ChangeLoginStatusResult changeLoginStatusResult) {
                        done.countDown();
                        Log.d(TAG, "Logout tim success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        done.countDown();
                        Log.w(TAG, "Failed to mark change tim login status to 0", throwable);
                        CrashReport.postCatchedException(throwable);
                    }
                });
    }

    private VideoHttpQuery mVideoHttpQuery;

    private TimHttpQuery mTimHttpQuery;

    private TXLivePusher mLivePusher;

    /**
     * Null until createChatRoom succeeds; join handling and stopAndClose test it with isNotBlank
     * before use.
     */
    private String mChatRoomId;

    private LiveChatMessageAdapter mChatMessageAdapter;

    private TIMManager mTimManager;

    /**
     * Walks every element of every message. Non-blank text goes to the chat list and custom
     * elements go to the dispatcher along with the sender's IM id. Other element types are
     * skipped.
     */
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
                        if (StringUtil.isNotBlank(text)) handleTextMessage(sender, text);
                        break;
                    case Custom:
                        handleCustomMessage(sender, (TIMCustomElem) elem);
                        break;
                }
            }
        }
        return true;
    }

    private void handleTextMessage(String sender, String text) {
        mChatMessageAdapter.add(sender, text);
    }

    /**
     * With a null sender, live-info and stop-call messages are ignored, because
     * isFromVideoCallUser rejects null.
     */
    private void handleCustomMessage(TIMCustomElem customElem) {
        handleCustomMessage(null, customElem);
    }

    /**
     * True only when a caller is recorded (id > 0) and the sender equals that caller's IM id. The
     * field is copied to a local so the range check and the comparison use one value.
     */
    private boolean isFromVideoCallUser(String sender) {
        long callUser = mVideoCallUser;
        return callUser > 0 && sender != null && sender.equals(TimUidStrategy.userToTim(callUser));
    }

    /**
     * A payload that does not parse yields null and is dropped, and unlisted types fall through
     * the switch. Join, leave, request and cancel are accepted from any sender. Live info and stop
     * call are acted on only when they come from the accepted caller.
     */
    private void handleCustomMessage(String sender, TIMCustomElem customElem) {
        TimCustomMessage customMessage = TimCustomMessage.parse(customElem.getData());
        if (customMessage != null) {
            switch (customMessage.getType()) {
                case TimCustomMessage.TYPE_USER_JOIN_LIVE: // user joined live
                    UserJoinLiveMessage joinMsg = (UserJoinLiveMessage) customMessage;
                    handleUserJoinLiveMessage(joinMsg);
                    break;
                case TimCustomMessage.TYPE_USER_LEAVE_LIVE: // user left live
                    UserLeaveLiveMessage leaveMsg = (UserLeaveLiveMessage) customMessage;
                    tips.show("用户#"+leaveMsg.getUserId()+"离开直播");
                    break;
                case TimCustomMessage.TYPE_APPLY_VIDEO_CALL_REQ: // video call request
                    ApplyVideoCallReq callReq = (ApplyVideoCallReq) customMessage;
                    handleVideoCallReq(callReq);
                    break;
                case TimCustomMessage.TYPE_CANCEL_VIDEO_CAL_REQ: // video call request cancelled
                    CancelVideoCallReq cancelReq = (CancelVideoCallReq) customMessage;
                    handleCancelVideoCall(cancelReq);
                    break;
                case TimCustomMessage.TYPE_USER_LIVE_INFO: // user live info
                    if (!isFromVideoCallUser(sender)) {
                        Log.w(TAG, "Ignoring user live info from " + sender);
                        break;
                    }
                    UserLiveInfoMessage liveInfoMessage = (UserLiveInfoMessage) customMessage;
                    handleUserLiveInfoMessage(liveInfoMessage);
                    break;
                case TimCustomMessage.TYPE_STOP_VIDEO_CALL: // stop video call
                    if (!isFromVideoCallUser(sender)) {
                        Log.w(TAG, "Ignoring stop video call from " + sender);
                        break;
                    }
                    stopVideoCall();
                    tips.show("买家已关闭视频通话");
                    break;
            }
        }
    }

    /**
     * Announces the joiner and, once a room exists, sends them the room id in a direct message.
     * Users who join before the room is created get only the tip.
     */
    private void handleUserJoinLiveMessage(UserJoinLiveMessage joinMsg) {
        long userId = joinMsg.getUserId();
        tips.show("用户#"+userId+"加入直播");
        if (StringUtil.isNotBlank(mChatRoomId)) {
            final ChatRoomInfoMessage roomInfo = new ChatRoomInfoMessage();
            roomInfo.setRoomId(mChatRoomId);
            doSendMessage(userId, roomInfo, new AbstractTimMessageCallback() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    Log.d("TimMessageCallback", roomInfo + " sent");
                }
            });

        }
    }

    /**
     * Dialog for the pending applicant; handleCancelVideoCall dismisses it when that applicant
     * withdraws.
     */
    private AlertDialog mVideoCallApplyDialog;
    /**
     * A request opens the dialog only when no caller is recorded and the compareAndSet claims the
     * empty pending slot. Otherwise the applicant gets an immediate busy reply. For example, while
     * user 7's dialog is open, a request from user 9 gets accept=false, busy=true.
     */
    private void handleVideoCallReq(ApplyVideoCallReq callReq) {
        final long applicantId = callReq.getApplicantId();
        if (mVideoCallUser == 0 && mCurrentApplicantId.compareAndSet(0, applicantId)) {
            mVideoCallApplyDialog = new AlertDialog.Builder(this)
                    .setMessage("用户#"+callReq.getApplicantId()+"请求视频通话")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting frees the pending slot and records the caller, so later
                            // requests are refused as busy. The call layout appears only when this
                            // caller's live info message arrives.
                            mCurrentApplicantId.compareAndSet(applicantId, 0);
                            mVideoCallUser = applicantId;
                            sendApplyVideoCallResp(applicantId, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rejecting frees the pending slot so the next request can open a
                            // dialog.
                            mCurrentApplicantId.compareAndSet(applicantId, 0);
                            sendApplyVideoCallResp(applicantId, false, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            sendApplyVideoCallResp(callReq.getApplicantId(), false, true);
        }
    }

    /**
     * Every reply, including rejections and busy replies, carries this broadcast's
     * acceleratePlayUrl, and each goes as a direct message to the applicant.
     */
    private void sendApplyVideoCallResp(final long applicantId, boolean accept, boolean busy) {
        final ApplyVideoCallResp resp = new ApplyVideoCallResp();
        resp.setAccept(accept);
        resp.setBusy(busy);
        resp.setAcceleratePlayUrl(acceleratePlayUrl);
        doSendMessage(applicantId, resp, new AbstractTimMessageCallback() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.d("TimMessageCallback", resp + " sent");
            }
        });
    }

    /**
     * Only a cancel from the applicant whose dialog is pending clears the slot and dismisses the
     * dialog. Cancels for other ids, or arriving after the dialog was answered, do nothing.
     */
    private void handleCancelVideoCall(CancelVideoCallReq cancelReq) {
        long applicantId = cancelReq.getApplicantId();
        if (mCurrentApplicantId.compareAndSet(applicantId, 0)) {
            mVideoCallApplyDialog.dismiss();
            tips.show("用户#" + applicantId + "取消了通话请求");
        }
    }

    /**
     * Plays the caller's stream; created when call mode starts and set to null when it ends.
     */
    private TXLivePlayer mUserVideoPlayer;
    /**
     * Only the first live info switches the layout; repeats are ignored by the compareAndSet. The
     * shop's preview is stopped, moved to the small view at quality 4 with the camera switched,
     * and the caller's stream plays in the main view with hardware decoding, adaptive cache and
     * echo cancellation.
     */
    private void handleUserLiveInfoMessage(UserLiveInfoMessage message) {
        if (mVideoCallMode.compareAndSet(false, true)) {
            final String userLivePlayUrl = message.getAcceleratePlayUrl();
            mSmallVideoView.setVisibility(View.VISIBLE);
            mKickOutBtn.setVisibility(View.VISIBLE);
            mLivePusher.stopCameraPreview(true);
            mLivePusher.setVideoQuality(4);
            mLivePusher.switchCamera();
            mLivePusher.startCameraPreview(mSmallVideoView);

            mUserVideoPlayer = new TXLivePlayer(this);
            mUserVideoPlayer.setPlayerView(mCaptureView);
            mUserVideoPlayer.enableHardwareDecode(true);
            TXLivePlayConfig playConfig = new TXLivePlayConfig();
            playConfig.setAutoAdjustCacheTime(true);
            playConfig.enableAEC(true);
            mUserVideoPlayer.setConfig(playConfig);
            mUserVideoPlayer.startPlay(userLivePlayUrl, 5);
        }
    }

    /**
     * Reverses the call layout only if it is active, restoring quality 1, switching the camera
     * back and previewing in the main view again. mVideoCallUser is cleared in every case, so an
     * accepted caller who never sent live info is released too.
     */
    private void stopVideoCall() {
        if (mVideoCallMode.compareAndSet(true, false)) {
            mUserVideoPlayer.stopPlay(true);
            mUserVideoPlayer = null;
            mSmallVideoView.setVisibility(View.GONE);
            mKickOutBtn.setVisibility(View.GONE);
            mLivePusher.stopCameraPreview(true);
            mLivePusher.setVideoQuality(1);
            mLivePusher.switchCamera();
            mLivePusher.startCameraPreview(mCaptureView);
        }
        mVideoCallUser = 0;
    }

    /**
     * Does nothing when no caller is recorded.
     */
    private void sendStopVideoCallMessage(TIMValueCallBack<TIMMessage> callBack) {
        if (mVideoCallUser > 0)
            doSendMessage(mVideoCallUser, new StopVideoCallMessage(), callBack);
    }

    /**
     * Wraps the custom message in a single element and sends it to the user's C2C conversation
     * through TimUtil, passing 5 as the retry argument. If the element cannot be added, only a
     * warning is logged and the callback is not called.
     */
    private void doSendMessage(long targetUserId, TimCustomMessage messageBody, final TIMValueCallBack<TIMMessage> callback) {
        TIMMessage message = new TIMMessage();
        if (message.addElement(messageBody.toTIMCustomElem()) != 0) {
            Log.w(TAG, "Failed to add custom elem");
        } else {
            TimUtil.sendMessageWithRetry(TIMConversationType.C2C,
                    TimUidStrategy.userToTim(targetUserId),
                    message,
                    5,
                    callback);
        }
    }

    /**
     * Sends a LiveStoppedMessage to the chat room group, passing 0 as the retry argument where
     * direct messages pass 5.
     */
    private void sendLiveStoppedMessage(final TIMValueCallBack<TIMMessage> callBack) {
        TIMMessage message = new TIMMessage();
        if (message.addElement(new LiveStoppedMessage().toTIMCustomElem()) != 0) {
            Log.w(TAG, "Failed to add custom elem");
        } else {
            TimUtil.sendMessageWithRetry(TIMConversationType.Group,
                    mChatRoomId,
                    message,
                    0,
                    callBack);
        }
    }

    /**
     * User id of the accepted caller, or 0 when none. It is set on accept and cleared by
     * stopVideoCall, and it is read by the busy check, the sender checks and the stop message.
     */
    private long mVideoCallUser;
}
