/*
 * Two no-argument callbacks, confirmClick and cancelClick, for an implementer to handle.
 */
package com.quarotro.oa.interfac;

public interface DialogHandler {
    void confirmClick();

    void cancelClick();
}
