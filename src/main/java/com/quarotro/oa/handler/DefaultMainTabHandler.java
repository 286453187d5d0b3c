/*
 * No-op MainTabHandler: setTab and setType both ignore their argument.
 */
package com.quarotro.oa.handler;

public class DefaultMainTabHandler implements MainTabHandler {
    @Override
    public void setTab(int tag) {

    }

    @Override
    public void setType(int type) {

    }
}
