package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x request error, read from a Graph error body
 * ({"error": {"message", "type", "code", "error_subcode", "error_user_msg"}}) or made from an IO
 * failure (code -1).
 */
public class FacebookRequestError {

    private final int errorCode;
    private final int subErrorCode;
    private final String errorType;
    private final String errorMessage;
    private final String errorUserMessage;

    FacebookRequestError(int errorCode, int subErrorCode, String errorType, String errorMessage,
                         String errorUserMessage) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
    }

    static FacebookRequestError fromJson(JSONObject error, int httpStatus) {
        if (error == null) {
            return new FacebookRequestError(httpStatus, -1, null, "HTTP status " + httpStatus, null);
        }
        // With no "code" the error code falls back to the HTTP status here, as it does with no
        // body at all; the Facebook SDK gives -1 there and keeps the status apart in
        // getRequestStatusCode.
        return new FacebookRequestError(error.optInt("code", httpStatus), error.optInt("error_subcode", -1),
                error.optString("type", null), error.optString("message", null),
                error.optString("error_user_msg", null));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus/code: " + errorCode + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
    }
}
