/*
 * Obtains one image file for an activity, from the camera or from a single-pick gallery selector,
 * optionally cropped, and hands it to a callback. A doCamera or doSelectPic call clears both temp
 * files, stores the callback and crop flags, and starts the other screen; the owning activity must
 * then forward its onActivityResult here. Results go to cropping, which returns through
 * onActivityResult again, or to compressImage, which re-encodes large files on a background thread
 * before performCallback posts the file to the UI thread. The flags and temp files are shared, so
 * one request should finish before the next starts.
 */
package hk.com.quaroren.client.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.business.SaveFile2SdcardUtil;
import hk.com.quaroren.client.commonlib.IOUtil;
import hk.com.quaroren.client.commonlib.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Widget to take care of select/take picture thing
 */
public class GetImageTools {
    private static final String TAG = GetImageTools.class.getSimpleName();

    /**
     * Default size limit in KB, used when the constructor gets zero or less.
     */
    private static final int IMAGE_FILE_MAX_SIZE_KB = 200;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * not clash with codes the owning activity uses for itself.
     */
    private static final int REQ_PICK_PHOTO = 1004;
    private static final int REQ_TAKE_PHOTO = 1005;
    private static final int REQ_CROP_PHOTO = 1006;

    /**
     * Both names come from imageFileName, so two instances built with the same name share, and
     * delete, the same files.
     */
    private File             cameraTempFile = null;   // 相机 照片临时文件
    private File             cropTempFile   = null;   // 裁剪临时文件

    private BaseActivity     mActivity      = null;
    private GetImageCallback mCallback      = null;
    /**
     * mNeedCrop and mCropSquare hold the choice of the latest doCamera or doSelectPic call and are
     * read when its result comes back.
     */
    private boolean          mNeedCrop      = false;
    private boolean          mCropSquare      = false;
    private int              mImgFileMaxKB = IMAGE_FILE_MAX_SIZE_KB;

    public interface GetImageCallback {
        /**
         * Callback when get image file.
         * This method run in Main/UI thread.
         */
        void handleGetImageResult(File imgFile);
    }

    /**
     * imageFileName becomes part of both temp names, e.g. "avatar" gives camera_avatar.jpg and
     * crop_avatar.jpg in the save root directory.
     */
    public GetImageTools(BaseActivity activity, String imageFileName, int fileSizeKB) {
        mActivity = activity;
        cameraTempFile = new File(SaveFile2SdcardUtil.getSaveFileRootDirectory() + "/camera_" + imageFileName + ".jpg");
        cropTempFile = new File(SaveFile2SdcardUtil.getSaveFileRootDirectory() + "/crop_" + imageFileName + ".jpg");

        // E.g. 0 or -5 falls back to 200 KB.
        if (fileSizeKB > 0) {
            mImgFileMaxKB = fileSizeKB;
        }
        else {
            mImgFileMaxKB = IMAGE_FILE_MAX_SIZE_KB;
        }
    }

    /**
     * Must be called from the owning activity's onActivityResult with the same arguments; results
     * other than RESULT_OK, such as a cancelled camera, are ignored and no callback fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(requestCode: " + requestCode + ", resultCode: " + resultCode + ")");
        if (resultCode == Activity.RESULT_OK) { // 处理相机或相册返回结果
            Uri uri = null;
            switch (requestCode) {
                case REQ_PICK_PHOTO:
                    // A content URI, not a file path, so it is either handed to the cropper or
                    // first copied into cropTempFile.
                    uri = data.getData();
                    if (mNeedCrop) {
                        cropPicture(uri);
                    }
                    else {
                        compressSelectedImage(uri);
                    }
                    break;

                case REQ_SELECT_PHOTO:
                    // === Note: Design For Photo Selection from MultiImageSelector ===
                    final List<String> pathList = data.getStringArrayListExtra("select_result");
                    Uri selectedImage = Uri.fromFile(new File(pathList.get(0)));
                    if (mNeedCrop) {
                        cropPicture(selectedImage);
                    }
                    else {
                        compressSelectedImage(selectedImage);
                    }
                    break;

                case REQ_CROP_PHOTO:
                // The Crop library's own request code, since cropPicture starts cropping through
                // Crop.start rather than with REQ_CROP_PHOTO.
                case Crop.REQUEST_CROP:
                    // The crop screen writes its output into cropTempFile; if nothing was written,
                    // no callback fires.
                    if (cropTempFile.exists()) {
                        compressImage(cropTempFile);
                    }
                    break;

                case REQ_TAKE_PHOTO:
                    // The camera writes into the cameraTempFile given as EXTRA_OUTPUT in doCamera;
                    // if that file is missing nothing is returned.
                    if (cameraTempFile.exists()) {
                        Log.d(TAG, "cameraTempFile size: " + cameraTempFile.length());
                        if (mNeedCrop) {
                            Uri photoUri = Uri.fromFile(cameraTempFile);
                            cropPicture(photoUri);
                        }
                        else {
                            if (mCallback != null) {
                                compressImage(cameraTempFile);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Copies the picked image's bytes into cropTempFile so compressImage can work on a real file,
     * leaving the source untouched.
     */
    private void compressSelectedImage(Uri selectedImage) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = mActivity.getContentResolver().openInputStream(selectedImage);
            // openInputStream may return null; then nothing is copied, and since the temp file was
            // deleted when the request started, no callback fires.
            if (in != null) {
                out = new FileOutputStream(cropTempFile);
                IOUtil.copy(in, out);
            }
        }
        catch (IOException e) {
            // Removes a partly written copy so the exists() check below can't pass on a broken
            // file.
            cropTempFile.delete();
            Toast.makeText(mActivity, "无法处理图片", Toast.LENGTH_SHORT).show();
        }
        finally {
            IOUtil.closeQuietly(out);
            IOUtil.closeQuietly(in);
        }

        if (cropTempFile.exists()) {
            compressImage(cropTempFile);
        }
    }

    /**
     * Files under 512 KB (524288 bytes) go to the callback unchanged; larger ones are compressed
     * in place, overwriting the same path, with mImgFileMaxKB as the size limit.
     */
    private void compressImage(final File tmpFile) {
        if (tmpFile.length() < 512*1024) {
            performCallback(tmpFile);
        }
        else {
            final String filePath = tmpFile.getAbsolutePath();
            // compress image in background
            new Thread() {
                @Override
                public void run() {
                    try {
                        ImageUtil.compressImageTo(filePath, filePath, mImgFileMaxKB);
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to save compressed image to " + filePath, e);
                    }
                    // Runs even after a failed compression, so the callback then receives the
                    // uncompressed file.
                    performCallback(tmpFile);
                }
            }.start();
        }
    }

    /**
     * Posts to the UI thread because compressImage may call this from its worker thread; mCallback
     * is read when the post runs, so it goes to whichever callback is stored at that moment.
     */
    private void performCallback(final File tmpFile) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.handleGetImageResult(tmpFile);
                }
            }
        });
    }

    /**
     * 检测本地临时文件是否存在，存在则删除
     */
    private void chkAndDelExistsFiles() {
        // Deleting old files first keeps a stale photo or crop from passing the exists() checks in
        // onActivityResult.
        if (cameraTempFile != null && cameraTempFile.exists()) {
            cameraTempFile.delete();
        }

        if (cropTempFile != null && cropTempFile.exists()) {
            cropTempFile.delete();
        }
    }

    /**
     * 调用照相机拍照
     */
    public void doCamera(GetImageCallback callback) {
        // Defaults to cropping with a free aspect ratio.
        doCamera(callback, true);
    }

    /**
     *
     * 调用照相机拍照
     * @param needCrop 是否需要裁剪
     */
    public void doCamera(GetImageCallback callback, boolean needCrop) {
        doCamera(callback, needCrop, false);
    }

    /**
     *
     * 调用照相机拍照
     * @param needCrop 是否需要裁剪
     * @param cropSquare 是否裁剪为正方形
     */
    public void doCamera(GetImageCallback callback, boolean needCrop, boolean cropSquare) {
        chkAndDelExistsFiles();

        mCallback = callback;
        mNeedCrop = needCrop;
        mCropSquare = cropSquare;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
        mActivity.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    /**
     *
     * 裁剪picture
     */
    private void cropPicture(Uri uri) {
        // Crop reads from uri and writes to cropTempFile; its result comes back under
        // Crop.REQUEST_CROP.
        Crop crop = Crop.of(uri, Uri.fromFile(cropTempFile));
        if (mCropSquare) {
            crop = crop.asSquare();
        }
        crop.start(mActivity);
    }

    /**
     * 调用相册选择图片
     */
    public void doSelectPic(GetImageCallback callback) {
        doSelectPic(callback, true);
    }

    /**
     * 调用相册选择图片
     *
     * @param needCrop 是否需要裁剪
     */
    public void doSelectPic(GetImageCallback callback, boolean needCrop) {
        doSelectPic(callback, needCrop, false);
    }

    /**
     * Also matched in onActivityResult, so it must differ from the other request codes here.
     */
    private static final int REQ_SELECT_PHOTO = 1008;   // 相册图片resultcode
    public void doSelectPic(GetImageCallback callback, boolean needCrop, boolean cropSquare) {
        chkAndDelExistsFiles();

        mCallback = callback;
        mNeedCrop = needCrop;
        mCropSquare = cropSquare;

        // Only can select single photo
        MultiImageSelector selector = MultiImageSelector.create();
        selector.single();

        // Start selection
        selector.start(mActivity, REQ_SELECT_PHOTO);
    }

    /**
     * 获取图片本地path路径
     */
    private String getImagePath(Uri uri, Activity activity) {
        // Reads the DATA column of the first row for uri; any exception while querying or reading
        // makes the method return null.
        String selectedImagePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        try {
            Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columIndex = cursor.getColumnIndex(filePathColumn[0]);
            selectedImagePath = cursor.getString(columIndex);

            cursor.close();
        }
        catch (Exception e) {
            Log.e(TAG, "getImagePath exception: ", e);
            selectedImagePath = null;
        }
        return selectedImagePath;
    }

    /**
     * 从相册加载图片并保存到文件
     */
    @SuppressWarnings("deprecation")
    private void loadPicasaImageFromGalley(final GetImageCallback callback, final Uri uri, final String saveFilePath,
            final Activity activity) {
        // Without a callback there is nothing to report, so no query or decode is done.
        if (callback == null) {
            return;
        }

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            // The image is decoded only when the query result has a DISPLAY_NAME column.
            if (columnIndex != -1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = android.provider.MediaStore.Images.Media.getBitmap(
                                    activity.getContentResolver(), uri);
                            if (bitmap != null) {
                                // The bitmap is saved and recycled before the callback, which here
                                // runs on the worker thread, not the UI thread.
                                ImageUtil.saveBitmap2File(bitmap, saveFilePath);
                                bitmap.recycle();

                                callback.handleGetImageResult(new File(saveFilePath));
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "get bitmap exception: ", e);
                        }
                    };
                }).start();
            }

            // The cursor is closed right away, while decoding continues on its own thread using
            // only uri.
            cursor.close();
        }
    }
}
