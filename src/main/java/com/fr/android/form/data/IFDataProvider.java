/*
 * Base data source for a form widget. Most operations do nothing here and are overridden by
 * subclasses. The holder is kept through a SoftReference, so confirmChange notifies it only while
 * it is still reachable. The constructor reads the start/end symbols and delimiter first and then
 * calls the initParas hook. handleArrayStr flattens JSON-array strings into delimiter-joined text,
 * and the symbol-stripping helpers remove the wrapping symbols.
 */
package com.fr.android.form.data;

import android.support.annotation.NonNull;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFJSONHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFDataProvider implements IFDataAvailable {

    private String text = "";
    private String startSymbol = "";
    private String endSymbol = "";
    private String delimiter = ",";

    protected JSONObject widgetOption;
    protected IFDataConfigHelper config;
    protected SoftReference<IFDataHolder> viewHolder;

    public IFDataProvider(JSONObject widgetOption, IFDataHolder holder) {
        viewHolder = new SoftReference<IFDataHolder>(holder);
        this.widgetOption = widgetOption;
        // Must follow initSymbol, because overriding initParas methods read the delimiter. It runs
        // inside the superclass constructor, before any subclass field initializers.
        initSymbol();
        initParas();
    }

    public void initParas() {
        // do nothing
    }

    public void initSymbol() {
        // With null options the defaults stay: empty symbols and a comma delimiter.
        if (widgetOption != null) {
            startSymbol = widgetOption.optString("startSymbol", "");
            endSymbol = widgetOption.optString("endSymbol", "");
            delimiter = widgetOption.optString("delimiter", ",");
        }
    }

    public String getEndSymbol() {
        return endSymbol;
    }

    public String getStartSymbol() {
        return startSymbol;
    }

    public String getDelimiter() {
        return delimiter;
    }

    @Override
    public void setValue(String valueStr) {
        // In this base class, value and text share the single text field.
        setText(handleArrayStr(valueStr));
    }

    @Override
    public void setText(String textStr) {
        text = handleArrayStr(textStr);
    }

    @Override
    public void setData(JSONArray array) {
        // do nothing
    }

    @Override
    public void confirmChange(boolean fireHandler) {
        // The soft reference may already be cleared, in which case the commit notifies no one.
        IFDataHolder holder = viewHolder.get();
        if (holder != null) {
            holder.onDataChanged(fireHandler);
        }
    }

    @Override
    public void cancelChange() {
        // do nothing
    }

    /**
     * Strips the symbols only when the string is long enough for both and starts and ends with
     * them. With "[" and "]", "[a,b]" becomes "a,b" while "[a" is returned unchanged. Empty
     * symbols leave the string as it is.
     */
    protected String createStringWithoutSymbol(String value) {
        String start = getStartSymbol();
        String end = getEndSymbol();
        int startNum = IFStringUtils.getLength(start);
        int endNum = IFStringUtils.getLength(end);
        if (IFStringUtils.getLength(value) >= startNum + endNum) {
            if (IFComparatorUtils.equals(value.substring(0, startNum), start)
                    && IFComparatorUtils.equals(value.substring(value.length() - endNum), end)) {
                return value.substring(startNum, value.length() - endNum);
            }
        }
        return value;
    }

    /**
     * With a comma delimiter, '["a","b"]' becomes "a,b". A non-array string is returned unchanged,
     * and a parse failure is logged and also returns the original.
     */
    protected String handleArrayStr(String origin) {
        String value;
        try {
            value = "";
            if (IFJSONHelper.isArrayString(origin)) {
                JSONArray jsonArray = new JSONArray(origin);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    value += jsonArray.optString(i);
                    if (i < size - 1) {
                        value += delimiter;
                    }
                }
            } else {
                value = origin;
            }
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
            value = origin;
        }
        return value;
    }

    /**
     * Same stripping as createStringWithoutSymbol, except that null becomes an empty string.
     */
    protected String removeSymbol(String value) {
        if (value == null) {
            value = "";
        } else {
            String start = getStartSymbol();
            String end = getEndSymbol();
            int startNum = IFStringUtils.getLength(start);
            int endNum = IFStringUtils.getLength(end);
            if (IFStringUtils.getLength(value) >= startNum + endNum) {
                if (IFComparatorUtils.equals(value.substring(0, startNum), start)
                        && IFComparatorUtils.equals(value.substring(value.length() - endNum), end)) {
                    return value.substring(startNum, value.length() - endNum);
                }
            }
        }
        return value;
    }

    /**
     * The base class submits empty strings for both value and text.
     */
    @Override
    public Object getValueForSubmit() {
        return "";
    }

    @Override
    public Object getTextForSubmit() {
        return "";
    }

    public void resetValue() {
        // do nothing
    }

    public IFDataConfigHelper getConfig() {
        return config;
    }

    public void restoreText(String text) {
        // do nothing
    }

    public void restoreValue(String text) {
        // do nothing
    }

    @NonNull
    @Override
    public ArrayList<String> getItemsAsEllipsis() {
        // The base class has no items to preview.
        return new ArrayList<String>();
    }
}
