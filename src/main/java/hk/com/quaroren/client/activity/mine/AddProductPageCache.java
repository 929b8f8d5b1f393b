/*
 * Keeps a small JSON object for the add-product page in an app-private file. load reads the whole
 * file into a string and parses it, replacing mData; save serializes mData and overwrites the
 * file. setGoodsName only changes the in-memory object and returns this for chaining, so callers
 * must call save to persist the change. reset clears the data and writes the empty object at once.
 */
package hk.com.quaroren.client.activity.mine;

import android.content.Context;
import android.util.Log;

import hk.com.quaroren.client.commonlib.IOUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增产品页面缓存数据工具类
 */
public class AddProductPageCache {

    private static final String TAG = AddProductPageCache.class.getSimpleName();

    /**
     * Lives in the app's internal files directory, accessed through openFileInput and
     * openFileOutput.
     */
    private static final String FILE_NAME = "__add_prod_page_cache.json";

    private static final String ENCODING = "UTF-8";

    private Context mContext;

    /**
     * Starts as an empty object, so getGoodsName returns "" even before any load.
     */
    private JSONObject mData = new JSONObject();

    public AddProductPageCache(Context context) {
        this.mContext = context;
    }

    /**
     * 读取缓存数据
     */
    public void load() {
        // If the file is missing, mData becomes a fresh empty object. IO or parse errors are only
        // logged and keep the previous mData.
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(mContext.openFileInput(FILE_NAME), ENCODING);

            char[] tmp = new char[8 * 1024];
            BufferedReader reader = new BufferedReader(in, tmp.length);

            StringWriter out = new StringWriter();
            int read;
            // read returns -1 at end of stream, which ends the loop. Each pass copies up to 8192
            // chars.
            while ((read = reader.read(tmp)) > 0) {
                out.write(tmp, 0, read);
            }

            String content = out.toString();
            Log.d(TAG, "load: " + content);
            mData = new JSONObject(content);
        } catch (FileNotFoundException e) {
            mData = new JSONObject();
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Failed to load page cache", e);
        } finally {
            // Closing the reader also closes the underlying file stream.
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * 保存数据到缓存
     */
    public void save() {
        OutputStreamWriter out = null;
        try {
            // MODE_PRIVATE truncates any existing file, so each save replaces the whole content.
            out = new OutputStreamWriter(mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE), ENCODING);
            String content = mData.toString();
            Log.d(TAG, "save: " + content);
            out.write(content);
        } catch (IOException e) {
            Log.w(TAG, "Failed to save page cache", e);
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    /**
     * 重置数据
     */
    public void reset() {
        mData = new JSONObject();
        save();
    }

    /**
     * 保存商品名称到缓存
     *
     * @param goodsName 商品名称
     */
    public AddProductPageCache setGoodsName(String goodsName) {
        try {
            // With org.json, putting a null value removes the key, so a later get falls back to
            // "".
            mData.put("goodsName", goodsName);
        } catch (JSONException e) {
            Log.w(TAG, "json error", e);
        }
        return this;
    }

    /**
     * @return 获取缓存中保存的商品名称数据
     */
    public String getGoodsName() {
        // Returns the "" fallback when the key is absent. For example, a file holding
        // {"goodsName":"Tea"} yields "Tea".
        return mData.optString("goodsName", "");
    }
}
