/*
 * Two int setters, setTab and setType; DefaultMainTabHandler implements both as no-ops.
 */
package com.quarotro.oa.handler;

public interface MainTabHandler {
    void setTab(int tag);

    void setType(int type);
}
