package com.quarotro.oa.beans;

/**
 * 需要更新缓存的地址 (a row of the local database, column "url").
 */
public class UpdateCacheUrl {

    private int id;
    private String url;

    public String getUrl() {
        return url;
    }
}
