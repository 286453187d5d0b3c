package com.fr.android.report.event;

import org.json.JSONObject;

/**
 * Told the outcome of a parameter panel: the page the chosen values gave, or that it was cancelled.
 */
public interface SelectListener {

    void onOK(JSONObject pageData);

    void onCancel();
}
