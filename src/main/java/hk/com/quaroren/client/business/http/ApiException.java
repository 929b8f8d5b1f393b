package hk.com.quaroren.client.business.http;

/**
 * A response whose resultCode is not 0; carries the server's code and message.
 */
public class ApiException extends Exception {

    private final String errMessage;

    public ApiException(int resultCode, String returnMessage) {
        super("resultCode " + resultCode + ": " + returnMessage);
        this.errMessage = returnMessage;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
