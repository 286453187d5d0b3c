/*
 * Builds the layout model of a cross table from widget options and a JSON data response.
 * refreshOptions reads the column, row and target dimension lists from the options' view arrays
 * and fills the left corner. setData then turns the response into a nested top header row, derives
 * one shared cell width from that row's leaf count, and builds a left column of row cells, each
 * carrying its data cells. Options must be refreshed before setData, because the lists decide
 * which branches the parsing takes. The base class's column-total flag is shared state that header
 * parsing can turn off before body parsing reads it.
 */
package com.fr.android.bi.widget.table.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fr.android.bi.R;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFBIComplexTableData extends IFBITableData {

    /**
     * Width of every leaf header cell and every data cell. It stays zero until calculateColWith
     * first runs in setData, unless it is set from outside.
     */
    private int mCellWidth;
    /**
     * Sum of the leaf column widths, returned by getRightWidth when the left column is empty.
     */
    private int mTotalContentWidth;

    /**
     * Dimension objects marked "used", in the order of their view arrays, each with its key
     * written into "did". Position j of every "s" value array is matched to entry j of the target
     * list.
     */
    private List<JSONObject> mTargetDimensionList = new ArrayList<JSONObject>();
    private List<JSONObject> mColDimensionList = new ArrayList<JSONObject>();
    private List<JSONObject> mRowDimensionList = new ArrayList<JSONObject>();

    /**
     * Entry j is the "did" of target j; it is used for linkage lookups alongside the target list.
     */
    private List<String> mTargetDimensionNameList = new ArrayList<String>();
    private List<String> mRowDimensionNameList = new ArrayList<String>();

    /**
     * The widths stay as set here, or as the base class leaves them, until setData computes them.
     */
    public IFBIComplexTableData(JSONObject options) {
        super(options);
        mCellWidth = 0;
        refreshOptions(options);
    }

    @Override
    public void refreshOptions(JSONObject options) {
        // The dimension lists must be rebuilt before the row depth and the left corner are read
        // from them.
        super.refreshOptions(options);

        initDimensionList();
        // The row tree's depth equals the number of row dimensions.
        setMaxLevel(mRowDimensionList.size());
        initLeftCorner();
    }

    /**
     * Clears every list and the drill flag first, so repeated refreshes never duplicate entries. A
     * column or row key whose dimension is not "used" turns the drill flag on; unused targets are
     * simply skipped. Writing "did" changes the shared dimension objects inside the options.
     */
    private void initDimensionList() {
        JSONObject dimensions = getDimensions();
        mColDimensionList.clear();
        mRowDimensionList.clear();
        mTargetDimensionList.clear();
        mTargetDimensionNameList.clear();
        mRowDimensionNameList.clear();
        setHasDrill(false);

        JSONObject view = getOptions().optJSONObject("view");
        if (view != null) {
            try {
                JSONArray colTableHead = view.optJSONArray("20000");
                if (colTableHead != null) {
                    for (int i = 0; i < colTableHead.length(); i++) {
                        // Empty keys are skipped only in this loop; the row and target loops look
                        // up whatever key optString returns.
                        String key = colTableHead.optString(i);
                        if (IFStringUtils.isNotEmpty(key)) {
                            JSONObject cellJSON = dimensions.optJSONObject(key);
                            if (cellJSON == null) {
                                continue;
                            }
                            cellJSON.put("did", key);
                            if (cellJSON.optBoolean("used")) {
                                mColDimensionList.add(cellJSON);
                            } else {
                                setHasDrill(true);
                            }
                        }
                    }
                }

                JSONArray rowTableHead = view.optJSONArray("10000");
                if (rowTableHead != null) {
                    for (int i = 0; i < rowTableHead.length(); i++) {
                        String key = rowTableHead.optString(i);
                        JSONObject cellJSON = dimensions.optJSONObject(key);
                        if (cellJSON == null) {
                            continue;
                        }
                        cellJSON.put("did", key);
                        if (cellJSON.optBoolean("used")) {
                            mRowDimensionList.add(cellJSON);
                        } else {
                            setHasDrill(true);
                        }
                    }
                }

                JSONArray array30000 = view.optJSONArray("30000");
                if (array30000 != null && array30000.length() > 0) {
                    for (int i = 0; i < array30000.length(); i++) {
                        String key = array30000.optString(i);
                        JSONObject cellJSON = dimensions.optJSONObject(key);
                        if (cellJSON == null) {
                            continue;
                        }
                        cellJSON.put("did", key);
                        if (cellJSON.optBoolean("used")) {
                            mTargetDimensionList.add(cellJSON);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops the remaining parsing, but the name lists below are still
                // built from whatever was collected.
                e.printStackTrace();
            }

            // The name lists are filled after the try block, so they stay index-aligned with what
            // was actually added.
            for (JSONObject target : mTargetDimensionList) {
                mTargetDimensionNameList.add(target.optString("did"));
            }

            for (JSONObject row : mRowDimensionList) {
                mRowDimensionNameList.add(row.optString("did"));
            }
        }
    }

    /**
     * Adds one cell per column dimension, labelled with its name. It then adds one row cell: the
     * localized row-header label for two or more row dimensions, or the single row dimension's
     * name for one. With no row dimension it adds nothing. Example: 2 column and 3 row dimensions
     * give 3 corner cells.
     */
    private void initLeftCorner() {
        List<IFBITableCell> leftCorner = getLeftCorner();
        leftCorner.clear();
        int leftColWidth = getLeftColWidth();
        // 如果是二级维度
        for (JSONObject object : mColDimensionList) {
            String text = object.optString("name", "");
            IFBITableCell cell = new IFBITableCell(text);
            cell.setWidth(leftColWidth);
            leftCorner.add(cell);
        }

        // 添加一列 行表头
        if (mRowDimensionList.size() > 1) {//如果多行表头
            // 添加一列 行表头
            IFBITableCell cell = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_row_header));
            cell.setWidth(leftColWidth);
            leftCorner.add(cell);
        } else if (mRowDimensionList.size() == 1) {
            String text = mRowDimensionList.get(0).optString("name", "");
            IFBITableCell cell = new IFBITableCell(text);
            cell.setWidth(leftColWidth);
            leftCorner.add(cell);
        }
    }

    @Override
    public void setData(JSONObject data) {
        // The order matters: calculateColWith counts the leaves of the freshly built top row, and
        // parseTableContent then sizes data cells with the resulting mCellWidth.
        JSONObject dataObj = data.optJSONObject("data");
        setupTopRow(dataObj);
        calculateColWith();
        parseTableContent(dataObj);
        getPageModel().parse(data.optJSONArray("page"));
    }

    /**
     * With no column dimensions, the header is one label per target. Otherwise the items come from
     * "c" under "t", or from "c" on the data itself when "t" is absent. Column totals, if still
     * enabled, are appended after all items.
     */
    private void setupTopRow(JSONObject data) {
        List<IFBITableCell> topRow = getTopRow();
        topRow.clear();
        if (mColDimensionList.isEmpty()) {
            topRow.addAll(createTargetCellList());
        } else{
            JSONObject top = data.optJSONObject("t");
            JSONArray c;
            if(top == null) {
                c = data.optJSONArray("c");
            } else {
                c = top.optJSONArray("c");
            }

            if(c != null) {
                int n = c.length();
                for (int i = 0; i < n; i++) {
                    JSONObject item = c.optJSONObject(i);
                    if(item != null){
                        // Any top-level item without children turns column totals off. This also
                        // changes how parseDataCells reads values later in the same setData.
                        if(!item.has("c")){
                            setShowColTotal(false);
                        }
                        IFBITableCell tableCell = parseTopRowCell(item, 0);
                        tableCell.setHasDrill(isHasDrill());
                        topRow.add(tableCell);
                    }

                }

                // parseTopRowCell may also have turned this flag off through isDid during the
                // loop.
                if (isShowColTotal()) {
                    boolean hasRowTableHead = !mRowDimensionList.isEmpty();
                    if (hasRowTableHead) {
                        // With row dimensions, the total becomes one summary cell per target;
                        // otherwise it is a single summary cell.
                        List<IFBITableCell> summaryList = createColSummaryList(true);
                        topRow.addAll(summaryList);
                    } else {
                        IFBITableCell summary = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_table_summary));
                        summary.setSummary(true);
                        topRow.add(summary);
                    }
                }
            }
        }

    }

    // 调整头部cell的宽度。
    private void adjustTopRowWidth(List<IFBITableCell> topRow) {
        // Post-order walk: leaves get mCellWidth, and each parent gets the sum of its children
        // after they are sized. Example: mCellWidth 250 and three leaves under one parent give the
        // parent 750. This overwrites the widths of header cells that were created before
        // mCellWidth was known.
        for (IFBITableCell cell : topRow) {
            List<IFBITableCell> children = cell.getChildren();
            if (children == null || children.isEmpty()) {
                cell.setWidth(mCellWidth);
            } else {
                adjustTopRowWidth(children);
                int width = 0;
                for (IFBITableCell child : children) {
                    width += child.getWidth();
                }
                cell.setWidth(width);
            }
        }
    }

    private void calculateColWith() {
        // With no row or column dimensions there is no left column, and the single content column
        // fills the table.
        if (mRowDimensionList.isEmpty() && mColDimensionList.isEmpty()) {
            setLeftColWidth(0);
            mCellWidth = getTableWidth();
            mTotalContentWidth = getTableWidth();

        } else {
            List<IFBITableCell> topRow = getTopRow();
            int columnSize = calculateColSize(topRow);
            if (columnSize > 0){
                // At most three leaf columns share the width beside the left column; more columns
                // keep that width and scroll. Example: table 900, left 150, 5 leaves gives 250
                // each and a total of 1250; 2 leaves give 375 each and 750.
                if (columnSize >= 3){
                    mCellWidth = (getTableWidth() - getLeftColWidth()) / 3;
                } else {
                    mCellWidth = (getTableWidth() - getLeftColWidth()) / columnSize;
                }
            }
            // With zero leaves, mCellWidth keeps its previous value and the total becomes 0.
            mTotalContentWidth = mCellWidth * columnSize;
        }
        adjustTopRowWidth(getTopRow());
    }

    // 计算cell的列数
    private int calculateColSize(List<IFBITableCell> topRow) {
        // Counts leaf cells recursively. Example: a cell whose children are a and b, with b
        // holding c and d, counts 3.
        int size = 0;
        for (IFBITableCell topRowCell : topRow) {
            if (topRowCell.getChildren().isEmpty()) {
                size++;
            } else {
                size += calculateColSize(topRowCell.getChildren());
            }
        }
        return size;
    }

    @Override
    protected void parseTableContent(JSONObject data) {
        // If "l" has content, the left column is built from it. With row dimensions it is the row
        // tree from "l.c" plus an optional total row from "l.s"; without row dimensions there is
        // one summary row per target from "l.s". Otherwise the rows are read from the data object
        // itself.
        JSONObject lines = data.optJSONObject("l");
        List<IFBITableCell> leftCol = new ArrayList<IFBITableCell>();
        // 行表头 有数据 或 {}
        if (lines != null && lines.length() > 0) {
            JSONObject sum = lines.optJSONObject("s");
            // 有行表头维度
            if (!mRowDimensionList.isEmpty()) {
                leftCol = putLeftCol(lines.optJSONArray("c"), 0);
                IFBITableCell summary = parseSummaryIfHasRowTableHead(sum);
                if (summary != null) {
                    leftCol.add(summary);
                }

            } else {
                leftCol.addAll(parseSummaryIfNoRowTableHead(sum));
            }
        } else {
            // 行表头 无数据
            // 纯汇总表
            boolean isSummaryTable = mRowDimensionList.isEmpty() && !mColDimensionList.isEmpty() && !mTargetDimensionList.isEmpty();
            if (isSummaryTable) {
                leftCol.addAll(parseSummaryIfNoRowTableHead(data));
            } else {
                //有行表头维度或者只有指标的情况，并且有值计算到左侧
                if (!mRowDimensionList.isEmpty() || !mTargetDimensionList.isEmpty()) {
                    JSONArray children = data.optJSONArray("c");
                    // This path also appends a level-0 total row whenever the data object has an
                    // "s" array. If neither branch applies, the left column stays empty.
                    leftCol = putLeftCol(children, data.optJSONArray("s"), 0);
                }
            }
        }

        setLeftCol(leftCol);
    }

    //纯维度表或者复合表的计算到左侧的情况
    private List<IFBITableCell> putLeftCol(JSONArray data, int level) {
        List<IFBITableCell> colList = new ArrayList<IFBITableCell>();
        if (data == null || data.length() == 0) {
            return colList;
        }
        JSONObject object = mRowDimensionList.size() > level ? mRowDimensionList.get(level) : null;
        int length = data.length();
        for (int i = 0; i < length; i++) {
            JSONObject jo = data.optJSONObject(i);
            IFBITableCell tableCell = IFBITableCell.create(jo.optString("n"), object);

            List<IFBITableCell> children = new ArrayList<IFBITableCell>();
            tableCell.setWidth(getLeftColWidth());
            tableCell.setLevel(level);

            JSONObject sObject = jo.optJSONObject("s");
            if (jo.has("c")) {
                children = putLeftCol(jo.optJSONArray("c"), level + 1);
            }
            tableCell.setCollapse(children.isEmpty());
            if (sObject != null && sObject.length() > 0) {
                List<IFBITableCell> dataCells = parseDataCells(sObject, level);
                tableCell.setDataCells(dataCells);
            }
            tableCell.setChildren(children);
            tableCell.setHasDrill(isHasDrill());
            colList.add(tableCell);
        }
        return colList;
    }

    @NonNull
    private List<IFBITableCell> parseDataCells(JSONObject sum, int level) {
        List<IFBITableCell> dataCellList = new ArrayList<IFBITableCell>();
        JSONArray cArray = sum.optJSONArray("c");
        if (cArray != null && cArray.length() > 0) {
            for (int k = 0; k < cArray.length(); k++) {
                JSONObject object = cArray.optJSONObject(k);
                dataCellList.addAll(parseDataCells(object, level));
            }
        }

        // A node without "c" is a leaf column group, so its values are always read.
        if (isShowColTotal() || cArray == null) {
            JSONArray sArray = sum.optJSONArray("s");
            if (sArray != null && sArray.length() > 0) {
                for (int j = 0; j < sArray.length(); j++) {
                    // Value j is tied to target j. Extra values get a null dimension and no
                    // linkage flag.
                    JSONObject object = j < mTargetDimensionList.size() ? mTargetDimensionList.get(j) : null;
                    IFBITableCell cell = IFBITableCell.create(sArray.optString(j), object);
                    cell.setLevel(level);
                    cell.setWidth(mCellWidth);
                    if (j < mTargetDimensionList.size()) {
                        String dimensionName = mTargetDimensionNameList.get(j);
                        cell.setHasLinkage(IFBIRelateUtils.isLinkage(getWidgetOption(), dimensionName));
                    }
                    dataCellList.add(cell);
                }
            }
        }
        return dataCellList;
    }

    @NonNull
    private List<IFBITableCell> putLeftCol(JSONArray data, JSONArray sum, int level) {
        List<IFBITableCell> colList = new ArrayList<IFBITableCell>();
        JSONObject rowDimension = null;
        if (level < mRowDimensionList.size()) {
            rowDimension = mRowDimensionList.get(level);
        }
        if (data != null) {
            int length = data.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = data.optJSONObject(i);
                if (jo == null || jo.length() == 0) {
                    continue;
                }
                IFBITableCell tableCell = IFBITableCell.create(jo.optString("n"), rowDimension);

                List<IFBITableCell> children = new ArrayList<IFBITableCell>();
                List<IFBITableCell> nums = null;

                JSONArray sArray = jo.optJSONArray("s");
                if (jo.has("c")) {
                    // The child's own "s" array is passed down as its sum, but only level 0 turns
                    // a sum into a total row, so deeper sums add nothing.
                    children = putLeftCol(jo.optJSONArray("c"), sArray, level + 1);
                }
                tableCell.setWidth(getLeftColWidth());
                tableCell.setLevel(level);
                tableCell.setCollapse(children.isEmpty());

                if (sArray != null && sArray.length() > 0) {
                    nums = new ArrayList<IFBITableCell>();
                    for (int j = 0; j < sArray.length(); j++) {
                        JSONObject targetDimension = null;
                        if (j < mTargetDimensionList.size()) {
                            targetDimension = mTargetDimensionList.get(j);
                        }
                        IFBITableCell cell = IFBITableCell.create(sArray.optString(j), targetDimension);
                        cell.setLevel(level);
                        cell.setWidth(mCellWidth);
                        cell.setCollapse(true);
                        if (j < mTargetDimensionList.size()) {
                            String dimensionName = mTargetDimensionNameList.get(j);
                            cell.setHasLinkage(IFBIRelateUtils.isLinkage(getWidgetOption(), dimensionName));
                        }
                        nums.add(cell);
                    }
                }
                tableCell.setChildren(children);
                // nums stays null when the item has no "s" values.
                tableCell.setDataCells(nums);
                colList.add(tableCell);
            }
        }
        if (sum != null) {
            // The total row is added whenever sum is non-null, even if it holds no values, in
            // which case its data list is empty.
            if (level == 0) {
                IFBITableCell summary = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_table_summary));
                summary.setSummary(true);
                summary.setWidth(getLeftColWidth());
                summary.setLevel(level);
                List<IFBITableCell> dataList = new ArrayList<IFBITableCell>();
                if (sum.length() > 0) {
                    for (int j = 0; j < sum.length(); j++) {
                        JSONObject object = j < mTargetDimensionList.size() ? mTargetDimensionList.get(j) : null;
                        IFBITableCell cell = IFBITableCell.create(sum.optString(j), object);
                        cell.setLevel(level);
                        cell.setWidth(mCellWidth);
                        dataList.add(cell);
                    }
                }
                summary.setDataCells(dataList);
                colList.add(summary);
            }
        }
        return colList;
    }

    // 当有行表头维度时，取汇总列。
    // 无维度时，又取另一个方法。
    @Nullable
    private IFBITableCell parseSummaryIfHasRowTableHead(@Nullable JSONObject sum) {
        IFBITableCell summary = null;
        if (isShowRowTotal() && sum != null) {
            summary = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_table_summary));
            summary.setSummary(true);
            summary.setWidth(getLeftColWidth());
            summary.setLevel(0);
            List<IFBITableCell> dataList = parseDataCells(sum, 0);
            summary.setDataCells(dataList);
        }
        return summary;
    }

    //纯汇总表 没有行表头维度的情况
    @NonNull
    private List<IFBITableCell> parseSummaryIfNoRowTableHead(@Nullable JSONObject sum) {
        List<IFBITableCell> summaryList = new ArrayList<IFBITableCell>();
        if (sum != null) {
            List<IFBITableCell> dataList = parseDataCells(sum, 0);
            int n = mTargetDimensionList.size();
            for (int i = 0; i < n; i++) {
                JSONObject targetDimension = mTargetDimensionList.get(i);
                IFBITableCell summary = new IFBITableCell(targetDimension.optString("name", ""));
                summary.setSummary(true);
                summary.setWidth(getLeftColWidth());
                summary.setLevel(0);
                int size = dataList.size() / n;
                List<IFBITableCell> data = new ArrayList<IFBITableCell>();
                for (int j = 0; j < size; j++) {
                    data.add(dataList.get(j * n + i));
                }
                summary.setDataCells(data);
                summaryList.add(summary);
            }
        }
        return summaryList;
    }

    /**
     * Builds one header cell and its subtree recursively. A top-level item without "c" whose "n"
     * is a known dimension id becomes that target's label, which covers pure summary tables.
     * Otherwise the cell is labelled with "n" and tied to the column dimension at this level.
     */
    private IFBITableCell parseTopRowCell(JSONObject item, int colLevel) {
        boolean hasRow = !mRowDimensionList.isEmpty();
        JSONObject dimension = null;
        if (colLevel < mColDimensionList.size()) {
            dimension = mColDimensionList.get(colLevel);
        }
        IFBITableCell cell;

        JSONArray cArray = item.optJSONArray("c");
        //纯汇总表 指标作为一行表头将其做成Cell返回给上层
        if (cArray == null && colLevel == 0) {
            String targetId = item.optString("n");
            JSONObject target = getDimension(targetId);
            if (target != null) {
                cell = IFBITableCell.create(target.optString("name"), target);
                cell.setCollapse(false);
                cell.setLevel(colLevel);
                cell.setSummary(true);
                return cell;
            }
        }

        cell = IFBITableCell.create(item.optString("n"), dimension);
        cell.setCollapse(false);
        cell.setLevel(colLevel);
        // 需要为targetList
        List<IFBITableCell> cells = new ArrayList<IFBITableCell>();

        if (cArray == null || cArray.length() <= 0) {
            //纯维度表，有可能存在二级列表头维度，但是不存在指标的情况
            if (colLevel < mColDimensionList.size() - 1) {
                cell.setCollapse(true);
            }
            if (mTargetDimensionList.isEmpty()) {
                IFBITableCell targetCell = new IFBITableCell("--");
                targetCell.setSummary(true);
                cells.add(targetCell);
            }
        } else {
            boolean hasChildren = false;
            for (int i = 0; i < cArray.length(); i++) {
                JSONObject object = cArray.optJSONObject(i);
                JSONArray innerArray = object.optJSONArray("c");
                // A child with no children of its own and a known dimension id shows that this
                // level's children are targets. isDid is reached only when that child has no
                // children, and an unknown id turns column totals off.
                if ((innerArray == null || innerArray.length() <= 0) && isDid(object.optString("n"))) {
                    //列表头对应的是指标维度，如果有行表头维度 并且有指标直接取目标列
                    if (hasRow) {
                        // Without row dimensions, cells keeps only the children parsed before this
                        // point; if the match is the first child, it stays empty.
                        cells = createTargetCellList();
                    }
                    //不是最后一级列表头维度时折叠
                    if (colLevel < mColDimensionList.size() - 1) {
                        cell.setCollapse(true);
                    }
                    break;
                }

                hasChildren = true;
                cells.add(parseTopRowCell(object, colLevel + 1));
            }
            //有行表头维度时，合计列下再添加各指标的汇总
            if (hasChildren && isShowColTotal()) {
                IFBITableCell colTotalCell = new IFBITableCell(IFResourceUtil.getStringById(R.string.fr_bi_table_summary));
                colTotalCell.setSummary(true);
                if (hasRow) {
                    colTotalCell.setChildren(createColSummaryList(false));
                }
                cells.add(colTotalCell);
            }
        }
        cell.setChildren(cells);
        return cell;
    }

    /**
     * Looks the id up in the widget model's dimension map. A miss turns column totals off as a
     * side effect.
     */
    private boolean isDid(String n) {
        Map<String, IFBIDimensionModel> dimensionMap = getWidgetModel().getAllDimensionMap();
        boolean b = dimensionMap.containsKey(n);
        if(!b){
            setShowColTotal(false);
        }
        return b;
    }

    /**
     * The outermost total group takes its text from createSummaryCellText. Nested totals read as
     * the localized summary label, a colon and the target name.
     */
    private List<IFBITableCell> createColSummaryList(boolean isOuterMost) {
        List<IFBITableCell> target = new ArrayList<IFBITableCell>();
        for (JSONObject cellJson : mTargetDimensionList) {
            String text;
            if (isOuterMost) {
                text = IFBITableCell.createSummaryCellText(cellJson, true);
            } else {
                text = IFResourceUtil.getStringById(R.string.fr_bi_table_summary) + ":" + cellJson.optString("name");
            }
            IFBITableCell cell = new IFBITableCell(text);
            cell.setSummary(true);
            cell.setWidth(mCellWidth);
            cell.setCollapse(true);
            target.add(cell);
        }
        return target;
    }

    /**
     * One label cell per target, sized with the current mCellWidth and marked as summary.
     */
    private List<IFBITableCell> createTargetCellList() {
        List<IFBITableCell> target = new ArrayList<IFBITableCell>();
        for (JSONObject cellJson : mTargetDimensionList) {
            IFBITableCell cell = new IFBITableCell(cellJson.optString("name", ""));
            cell.setWidth(mCellWidth);
            cell.setSummary(true);
            target.add(cell);
        }
        return target;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public void setCellWidth(int cellWidth) {
        this.mCellWidth = cellWidth;
    }

    public List<JSONObject> getTargetDimensionList() {
        return mTargetDimensionList;
    }

    /**
     * The name list is rebuilt only by initDimensionList, so it matches a list set here only after
     * the next refresh.
     */
    public void setTargetDimensionList(List<JSONObject> targetDimensionList) {
        this.mTargetDimensionList = targetDimensionList;
    }

    public List<JSONObject> getColDimensionList() {
        return mColDimensionList;
    }

    public void setColDimensionList(List<JSONObject> colDimensionList) {
        this.mColDimensionList = colDimensionList;
    }

    public List<JSONObject> getRowDimensionList() {
        return mRowDimensionList;
    }

    public void setRowDimensionList(List<JSONObject> rowDimensionList) {
        this.mRowDimensionList = rowDimensionList;
    }

    @Override
    public int getRightWidth() {
        // Uses the first row's data cell count times the cell width. Example: 4 data cells at 250
        // give 1000. With no rows it falls back to the total content width.
        List<IFBITableCell> leftCol = getLeftCol();
        return leftCol.isEmpty() ? mTotalContentWidth : leftCol.get(0).getDataCells().size() * mCellWidth;
    }

    @Override
    public int getContentWidth(int index) {
        // Every content column has the same width, whatever the index.
        return mCellWidth;
    }

    public int getColLevel(){
        // The header depth equals the number of column dimensions.
        return mColDimensionList.size();
    }
}
