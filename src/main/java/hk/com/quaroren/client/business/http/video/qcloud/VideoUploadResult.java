/*
 * Carries the video service's reply to one uploaded slice: code, message, flag, file id and
 * offset, filled through setters and read through getters.
 */
package hk.com.quaroren.client.business.http.video.qcloud;

/**
 * Reply of the video service to one uploaded slice: flag 1 = finished (fileId), else offset = next offset.
 */
public class VideoUploadResult {

    private int code;
    private String message;
    private int flag;
    private String fileId;
    private long offset;

    /**
     * Narrows with a plain cast, so offsets above 2147483647 wrap to negative; e.g. 2147483648
     * becomes -2147483648.
     */
    public int getOffsetAsInt() {
        return (int) offset;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Renders all five fields; a null message or file id shows as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "VideoUploadResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", flag=" + flag +
                ", fileId='" + fileId + '\'' +
                ", offset=" + offset +
                '}';
    }
}
