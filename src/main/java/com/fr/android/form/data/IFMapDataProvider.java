/*
 * Backs choice widgets with text/value pairs held in an IFParaDataList, where selection is a flag
 * on each unit. setText, setValue and the restore methods select the entries that match the input,
 * add custom entries for unmatched pieces, and then commit. Committing snapshots the selected
 * units into oldSelects before notifying the holder. cancelChange rolls back to that snapshot, and
 * setData replaces the items and reapplies it. Submitted values are either a JSON array or a
 * delimited string wrapped in the start/end symbols.
 */
package com.fr.android.form.data;

import android.support.annotation.NonNull;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.convert.IFWidgetUtils;
import com.fr.android.parameter.data.IFParaDataList;
import com.fr.android.parameter.data.IFParaDataUnit;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFMapDataProvider extends IFDataProvider {

    private IFParaDataList dataList;
    /**
     * Last committed selection, written by confirmChange and transJsonArray, and read by
     * cancelChange and transJsonArray.
     */
    private IFParaDataList oldSelects;
    private boolean returnArray;
    private boolean multiSelect;

    public IFMapDataProvider(JSONObject widgetOption, IFDataHolder holder) {
        super(widgetOption, holder);
    }

    @Override
    public void initParas() {
        // The lists are created here rather than in field initializers, because this runs from the
        // superclass constructor.
        oldSelects = new IFParaDataList();
        dataList = new IFParaDataList();
        dataList.setDelimiter(getDelimiter());
        if (widgetOption != null) {
            returnArray = widgetOption.optBoolean("returnArray", false);
            JSONObject controlObject = widgetOption.optJSONObject("controlAttr");
            if (controlObject != null) {
                JSONArray data = controlObject.optJSONArray("data");
                initValueMap(data);
            }
            // Every type other than "combo" or "radiogroup", including a missing type, counts as
            // multi-select. Null options leave multiSelect false.
            multiSelect = !IFStringUtils.equals(widgetOption.optString("type"), "combo") && !IFStringUtils.equals(widgetOption.optString("type"), "radiogroup");
        } else {
            returnArray = false;
        }
    }

    /**
     * Entries that are not objects are skipped; a missing text or value becomes an empty string.
     */
    private void initValueMap(JSONArray data) {
        if (data != null && data.length() > 0) {
            int size = data.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = data.optJSONObject(i);
                if (jsonObject != null) {
                    if (dataList != null) {
                        IFParaDataUnit unit = new IFParaDataUnit(jsonObject.optString("text"), jsonObject.optString("value"));
                        dataList.addUnit(unit);
                    }
                }
            }
        }
    }

    public JSONArray getData() {
        JSONArray jsonArray = new JSONArray();
        int listSize = dataList.getSize();
        // Stops at the first failing entry and returns the items gathered up to that point.
        for (int nit = 0; nit < listSize; nit++) {
            IFParaDataUnit unit = null;
            try {
                unit = dataList.get(nit);
                JSONObject object = new JSONObject();
                object.put("text", unit.getText());
                object.put("value", unit.getValue());
                jsonArray.put(object);
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
        return jsonArray;
    }

    @NonNull
    @Override
    public ArrayList<String> getItemsAsEllipsis() {
        ArrayList<String> list = new ArrayList<String>();
        // Takes the texts of at most the first 16 items; an entry that throws is logged and
        // skipped.
        for (int i = 0; i < 16 && i < dataList.getSize(); i++) {
            try {
                list.add(dataList.get(i).getText());
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        }
        return list;
    }

    @Override
    public void setValue(String valueStr) {
        // Commits immediately and fires the handler; restoreValue does the same without firing it.
        resetDataListByValue(valueStr);
        confirmChange(true);
    }

    @Override
    public void confirmChange(boolean fireHandler) {
        snapshotSelection();
        super.confirmChange(fireHandler);
    }

    /**
     * The snapshot is rebuilt from scratch on every commit, so cancelChange returns to the
     * latest committed state.
     */
    private void snapshotSelection() {
        oldSelects.clearList();
        for (int it = 0; it < dataList.getSize(); it++) {
            IFParaDataUnit unit = dataList.get(it);
            if (unit != null) {
                if (unit.isSelected()) {
                    oldSelects.addUnit(unit);
                }
            }
        }
    }

    @Override
    public void setText(String textStr) {
        resetDataListByText(textStr);
        confirmChange(true);
    }

    private String getValueString() {
        String value = "";
        int size = dataList == null ? 0 : dataList.getSize();
        boolean append = false;
        for (int i = 0; i < size; i++) {
            IFParaDataUnit unit = dataList.get(i);
            if (unit != null && unit.isSelected()) {
                if (!append) {
                    value += unit.getValue();
                    append = true;
                } else {
                    value += getDelimiter() + unit.getValue();
                }
            }
        }
        // With selected values "1" and "3", delimiter "," and symbols "[" "]", the result is
        // "[1,3]". With nothing selected it is "[]".
        return getStartSymbol() + value + getEndSymbol();
    }

    @Override
    public Object getValueForSubmit() {
        Object result;
        // In array mode each selected value is a separate element, with no symbols or delimiter.
        if (returnArray) {
            JSONArray array = new JSONArray();
            result = array;
            int i = dataList == null ? 0 : dataList.getSize();
            for (int j = 0; j < i; j++) {
                IFParaDataUnit unit = dataList.get(j);
                if (unit != null && unit.isSelected()) {
                    array.put(unit.getValue());
                }
            }
        } else {
            result = getValueString();
        }
        return result;
    }

    private String getTextString() {
        String value = "";
        int size = dataList == null ? 0 : dataList.getSize();
        boolean append = false;
        for (int i = 0; i < size; i++) {
            IFParaDataUnit unit = dataList.get(i);
            if (unit != null && unit.isSelected()) {
                if (!append) {
                    value += unit.getText();
                    append = true;
                } else {
                    value += getDelimiter() + unit.getText();
                }
            }
        }
        return getStartSymbol() + value + getEndSymbol();
    }

    @Override
    public Object getTextForSubmit() {
        Object result;
        // Mirrors getValueForSubmit, but uses the units' texts.
        if (returnArray) {
            JSONArray array = new JSONArray();
            result = array;
            int i = dataList == null ? 0 : dataList.getSize();
            for (int j = 0; j < i; j++) {
                IFParaDataUnit unit = dataList.get(j);
                if (unit != null && unit.isSelected()) {
                    array.put(unit.getText());
                }
            }
        } else {
            result = getTextString();
        }
        return result;
    }

    public IFParaDataList getDataList() {
        return dataList;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public void restoreText(String text) {
        resetDataListByText(text);
        confirmChange(false);
    }

    @Override
    public void restoreValue(String value) {
        resetDataListByValue(value);
        confirmChange(false);
    }

    /**
     * Each piece is matched against texts first, then values, and otherwise becomes a custom unit
     * whose text and value are both the piece. Multi-select with items (A,1) and (B,2): "A,2,Z"
     * selects A, selects B by its value, and adds Z. Single-select treats the whole string as one
     * piece, delimiters included.
     */
    private void resetDataListByText(String text) {
        String[] valueArr;
        int nsize = 0;
        String s = IFWidgetUtils.createStringWithoutSymbol(handleArrayStr(text), getStartSymbol(), getEndSymbol());
        if (multiSelect) {
            valueArr = IFStringUtils.split(s, getDelimiter());
        } else {
            valueArr = new String[]{s};
        }
        if (valueArr != null) {
            nsize = valueArr.length;
        }
        // All flags are cleared first, so the input replaces the selection instead of adding to
        // it.
        dataList.cleanSelected();
        for (int nit = 0; nit < nsize; nit++) {
            boolean bAdded = false;
            for (int iit = 0; iit < dataList.getSize(); iit++) {
                if (IFStringUtils.equals(dataList.get(iit).getText(), valueArr[nit])) {
                    dataList.get(iit).setSelected(true);
                    bAdded = true;
                    break;
                }
            }
            if (!bAdded) {
                for (int iit = 0; iit < dataList.getSize(); iit++) {
                    if (IFStringUtils.equals(dataList.get(iit).getValue(), valueArr[nit])) {
                        dataList.get(iit).setSelected(true);
                        bAdded = true;
                        break;
                    }
                }
            }
            if (!bAdded) {
                IFParaDataUnit unit = new IFParaDataUnit(valueArr[nit], valueArr[nit]);
                unit.setCustomed(true);
                unit.setSelected(true);
                dataList.addUnit(unit);
            }
        }
    }

    /**
     * Same as resetDataListByText, except that values are matched before texts.
     */
    private void resetDataListByValue(String value) {
        String[] valueArr;
        int nsize = 0;
        String s = IFWidgetUtils.createStringWithoutSymbol(handleArrayStr(value), getStartSymbol(), getEndSymbol());
        if (multiSelect) {
            valueArr = IFStringUtils.split(s, getDelimiter());
        } else {
            valueArr = new String[]{s};
        }
        if (valueArr != null) {
            nsize = valueArr.length;
        }
        dataList.cleanSelected();
        for (int nit = 0; nit < nsize; nit++) {
            boolean bAdded = false;
            for (int iit = 0; iit < dataList.getSize(); iit++) {
                if (IFStringUtils.equals(dataList.get(iit).getValue(), valueArr[nit])) {
                    dataList.get(iit).setSelected(true);
                    bAdded = true;
                    break;
                }
            }
            if (!bAdded) {
                for (int iit = 0; iit < dataList.getSize(); iit++) {
                    if (IFStringUtils.equals(dataList.get(iit).getText(), valueArr[nit])) {
                        dataList.get(iit).setSelected(true);
                        bAdded = true;
                        break;
                    }
                }
            }
            if (!bAdded) {
                IFParaDataUnit unit = new IFParaDataUnit(valueArr[nit], valueArr[nit]);
                unit.setSelected(true);
                unit.setCustomed(true);
                dataList.addUnit(unit);
            }
        }
    }

    @Override
    public void resetValue() {
        // Clears every selection flag; items, custom ones included, stay in the list.
        for (int it = 0; it < dataList.getSize(); it++) {
            IFParaDataUnit unit = dataList.get(it);
            if (unit != null) {
                if (unit.isSelected()) {
                    unit.setSelected(false);
                }
            }
        }
    }

    @Override
    public void cancelChange() {
        resetValue();
        // Selects each unit in the last committed snapshot again.
        for (int it = 0; it < oldSelects.getSize(); it++) {
            IFParaDataUnit unit = oldSelects.get(it);
            if (unit != null) {
                if (!unit.isSelected()) {
                    unit.setSelected(true);
                }
            }
        }
    }

    @Override
    public void setData(JSONArray array) {
        transJsonArray(array);
    }

    /**
     * Replaces all items, then reselects the snapshot entries by text and value. Texts go through
     * handleArrayStr but values do not. A null array simply empties the list.
     */
    private void transJsonArray(JSONArray jsonArray) {
        dataList.clearList();
        int len = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                IFParaDataUnit unit = new IFParaDataUnit(handleArrayStr(object.optString("text")), object.optString("value"));
                dataList.addUnit(unit);
            }
        }
        for (int i = 0; i < oldSelects.getSize(); i++) {
            IFParaDataUnit unit = oldSelects.get(i);
            if (unit != null) {
                dataList.setSelectedUnit(unit.getText(), unit.getValue());
            }
        }
        snapshotSelection();
    }
}
