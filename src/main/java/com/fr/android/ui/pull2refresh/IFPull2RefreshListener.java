package com.fr.android.ui.pull2refresh;

/**
 * Told when a pull in IFPull2RefreshInnerContainer goes far enough to refresh; the refresher ends
 * it with exitRefresh.
 */
public interface IFPull2RefreshListener {

    void doRefresh();
}
