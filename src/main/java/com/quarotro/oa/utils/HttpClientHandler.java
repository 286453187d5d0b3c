package com.quarotro.oa.utils;

/**
 * Receives the reply of a HttpRequest call as a raw string; the handler does any parsing.
 */
public interface HttpClientHandler {
    void onResponse(String response);
}
