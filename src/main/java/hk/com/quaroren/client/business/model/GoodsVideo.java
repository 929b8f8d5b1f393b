/*
 * Describes one goods video that is either already on the server (id, fileId, url) or still on the
 * device, described by localPath. After a local video finishes uploading, onFileUploaded stores
 * the returned file id and clears the local flag in one step, so isLocal reports false from then
 * on.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Video of a goods item; local videos are not uploaded yet and carry only localPath.
 */
public class GoodsVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int type;//1 微视频, 2 长视频
    private String fileId;
    private String url;
    private int rotation;
    /**
     * Defaults to false, so a new instance counts as uploaded until setLocal(true) is called.
     */
    private boolean local;//是否为本地视频（未上传）
    private String localPath;
    private Video video;

    /**上传完成，记录文件Id*/
    public void onFileUploaded(String fileId) {
        this.fileId = fileId;
        this.local = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
