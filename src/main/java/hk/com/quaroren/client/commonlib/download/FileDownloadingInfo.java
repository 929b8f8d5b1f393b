/*
 * Holds a serializable record of one download's progress, which FileDownloadingUtil stores and
 * DownloadFileTask uses to resume. downloadedSize is the byte offset already written, and
 * fileTotalSize is the size that offset was measured against. Equality and hash depend only on
 * downloadUrl.
 */
package hk.com.quaroren.client.commonlib.download;

import java.io.Serializable;

public class FileDownloadingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String downloadUrl = ""; // 下载地址
	private long fileTotalSize = 0; // 文件总大小
	private long downloadedSize = 0; // 已下载大小
	private long refreshTimestamp = 0; // 更新记录时间
	private String localSavePath = ""; // 本地保存文件的地址

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getFileTotalSize() {
		return fileTotalSize;
	}

	public String getFileTotalSizeDesc() {
		return getFileSizeDesc(fileTotalSize);
	}

	public void setFileTotalSize(long fileTotalSize) {
		this.fileTotalSize = fileTotalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public String getDownloadedSizeDesc() {
		return getFileSizeDesc(downloadedSize);
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public long getRefreshTimestamp() {
		return refreshTimestamp;
	}

	public void setRefreshTimestamp(long refreshTimestamp) {
		this.refreshTimestamp = refreshTimestamp;
	}

	public String getLocalSavePath() {
		return localSavePath;
	}

	public void setLocalSavePath(String localSavePath) {
		this.localSavePath = localSavePath;
	}

	@Override
	public String toString() {
		return "downloadUrl:" + getDownloadUrl();
	}

	/**
	 * Two records with the same URL are equal whatever their sizes; a null URL on this side makes
	 * the record equal only to itself.
	 */
	@Override
	public boolean equals(Object other) {
		boolean ret = false;
		if (this == other) {
			ret = true;
		} else if (this.getDownloadUrl() != null && other != null
				&& other instanceof FileDownloadingInfo) {
			FileDownloadingInfo otherObj = (FileDownloadingInfo) other;
			ret = this.getDownloadUrl().equals(otherObj.getDownloadUrl());
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals, so a null URL hashes to a fixed value.
		return getDownloadUrl() == null ? 100 : getDownloadUrl().hashCode();
	}

	/**
	 * Sizes are truncated to whole units: 1,572,864 bytes gives "1MB", and exactly 1024 bytes
	 * stays "1024B" because the tests are strict.
	 */
	private static String getFileSizeDesc(long fileSize) {
		if (fileSize > 1024 * 1024) {
			return fileSize / (1024 * 1024) + "MB";
		} else if (fileSize > 1024) {
			return fileSize / 1024 + "KB";
		} else {
			return fileSize + "B";
		}
	}
}
