/*
 * Response wrapper built on ResponseBaseModel that holds a MsgInfo. data is null until set, so
 * callers must check it before use.
 */
package hk.com.quaroren.client.business.model;

/**
 * 公告列表信息
 * 
 */
public class ResponseAnnouncementData extends ResponseBaseModel {

    private MsgInfo data = null;

    public ResponseAnnouncementData() {

    }

    public MsgInfo getData() {
        return data;
    }

    public void setData(MsgInfo data) {
        this.data = data;
    }
}
