package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Response whose payload is a page of messages.
 */
public class ResponseAnnouncementListData extends ResponseBaseModel {

    private List<MsgInfo> data;

    public List<MsgInfo> getData() {
        return data;
    }

    public void setData(List<MsgInfo> data) {
        this.data = data;
    }
}
