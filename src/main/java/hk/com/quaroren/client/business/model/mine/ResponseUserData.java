package hk.com.quaroren.client.business.model.mine;

import hk.com.quaroren.client.business.model.ResponseBaseModel;

/**
 * Response whose payload is the logged-in user.
 */
public class ResponseUserData extends ResponseBaseModel {

    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
