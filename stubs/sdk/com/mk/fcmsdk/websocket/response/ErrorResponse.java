/* Stand-in for the anti-addiction websocket client library (com.mk.fcmsdk.websocket): a failed send. */
package com.mk.fcmsdk.websocket.response;

public class ErrorResponse {

    private String requestData;
    private String reason;

    public ErrorResponse(String requestData, String reason) {
        this.requestData = requestData;
        this.reason = reason;
    }

    /** The listener is done with it: drops what it holds. */
    public void release() {
        requestData = null;
        reason = null;
    }

    @Override
    public String toString() {
        return "ErrorResponse{reason=" + reason + ", data=" + requestData + "}";
    }
}
