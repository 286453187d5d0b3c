/*
 * Single callback taking a response String, the same shape as HttpClientHandler.
 */
package com.quarotro.oa.interfac;

public interface MainHandler {
    void onResponse(String response);
}
