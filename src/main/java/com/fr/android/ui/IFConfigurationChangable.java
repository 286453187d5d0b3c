package com.fr.android.ui;

/**
 * A layout stamped with the configuration change it was built for, so an activity can tell whether
 * it may reuse it (IFBaseViewActivity.requestReportReuse).
 */
public interface IFConfigurationChangable {

    int getOrientationID();

    void setOrientationID(int id);
}
