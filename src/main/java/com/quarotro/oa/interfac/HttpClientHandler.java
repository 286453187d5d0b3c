/*
 * Single callback that receives a response as a String.
 */
package com.quarotro.oa.interfac;

public interface HttpClientHandler {
    void onResponse(String response);
}
