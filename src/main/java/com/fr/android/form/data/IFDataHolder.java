/*
 * View side that owns a data source and hears committed changes.
 */
package com.fr.android.form.data;

public interface IFDataHolder {

    IFDataAvailable getDataProvider();

    void onDataChanged(boolean fireHandler);

}
