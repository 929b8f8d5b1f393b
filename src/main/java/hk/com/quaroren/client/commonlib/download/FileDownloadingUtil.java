/*
 * Stores download progress records under a name in two places: an in-memory CacheManager entry
 * kept for one minute and a CacheFile copy. Reads try memory first and fall back to the file.
 * Every method returns false or null when the Context is null.
 */
package hk.com.quaroren.client.commonlib.download;

import android.content.Context;
import android.util.Log;

import hk.com.quaroren.client.commonlib.cache.CacheFile;
import hk.com.quaroren.client.commonlib.cache.CacheManager;

public class FileDownloadingUtil {

	public static final String TAG = FileDownloadingUtil.class.getSimpleName();

	private static final String CACHE_KEY_PREFIX = "downloadingInfo_";

	/**
	 * The memory key is this prefix plus the cache name that callers pass in; the file store uses
	 * the bare name.
	 */
	private static String getCacheKey(String downloadUrl) {
		return CACHE_KEY_PREFIX + downloadUrl;
	}

	public static boolean saveDownloadingInfo(Context ctx,
			FileDownloadingInfo downloadingInfo, String cacheName) {
		boolean ret = true;
		if (ctx == null) {
			ret = false;
		} else {
			// 内存缓存保留一分钟
			CacheManager.putCacheValue(getCacheKey(cacheName), downloadingInfo,
					60000L);
			// The result reflects only the file write; the memory put is not checked.
			ret = CacheFile.saveObject(ctx, downloadingInfo, cacheName);
		}
		return ret;
	}

	public static boolean removeDownloadingInfo(Context ctx, String cacheName) {
		boolean ret = true;
		if (ctx == null) {
			ret = false;
		} else {
			CacheManager.removeCacheValue(getCacheKey(cacheName));
			ret = CacheFile.removeObject(ctx, cacheName);
		}
		return ret;
	}

	public static FileDownloadingInfo getFileDownloadingInfo(Context ctx,
			String cacheName) {
		FileDownloadingInfo ret;
		if (ctx == null) {
			ret = null;
		} else {
			Object cache = CacheManager.getCacheValue(getCacheKey(cacheName));
			if (cache != null) {
				try {
					// A cached value of another type fails this cast, is logged, and the file copy
					// is read instead.
					return (FileDownloadingInfo) cache;
				} catch (Exception ex) {
					Log.e(TAG, "Object类型转变异常: ", ex);
				}
			}
			try {
				ret = (FileDownloadingInfo) CacheFile.readObject(ctx, cacheName);
			} catch (Exception ex) {
				Log.e(TAG, "read object from file[" + cacheName + "]", ex);
				ret = null;
			}
		}
		return ret;
	}
}
