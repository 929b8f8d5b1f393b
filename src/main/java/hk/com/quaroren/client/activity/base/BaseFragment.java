/*
 * Base fragment for the app's screens. It registers a broadcast receiver on the host activity in
 * onCreate and unregisters it in onDestroy, logging failures instead of throwing. It records the
 * visibility hint, shows and hides one shared loading dialog, and opens the photo viewer.
 * Subclasses call the dialog helpers in pairs, and the fragment must have an activity whenever a
 * dialog is created.
 */
package hk.com.quaroren.client.activity.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import hk.com.quaroren.client.activity.common.PhotoViewActivity_;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.ArrayList;

/**
 * 底层的fragment基类
 */
public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    private boolean mIsVisible;
    private BroadcastReceiver mReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * 加载进度条
     */
    protected ProgressDialog mLoadingProgress = null;

    /**
     * Registration needs getActivity(), which is normally non-null by onCreate; any failure is
     * only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example after a failed registerReceiver. Catching it lets destruction
        // continue.
        try {
            FragmentActivity activity = getActivity();
            if(activity!=null){
                activity.unregisterReceiver(mReciever);
            }
        } catch (Exception e) {
            Log.e(TAG, "unregister receiver mReciever exception: ", e);
        }
        // super.onDestroy() is only called while the fragment still has a host
        if (getHost() != null) {
            super.onDestroy();
        }
    }

    /**
     * mIsVisible keeps the last hint a pager or host passed in, so it starts false until a hint
     * arrives.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIsVisible = isVisibleToUser;
    }

    /**
     * If getActivity() is null or registration throws, the exception is logged and the receiver
     * stays unregistered. The catch in onDestroy then absorbs the failing unregister.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        try {
            getActivity().registerReceiver(mReciever, intentFilter);
        } catch (Exception e) {
            Log.e(TAG, "register receiver mReciever exception: ", e);
        }
    }

    /**
     * displayIndex is passed through unchecked and selects which entry of imgUrlList the viewer
     * opens on.
     */
    protected void gotoSlideShowImgPage(int displayIndex, ArrayList<String> imgUrlList) {
        PhotoViewActivity_.intent(getActivity()).imgUrlList(imgUrlList).displayIndex(displayIndex).start();
    }

    /**
     * The dialog is created lazily. While it is showing, later calls do nothing, including
     * changing the message. A null or blank msg falls back to the default loading text.
     */
    public void showLoadingProgress(String msg) {
        if (mLoadingProgress == null) {
            mLoadingProgress = new ProgressDialog(getActivity());
        }
        if (!mLoadingProgress.isShowing()) {
            if (StringUtil.isBlank(msg))
                mLoadingProgress.setMessage("正在加载…");
            else
                mLoadingProgress.setMessage(msg);
            mLoadingProgress.show();
        }
    }

    public void showLoadingProgress() {
        showLoadingProgress(null);
    }

    /**
     * The reference is dropped even when the dialog was not showing, and dismiss errors are
     * ignored. The next show therefore builds a fresh dialog on the current activity.
     */
    public void hideLoadingProgress() {
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            try {
                mLoadingProgress.dismiss();
            } catch (Exception e) {

            }
        }
        mLoadingProgress = null;
    }

    /**
     * Empty hook that subclasses override to react when their main tab is displayed.
     */
    public void onMainTabShown() {
    }
}
