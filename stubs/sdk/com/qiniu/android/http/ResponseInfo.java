/*
 * Stand-in for the Qiniu upload SDK's ResponseInfo (the real SDK uploads to Qiniu's hosts, which can't be had, and
 * takes no other host without changing its callers): the HTTP status and error of one upload.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
