package com.quarotro.oa.utils;

/**
 * Result of HttpRequest.postDownloadFileRequest: code 0 with an empty message when the file was
 * saved, 1 with the error text otherwise.
 */
public interface HttpClientDownloadHandler {
    void onResponse(int code, String message);
}
