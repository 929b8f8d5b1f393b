/*
 * Plays a shop's live stream and, for a signed-in viewer, joins the shop's chat over the IM SDK
 * and can turn the session into a two-way video call. doAfterInit starts playback and, when the
 * user is logged in, loginTim marks the login over HTTP, signs into IM and registers this activity
 * as the message listener. Custom messages from the shop owner then drive the flow: a room-info
 * message leads to joining the group chat and a nickname check, and an accepted call request
 * starts camera pushing while the player switches to the shop's accelerated URL. Outgoing custom
 * messages all go one-to-one to the shop owner through doSendMessage, gated by canSendMessage.
 * onDestroy undoes these steps in turn: it stops playback and pushing, notifies the shop, leaves
 * the chat room, then logs out.
 */
package hk.com.quaroren.client.activity.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.business.http.mine.MineHttpQuery;
import hk.com.quaroren.client.business.http.tim.TimHttpQuery;
import hk.com.quaroren.client.business.http.video.VideoHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.TimUser;
import hk.com.quaroren.client.business.model.mine.MineInfo;
import hk.com.quaroren.client.business.model.mine.User;
import hk.com.quaroren.client.business.model.tim.ApplyVideoCallReq;
import hk.com.quaroren.client.business.model.tim.ApplyVideoCallResp;
import hk.com.quaroren.client.business.model.tim.CancelVideoCallReq;
import hk.com.quaroren.client.business.model.tim.ChatRoomInfoMessage;
import hk.com.quaroren.client.business.model.tim.StopVideoCallMessage;
import hk.com.quaroren.client.business.model.tim.TimCustomMessage;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.business.model.tim.UserJoinLiveMessage;
import hk.com.quaroren.client.business.model.tim.UserLeaveLiveMessage;
import hk.com.quaroren.client.business.model.tim.UserLiveInfoMessage;
import hk.com.quaroren.client.business.model.video.UserLive;
import hk.com.quaroren.client.business.tim.AbstractTimMessageCallback;
import hk.com.quaroren.client.business.tim.TimUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.rx.OnCompletedObserver;
import hk.com.quaroren.client.util.Tips;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The annotation processor binds the views and injects the extras before doAfterInit runs. The
 * activity also acts as the click handler for the toolbar buttons and as the IM message listener.
 */
@EActivity(R.layout.activity_shop_live_player)
public class ShopLivePlayerActivity extends BaseActivity implements View.OnClickListener, TIMMessageListener {

    private static final String TAG = ShopLivePlayerActivity.class.getSimpleName();

    @ViewById(R.id.layoutToolbar)
    protected RelativeLayout layoutToolbar;

    @ViewById(R.id.layoutTop)
    protected RelativeLayout layoutTop;

    @ViewById(R.id.btnKickOut)
    protected Button mKickOutBtn;

    @ViewById(R.id.liveVideoView)
    protected TXCloudVideoView mPlayerView;

    /**
     * Plays the shop stream into mPlayerView. It is created in doAfterInit and reused both for the
     * normal URL and, during a call, for the accelerated URL.
     */
    private TXLivePlayer mLivePlayer;

    @ViewById(R.id.userLiveVideoView)
    protected TXCloudVideoView mUserLiveView;

    /**
     * Created in startPushUserLive and cleared in stopVideoCall; it pushes the viewer's front
     * camera to the live URL from mUserLiveInfo.
     */
    private TXLivePusher mUserLivePusher;

    @ViewById(R.id.messageListView)
    protected RecyclerView mMessageListView;

    @ViewById(R.id.btn_linkmic)
    protected Button mLinkMicBtn;

    private LiveChatMessageAdapter mChatMessageAdapter;

    @ViewById(R.id.timStatusView)
    protected TextView mTimStatusView;

    private TimHttpQuery mTimHttpQuery;

    private TIMManager mTimManager;

    /**
     * Guards addMessageListener and removeMessageListener so the listener is registered at most
     * once after IM login, and is removed only if it was added.
     */
    private AtomicBoolean mTimMessageListenerAdded = new AtomicBoolean(false);

    /**
     * Set only after IM login succeeds on an activity that is still alive. canSendMessage treats
     * null as not ready, so every custom message is dropped until then.
     */
    private TimUser mTimUser;

    /**
     * Group id of the chat room, set once applyJoinGroup succeeds. While it is blank, text chat
     * and quitting the room are skipped.
     */
    private String mChatRoomId;

    private MineHttpQuery mMineHttpQuery;

    /**
     * The non-cancelable waiting dialog shown after a call request is sent.
     * hideApplyingVideoCallDialog dismisses it on any shop reply and on destroy.
     */
    private AlertDialog mApplyingVideoCallDialog;

    private VideoHttpQuery mVideoHttpQuery;

    /**
     * True while the viewer's camera is being pushed. compareAndSet on it makes startPushUserLive
     * and stopVideoCall act only on the matching transition, so duplicate accept or stop messages
     * are ignored.
     */
    private AtomicBoolean mVideoCallMode = new AtomicBoolean(false);

    /**
     * The viewer's own push info, fetched in startVideoCall. Its live URL is pushed to, and its
     * accelerated play URL is sent to the shop.
     */
    private UserLive mUserLiveInfo;

    /**
     * Accelerated play URL from the shop's accept reply; it is played instead of playUrl for the
     * length of the call.
     */
    private String mShopAcceleratePlayUrl;

    private Tips tips;

    /**
     * Shop owner's user id, mapped to an IM id by TimUidStrategy. If the extra is absent it stays
     * 0, and canSendMessage then refuses every custom message.
     */
    @Extra
    protected long shopOwnerId;

    /**
     * Normal stream URL. When it is blank nothing is played at start, though stopVideoCall still
     * restarts playback with it.
     */
    @Extra
    protected String playUrl;

    /**
     * True only if IM login succeeded while the activity was alive; logoutTim uses it to decide
     * whether to log out of IM.
     */
    private boolean isTimLogin = false;

    /**
     * Set first in onDestroy, so an IM login that completes afterwards logs straight out instead
     * of registering listeners on a finished activity.
     */
    private boolean mDestroyed = false;

    @AfterViews
    protected void doAfterInit() {

        // The IM manager, the HTTP helpers and tips must exist before the login and message
        // callbacks below use them.
        mTimManager = TIMManager.getInstance();
        mTimHttpQuery = new TimHttpQuery(this);
        mVideoHttpQuery = new VideoHttpQuery(this);
        mMineHttpQuery = new MineHttpQuery(this);
        tips = new Tips(this);

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("店铺实时");
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setVisibility(View.INVISIBLE);
        // Only the left title-bar button stays active on this screen, and it simply finishes the
        // activity.
        layoutTop.findViewById(R.id.layoutTopLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager messageListLM = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest chat lines at the bottom of the list.
        messageListLM.setStackFromEnd(true);
        mMessageListView.setLayoutManager(messageListLM);
        mChatMessageAdapter = new LiveChatMessageAdapter(this);
        mChatMessageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Scrolls to the last inserted row so each new message comes into view. For
                // example, two rows inserted at position 10 scroll the list to 11.
                if (itemCount >= 1) {
                    mMessageListView.smoothScrollToPosition(positionStart + itemCount - 1);
                }
            }
        });
        mMessageListView.setAdapter(mChatMessageAdapter);

        // play live
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setPlayerView(mPlayerView);
        // Hardware decoding, echo cancellation and automatic cache adjustment apply to every later
        // startPlay on this player, including the switch to the call URL.
        mLivePlayer.enableHardwareDecode(true);
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        playConfig.enableAEC(true);
        playConfig.setAutoAdjustCacheTime(true);
        mLivePlayer.setConfig(playConfig);

        // With a blank URL nothing is played and no play listener is set, but the IM login below
        // still runs for logged-in users.
        if (StringUtil.isNotBlank(playUrl)) {
            Log.d(TAG, "playUrl: " + playUrl);
            mLivePlayer.setPlayListener(new ITXLivePlayListener() {
                @Override
                public void onPlayEvent(int event, Bundle bundle) {
                    // Event 2004 ends the loading indicator started below. Event -2301 shows a
                    // non-cancelable notice whose only button closes the screen.
                    if (event == 2004) {
                        hideLoadingProgress();

                    } else if (event == -2301) {
                        new AlertDialog.Builder(ShopLivePlayerActivity.this).setCancelable(false)
                                .setMessage(R.string.shop_live_stopped)
                                .setPositiveButton(R.string.btn_got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                }
            });

            showLoadingProgress("正在连接店铺…");
            // Play type 1 here matches the type stopVideoCall uses when it returns to this URL;
            // the call URL uses 5.
            mLivePlayer.startPlay(playUrl, 1);
        }

        // Guests only watch the stream. Logged-in users also get the toolbar, the IM status line
        // and the IM login chain.
        if (LoginUtil.isLogined(this)) {
            layoutToolbar.setVisibility(View.VISIBLE);
            mTimStatusView.setVisibility(View.VISIBLE);
            loginTim();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // The flag is raised before any teardown so that a pending IM login callback sees it.
        mDestroyed = true;
        hideApplyingVideoCallDialog();

        mLivePlayer.stopPlay(true);
        mPlayerView.onDestroy();

        // compareAndSet removes the listener only if loginTim added it, and only once.
        if (mTimMessageListenerAdded.compareAndSet(true, false)) {
            Log.d(TAG, "Removing message listener");
            mTimManager.removeMessageListener(this);
        }

        // A running call is torn down here and the shop is told to stop its side. The null check
        // covers a pusher already cleared by stopVideoCall.
        if (mVideoCallMode.get() && mUserLivePusher != null) {
            mUserLivePusher.stopPusher();
            mUserLivePusher.stopCameraPreview(true);
            mUserLivePusher.setPushListener(null);

            sendStopVideoCallMessage();
        }

        // Leaving the room and sending the leave message are both issued before logoutTim is
        // called.
        quitChatRoom();
        sendLeaveLiveMessage();
        logoutTim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The kick-out button ends the local call and also notifies the shop, whereas a stop
            // message from the shop ends only the local side.
            case R.id.btnKickOut:
                stopVideoCall();
                sendStopVideoCallMessage();
                break;
            // The input dialog opens only after a chat room has been joined.
            case R.id.btn_message_input:
                showMessageInputDialog();
                break;
            // Sends a call request to the shop; canSendMessage inside it decides whether anything
            // actually goes out.
            case R.id.btn_linkmic:
                sendApplyVideoCallReq();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Text elements from any sender are appended to the chat list under the sender id. Custom
     * elements count only when the sender is the shop owner's IM id, so only the owner's custom
     * messages reach handleCustomMessage.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {

        for (TIMMessage message : list) {

            String sender = message.getSender();
            long eleCount = message.getElementCount();
            // A message may carry several elements, and each is handled by its own type; blank
            // text is dropped.
            for (int i = 0; i < eleCount; i++) {
                TIMElem elem = message.getElement(i);
                switch (elem.getType()) {
                    case Text:
                        TIMTextElem textElem = (TIMTextElem) elem;
                        String text = textElem.getText();
                        if (StringUtil.isNotBlank(text)) {
                            mChatMessageAdapter.add(sender, text);
                        }
                        break;
                    case Custom:
                        if (TimUidStrategy.userToTim(shopOwnerId).equals(sender)) {
                            handleCustomMessage((TIMCustomElem) elem);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Sent text appears under the label "我" only in the success callback, so a failed send leaves
     * the list unchanged.
     */
    private void showMessageInputDialog() {
        if (StringUtil.isNotBlank(mChatRoomId)) {
            LiveChatDialog.open(this, new LiveChatDialog.MessageHandler() {
                @Override
                public void sendMessage(final String message) {
                    sendTextMessage(message, new AbstractTimMessageCallback() {
                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            Log.d("TimMessageCallback", "Sent: " + message);
                            mChatMessageAdapter.add("我", message);
                        }
                    });
                }
            });
        }
    }

    private void quitChatRoom() {
        // Runs only when a room was joined. A failure is only logged, since this is called during
        // onDestroy.
        if (StringUtil.isNotBlank(mChatRoomId)) {
            TIMGroupManager.getInstance().quitGroup(mChatRoomId, new TIMCallBack() {
                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "Failed to quit chat room, code: " + code + ", err: " + message);
                }

                @Override
                public void onSuccess() {
                    Log.w(TAG, "Quit chat room success");
                }
            });
        }
    }

    private void handleCustomMessage(TIMCustomElem customElem) {
        // A null from parse, meaning unknown or unreadable data, makes the message a no-op. Each
        // cast relies on parse returning the subclass that matches its type constant.
        TimCustomMessage customMessage = TimCustomMessage.parse(customElem.getData());
        if (customMessage != null) {
            switch (customMessage.getType()) {
                case TimCustomMessage.TYPE_CHAT_ROOM_INFO:
                    handleChatRoomInfo((ChatRoomInfoMessage) customMessage);
                    break;
                // When the shop ends its stream, a tip is shown and the screen closes, which
                // triggers onDestroy's teardown.
                case TimCustomMessage.TYPE_LIVE_STOPPED:
                    tips.show(R.string.shop_live_stopped);
                    finish();
                    break;
                case TimCustomMessage.TYPE_APPLY_VIDEO_CALL_RESP:
                    handleVideoCallResp((ApplyVideoCallResp) customMessage);
                    break;
                case TimCustomMessage.TYPE_STOP_VIDEO_CALL:
                    // shop closes video call
                    stopVideoCall();
                    tips.show("卖家已关闭视频通话");
                    break;
                default:
                    break;
            }
        }
    }

    private void handleChatRoomInfo(ChatRoomInfoMessage roomInfo) {
        // Each room-info message starts a fresh join attempt, counting retries from zero.
        final String roomId = roomInfo.getRoomId();
        // join chat room
        tryToJoinChatRoom(roomId, 0);
    }

    /**
     * Joins the group with an empty request text and retries at once, with no delay, on error code
     * 6012, up to five times. A chain with retryCount 0, 1, 2, 3, 4 and 5 makes six attempts in
     * all before the status line reports failure; any other error fails straight away. On success
     * the room id is stored, which enables text chat and quitting, and the nickname check follows.
     */
    private void tryToJoinChatRoom(final String roomId, final int retryCount) {
        TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "Failed to join chat room, code: " + code + ", err: " + message + ", retry: " + retryCount);

                if (code == 6012 && retryCount < 5) {
                    int nextRetryCount = retryCount + 1;
                    Log.d(TAG, "Retrying " + nextRetryCount);
                    tryToJoinChatRoom(roomId, nextRetryCount);

                } else {
                    mTimStatusView.setText("无法登录聊天服务器，请退出重试");
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "Join chat room success, roomId: " + roomId);
                mChatRoomId = roomId;
                tips.show("成功登录聊天室");

                checkUserNickName();
            }
        });
    }

    /**
     * Runs after the room is joined. The status line is hidden whether the profile request
     * succeeds or fails, and the nickname dialog appears only when the profile has a user whose
     * nickname is blank.
     */
    private void checkUserNickName() {
        mTimStatusView.setText("检查用户昵称…");

        mMineHttpQuery.getMinePageInfo().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MineInfo>() {
                    @Override
                    public void call(MineInfo mineInfo) {
                        mTimStatusView.setVisibility(View.GONE);

                        if (mineInfo != null && mineInfo.getUser() != null) {
                            User user = mineInfo.getUser();
                            String nickName = user.getNickName();
                            if (StringUtil.isBlank(nickName)) {
                                showUserNickNameDialog();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        mTimStatusView.setVisibility(View.GONE);
                        tips.logAndShow(TAG, "Failed to get mine info", e, "检查用户昵称失败");
                    }
                });
    }

    /**
     * The save handler is installed in onShow, replacing the default one, so a blank entry leaves
     * the dialog open. The dialog cannot be cancelled, and its cancel button closes it without
     * saving.
     */
    private void showUserNickNameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.input_nick_name_dialog, null);
        final EditText input = (EditText) view.findViewById(R.id.input);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("请设置您的昵称")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_save, null)
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nickName = input.getText().toString();
                        if (!StringUtil.isBlank(nickName)) {
                            saveUserNickName(nickName);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void saveUserNickName(String nickName) {
        // The response body is ignored; only completion or an error decides which tip is shown.
        mMineHttpQuery.saveNickName(nickName).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnCompletedObserver<ResponseBaseModel>() {
                    @Override
                    public void onCompleted() {
                        tips.show("昵称保存成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        tips.logAndShow(TAG, "Failed to save nick name", e, "保存失败");
                    }
                });
    }

    /**
     * The accelerated URL is stored before startVideoCall because startPushUserLive later plays
     * it. The waiting dialog is dismissed whether the shop accepts, is busy or refuses.
     */
    private void handleVideoCallResp(ApplyVideoCallResp callResp) {
        if (callResp.isAccept()) {
            // connect to live url
            mShopAcceleratePlayUrl = callResp.getAcceleratePlayUrl();
            tips.show("卖家已同意，准备视频对话…");
            startVideoCall();

        } else if (callResp.isBusy()) {
            tips.show("卖家忙，无法进行视频对话");

        } else {
            tips.show("卖家拒绝了视频通话请求");
        }

        hideApplyingVideoCallDialog();
    }

    /**
     * Fetches the viewer's own push info first. A null result and an error both show the same
     * failure tip and leave call mode off.
     */
    private void startVideoCall() {
        // get user live info first
        mVideoHttpQuery.getMyUserLiveInfo().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserLive>() {
                    @Override
                    public void call(UserLive userLive) {
                        if (userLive != null) {
                            mUserLiveInfo = userLive;
                            startPushUserLive();

                        } else {
                            Log.d(TAG, "Failed to get user live info");
                            tips.show("无法建立视频通话，请稍后再试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        tips.logAndShow(TAG, "Failed to get user live info", t, "无法建立视频通话，请稍后再试");
                    }
                });
    }

    private void startPushUserLive() {
        // Runs only when push info exists and only on the false-to-true switch of mVideoCallMode,
        // so a second accept during a call does nothing.
        if (mUserLiveInfo != null && mVideoCallMode.compareAndSet(false, true)) {
            TXLivePushConfig pushConfig = new TXLivePushConfig();
            pushConfig.setFrontCamera(true);
            pushConfig.setPauseFlag(1);
            pushConfig.setAutoAdjustBitrate(true);
            pushConfig.setAutoAdjustStrategy(1);

            mUserLivePusher = new TXLivePusher(this);
            mUserLivePusher.setConfig(pushConfig);
            mUserLivePusher.setVideoQuality(5);
            mUserLivePusher.setPushListener(new ITXLivePushListener() {
                @Override
                public void onPushEvent(int code, Bundle bundle) {
                    // The viewer's URL is sent only when the pusher reports event 1002, not
                    // straight after startPusher.
                    if (code == 1002) {
                        // send the user live info to the shop
                        sendUserLiveInfoMessage();
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                }
            });

            mUserLivePusher.startPusher(mUserLiveInfo.getLiveUrl());
            mUserLiveView.setVisibility(View.VISIBLE);
            mKickOutBtn.setVisibility(View.VISIBLE);
            mUserLivePusher.startCameraPreview(mUserLiveView);

            // The shop stream restarts on the accelerated URL with play type 5, while the viewer's
            // own preview shows in mUserLiveView.
            mLivePlayer.stopPlay(false);
            mLivePlayer.startPlay(mShopAcceleratePlayUrl, 5);
        }
    }

    private void stopVideoCall() {
        // Only the true-to-false switch of mVideoCallMode triggers teardown, so the kick-out
        // button and a remote stop can both call this without a second teardown on a null pusher.
        // Playback then returns to playUrl with type 1, as at start.
        if (mVideoCallMode.compareAndSet(true, false)) {
            // stop user live
            mUserLivePusher.stopCameraPreview(true);
            mUserLivePusher.stopPusher();
            mUserLivePusher = null;
            mUserLiveView.setVisibility(View.GONE);
            mKickOutBtn.setVisibility(View.GONE);

            mLivePlayer.stopPlay(false);
            mLivePlayer.startPlay(playUrl, 1);
        }
    }

    private void loginTim() {
        // Chains an HTTP status call with IM login. The result must be successful and carry a
        // TimUser, whose id is mapped to an IM id and signed in with its signature; a false result
        // shows a one-device-only notice. HTTP errors also go to the crash reporter.
        mTimHttpQuery.markLogin(false).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
                    @Override
                    public void call(TimHttpQuery.ChangeLoginStatusResult result) {
                        if (result != null) {
                            final TimUser timUser = result.getTimUser();
                            if (result.isResult() && timUser != null) {
                                Log.d(TAG, "tim user: " + timUser.toString());
                                mTimManager.login(
                                        TimUidStrategy.userToTim(timUser.getUserId()),
                                        timUser.getUserSig(),
                                        new TIMCallBack() {
                                            @Override
                                            public void onError(int code, String message) {
                                                Log.w(TAG, "Failed to login tim, code: " + code + ", err: " + message);
                                                mTimStatusView.setText("无法登录聊天服务器，请退出重试");
                                            }

                                            @Override
                                            public void onSuccess() {
                                                Log.d(TAG, "Login tim success");
                                                // onDestroy's logoutTim has already run with
                                                // isTimLogin false, so the IM session is ended here
                                                // instead and none of the state below is set.
                                                if (mDestroyed) {
                                                    TimUtil.logout();
                                                    return;
                                                }
                                                mTimUser = timUser;
                                                isTimLogin = true;

                                                // The listener is added once, and only after login,
                                                // so no messages arrive before mTimUser is set.
                                                if (mTimMessageListenerAdded.compareAndSet(false, true)) {
                                                    Log.d(TAG, "Adding message listener");
                                                    mTimManager.addMessageListener(ShopLivePlayerActivity.this);
                                                }

                                                mLinkMicBtn.setVisibility(View.VISIBLE);

                                                // send login message
                                                sendLoginGreeting();
                                            }
                                        }
                                );

                            } else {
                                Log.w(TAG, "result.isResult = " + result.isResult());
                                mTimStatusView.setText("您的账号只能有一台手机进入聊天室，请退出重试");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w(TAG, "Failed to change tim login status to 1", e);
                        CrashReport.postCatchedException(e);
                        mTimStatusView.setText("无法登录聊天服务器，请退出重试");
                    }
                });
    }

    /**
     * Tells the shop owner this user has joined; a send failure is reported on the status line.
     */
    private void sendLoginGreeting() {
        if (!canSendMessage()) {
            Log.w(TAG, "canSendMessage = false");
            return;
        }

        final UserJoinLiveMessage joinMsg = new UserJoinLiveMessage();
        joinMsg.setUserId(mTimUser.getUserId());

        doSendMessage(joinMsg, new AbstractTimMessageCallback() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.d("TimMessageCallback", String.valueOf(joinMsg) + " sent");
            }

            @Override
            public void onError(int code, String message) {
                Log.w("TimMessageCallback", "Failed to send " + String.valueOf(joinMsg) + ", code: " + code + ", err: " + message);
                mTimStatusView.setText("无法进入聊天服务器，请退出重试");
            }
        });
    }

    /**
     * Called from onDestroy as the counterpart of the join message; a failure gets no handling
     * here beyond the base callback.
     */
    private void sendLeaveLiveMessage() {
        if (!canSendMessage()) {
            Log.w(TAG, "canSendMessage = false");
            return;
        }

        final UserLeaveLiveMessage leaveMsg = new UserLeaveLiveMessage();
        leaveMsg.setUserId(mTimUser.getUserId());

        doSendMessage(leaveMsg, new AbstractTimMessageCallback() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.d("TimMessageCallback", String.valueOf(leaveMsg) + " sent");
            }
        });
    }

    /**
     * If nothing can be sent, a tip says so. The waiting dialog appears only after the send
     * succeeds, and its button sends a cancel request.
     */
    private void sendApplyVideoCallReq() {
        if (!canSendMessage()) {
            Log.w(TAG, "canSendMessage = false");
            tips.show("未能与店铺建立通信");
            return;
        }

        final ApplyVideoCallReq req = new ApplyVideoCallReq();
        req.setApplicantId(mTimUser.getUserId());

        doSendMessage(req, new AbstractTimMessageCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                tips.show("无法发起视频通话申请");
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                mApplyingVideoCallDialog = new AlertDialog.Builder(ShopLivePlayerActivity.this).setMessage("正在申请视频通话…")
                        .setPositiveButton("取消申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCancelVideoCallReq();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private void hideApplyingVideoCallDialog() {
        // The reference is cleared only when the dialog was showing.
        if (mApplyingVideoCallDialog != null && mApplyingVideoCallDialog.isShowing()) {
            mApplyingVideoCallDialog.dismiss();
            mApplyingVideoCallDialog = null;
        }
    }

    /**
     * Tells the shop that the applicant has withdrawn; the waiting dialog is closed by the click
     * on its own button.
     */
    private void sendCancelVideoCallReq() {
        if (!canSendMessage()) {
            Log.w(TAG, "canSendMessage = false");
            return;
        }

        final CancelVideoCallReq req = new CancelVideoCallReq();
        req.setApplicantId(mTimUser.getUserId());

        doSendMessage(req, new AbstractTimMessageCallback() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.d("TimMessageCallback", String.valueOf(req) + " sent");
            }
        });
    }

    private void sendUserLiveInfoMessage() {
        // Also requires push info, since the message carries the viewer's accelerated play URL.
        if (!canSendMessage() || mUserLiveInfo == null) {
            return;
        }

        final UserLiveInfoMessage message = new UserLiveInfoMessage();
        message.setAcceleratePlayUrl(mUserLiveInfo.getAcceleratePlayUrl());

        doSendMessage(message, new AbstractTimMessageCallback() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.d("TimMessageCallback", String.valueOf(message) + " sent");
            }
        });
    }

    private void sendStopVideoCallMessage() {
        if (!canSendMessage()) {
            Log.w(TAG, "canSendMessage = false");
            return;
        }

        // The message carries no user id; doSendMessage addresses it to the shop owner.
        StopVideoCallMessage message = new StopVideoCallMessage();
        doSendMessage(message, new AbstractTimMessageCallback() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.d("TimMessageCallback", "StopVideoCallMessage sent");
            }
        });
    }

    /**
     * False when shopOwnerId is 0 or negative, before IM login, or when the logged-in user is the
     * shop owner. For example, mTimUser with userId 42 and shopOwnerId 42 gives false.
     */
    private boolean canSendMessage() {
        return shopOwnerId > 0L && mTimUser != null && mTimUser.getUserId() != shopOwnerId;
    }

    /**
     * Wraps the body as a single custom element and sends it one-to-one to the shop owner's IM id,
     * passing 5 as the retry count to TimUtil. If addElement returns non-zero, the callback is
     * never invoked.
     */
    private void doSendMessage(TimCustomMessage messageBody, TIMValueCallBack<TIMMessage> callback) {
        TIMMessage message = new TIMMessage();
        if (message.addElement(messageBody.toTIMCustomElem()) != 0) {
            Log.w(TAG, "Failed to add custom elem");

        } else {
            TimUtil.sendMessageWithRetry(
                    TIMConversationType.C2C,
                    TimUidStrategy.userToTim(shopOwnerId),
                    message,
                    5,
                    callback
            );
        }
    }

    /**
     * Follows the same pattern as doSendMessage, but sends a group text message to the joined
     * room. With no room, or when the element cannot be added, the callback is never invoked.
     */
    private void sendTextMessage(String messageContent, TIMValueCallBack<TIMMessage> callback) {
        if (StringUtil.isBlank(mChatRoomId)) {
            return;
        }

        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(messageContent);

        final TIMMessage timMessage = new TIMMessage();
        if (timMessage.addElement(textElem) != 0) {
            Log.w(TAG, "Failed to add text elem");

        } else {
            TimUtil.sendMessageWithRetry(
                    TIMConversationType.Group,
                    mChatRoomId,
                    timMessage,
                    5,
                    callback
            );
        }
    }

    /**
     * Results are observed on the io scheduler because they are only logged. The HTTP logout runs
     * whenever the user is logged in, while the IM logout follows only a successful login in this
     * activity.
     */
    private void logoutTim() {
        if (LoginUtil.isLogined(this)) {
            mTimHttpQuery.markLogout().observeOn(Schedulers.io())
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

        if (isTimLogin) {
            TimUtil.logout();
        }
    }
}
