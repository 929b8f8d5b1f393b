/*
 * Common envelope that the typed Response*Data classes extend with their own data payload. Check
 * resultCode before reading that payload, and show returnMessage when the code is not 0. The empty
 * constructor allows reflective creation.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Envelope of every API response: resultCode 0 means success, returnMessage explains a failure.
 */
public class ResponseBaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resultCode;
    private String returnMessage;

    public ResponseBaseModel() {

    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
}
