// Replacement for Fast Android Networking's request error.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /**
     * @param errorCode   the HTTP status, or 0 when no answer was read
     * @param errorBody   the body of a non-2xx answer, else null
     * @param errorDetail "responseFromServerError", "connectionError" or "parseError"
     */
    public ANError(String message, int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
