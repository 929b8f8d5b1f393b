/*
 * Downloads a new APK in the background with resume support, then hands it to the system
 * installer. The constructor derives three cache paths from the version name: a .tmp file that
 * receives bytes, a .apk file it is renamed to, and a .info file holding a serialized
 * DownloadResumeInfo. In doInBackground, getFileInfo first fetches the remote length. getTempFile
 * then loads or rebuilds resumeInfo and positions the temp file, and a ranged GET streams the
 * remaining bytes while publishing percentages. finishDownload sets mDownloadOk, which
 * onPostExecute reads to choose between installing and showing an error; every cancel path saves
 * resumeInfo for the next run instead.
 */
package hk.com.quaroren.client.activity.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.business.model.ChkUpgradeResponseData;
import hk.com.quaroren.client.commonlib.IOUtil;
import hk.com.quaroren.client.commonlib.TipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载新版本 apk（支持断点续传），下载完成后启动安装
 */
public class ApkUpdateAsyncTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = ApkUpdateAsyncTask.class.getSimpleName();

    private static final String APK_NAME_PREFIX = "quaroren_";

    private String mVersion = "";
    private static final int PROGRESS_MAX = 100;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int. getTempFile discards resume
     * data whose timestamp is further than this from now, in either direction.
     */
    private static final long DOWNLOAD_FILE_VALID_MAX_MILLIS = 24 * 3600 * 1000; // 下载文件一天内有效
    /**
     * Created or loaded only in getTempFile, so doInBackground must call that before reading
     * getDownloadedSize. It is updated after every chunk and written to disk by saveResumeInfo.
     */
    private DownloadResumeInfo resumeInfo = null;

    private Context context = null;
    private ProgressDialog progressDialog = null;

    private String downloadUrl = "";
    private String tmpPath = "";
    private String apkPath = "";
    /**
     * Path of the .info file, not a FileInfo object; doInBackground has a local FileInfo of the
     * same name that hides it.
     */
    private String fileInfo = "";
    private boolean mDownloadOk = false;

    /**
     * With chkVerData null, mVersion and downloadUrl stay "", so the paths become quaroren_.tmp
     * and so on, and URL creation fails later. For version "2.1.0" the paths are
     * <cache>/quaroren_2.1.0.tmp, .apk and .info.
     */
    public ApkUpdateAsyncTask(Context context, ChkUpgradeResponseData chkVerData) {
        this.context = context;
        if (chkVerData != null) {
            mVersion = chkVerData.getNewVersionName();
            downloadUrl = chkVerData.getDownloadUrl();
        }
        String cacheDir = getCacheDirectory(context).getPath();
        tmpPath = cacheDir + "/" + APK_NAME_PREFIX + mVersion + ".tmp";
        apkPath = cacheDir + "/" + APK_NAME_PREFIX + mVersion + ".apk";
        fileInfo = cacheDir + "/" + APK_NAME_PREFIX + mVersion + ".info";
        mDownloadOk = false;
    }

    @Override
    protected String doInBackground(String... arg0) {
        URL url = null;
        try {
            // A malformed URL returns without setting mDownloadOk, so onPostExecute shows the
            // error dialog.
            url = new URL(downloadUrl);
        } catch (Exception e) {
            Log.e(TAG, "生成URL(" + downloadUrl + ")出错：", e);
            return null;
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // setFollowRedirects is a static HttpURLConnection setting, so it applies to every
            // connection in the process.
            urlConnection.setFollowRedirects(true);
            urlConnection.setConnectTimeout(5000); // 超时：5秒钟
            urlConnection.setReadTimeout(10000); // 读取数据超时：10秒钟
            // A separate connection is used only to learn the total length, which getTempFile
            // needs to validate resume data and size the file.
            FileInfo fileInfo = getFileInfo(url);
            // Besides opening the file, this sets resumeInfo, which the next lines depend on.
            RandomAccessFile randomFile = getTempFile(context, fileInfo);
            int len = -1;

            int length = resumeInfo.getDownloadedSize();
            byte[] tmpByte = new byte[8 * 1024];
            String startPos = "" + (length) + "-";
            String endPos = resumeInfo.getFileSize() + "";
            // Example: with 1,048,576 of 5,000,000 bytes already saved, the header is
            // "bytes=1048576-5000000", so only the rest is requested.
            urlConnection.setRequestProperty("Range", "bytes=" + startPos + endPos);
            InputStream input;
            try {
                // This sends the request. On failure, the file and connection are closed before
                // rethrowing to the outer IOException handler.
                input = urlConnection.getInputStream();
            } catch (IOException e) {
                randomFile.close();
                urlConnection.disconnect();
                throw e;
            }
            try {
                // Only relevant when resuming: if the server ignores Range and answers 200 with
                // the whole body, writing restarts at offset 0 instead of appending a duplicate.
                if (length > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器未按 Range 返回，从头重新写入
                    length = 0;
                    randomFile.seek(0);
                }
                // The loop ends on end of stream or cancellation; a cancelled loop exits normally,
                // and the isCancelled check below then skips the rename.
                while (!this.isCancelled() && (len = input.read(tmpByte, 0, tmpByte.length)) != -1) {
                    randomFile.write(tmpByte, 0, len);
                    length += len;
                    // Keeping the offset current means saveResumeInfo always records how many
                    // bytes are actually on disk.
                    resumeInfo.setDownloadedSize(length);
                    // Float math avoids int overflow of 100 * length. Example: 2,500,000 of
                    // 5,000,000 bytes gives 100 * 2500000 / 5000000 = 50.
                    int process = (int) ((float) PROGRESS_MAX * length / fileInfo.fileSize);
                    publishProgress(process);
                }
                Log.d(TAG, "downloadFileFromURL over len =" + length);

            } catch (Exception e) {
                Log.d(TAG, "downloadFileFromURL  exception: ", e);
                // Cancelling makes the framework call onCancelled instead of onPostExecute, and
                // the saved resume info lets the next attempt continue from the last written byte.
                cancel(true);
                String tip = "更新失败，请稍后再试";
                TipUtil.tipDescription(context, tip);
                Log.e(TAG, "下载文件[" + url + "]失败：", e);
                saveResumeInfo();
                CrashReport.postCatchedException(e);
                return null;
            } finally {
                // Runs on both success and failure, including before the return in the catch
                // block.
                input.close();
                randomFile.close();
            }
            // Only an uncancelled, fully read stream reaches the rename; otherwise the .tmp and
            // .info files stay for resuming.
            if (!isCancelled()) {
                finishDownload();
            }

        } catch (IOException e) {
            Log.e(TAG, "下载文件[" + downloadUrl + "]失败：", e);
            CrashReport.postCatchedException(e);
            cancel(true);
            String tip = "更新失败，请稍后再试";
            TipUtil.tipDescription(context, tip);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "下载文件[" + downloadUrl + "]信息失败：", e);
            CrashReport.postCatchedException(e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Created lazily on the UI thread at the first progress value, so no dialog appears if the
        // download fails before any bytes arrive.
        if (progressDialog == null) {
            Log.d(TAG, "onProgressUpdate");
            progressDialog = new ProgressDialog(context);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Ends the whole app process if the dialog is cancelled; with
                    // setCancelable(false) below, the back key and outside touches do not trigger
                    // it.
                    Process.killProcess(Process.myPid());
                }
            });
            progressDialog.setButton("取 消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The background loop sees isCancelled and stops, and the saved offset allows
                    // resuming later.
                    cancel(true);
                    saveResumeInfo();
                    progressDialog.dismiss();
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("正在更新...");
            progressDialog.setMax(PROGRESS_MAX);
            progressDialog.show();
        }
        Integer download = values[0];
        progressDialog.setProgress(download.intValue());
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Log.d(TAG, "================================================");
        Log.d(TAG, "<><><><><><><><><><><><><><><><><><><><><><><><>");
        Log.d(TAG, "    start install new version (" + mDownloadOk + ")");
        Log.d(TAG, "    path: " + apkPath);
        Log.d(TAG, "<><><><><><><><><><><><><><><><><><><><><><><><>");
        Log.d(TAG, "================================================");

        if (mDownloadOk) {
            if (Build.VERSION.SDK_INT > 23) {
                File apkFile = new File(apkPath);
                Uri apkUri = FileProvider.getUriForFile(this.context,
                        "hk.com.quaroren.client.fileprovider", apkFile);
                Log.d(TAG, "apk uri: " + apkUri);
                Intent install = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces any flags, so the read grant is added afterwards with
                // addFlags.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                this.context.startActivity(install);
            } else {
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri apkUri = Uri.fromFile(new File(apkPath));
                Log.d(TAG, "apk uri: " + apkUri);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        } else {
            showDownloadError();
        }
    }

    /**
     * 弹出对话框提示下载失败
     */
    private void showDownloadError() {
        String errMessage = "访问下载服务器失败，请稍后再试";
        new AlertDialog.Builder(context).setTitle("错误提示").setMessage(errMessage)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Saves the current offset so a later attempt can resume from it.
                        cancel(true);
                        saveResumeInfo();
                        Log.d(TAG, "update fail click");
                    }
                }).show();
    }

    /**
     * Opens a connection only to read Content-Length, which is -1 when the server does not send
     * one; on IOException fileSize stays at its default 0.
     */
    private FileInfo getFileInfo(URL url) {
        FileInfo mFileInfo = new FileInfo();
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setFollowRedirects(true);
            urlConnection.setConnectTimeout(5000); // 超时：5秒钟
            urlConnection.setReadTimeout(10000); // 读取数据超时：10秒钟
            mFileInfo.fileSize = urlConnection.getContentLength();
            urlConnection.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "获取文件[" + url + "]信息失败：", e);
        }
        return mFileInfo;
    }

    /**
     * Resumes only when both the .info and .tmp files exist, the info deserializes, it is under a
     * day old, and the recorded size equals the current remote size. Otherwise it starts over at
     * offset 0. Example: info 3 hours old with 1,200,000 of a matching 5,000,000 bytes seeks to
     * 1,200,000, while info 25 hours old resets to 0.
     */
    private RandomAccessFile getTempFile(Context context, FileInfo fileInfo) throws IOException, ClassNotFoundException {
        File tmpFile = new File(tmpPath);
        File infoFile = new File(this.fileInfo);
        if (infoFile.exists()) {
            if (tmpFile.exists()) {
                // 如果有文件，就读入已下载 文件的长度
                FileInputStream fis = new FileInputStream(this.fileInfo);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(fis);
                    // A read failure is only logged and leaves resumeInfo as it was, so a fresh
                    // record is built below.
                    resumeInfo = (DownloadResumeInfo) ois.readObject();
                } catch (Exception e) {
                    Log.w(TAG, "Failed to read resume info", e);
                } finally {
                    // Closing the ObjectInputStream also closes fis; fis is closed directly only
                    // when the wrapper was never built.
                    if (ois != null) {
                        ois.close();
                    } else {
                        fis.close();
                    }
                }
                if (resumeInfo != null) {
                    // 检查续传信息是否仍然有效
                    long curTime = System.currentTimeMillis();
                    long timeDiff = Math.abs(curTime - resumeInfo.getGenerateTime());
                    if (timeDiff > DOWNLOAD_FILE_VALID_MAX_MILLIS || fileInfo.fileSize != resumeInfo.getFileSize()) {
                        resumeInfo = null;
                    }
                }
            }
        }
        // 如果没有找到续传文件，或者续传文件已经过期
        if (resumeInfo == null) {
            resumeInfo = new DownloadResumeInfo();
            resumeInfo.setFileName(APK_NAME_PREFIX + mVersion + ".apk");
            resumeInfo.setFileSize(fileInfo.fileSize);
            resumeInfo.setVersion(mVersion);
            resumeInfo.setDownloadedSize(0);
        }
        if (!tmpFile.exists()) {
            tmpFile.createNewFile();
        }
        // 自己动手解决续传问题
        RandomAccessFile randomFile = new RandomAccessFile(tmpFile, "rwd");
        // Sizes the file to the full remote length before seeking to the resume offset.
        randomFile.setLength(fileInfo.fileSize);
        randomFile.seek(resumeInfo.getDownloadedSize());

        return randomFile;
    }

    /**
     * Serializes resumeInfo to the .info path and returns true only if the write completed; it
     * does nothing when resumeInfo is null, and no caller checks the result.
     */
    private boolean saveResumeInfo() {
        boolean bSaveOk = false;
        if (resumeInfo != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileInfo);
                ObjectOutputStream oos = new ObjectOutputStream(out);
                oos.writeObject(resumeInfo);
                // Closing the object stream flushes its buffered data; out is closed again quietly
                // in finally to cover the failure path.
                oos.close();
                bSaveOk = true;
            } catch (Exception e) {
                Log.e(TAG, "save file info exception: ", e);
            } finally {
                IOUtil.closeQuietly(out);
            }
        }
        return bSaveOk;
    }

    /**
     * 下载完成，重命名文件，以便安装
     */
    private void finishDownload() {
        File tmpFile = new File(tmpPath);
        File apkFile = new File(apkPath);
        File infoFile = new File(fileInfo);
        // Deleting the record means a later run for this version starts fresh rather than resuming
        // a finished download.
        infoFile.delete();
        tmpFile.renameTo(apkFile);
        mDownloadOk = true;
    }

    @SuppressWarnings("unused")
    private String getSaveFileRootDirectory() {
        String path = Environment.getExternalStorageDirectory().getPath();
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            Log.e(TAG, "mkdir: " + path + " exception: ", e);
        }
        return path;
    }

    private class FileInfo {
        int fileSize;
    }

    /**
     * Prefers the app's external cache when external storage is mounted and falls back to the
     * internal cache; it can still return null.
     */
    private static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            Log.d(TAG, "appCacheDir = getExternalCacheDir(context)");
            appCacheDir = getExternalCacheDir(context);
        }

        if (appCacheDir == null) {
            Log.d(TAG, "appCacheDir = context.getCacheDir()");
            appCacheDir = context.getCacheDir();
        }

        if (appCacheDir == null) {
            Log.w(TAG, "Can't define system cache directory! The app should be re-installed.");
        } else {
            Log.d(TAG, "getCacheDirectory: " + appCacheDir.getPath());
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        // Builds <external storage>/Android/data/<package>/cache by hand instead of asking Context
        // for it.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w("UpdateFun TAG", "Unable to create external cache directory");
                return null;
            }
            try {
                // The .nomedia marker keeps media scanners out of the folder; failing to create it
                // is only logged, and the directory is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i("UpdateFun TAG", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }
}
