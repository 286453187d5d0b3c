/*
 * Declares one method that turns a JSON object into a label string.
 */
package com.fr.android.bi.parameter.convert;

import org.json.JSONObject;

public interface IFParameterConverter4MultiEditor {
    String convertValue4Label(JSONObject dateObject);
}
