/*
 * Uploads a local video file in slices to a cloud video-on-demand endpoint. uploadVideo hashes the
 * file, picks a unique name, and then loops. On each pass it builds a sorted parameter map
 * starting from baseParameters and gets a signed URL through generateVodRequestUrl. sendFileSlice
 * then POSTs the bytes at the current offset and returns the raw JSON reply. The server's reply
 * sets the next offset and slice size, so slices go strictly one at a time on the calling thread,
 * which blocks on every network call.
 */
package hk.com.quaroren.client.business.http.video;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.OkHttpUtil;
import hk.com.quaroren.client.business.http.video.qcloud.VideoUploadResult;
import hk.com.quaroren.client.business.model.video.VideoUploadParamsSignResponse;
import hk.com.quaroren.client.commonlib.IOUtil;
import hk.com.quaroren.client.commonlib.code.Base62;
import hk.com.quaroren.client.commonlib.code.sha1.SHA1;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class QCloudVideoUploader {

    private static final String TAG = QCloudVideoUploader.class.getSimpleName();

    /**
     * Shared generator for the random 0..999 part of the upload name.
     */
    private static final Random RANDOM = new Random();

    /**
     * Used here only to add the app's base request fields to the parameters before signing.
     */
    private VideoHttpQuery mVideoHttpQuery;

    public QCloudVideoUploader(Context context) {
        mVideoHttpQuery = new VideoHttpQuery(context);
    }

    /**
     * Returns a fresh TreeMap on every call, so keys stay sorted and one slice's parameters never
     * carry into the next.
     */
    static TreeMap<String, Object> baseParameters() {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("Region", "gz");
        return params;
    }

    public static final String REQUEST_METHOD_POST = "POST";

    /**
     * Returns the file id once the server reports flag 1. For an empty file the loop never runs,
     * and the result is null. Any non-zero code other than a first -3002 throws IOException.
     */
    public String uploadVideo(String videoFile) throws IOException {
        File video = new File(videoFile);
        // The content hash is sent with every slice, so it is computed once up front, reading the
        // whole file.
        String fileSha1 = SHA1.fileContentToSHA(videoFile);
        long totalLength = video.length();
        Log.d(TAG, "video size: " + totalLength);
        long nowMillis = System.currentTimeMillis();

        // The name is millis × 1000 plus a random 0..999, Base62-encoded. For example, nowMillis =
        // 1500 and random 7 gives 1500007.
        BigInteger millisPart = BigInteger.valueOf(nowMillis).multiply(BigInteger.valueOf(1000));
        BigInteger randomPart = BigInteger.valueOf(RANDOM.nextInt(1000));
        String name = "TEST_" + Base62.encode(millisPart.add(randomPart));

        // Later slices are 1 MiB (1048576 bytes) and the first is at most 512 KiB (524288), so a
        // 300000-byte file goes as a single 300000-byte slice.
        int fixedSliceDataSize = 1048576;
        int firstDataSize = (int) Math.min(524288, totalLength);
        int dataSize = firstDataSize;
        int offset = 0;

        long remainSize = totalLength;

        String fileId = null;
        boolean restarted = false;
        while (remainSize > 0) {
            TreeMap<String, Object> params = baseParameters();
            params.put("Action", "MultipartUploadVodFile");
            params.put("fileSha", fileSha1);
            params.put("fileType", "mp4");
            params.put("fileName", name);
            // fileSize is the full length on every slice, while dataSize and offset describe only
            // this slice.
            params.put("fileSize", totalLength);
            params.put("dataSize", dataSize);
            params.put("offset", offset);

            params.put("isTranscode", 1);
            params.put("isScreenshot", 1);
            params.put("isWatermark", 0);

            params.put("notifyUrl", "http://203.0.113.10:8130/api/1/video/transcode/notify");

            // A new signed URL is fetched for each slice because offset and dataSize are among the
            // signed parameters.
            String url = generateVodRequestUrl(REQUEST_METHOD_POST, params);
            String resultUpload = sendFileSlice(url, video, offset, dataSize);
            VideoUploadResult uploadResult = JSON.parseObject(resultUpload, VideoUploadResult.class);
            // -3002 is also what sendFileSlice returns when the response stream cannot be opened.
            // The whole upload restarts from offset 0 once. A second -3002 throws IOException.
            if (uploadResult.getCode() == -3002) {
                if (restarted) {
                    throw new IOException("Error result code: " + uploadResult.toString());
                }
                restarted = true;
                // 从第一个切片重新上传
                dataSize = firstDataSize;
                offset = 0;
                continue;
            }

            if (uploadResult.getCode() != 0) { // 传输过程异常
                throw new IOException("Error result code: " + uploadResult.toString());
            }
            if (uploadResult.getFlag() == 1) { // 传输成功
                fileId = uploadResult.getFileId();
                break;
            } else { // 更新传输Offset信息
                // The offset the server reports, not local arithmetic, sets where the next slice
                // starts.
                offset = uploadResult.getOffsetAsInt();
                remainSize = totalLength - offset;
                Log.d(TAG, "next offset: " + offset + ", remaining: " + remainSize);
                // Example: with totalLength 3000000 and a reported offset of 524288, 2475712 bytes
                // remain, so the next slice is 1048576. At offset 2621440 only 378560 remain, and
                // that becomes the slice size.
                if (fixedSliceDataSize < remainSize) {
                    dataSize = fixedSliceDataSize;
                } else {
                    dataSize = (int) remainSize;
                }
            }
        }

        return fileId;
    }

    /**
     * Sends the parameters to the app server for signing and returns the upload URL taken from its
     * reply.
     */
    private String generateVodRequestUrl(String requestMethod, TreeMap<String, Object> params) throws IOException {
        Map<String, String> httpParams = mVideoHttpQuery.prepareQCloudParams(params);
        // requestMethod is added after the base fields, so the signing endpoint receives it with
        // the rest of the form.
        httpParams.put("requestMethod", requestMethod);

        FormBody.Builder formBody = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> it = httpParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry =  it.next();
            formBody.add(entry.getKey(), entry.getValue());
        }

        String url = CfgConstant.REQUEST_URL_SIGN_QCLOUD_VOD_URL;
        Request signRequest = OkHttpUtil.reqBuilder(url).post(formBody.build()).build();
        // Synchronous execute, so this call blocks and cannot run on Android's main thread.
        Response response = OkHttpUtil.newCall(signRequest).execute();
        VideoUploadParamsSignResponse signResult = JSON.parseObject(response.body().string(), VideoUploadParamsSignResponse.class);
        String requestUrl = signResult.getData().getUrl();
        Log.d(TAG, "url: " + requestUrl);
        return requestUrl;
    }

    /**
     * Streams dataSize bytes from the file, starting at offset, as the request body, then reads
     * the whole reply into one string with line breaks dropped.
     */
    private String sendFileSlice(String url, File file, int offset, int dataSize) throws IOException {
        String response = "";

        URL realUrl = new URL(url);

        URLConnection conn = realUrl.openConnection();

        // 设置通用的请求属性
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("connection", "Keep-Alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

        // 发送POST请求必须设置如下两行
        conn.setDoOutput(true);
        conn.setDoInput(true);

        // 设置超时
        conn.setConnectTimeout(5000);

        // obtain file resources
        long totalLength = file.length();

        OutputStream out = null;
        DataInputStream ins = null;
        try {
            // get a output stream
            out = new DataOutputStream(conn.getOutputStream());

            // write input stream to output stream

            ins = new DataInputStream(new FileInputStream(file));
            // An offset at or past the end of the file returns a -3001 reply without sending
            // anything. uploadVideo treats that non-zero code as an IOException.
            if (offset >= totalLength) {
                return "{\"code\":-3001,\"location\":\"com.qcloud.Common.Request:303\",\"message\":\"api sdk throw exception! offset larger than the size of file\"}";
            }
            ins.skipBytes(offset);
            int realDataLen = dataSize;
            // The slice is copied in 1024-byte reads plus one remainder read. For dataSize 524288
            // that is 512 full reads and a zero-length remainder buffer.
            int fullChunks = realDataLen / 1024;
            int remainder = realDataLen % 1024;

            byte[] chunk = new byte[1024];
            byte[] remainderBuffer = new byte[remainder];
            for (int i = 0; i < fullChunks; i++) {
                int count = ins.read(chunk);
                if (count != -1) {
                    out.write(chunk, 0, count);
                }
            }
            int remainderRead = ins.read(remainderBuffer);
            if (remainderRead != -1) {
                out.write(remainderBuffer, 0, remainderRead);
            }
            out.flush();
        } finally {
            IOUtil.closeQuietly(ins);
            // Both streams close before the reply is read. Closing the output stream completes the
            // request body.
            IOUtil.closeQuietly(out);
        }

        conn.connect();

        BufferedReader in = null;
        try {
            try {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } catch (Exception ex) {
                // send json if input stream doesn't supply
                return "{\"code\":-3002,\"location\":\"com.qcloud.Common.Request:331\",\"message\":\"api sdk throw exception! protocol doesn't support input or the character Encoding is not supported." + "details: " + ex.toString() + "\"}";
            }

            // get result of connection
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined with no separator between them.
                response += line;
            }
            return response;

        } finally {
            IOUtil.closeQuietly(in);
        }
    }

}
