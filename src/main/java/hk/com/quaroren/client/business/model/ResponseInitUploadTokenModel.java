package hk.com.quaroren.client.business.model;

/**
 * Response whose payload is the image upload token.
 */
public class ResponseInitUploadTokenModel extends ResponseBaseModel {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
