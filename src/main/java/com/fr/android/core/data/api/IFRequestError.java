package com.fr.android.core.data.api;

/**
 * Why a request to the server failed: a code and the server's (or the client's) message.
 * ERROR_SERVER: the server answered with an error; ERROR_REQUEST: no usable answer came (no
 * connection, a broken or unreadable answer).
 */
public class IFRequestError {

    public static final int ERROR_SERVER = -1;
    public static final int ERROR_REQUEST = -2;

    private final int errorCode;
    private final String message;

    public IFRequestError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message == null ? "" : message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
