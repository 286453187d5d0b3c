/*
 * Contract for a widget's choice data: load items, set text or value, commit or roll back a
 * pending change, and read submit values.
 */
package com.fr.android.form.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;

public interface IFDataAvailable {

    @NonNull
    ArrayList<String> getItemsAsEllipsis();

    void setData(JSONArray jsonArray);

    void setText(String text);

    void setValue(String value);

    void cancelChange();

    void confirmChange(boolean fireHandler);

    Object getValueForSubmit();

    Object getTextForSubmit();
}
