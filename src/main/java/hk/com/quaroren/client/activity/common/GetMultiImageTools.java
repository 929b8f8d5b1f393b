/*
 * Lets an activity pick one or several gallery images through the selector library and returns
 * compressed copies as files. startSelectImages or startSelectSingleImage stores the callback and
 * opens the selector, and the owning activity must forward its onActivityResult here. Each picked
 * path is compressed on an IO thread into its own new temp file, the files are gathered in pick
 * order, and the list reaches the callback on the main thread. Any compression error stops the
 * batch and shows a toast instead.
 */
package hk.com.quaroren.client.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import hk.com.quaroren.client.business.SaveFile2SdcardUtil;
import hk.com.quaroren.client.commonlib.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.nereo.multi_image_selector.MultiImageSelector;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Widget to take care of select multiple images thing
 */
public class GetMultiImageTools {
    private static final String TAG = GetMultiImageTools.class.getSimpleName();

    public interface GetMultiImageCallback {
        /**
         * Callback when get image file.
         * This method run in Main/UI thread.
         */
        void onImagesSelected(List<File> imgFiles);
    }

    private Activity mActivity;
    private GetMultiImageCallback mCallback;
    /**
     * Size limit passed to ImageUtil.compressImageTo for every picked image.
     */
    private int mMaxFileSize;

    public GetMultiImageTools(Activity activity, int maxFileSize) {
        mActivity = activity;
        mMaxFileSize = maxFileSize;
    }

    /**
     * Generate a tmp file path and return it.
     */
    private String createTmpFilePath() {
        // Time in milliseconds plus a random number below 1000000 makes clashes within one batch
        // unlikely, e.g. tmp_multi_image_<millis>_42.jpg; these files are not deleted here.
        return SaveFile2SdcardUtil.getSaveFileRootDirectory() + "/tmp_multi_image_" + System.currentTimeMillis() + "_" + sRandom.nextInt(1000000) + ".jpg";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed selections are ignored and the callback is not called.
        if (resultCode == Activity.RESULT_OK) { // 处理相机或相册返回结果
            switch (requestCode) {
                case REQ_SELECT_MULTI_PHOTO:
                    // === Note: Get feedback from MultiImageSelector ===
                    final List<String> pathList = data.getStringArrayListExtra("select_result");
                    Log.d(TAG, "selected image paths: " + TextUtils.join(", ", pathList));
                    handlePickImagesResult(pathList);
                    break;
            }
        }
    }

    private static Random sRandom = new Random();
    /**
     * Originals are never overwritten; each one is compressed into a fresh temp path.
     */
    private void handlePickImagesResult(final List<String> pathList) {
        // === Note: Nice Api with Rx ===
        final List<File> initialImages = new ArrayList<>();
        Observable.from(pathList)
        .map(new Func1<String, String>() {
            @Override
            public String call(String path) {
                String targetPath = createTmpFilePath();
                try {
                    Log.d(TAG, "compress " + path + " to " + targetPath);
                    ImageUtil.compressImageTo(path, targetPath, mMaxFileSize);
                } catch (IOException e) {
                    Log.w(TAG, "failed to compress image", e);
                    // Wraps the checked IOException so it travels down the stream; one failing
                    // image ends the whole batch in the error handler.
                    throw Exceptions.propagate(e);
                }
                return targetPath;
            }
        })
        .reduce(initialImages, new Func2<List<File>,String,List<File>>() {
            @Override
            public List<File> call(List<File> oldItems, String f) {
                List<File> list = new ArrayList<File>(oldItems);
                list.add(new File(f));
                return list;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<File>>() {
            @Override
            public void call(List<File> selectedImages) {
                Log.d(TAG, ">> GET RESULT! << File images: " + selectedImages.size());
                if (mCallback != null) {
                    mCallback.onImagesSelected(selectedImages);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.w(TAG, "Failed to handle multiple images selection", throwable);
                Toast.makeText(mActivity, "压缩图片失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static final int REQ_SELECT_MULTI_PHOTO = 1007;   // 相册图片resultcode
    /**
     * Select images from photos
     */
    public void startSelectImages(GetMultiImageCallback callback) {
        mCallback = callback;

        MultiImageSelector selector = MultiImageSelector.create();
        selector.multi(); // multiple mode
        // At most 36 images per selection.
        selector.count(36); // max select image size
        selector.start(mActivity, REQ_SELECT_MULTI_PHOTO);
    }

    /**
     * Select single image from photos
     */
    public void startSelectSingleImage(GetMultiImageCallback callback) {
        mCallback = callback;

        MultiImageSelector selector = MultiImageSelector.create();
        selector.single(); // single mode

        // Start selection
        selector.start(mActivity, REQ_SELECT_MULTI_PHOTO);
    }
}
