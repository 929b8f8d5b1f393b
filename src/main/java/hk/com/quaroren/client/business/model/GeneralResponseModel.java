package hk.com.quaroren.client.business.model;

/**
 * Envelope with a typed data payload; subclass it with a concrete T so the JSON parser keeps the type.
 */
public class GeneralResponseModel<T> extends ResponseBaseModel {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
