/*
 * Turns a table widget's JSON options and a JSON data response into the cell lists and widths an
 * Android table view draws: a top header row, a left corner, a left column and content rows. The
 * constructor and refreshOptions read display flags, the theme color and the linkage map from the
 * options. setData then clears the previous result and rebuilds it from one data response. Type
 * "4" builds flat detail rows in contentRows, and type "1" builds a tree of group cells in leftCol
 * whose summary values hang off each node. setTableWidth must be called before setData, because
 * every cell width is derived from tableWidth.
 */
package com.fr.android.bi.widget.table.model;

import android.graphics.Color;

import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.bi.utils.IFBIVersionHelper;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要记录表头，左侧数据，右侧数据的宽度
 */
public class IFBITableData {

    /**
     * Rebuilt on each setData: topRow holds header cells, leftCorner the cells above the left
     * column, leftCol the row numbers or the group tree, and contentRows the detail rows.
     */
    private List<IFBITableCell> topRow = new ArrayList<IFBITableCell>();
    private List<IFBITableCell> leftCol = new ArrayList<IFBITableCell>();
    private List<IFBITableCell> leftCorner = new ArrayList<IFBITableCell>();
    private List<List<IFBITableCell>> contentRows = new ArrayList<List<IFBITableCell>>();
    /**
     * Entry i is the dimension JSON of view column i when that dimension has "settings", otherwise
     * null; detail tables pad with nulls so positions match column indexes.
     */
    private List<JSONObject> styleInfo = new ArrayList<JSONObject>(); //单元格配置信息
    /**
     * Indexes into view "10000" whose dimension is marked "used", in ascending order; detail
     * column widths and cell filtering both depend on it.
     */
    private List<Integer> showList = new ArrayList<Integer>();  // 细节表时使用，记录需要展示的列
    private boolean showNumber = false;
    private boolean freezeDim = true;
    private boolean showRowTotal = true;
    private boolean showColTotal = true;
    private boolean openRowNode = false;
    private boolean openColNode = false;
    private int style = 1;
    /**
     * Keys from view "30000" whose dimension is used; summary value k in any "s" array is matched
     * to visibleCols[k].
     */
    private List<String> visibleCols = new ArrayList<String>(); //不同表不同的值
    /**
     * Keys of used row dimensions from view "10000"; a group tree node at level n takes its
     * dimension from visibleRows[n].
     */
    private List<String> visibleRows = new ArrayList<String>(); //不同表不同的值
    /**
     * Maps a source key to its distinct target keys, filled by initLinkage and read by getTargets.
     */
    private Map<String, List<String>> linkageMap = new HashMap<String, List<String>>();

    private int tableType;
    /**
     * For detail tables this is the number of view columns; for group tables it is the number of
     * used row dimensions.
     */
    private int maxLevel;
    private IFBITableColor tableColor;
    /**
     * Stays 0 after construction until refreshOptions sets 110 dp or setLeftColWidth is called;
     * adjustColWidth may set it to 0 or to the full table width.
     */
    private int leftColWidth; //左侧第一列宽度
    private int tableWidth; //表格宽度
    private int mCellWidth; //每个单元格子宽度
    /**
     * Equals mCellWidth times the visible column count, so it can exceed tableWidth when more than
     * three columns scroll.
     */
    private int mTotalContentWidth;
    private JSONObject dimensions;
    private JSONObject options;
    /**
     * Set when a row dimension in the view is not used; reset does not clear it.
     */
    private boolean hasDrill;
    private boolean isFreezeFirstColumn; // 是否冻结第一列

    private final KeyCompat keyCompat;
    private IFBITablePageModel mPageModel;
    private IFBIBaseWidgetModel widgetModel;

    public IFBITableData(JSONObject options) {
        this.options = options;
        this.tableType = this.options.optInt("type");
        this.keyCompat = KeyCompat.get();
        // Settings are read before the page model is created, so the model receives a configured
        // instance.
        readBaseSettings();
        mPageModel = new IFBITablePageModel(this);
    }

    public void refreshOptions(JSONObject options) {
        this.options = options;
        // Restores the default left column width that adjustColWidth may have changed to 0 or to
        // the whole table width.
        leftColWidth = IFHelper.dip2px(IFContextHelper.getDeviceContext(), 110);
        // initLinkage adds to the existing linkageMap, which is not cleared here.
        readBaseSettings();
    }

    public void setData(JSONObject data) {
        // Order matters: reset empties the previous lists, readTableHead computes widths and
        // visible columns, parseTableContent reuses them, and the page model reads the "page"
        // array last.
        reset();
        readTableHead(data);
        parseTableContent(data);
        mPageModel.parse(data.optJSONArray("page"));
    }

    private void readBaseSettings() {
        this.tableType = this.options.optInt("type");
        JSONObject settings = options.optJSONObject("settings");
        this.dimensions = options.optJSONObject("dimensions");
        // Default theme color depends on the version code, below 402 or not; a non-empty theme
        // string in settings overrides it.
        int themeColor = IFBIVersionHelper.getVersionCode() < 402
                ? IFResourceUtil.getColor(R.color.fr_bi_table_default_theme_color_v40)
                : IFResourceUtil.getColor(R.color.fr_bi_table_default_theme_color);
        if (settings != null) {
            showNumber = settings.optBoolean(keyCompat.showNumber, false);
            showRowTotal = settings.optBoolean(keyCompat.showRowTotal, true);
            showColTotal = settings.optBoolean(keyCompat.showColTotal, true);
            openRowNode = settings.optBoolean(keyCompat.openRowNode, false);
            openColNode = settings.optBoolean(keyCompat.openColNode, false);
            String theme = settings.optString(keyCompat.themeColor);
            if (!IFStringUtils.isEmpty(theme)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and the exception propagates out of this method.
                themeColor = Color.parseColor(theme);
            }
            this.style = settings.optInt(keyCompat.tableStyle, 1);
            this.freezeDim = settings.optBoolean(keyCompat.freezeDim, true);
            this.isFreezeFirstColumn = settings.optBoolean(keyCompat.freezeFirstColumn);
        }
        // Built after the settings are read, so theme and style apply; without settings, style
        // keeps its earlier value, initially 1.
        this.tableColor = new IFBITableColor(themeColor, style);
        initLinkage();
    }

    private void initLinkage() {
        JSONArray linkages = options.optJSONArray("linkages");
        if (linkages != null && linkages.length() > 0) {
            for (int i = 0; i < linkages.length(); i++) {
                JSONObject link = linkages.optJSONObject(i);
                // Skips null or empty entries and entries without "from"; the same source can
                // appear in several entries and all their targets are merged.
                if (link != null && link.length() > 0) {
                    String from = link.optString("from");
                    if (IFStringUtils.isNotEmpty(from)) {
                        List<String> targets;
                        if (linkageMap.containsKey(from)) {
                            targets = linkageMap.get(from);
                        } else {
                            targets = new ArrayList<String>();
                        }
                        String target = link.optString("to");
                        // A target already listed for this source is not added twice.
                        if (!targets.contains(target)) {
                            targets.add(target);
                        }
                        linkageMap.put(from, targets);
                    }
                }
            }
        }
    }

    private void readTableHead(JSONObject data) {
        String tableStr = "" + tableType;
        // Must run first: it fills showList and visibleCols and sets mCellWidth and leftColWidth,
        // which the header cells below use.
        adjustColWidth(data);
        if (dimensions.length() >= 1) {
            JSONObject view = options.optJSONObject("view");
            if (view != null) {
                if (IFStringUtils.equals(tableStr, "4")) {
                    // 细节表
                    int lines = data.optInt("size");
                    int row = data.optInt("row");
                    // Computed from the requested page size before lines is replaced, e.g. page 3
                    // with size 20 gives numbers starting at 41.
                    int startIndex = (options.optInt("page", 1) - 1) * lines + 1;
                    JSONArray dataArray = data.optJSONObject("data").optJSONArray("value");
                    if (dataArray != null && dataArray.length() > 0) {
                        // Numbering covers the rows actually returned, so a last page of 7 rows
                        // gets 7 numbers.
                        lines = dataArray.length();
                    }
                    isShowNumber(lines, startIndex, row);
                    if (view.length() > 0) {
                        JSONArray array10000 = view.optJSONArray("10000");
                        if (array10000 != null) {
                            // Counts every view column, shown or not.
                            maxLevel = array10000.length();
                            for (int i = 0; i < array10000.length(); i++) {
                                if (!showList.contains(i)) {
                                    continue;
                                }
                                String key = array10000.optString(i);
                                if (IFStringUtils.isNotEmpty(key)) {
                                    JSONObject cellJSON = dimensions.optJSONObject(key);
                                    String text = IFBITableCell.createSummaryCellText(cellJSON, false);
                                    IFBITableCell cell = new IFBITableCell(text);
                                    cell.setWidth(mCellWidth);
                                    topRow.add(cell);
                                    // Pads with nulls up to index i before inserting, e.g. with
                                    // showList {0, 2}, index 0 gets its entry, then a null goes at
                                    // 1 and column 2's entry at 2.
                                    while (styleInfo.size() < i) {
                                        styleInfo.add(styleInfo.size(), null);
                                    }
                                    styleInfo.add(i, getCellAlert(key));
                                }
                            }
                        }
                    }
                } else if (IFStringUtils.equals(tableStr, "1")) {
                    JSONArray array = data.optJSONObject("data").optJSONArray("c");
                    // Group tables number only the top-level "c" nodes, starting from 1.
                    int lines = 0, startIndex = 1;
                    if (array != null) {
                        lines = array.length();
                    }
                    isShowNumber(lines, startIndex);

                    JSONArray array10000 = view.optJSONArray("10000");
                    if (array10000 != null && array10000.length() > 0) {
                        addLeftCorner4Group(array10000, dimensions);
                    }

                    // Header cells follow visibleCols order, so styleInfo is appended in the same
                    // order without padding.
                    if (visibleCols != null && visibleCols.size() > 0) {
                        for (String key : visibleCols) {
                            if (IFStringUtils.isNotEmpty(key)) {
                                JSONObject cellJSON = dimensions.optJSONObject(key);
                                String text = IFBITableCell.createSummaryCellText(cellJSON, false);
                                IFBITableCell cell = new IFBITableCell(text);
                                cell.setWidth(mCellWidth);
                                topRow.add(cell);
                                styleInfo.add(getCellAlert(key));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the number header to leftCorner; with row 0 no row numbers follow, otherwise one cell
     * per line, e.g. 3 lines from 41 give 41, 42, 43.
     */
    protected void isShowNumber(int lines, int startIndex, int row) {
        if (showNumber) {
            IFBITableCell cornerCell = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_table_number));
            cornerCell.setWidth(leftColWidth);
            leftCorner.add(cornerCell);
            if (row == 0) {
                // do nothing
            } else {
                for (int i = 0; i < lines; i++) {
                    IFBITableCell cell = new IFBITableCell(i + startIndex + "");
                    cell.setWidth(leftColWidth);
                    leftCol.add(cell);
                }
            }
        }
    }

    /**
     * Same as the detail variant but always numbers lines, starting at startIndex.
     */
    protected void isShowNumber(int lines, int startIndex) {
        if (showNumber) {
            IFBITableCell cornerCell = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_table_number));
            cornerCell.setWidth(leftColWidth);
            leftCorner.add(cornerCell);
            for (int i = 0; i < lines; i++) {
                IFBITableCell cell = new IFBITableCell(i + startIndex + "");
                cell.setWidth(leftColWidth);
                leftCol.add(cell);
            }
        }
    }

    private void addLeftCorner4Group(JSONArray array10000, JSONObject dimensions) {
        maxLevel = 0;
        for (int i = 0; i < array10000.length(); i++) {
            String key = array10000.optString(i);
            JSONObject cellJSON = dimensions.optJSONObject(key);
            if (cellJSON == null) {
                continue;
            }
            try {
                // Writes the key into the dimension object inside options, so later readers of
                // that object see "did".
                cellJSON.put("did", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (cellJSON.optBoolean("used")) {
                maxLevel++;
                IFBITableCell cell = new IFBITableCell(cellJSON.optString("name", ""));
                cell.setWidth(leftColWidth);
                visibleRows.add(key);
                leftCorner.add(cell);
            } else {
                hasDrill = true;
            }
        }
        // Two or more corner cells collapse into one row header; this also removes an earlier
        // number cell, e.g. numbers on plus one used dimension gives two cells, then one.
        if (leftCorner.size() > 1) {
            IFBITableCell cell = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_row_header));
            cell.setWidth(leftColWidth);
            leftCorner.clear();
            leftCorner.add(cell);
        }
    }


    /**
     * Records view positions, not keys, so later code can map values back to view columns.
     */
    private void getShowList(JSONObject dimensions, JSONArray views) {
        for (int i = 0; i < views.length(); i++) {
            String key = views.optString(i);
            if (key != null && dimensions.optJSONObject(key).optBoolean("used")) {
                showList.add(i);
            }
        }
    }

    /**
     * Works out how many content columns are visible, then splits the width left of the left
     * column among them.
     */
    private void adjustColWidth(JSONObject data) {
        int colNum = 0;
        JSONObject view = options.optJSONObject("view");
        if (view != null) {
            JSONArray array30000 = view.optJSONArray("30000");
            String tableStr = "" + tableType;
            if (IFStringUtils.equals(tableStr, "4")) {
                JSONArray array10000 = view.optJSONArray("10000");
                if (array10000 != null) {
                    getShowList(dimensions, array10000);
                    colNum = showList.size();
                    // Without row numbers the detail table has no left column, so all width goes
                    // to content.
                    if (!showNumber) { // 不显示序号时
                        leftColWidth = 0;
                    }
                }
            } else if (IFStringUtils.equals(tableStr, "1")) {
                if (array30000 != null) {
                    for (int i = 0; i < array30000.length(); i++) {
                        String key = array30000.optString(i);
                        if (IFStringUtils.isNotEmpty(key)) {
                            JSONObject cellJSON = dimensions.optJSONObject(key);
                            if (cellJSON == null) {
                                continue;
                            }
                            try {
                                cellJSON.put("did", key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (cellJSON.optBoolean("used")) {
                                visibleCols.add(key);
                            }
                        }
                    }
                }

                boolean hasRow = false;
                JSONArray array10000 = view.optJSONArray("10000");
                if (array10000 != null) {
                    for (int i = 0; i < array10000.length(); i++) {
                        String key = array10000.optString(i);
                        if (IFStringUtils.isNotEmpty(key)) {
                            JSONObject cellJSON = dimensions.optJSONObject(key);
                            if (cellJSON != null && cellJSON.optBoolean("used")) {
                                hasRow = true;
                            }
                        }
                    }
                }
                // Group tables with no used row dimension get no left column.
                if (!hasRow) {
                    leftColWidth = 0;
                }
                JSONArray sArray = data.optJSONObject("data").optJSONArray("s");
                if (sArray != null) {
                    // The number of summary values in the data wins over the header count.
                    colNum = sArray.length(); // 如果出现 summary 就跟着summary走
                }
                // Caps the column count at the header count, e.g. 5 summary values with 3 visible
                // headers gives 3; with no headers the summary count stays.
                if (colNum > visibleCols.size() && visibleCols.size() > 0) {
                    colNum = visibleCols.size();
                }
            }
            // With no content columns the left column takes the whole width, and mCellWidth and
            // mTotalContentWidth keep their previous values.
            if (colNum == 0) {
                leftColWidth = tableWidth;
            } else {
                if (colNum > 0) {
                    if (colNum >= 3) {
                        // At most three columns share one screen, e.g. tableWidth 1080,
                        // leftColWidth 330 and 5 columns give 250 per cell and 1250 total; 2
                        // columns give 375 each.
                        mCellWidth = (tableWidth - leftColWidth) / 3; // 一屏最多按3列分配宽度
                    } else {
                        mCellWidth = (tableWidth - leftColWidth) / colNum;
                    }
                }
                mTotalContentWidth = mCellWidth * colNum;
            }
        }
    }

    /**
     * Type "4" fills contentRows, type "1" fills leftCol; other types leave both as reset made
     * them.
     */
    protected void parseTableContent(JSONObject data) {
        JSONObject dataObject = data.optJSONObject("data");
        String tableStr = "" + tableType;
        if (IFStringUtils.equals(tableStr, "4")) {
            parseDetailData(dataObject);
        } else if (IFStringUtils.equals(tableStr, "1")) {
            parseGroupData(dataObject);
        }
    }

    private void parseDetailData(JSONObject dataObject) {
        JSONArray values = dataObject.optJSONArray("value");
        if (values == null || values.length() == 0) {
            return;
        }
        JSONObject view = options.optJSONObject("view");
        if (view == null) {
            return;
        }
        JSONArray array10000 = view.optJSONArray("10000");
        // Rows as wide as the full view use the compatibility path, which filters by showList;
        // narrower rows are taken to hold only shown columns.
        if (IFBIVersionHelper.isLowerThan(402)
                || isDirectLink(values, array10000)) {
            parseDetailDataBelow4_0_2Compat(values);
        } else {
            for (int i = 0; i < values.length(); i++) {
                JSONArray value = values.optJSONArray(i);
                if (value == null || value.length() <= 0) {
                    continue;
                }
                List<IFBITableCell> row = new ArrayList<IFBITableCell>();
                for (int j = 0; j < value.length(); j++) {
                    // Maps value position j to its view column, e.g. showList [0, 2, 3] sends j =
                    // 1 to view column 2.
                    String key = array10000.optString(showList.get(j));
                    JSONObject cellJSON = dimensions.optJSONObject(key);
                    IFBITableCell cell = IFBITableCell.create(IFStringUtils.removeNullStr(value.optString(j)), cellJSON);
                    cell.setWidth(mCellWidth);
                    row.add(cell);
                }
                contentRows.add(row);
            }
        }
    }

    /**
     * True when the first row has exactly one value per view column.
     */
    private boolean isDirectLink(JSONArray values, JSONArray array10000) {
        return values.optJSONArray(0) != null && array10000.length() == values.optJSONArray(0).length();
    }

    /**
     * 4.0.2之前的细节表布局
     */
    private void parseDetailDataBelow4_0_2Compat(JSONArray values) {
        JSONObject view = options.optJSONObject("view");
        if (view == null) {
            return;
        }
        JSONArray array10000 = view.optJSONArray("10000");
        for (int i = 0; i < values.length(); i++) {
            JSONArray value = values.optJSONArray(i);
            if (value == null || value.length() <= 0) {
                continue;
            }
            List<IFBITableCell> row = new ArrayList<IFBITableCell>();
            for (int j = 0; j < value.length(); j++) {
                // Keeps only shown columns, so a row whose values are all hidden is added as an
                // empty list.
                if (!showList.contains(j)) {
                    continue;
                }
                String key = array10000.optString(j);
                JSONObject cellJSON = dimensions.optJSONObject(key);
                IFBITableCell cell = IFBITableCell.create(IFStringUtils.removeNullStr(value.optString(j)), cellJSON);
                cell.setWidth(mCellWidth);
                row.add(cell);
            }
            contentRows.add(row);
        }
    }

    private void parseGroupData(JSONObject data) {
        JSONArray sumArray = data.optJSONArray("s");
        JSONArray children = data.optJSONArray("c");
        if (sumArray != null || children != null) {
            // Replaces leftCol, so any number cells that isShowNumber added there are dropped when
            // "s" or "c" is present.
            leftCol = putGroupLeftCol(children, sumArray, 0);
        }
    }

    /**
     * Builds one cell per node in data recursively, attaching its children and its summary values,
     * and adds a grand total row only at level 0.
     */
    private List<IFBITableCell> putGroupLeftCol(JSONArray data, JSONArray sumArray, int level) {
        List<IFBITableCell> colList = new ArrayList<IFBITableCell>();
        if (data != null) {
            int length = data.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = data.optJSONObject(i);
                // Levels deeper than the used row dimensions get a null dimension.
                JSONObject dimension = level < visibleRows.size() ? dimensions.optJSONObject(visibleRows.get(level)) : null;
                IFBITableCell tableCell = IFBITableCell.create(jo.optString("n"), dimension);

                List<IFBITableCell> children = null;
                List<IFBITableCell> nums = null;
                tableCell.setWidth(leftColWidth);
                tableCell.setLevel(level);
                // A node above the deepest visible row level (maxLevel - 1) that has no "c" is
                // shown collapsed, meaning it can still be expanded.
                boolean isCollapse = level < maxLevel - 1 && !jo.has("c");
                tableCell.setCollapse(isCollapse);
                JSONArray sArray = jo.optJSONArray("s");
                if (jo.has("c")) {
                    // The child call receives this node's "s" as its sumArray, but only level 0
                    // turns sumArray into a total row, so deeper levels ignore it.
                    children = putGroupLeftCol(jo.optJSONArray("c"),
                            sArray,
                            level + 1);
                }
                if (sArray != null && sArray.length() > 0) {
                    nums = new ArrayList<IFBITableCell>();
                    for (int k = 0; k < sArray.length(); k++) {
                        // Value k takes its dimension from visibleCols[k]; extra values beyond the
                        // header count get null and no linkage.
                        JSONObject targetDimension = (k < visibleCols.size() ? dimensions.optJSONObject(visibleCols.get(k)) : null);
                        final IFBITableCell cell = IFBITableCell.create(sArray.optString(k), targetDimension);
                        cell.setLevel(level);
                        cell.setWidth(mCellWidth);
                        cell.setHasLinkage(k < visibleCols.size()
                                && IFBIRelateUtils.isLinkage(getWidgetOption(), visibleCols.get(k)));
                        nums.add(cell);
                    }
                }
                tableCell.setChildren(children);
                tableCell.setDataCells(nums);
                tableCell.setHasDrill(hasDrill);
                colList.add(tableCell);
            }
        }
        // Total row needs a non-empty top-level "s" and showRowTotal; it is appended after all
        // nodes.
        if (sumArray != null && sumArray.length() > 0 && showRowTotal) {
            if (level == 0) {
                IFBITableCell summary = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_table_summary));
                summary.setSummary(true);
                summary.setWidth(leftColWidth);
                summary.setLevel(level);
                List<IFBITableCell> dataList = new ArrayList<IFBITableCell>();
                for (int k = 0; k < sumArray.length(); k++) {
                    JSONObject object = k < visibleCols.size() ? dimensions.optJSONObject(visibleCols.get(k)) : null;
                    final IFBITableCell cell = IFBITableCell.create(sumArray.optString(k), object);
                    cell.setLevel(level);
                    cell.setWidth(mCellWidth);
                    cell.setHasLinkage(k < visibleCols.size()
                            && IFBIRelateUtils.isLinkage(getWidgetOption(), visibleCols.get(k)));
                    dataList.add(cell);
                }
                summary.setDataCells(dataList);
                colList.add(summary);
            }
        }
        return colList;
    }

    /**
     * Returns the whole dimension object, not just its settings, or null when it has no "settings"
     * or is absent.
     */
    private JSONObject getCellAlert(String key) {
        if (dimensions != null && dimensions.length() > 0) {
            JSONObject object = dimensions.optJSONObject(key);
            if (object != null && object.has("settings")) {
                return object;
            }
        }
        return null;
    }

    /**
     * Clears derived lists only; widths, hasDrill, linkageMap and settings flags survive.
     */
    private void reset() {
        showList.clear();
        styleInfo.clear();
        visibleCols.clear();
        visibleRows.clear();
        topRow.clear();
        contentRows.clear();
        leftCol.clear();
        leftCorner.clear();
        this.maxLevel = 0;
    }

    /**
     * Has no effect on existing cells; the next setData uses it.
     */
    public void setTableWidth(int width) {
        this.tableWidth = width;
    }

    /**
     * 返回左侧列的行数
     *
     * @return 行数
     */
    public int leftColCount() {
        return leftCol.size();
    }

    /**
     * 获取左侧列的第row行
     */
    public IFBITableCell leftColAt(int row) {
        return leftCol.get(row);
    }

    public int contentRowsCount() {
        return contentRows.size();
    }

    public int contentColumnCount() {
        // Takes the width of the first row, assuming all rows have the same count.
        return contentRows.isEmpty() ? 0 : contentRows.get(0).size();
    }

    public IFBITableCell contentAt(int row, int column) {
        // Throws IndexOutOfBoundsException for a row or column outside the parsed data.
        return contentRows.get(row).get(column);
    }

    public boolean showNumber() {
        return showNumber;
    }

    /**
     * Reads the same field as isFreezeDim.
     */
    public boolean isFreeze() {
        return freezeDim;
    }

    public IFBITableColor getTableColor() {
        return tableColor;
    }

    public int getTableStyle() {
        return style;
    }

    public List<IFBITableCell> getLeftCol() {
        return leftCol;
    }

    public String getTableType() {
        return "" + tableType;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setLeftColWidth(int leftColWidth) {
        this.leftColWidth = leftColWidth;
    }

    public int getLeftColWidth() {
        return leftColWidth;
    }

    public int getRightWidth() {
        return mTotalContentWidth;
    }

    public int getContentWidth(int index) {
        // Every content column has the same width, so index is not used.
        return mCellWidth;
    }

    public int getDimensionLevels() {
        // Never less than 1, so callers always have at least one header level.
        return leftCorner.size() > 0 ? leftCorner.size() : 1;
    }

    public boolean isOpenRowNode() {
        return openRowNode;
    }

    public boolean isOpenColNode() {
        return openColNode;
    }

    /**
     * Uses the dimension's own linkage first, else the first id in its "_src" expression that has
     * one, else a new empty list; returned map lists are the stored ones.
     */
    public List<String> getTargets(String dimensionName) {
        if (!linkageMap.containsKey(dimensionName)) {
            JSONObject dimension = getDimension(dimensionName);
            JSONObject src = dimension.optJSONObject("_src");
            src = src == null ? new JSONObject() : src;
            JSONObject expression = src.optJSONObject("expression");
            expression = expression == null ? new JSONObject() : expression;
            JSONArray ids = expression.optJSONArray("ids");
            int n = ids == null ? 0 : ids.length();
            for (int i = 0; i < n; i++) {
                String id = ids.optString(i);
                if (linkageMap.containsKey(id)) {
                    return linkageMap.get(id);
                }
            }
            return new ArrayList<String>();
        }
        return linkageMap.get(dimensionName);
    }

    public JSONObject getDimension(String key) {
        // With no dimensions a new empty object comes back; otherwise a missing key gives null.
        return (dimensions == null || dimensions.length() == 0) ? new JSONObject() : dimensions.optJSONObject(key);
    }

    public String getWidgetName() {
        return options.optString("widgetName");
    }

    public boolean isFreezeFirstColumn() {
        return isFreezeFirstColumn;
    }

    public void setFreezeFirstColumn(boolean freezeFirstColumn) {
        this.isFreezeFirstColumn = freezeFirstColumn;
    }

    public boolean isFreezeDim() {
        return freezeDim;
    }

    public void setFreezeDim(boolean freezeDim) {
        this.freezeDim = freezeDim;
    }

    public boolean isShowRowTotal() {
        return showRowTotal;
    }

    public void setShowRowTotal(boolean showRowTotal) {
        this.showRowTotal = showRowTotal;
    }

    public boolean isShowColTotal() {
        return showColTotal;
    }

    public void setShowColTotal(boolean showColTotal) {
        this.showColTotal = showColTotal;
    }

    public void setOpenRowNode(boolean openRowNode) {
        this.openRowNode = openRowNode;
    }

    public void setOpenColNode(boolean openColNode) {
        this.openColNode = openColNode;
    }

    public JSONObject getDimensions() {
        return dimensions;
    }

    public void setDimensions(JSONObject dimensions) {
        this.dimensions = dimensions;
    }

    public List<IFBITableCell> getTopRow() {
        return topRow;
    }

    public void setTopRow(List<IFBITableCell> topRow) {
        this.topRow = topRow;
    }

    public void setLeftCol(List<IFBITableCell> leftCol) {
        this.leftCol = leftCol;
    }

    public List<List<IFBITableCell>> getContentRows() {
        return contentRows;
    }

    public void setContentRows(List<List<IFBITableCell>> contentRows) {
        this.contentRows = contentRows;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public int getTableWidth() {
        return tableWidth;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTableColor(IFBITableColor tableColor) {
        this.tableColor = tableColor;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public Map<String, List<String>> getLinkageMap() {
        return linkageMap;
    }

    public void setLinkageMap(Map<String, List<String>> linkageMap) {
        this.linkageMap = linkageMap;
    }

    public List<IFBITableCell> getLeftCorner() {
        return leftCorner;
    }

    public void setLeftCorner(List<IFBITableCell> leftCorner) {
        this.leftCorner = leftCorner;
    }

    public boolean isHasDrill() {
        return hasDrill;
    }

    public void setHasDrill(boolean hasDrill) {
        this.hasDrill = hasDrill;
    }

    public JSONObject getOptions() {
        return options;
    }

    /**
     * Only stores the object; unlike refreshOptions it does not re-read settings or linkages.
     */
    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public JSONObject getWidgetOption() {
        // Same object as getOptions; passed to linkage checks when summary cells are built.
        return options;
    }

    public IFBITablePageModel getPageModel() {
        return mPageModel;
    }

    public IFBIBaseWidgetModel getWidgetModel() {
        return widgetModel;
    }

    public void setWidgetModel(IFBIBaseWidgetModel widgetModel) {
        this.widgetModel = widgetModel;
    }
}
