package com.fr.android.bi.widget.table.model;

import com.fr.android.bi.R;
import com.fr.android.bi.widget.table.utils.IFBITableCellUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a BI table: the raw value the server sent and the text shown for it, with its place
 * in the row or column tree (level, parent, children, collapsed or not), the data cells of its row
 * and the style a target's settings give it (colour, icon).
 */
public class IFBITableCell {

    private final String value;
    private final String text;
    private String dimensionName = "";
    private int width;
    private int level;
    private boolean collapse;
    private boolean summary;
    private boolean hasDrill;
    private boolean hasLinkage;
    private int color = IFUIConstants.BI_TABLE_TEXT_COLOR;
    private int icon;
    private int iconColor;
    private IFBITableCell parent;
    private List<IFBITableCell> children = new ArrayList<IFBITableCell>();
    private List<IFBITableCell> dataCells;

    public IFBITableCell(String text) {
        this(text, text);
    }

    private IFBITableCell(String value, String text) {
        this.value = value == null ? "" : value;
        this.text = text == null ? "" : text;
    }

    /**
     * A cell for a value of the dimension (or target): dates by their group type (year, quarter,
     * month, day...), text dimensions as they are, numbers by the target's settings (magnitude,
     * decimals, separators), which also give the text colour and icon. Without a dimension the
     * value is shown as it is.
     */
    public static IFBITableCell create(String value, JSONObject dimension) {
        value = IFStringUtils.removeNullStr(value);
        if (dimension == null) {
            return new IFBITableCell(value);
        }
        JSONObject settings = dimension.optJSONObject("settings");
        JSONObject group = dimension.optJSONObject("group");
        int type = dimension.optInt("type");
        String text;
        if (type == 1) {
            text = value;
        } else if (type == 3) {
            text = IFBITableCellUtils.formatDate(value, group == null ? 10 : group.optInt("type", 10));
        } else {
            text = IFBITableCellUtils.formatNumber(value, settings);
        }
        IFBITableCell cell = new IFBITableCell(value, text);
        cell.dimensionName = dimension.optString("did");
        if (type != 1 && type != 3) {
            IFBITableCellUtils.applyCellStyle(cell, settings);
        }
        return cell;
    }

    /**
     * The header text of a column: the name with the unit of its magnitude, e.g. "销售额(万)";
     * a total column starts with "汇总:".
     */
    public static String createSummaryCellText(JSONObject dimension, boolean isSummary) {
        if (dimension == null) {
            return "";
        }
        String text = dimension.optString("name", "");
        String unit = IFBITableCellUtils.getNumberLevelString(dimension.optJSONObject("settings"));
        if (IFStringUtils.isNotEmpty(unit)) {
            text += "(" + unit + ")";
        }
        return isSummary ? IFResourceUtil.getStringById(R.string.fr_bi_table_summary) + ":" + text : text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * The id of the dimension (or target) the value belongs to; "" for headers and numbers.
     */
    public String getDimensionName() {
        return dimensionName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    public boolean hasDrill() {
        return hasDrill;
    }

    public void setHasDrill(boolean hasDrill) {
        this.hasDrill = hasDrill;
    }

    public boolean hasLinkage() {
        return hasLinkage;
    }

    public void setHasLinkage(boolean hasLinkage) {
        this.hasLinkage = hasLinkage;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The icon style of the target (1 none, else a mark coloured by getIconColor()).
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public IFBITableCell getParent() {
        return parent;
    }

    /**
     * Never null. Setting the children makes this cell their parent.
     */
    public List<IFBITableCell> getChildren() {
        return children;
    }

    public void setChildren(List<IFBITableCell> children) {
        this.children = children == null ? new ArrayList<IFBITableCell>() : children;
        for (IFBITableCell child : this.children) {
            if (child != null) {
                child.parent = this;
            }
        }
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * The values of this row, one per shown column; never null.
     */
    public List<IFBITableCell> getDataCells() {
        return dataCells == null ? new ArrayList<IFBITableCell>() : dataCells;
    }

    public void setDataCells(List<IFBITableCell> dataCells) {
        this.dataCells = dataCells;
    }
}
