/*
 * Represents one cell of a video list, either a video or an add placeholder, and converts between
 * device video records and GoodsVideo. A video is either local, pointing at a device file by Uri
 * and path, or remote, known by URL, file id and goods-video id. fromVideoInfo and fromGoodsVideo
 * build instances, and convertToGoodsVideo goes the other way. selectCover uses the local flag to
 * choose between the video Uri itself and the cover URL.
 */
package hk.com.quaroren.client.business.model;

import android.net.Uri;

import hk.com.quaroren.client.activity.video.VideoInfo;
import hk.com.quaroren.client.commonlib.StringUtil;

/**
 * 添加视频
 * 
 */
public class AddVideoModel {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_ADD   = 1;

    private int  type    = TYPE_VIDEO;

    private long id;//GoodsVideo id
    private Uri videoUri;//视频文件Uri
    private String coverUrl;//封面URL
    private int rotation;//旋转角度
    private boolean local = false;//是否为本地视频
    /** 文件Id */
    private String fileId;
    /** 本地视频路径 */
    private String localPath;

    public AddVideoModel() {}

    public AddVideoModel(int type) {
        this.type = type;
    }

    public AddVideoModel(int type, Uri videoUri) {
        this.type = type;
        this.videoUri = videoUri;
    }

    public AddVideoModel(int type, String videoUri) {
        this.type = type;
        // A null string leaves videoUri null, which isVideoAvailable then reports as false.
        if(videoUri != null){
            this.videoUri = Uri.parse(videoUri);
        }
    }


    /**转换VideoInfo为AddVideoModel*/
    public static AddVideoModel fromVideoInfo(VideoInfo videoInfo) {
        // A video picked from the device is marked local here. It gets no fileId or id, so these
        // stay null and 0.
        AddVideoModel addVideoModel = new AddVideoModel(TYPE_VIDEO, videoInfo.videoUri);
        addVideoModel.setLocalPath(videoInfo.videoFile.getPath());
        addVideoModel.setLocal(true);
        addVideoModel.setRotation(videoInfo.rotation);
        return addVideoModel;
    }

    /**转换GoodsVideo为AddVideoModel*/
    public static AddVideoModel fromGoodsVideo(GoodsVideo goodsVideo) {
        // The goods video URL is parsed into a Uri through the string constructor, so a null URL
        // gives a model with no video.
        AddVideoModel addVideoModel = new AddVideoModel(TYPE_VIDEO,goodsVideo.getUrl());
        addVideoModel.setId(goodsVideo.getId());
        addVideoModel.setFileId(goodsVideo.getFileId());
        addVideoModel.setRotation(goodsVideo.getRotation());
        addVideoModel.setLocal(goodsVideo.isLocal());
        addVideoModel.setLocalPath(goodsVideo.getLocalPath());
        return addVideoModel;
    }

    /**转换AddVideoModel为GoodsVideo*/
    public GoodsVideo convertToGoodsVideo() {
        // Copies the URL, rotation, local flag, file id and local path. The id, coverUrl and type
        // are not written to the GoodsVideo.
        GoodsVideo goodsVideo = new GoodsVideo();
        if (this.videoUri != null) {
            goodsVideo.setUrl(this.videoUri.toString());
        }
        goodsVideo.setRotation(this.rotation);
        goodsVideo.setLocal(this.local);
        goodsVideo.setFileId(this.fileId);
        goodsVideo.setLocalPath(this.localPath);

        return goodsVideo;
    }

    /**选择封面，如果视频为本地视频（未上传），选择视频Uri作为封面路径*/
    public Uri selectCover(){
        // The local flag wins over coverUrl: a local video returns its own Uri even when a cover
        // URL is set. For a remote video, a null coverUrl gives null.
        if(local){
            return videoUri;
        }else if(coverUrl != null){
            return Uri.parse(coverUrl);
        }else{
            return null;
        }
    }

    public boolean isVideoAvailable(){
        return videoUri != null;
    }

    public boolean isFileIdAvailable(){
        // Whether an upload file id counts as present depends entirely on StringUtil.isNotBlank
        // applied to fileId.
        return StringUtil.isNotBlank(fileId);
    }

    //----------------------------getters and setters-------------------------------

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

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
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

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        return "AddVideoModel{" +
                "type=" + type +
                ", id=" + id +
                ", videoUri=" + videoUri +
                ", localPath='" + localPath + '\'' +
                ", rotation=" + rotation +
                ", local=" + local +
                ", fileId='" + fileId + '\'' +
                '}';
    }
}
