package com.fr.android.ifbase;

/**
 * Told when an asynchronous step has finished.
 */
public interface CallBackListener {

    void callBack();
}
