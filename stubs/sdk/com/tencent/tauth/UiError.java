/* Stand-in for the QQ connect SDK's UiError: the error a QQ sign-in reports to IUiListener.onError. */
package com.tencent.tauth;

public class UiError {

    /**
     * The three values are private, with no getters; the SDK's UiError exposes errorCode,
     * errorMessage and errorDetail as public fields.
     */
    private final int errorCode;
    private final String errorMessage;
    private final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError{" + errorCode + ", " + errorMessage + ", " + errorDetail + "}";
    }
}
