package com.fr.android.platform.utils;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.report.R;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONObject;

/**
 * Checks a value entered in a fill-in cell against the cell's widget options ("widget" of the cell
 * JSON, or the options themselves): allowBlank false, a regex, and maxlength (characters; for an
 * upload widget the number of comma-separated attachments). Answers the message to show, or ""
 * when the value is fine. errorMsg of the widget is the message when it has one.
 */
public class IFParaValidator {

    private IFParaValidator() {
    }

    public static String checkValid(String value, JSONObject options) {
        if (options == null) {
            return "";
        }
        JSONObject widget = options.optJSONObject("widget");
        if (widget == null) {
            widget = options;
        }
        String label = widget.optString("label", widget.optString("widgetName"));
        String errorMsg = widget.optString("errorMsg");
        if (!widget.optBoolean("allowBlank", true) && IFStringUtils.isBlank(value)) {
            return IFStringUtils.isNotEmpty(errorMsg) ? errorMsg
                    : String.format(IFResourceUtil.getStringById(R.string.fr_parameter_required), label);
        }
        if (IFStringUtils.isEmpty(value)) {
            return "";
        }
        String regex = widget.optString("regex");
        if (IFStringUtils.isNotEmpty(regex) && !value.matches(regex)) {
            return IFStringUtils.isNotEmpty(errorMsg) ? errorMsg
                    : label + ": " + IFResourceUtil.getStringById(R.string.fr_parameter_incorrect);
        }
        int max = widget.optInt("maxlength", 0);
        if (max > 0) {
            if ("upload".equals(widget.optString("type"))) {
                if (value.split(",").length > max) {
                    return String.format(IFResourceUtil.getStringById(R.string.fr_upload_at_most), max);
                }
            } else if (value.length() > max) {
                return String.format(IFResourceUtil.getStringById(R.string.fr_input_at_most), max);
            }
        }
        return "";
    }
}
