package com.fr.android.platform.utils.http;

/**
 * Result of a request, delivered on the main thread: load with the data, or loadFail when the
 * server could not be reached, answered with an error status or sent what could not be read.
 */
public interface Callback<T> {

    void load(T data);

    void loadFail();
}
