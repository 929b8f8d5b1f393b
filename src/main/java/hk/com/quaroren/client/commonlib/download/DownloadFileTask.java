/*
 * Downloads one file over HTTP on a background thread into a ".tmp" sibling of the target path,
 * resuming from a byte offset kept in a FileDownloadingInfo record that is saved after every
 * write. doInBackground calls downloadFile, which probes the size with up to three tries of
 * getRealFileSize, opens the temp file through getTempFile, requests a byte range and copies 8 KB
 * chunks. The volatile downloadContinue flag is set true in onPreExecute and can be cleared from
 * another thread by setDownloadContinue or cancelDownload, which stops the loop as a pause.
 * cancelDownload also marks the files for deletion in onPostExecute, and results reach the
 * callback on the UI thread through onProgressUpdate and onPostExecute.
 */
package hk.com.quaroren.client.commonlib.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hk.com.quaroren.client.commonlib.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = DownloadFileTask.class.getSimpleName();
	public static final int PROGRESS_MAX = 100;

	public static final int DOWNLOAD_RESULT_SUCCESS = 0;
	public static final int DOWNLOAD_RESULT_FAILED = 1;
	public static final int DOWNLOAD_RESULT_PAUSED = 2;

	public interface DownloadFileCallback {
		void callbackProgressUpdate(Integer downloadPercent,
				FileDownloadingInfo fileDownloadingInfo);

		void callbackRunComplete(int downloadResult,
				FileDownloadingInfo fileDownloadingInfo);
	}

	private Context ctx = null;
	private DownloadFileCallback callback = null;

	/**
	 * Starts as FAILED so that any early return that does not set it reports failure;
	 * onPostExecute hands it to the callback.
	 */
	private int downloadResult = DOWNLOAD_RESULT_FAILED;
	/**
	 * Read by the worker loop and written from other threads, hence volatile; it stays false until
	 * onPreExecute runs.
	 */
	private volatile boolean downloadContinue = false;

	private long fileRealSize = 0;

	private String fileUrl = "";
	private String localSavePath = "";
	private String tmpFileSavePath = "";

	private String downloadingFileName = "";

	private FileDownloadingInfo fileDownloadingInfo = null;

	/**
	 * Set only by cancelDownload and consumed once in onPostExecute.
	 */
	private boolean deleteAllFiles = false;

	public DownloadFileTask(Context ctx, DownloadFileCallback callback,
			String fileUrl, String localSavePath, String downloadingFileInfoName) {
		this.ctx = ctx;
		this.callback = callback;
		this.fileUrl = fileUrl;
		this.localSavePath = localSavePath;
		// Bytes go to this path and are renamed to localSavePath only when the saved byte count
		// equals the probed size.
		this.tmpFileSavePath = this.localSavePath + ".tmp";
		this.downloadingFileName = downloadingFileInfoName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		downloadContinue = true;
	}

	@Override
	protected String doInBackground(String... params) {
		// Without a Context the saved progress can be neither read nor written, so the task fails
		// at once.
		if (ctx == null) {
			downloadResult = DOWNLOAD_RESULT_FAILED;
			return null;
		}

		return downloadFile();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (callback != null) {
			callback.callbackProgressUpdate(values[0], fileDownloadingInfo);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		downloadContinue = false;
		if (deleteAllFiles) {
			deleteAllFiles = false;
			deleteAllFiles();
		}
		if (callback != null) {
			callback.callbackRunComplete(downloadResult, fileDownloadingInfo);
		}
	}

	private String downloadFile() {

		URL url = null;
		HttpURLConnection httpConnection = null;
		RandomAccessFile file = null;
		InputStream is = null;
		int count = 0;

		try {
			// A zero or negative size means no usable length after three probes (a non-200 reply,
			// an error or a missing Content-Length), and the download fails.
			fileRealSize = getFileSize();
			if (fileRealSize <= 0) {
				downloadResult = DOWNLOAD_RESULT_FAILED;
				return null;
			}

			url = new URL(fileUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			// This static call turns off automatic redirects for every HttpURLConnection; the
			// probe has already replaced fileUrl with any 302 target.
			HttpURLConnection.setFollowRedirects(false);
			httpConnection.setConnectTimeout(5 * 1000);
			httpConnection.setReadTimeout(10 * 1000);
			// Identity encoding keeps the body's byte count equal to the probed length, which the
			// offset and the completion check rely on.
			httpConnection.setRequestProperty("Accept-Encoding", "identity");

			if (httpConnection != null) {
				// getTempFile also sets fileDownloadingInfo, either restored or fresh, and seeks
				// the file to its saved offset.
				file = getTempFile();
				long currentFilePointer = fileDownloadingInfo
						.getDownloadedSize();

				byte[] buf = new byte[8192];// 缓冲区每次最多读取8k数据
				int progress = -1;
				int nowProgress = -1;

				// Asks for the rest from the saved offset; a server that honours this answers 206,
				// and one that ignores it answers 200.
				httpConnection.setRequestProperty("Range", "bytes="
						+ currentFilePointer + "-" + fileRealSize);

				is = httpConnection.getInputStream();
				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// The whole body was sent, so writing starts again at zero.
					currentFilePointer = 0;
					file.seek(0);
				} else if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
					downloadResult = DOWNLOAD_RESULT_FAILED;
					return null;
				}

				do {
					// 循环,分批次从is流中读取数据，然后写入file.
					count = is.read(buf, 0, buf.length);
					if (count == -1) {
						// 流中无数据, 表示写完或者已读完
						if (fileRealSize == fileDownloadingInfo
								.getDownloadedSize()) {
							// 如果文件大小(fileRealSize)与当前已写入文件大小(currentFilePointer)相等,表示读流结束.
							downloadResult = DOWNLOAD_RESULT_SUCCESS;
							completeDownload();
						} else {
							// 如果文件大小(fileRealSize)大于当前已写入文件大小(currentFilePointer)且 读取的后续件流全写入了，则表示网络状况异常
							downloadResult = DOWNLOAD_RESULT_FAILED;
						}
						return null;
					} else if (downloadContinue == false) {
						// A pause seen here drops the chunk just read; the saved offset excludes
						// it, so a resume requests those bytes again.
						downloadResult = DOWNLOAD_RESULT_PAUSED;
						return null;
					}

					// 根据获得的输入流第一参数buf循环写入到本地文件
					file.write(buf, 0, count);
					currentFilePointer += count;
					fileDownloadingInfo.setDownloadedSize(currentFilePointer);
					// Saving after each chunk keeps the stored offset equal to the bytes on disk,
					// so a later run resumes from there.
					FileDownloadingUtil.saveDownloadingInfo(ctx,
							fileDownloadingInfo, downloadingFileName);

					// For example, 4096 of 10000 bytes gives 40.96, truncated to 40; publishing
					// only on change means at most one callback per whole percent.
					nowProgress = (int) (100.0F * currentFilePointer / fileRealSize);
					// 更新进度, 触发onProgressUpdate
					if (nowProgress != progress) {
						publishProgress(nowProgress);
						progress = nowProgress;
					}
				} while (downloadContinue);
				// Reached when the flag was cleared after a write, so the loop ends as a pause.
				downloadResult = DOWNLOAD_RESULT_PAUSED;
			}
		} catch (Exception ex) {
			Log.e(TAG, TAG + " download file from url[" + url + "]"
					+ "  Exception: ", ex);
			// Saved progress is left in place on failure, so a later run can resume.
			downloadResult = DOWNLOAD_RESULT_FAILED;
		} finally {
			// Each resource is closed in its own try, so one failing close does not skip the
			// others.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception ex) {
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		return null;
	}

	private void deleteAllFiles() {
		try {
			File tmpFile = new File(tmpFileSavePath);
			// The files and the saved info are removed at once.
			tmpFile.delete();

			// Deleting the destination also removes a file that this run has already completed and
			// renamed.
			File destFile = new File(localSavePath);
			destFile.delete();

			FileDownloadingUtil.removeDownloadingInfo(ctx, downloadingFileName);
		} catch (Exception ex) {
			Log.e(TAG, "删除下载的文件失败：", ex);
		}
	}

	private void completeDownload() {
		try {
			// 先将tmp后缀放弃
			File tmpFile = new File(tmpFileSavePath);
			File destFile = new File(localSavePath);
			// A failed rename turns the SUCCESS already set by the caller into FAILED.
			if (!tmpFile.renameTo(destFile)) {
				downloadResult = DOWNLOAD_RESULT_FAILED;
			}
		} catch (Exception ex) {
			Log.e(TAG, "下载完成的处理失败：", ex);
		}
	}

	/*
	 * 获取FileSize，如果成功，返回文件大小，不成功返回0
	 */
	private long getRealFileSize() {
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(fileUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			HttpURLConnection.setFollowRedirects(false);
			httpConnection.setConnectTimeout(5 * 1000);
			httpConnection.setReadTimeout(10 * 1000);
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			httpConnection.connect();
			switch (httpConnection.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				// getContentLength returns -1 when the header is missing, which the caller treats
				// like 0.
				return Long.valueOf(httpConnection.getContentLength());
			// Redirects are off, so a 302 is followed by hand: fileUrl is replaced, so later
			// requests and the saved info use the new address, and the probe recurses. A blank
			// Location falls through to default and returns 0.
			case HttpURLConnection.HTTP_MOVED_TEMP:
				String location = httpConnection.getHeaderField("Location");
				if (StringUtil.isNotBlank(location)) {
					fileUrl = location.trim();
					return getRealFileSize();
				}
			default:
				return 0;
			}
		} catch (Exception ex) {
			Log.e(TAG, TAG + " get file size from url[" + fileUrl + "] error: ",
					ex);
			return 0;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * Stops at the first positive size; for example, results of 0, 0 and 5000 return 5000 after
	 * the third call.
	 */
	private long getFileSize() {
		long fileSize = 0;
		int i = 0;
		do {
			fileSize = getRealFileSize();
			if (fileSize > 0) {
				break;
			}
			++i;
		} while (i < 3);
		Log.i(TAG, TAG + " get file size : " + fileSize);
		return fileSize;
	}

	private RandomAccessFile getTempFile() {
		RandomAccessFile file = null;
		try {
			File contentTmpFile = new File(tmpFileSavePath);
			// Saved info is reused only when the .tmp file exists and its recorded total equals
			// the size just probed; otherwise the file is dropped and a new record starts at
			// offset 0.
			if (contentTmpFile.exists()) {
				fileDownloadingInfo = FileDownloadingUtil
						.getFileDownloadingInfo(ctx, downloadingFileName);
				if (fileDownloadingInfo == null) {
					// 如果获取不了数据，则断点续传丢弃
					contentTmpFile.delete();
				} else if (fileRealSize != fileDownloadingInfo
						.getFileTotalSize()) {
					// 现网络文件大小与存储断点续传中的大小不一致，丢弃
					contentTmpFile.delete();
					fileDownloadingInfo = null;
				}
			}
			if (fileDownloadingInfo == null) {
				fileDownloadingInfo = new FileDownloadingInfo();
				fileDownloadingInfo.setDownloadedSize(0);
				fileDownloadingInfo.setDownloadUrl(fileUrl);
				fileDownloadingInfo.setLocalSavePath(localSavePath);
				fileDownloadingInfo.setFileTotalSize(fileRealSize);
				fileDownloadingInfo.setRefreshTimestamp(System
						.currentTimeMillis());
			}

			if (!contentTmpFile.exists()) {
				contentTmpFile.createNewFile();
			}
			file = new RandomAccessFile(contentTmpFile, "rwd");
			// In "rwd" mode each write reaches storage synchronously; setLength preallocates the
			// full size, so only downloadedSize, not the file length, shows progress.
			file.setLength(fileRealSize);
			file.seek(fileDownloadingInfo.getDownloadedSize());
		} catch (Exception ex) {
			Log.e(TAG, TAG + " getTempFile() error: ", ex);
			file = null;
		}
		return file;
	}

	public void setDownloadContinue(boolean downloadContinue) {
		this.downloadContinue = downloadContinue;
	}

	public boolean isDownloadContinue() {
		return this.downloadContinue;
	}

	/**
	 * Stops the loop like a pause, and also makes onPostExecute delete the .tmp file, the
	 * destination and the saved info.
	 */
	public void cancelDownload() {
		this.downloadContinue = false;
		deleteAllFiles = true;
	}

	/**
	 * Before the task opens its temp file this loads the stored record, so callers can show
	 * earlier progress; it is null when nothing is stored.
	 */
	public FileDownloadingInfo getFileDownloadingInfo() {
		if (fileDownloadingInfo == null) {
			fileDownloadingInfo = FileDownloadingUtil.getFileDownloadingInfo(
					ctx, downloadingFileName);
		}
		return fileDownloadingInfo;
	}
}
