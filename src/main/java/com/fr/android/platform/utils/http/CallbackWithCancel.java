package com.fr.android.platform.utils.http;

/**
 * A callback that is also told when the user cancels the wait dialog of its request.
 */
public interface CallbackWithCancel<T> extends Callback<T> {

    void loadCancel();
}
