package com.fr.android.bi.utils;

/**
 * A widget that fetches its data only once it is shown: trigger() starts the fetch, isLazy() is
 * true until then.
 */
public interface IFLazyLoad {

    void trigger();

    boolean isLazy();
}
