/*
 * Turns a value clicked on a dimension into JSON filter objects. The createFilter methods gather
 * one filter per dimension into a wrapper of filter type 80, while createFilterItem builds a
 * single filter and, when given a non-empty originating id, takes its _src from the dimension map.
 * Both route by dimension type: 1 to the string builder, 2 to the number builder and 3 to the date
 * builder; any other type adds nothing to the wrapper, or gives an empty object from
 * createFilterItem. Each builder reads the dimension's _src and group settings, which decide how a
 * group name expands into raw values or ranges. Key names for the filter type and value come from
 * KeyCompat.get(), and no state is kept between calls.
 */
package com.fr.android.bi.utils;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.model.dimension.IFBIDimensionModel.Group;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFBIDimensionUtils {

    /**
     * Each pair is a dimension and the value clicked on it, and the result holds their filters in
     * list order; an empty list gives a type 80 filter with an empty value array. Only
     * JSONException is caught: it is logged and the object built so far is returned. A
     * NumberFormatException from a range label whose bound does not fit in a long therefore
     * reaches the caller.
     */
    public static JSONObject createFilter(@NonNull List<Pair<IFBIDimensionModel, String>> dimensionMesArray){
        KeyCompat keyCompat = KeyCompat.get();
        JSONObject realFilter = new JSONObject();
        try{
            realFilter.put(keyCompat.filterType, 80);
            JSONArray realFilterValueArray = new JSONArray();
            realFilter.put(keyCompat.filterValue, realFilterValueArray);
            for(Pair<IFBIDimensionModel, String> dimensionMes : dimensionMesArray) {
                IFBIDimensionModel dimension = dimensionMes.first;
                String clickedValue = dimensionMes.second;
                switch (dimension.getDimensionType()) {
                    case 2 :
                        realFilterValueArray.put(createNumberFilter(clickedValue,dimension));
                        break;
                    case 1 :
                        realFilterValueArray.put(createStringFilter(clickedValue,dimension));
                        break;
                    case 3 :
                        realFilterValueArray.put(createDateFilter(clickedValue,dimension));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            IFLogger.error("error createFilter");
        }
        return realFilter;
    }

    /**
     * Varargs form that wraps the pairs in a list and gives the same result as the list form.
     */
    public static JSONObject createFilter(@NonNull Pair<IFBIDimensionModel, String>... dimensionMesArray){
        return createFilter(Arrays.asList(dimensionMesArray));
    }

    /**
     * 获取目标指标中的字段在配置中对应字段的filter
     * @param targetDimension 目标指标中的字段
     * @param clickedValue 点击值
     * @param originalTargetId 点击字段所在的指标
     */
    public static JSONObject createFilterItem(@NonNull IFBIDimensionModel targetDimension, String clickedValue, String originalTargetId) {
        // Unlike createFilter, this catches any Exception, so a range bound that does not fit in a
        // long or a failed put gives an empty object, the same as an unknown dimension type.
        try {
            switch (targetDimension.getDimensionType()) {
                case 1:
                    return createStringFilter(clickedValue, targetDimension, originalTargetId);
                case 3:
                    return createDateFilter(clickedValue, targetDimension, originalTargetId);
                case 2:
                    return createNumberFilter(clickedValue, targetDimension, originalTargetId);
                default:
                    break;
            }
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
        }
        return new JSONObject();
    }

    /**
     * 根据维度创建字符串的filter
     * @param value String
     * @param dimen IFBIDimensionModel
     * @return JSONObject
     */
    private static JSONObject createStringFilter(String value, IFBIDimensionModel dimen, String originalTargetId) throws JSONException {
        JSONObject filterObj;
        filterObj = createStringFilter(value,dimen);
        // The map's _src replaces the dimension's own only when an originating id is given and the
        // dimension map has at least one entry; the date and number wrappers use the same test.
        if(!IFStringUtils.equals((""),originalTargetId) && dimen.getDimensionMap().length() > 0) {
            filterObj.put("_src",getSrcInDimensionMapByDid(originalTargetId, dimen));
        }
        return filterObj;
    }

    /**
     * Builds a type 32 filter whose value is {type: 1, value: [...]}; the list holds the clicked
     * value itself unless the dimension group has type 4.
     */
    private static JSONObject createStringFilter(String value, IFBIDimensionModel dimen) throws JSONException {
        KeyCompat keyCompat = KeyCompat.get();
        JSONObject filterObj = new JSONObject();
        JSONObject filterValue = new JSONObject();
        JSONArray values = new JSONArray();
        JSONObject src = dimen.getSrc().toJSON();
        filterObj.put("_src",src);
        filterObj.put(keyCompat.filterType,32);
        filterObj.put(keyCompat.filterValue,filterValue);
        filterValue.put("type",1).put("value",values);
        int dimensionGroupType = dimen.getGroup().getType();
        switch (dimensionGroupType){
            // Every detail whose value equals the clicked value adds all of its content, because
            // the loop does not stop at the first match. For details A with content [x, y] and B
            // with [z], clicking A gives [x, y].
            case 4:
                boolean findContain = false;
                Group group = dimen.getGroup();
                List<Group.DetailEntry> details = group.getDetails();
                for(Group.DetailEntry detail : details){
                    if(IFStringUtils.equals(detail.getValue(),value)){
                        findContain = true;
                        List<String> content = detail.getContent();
                        for(String element :content){
                            values.put(element);
                        }
                    }
                }
                // With no match, a nonzero getUnGroup2Other() and a value equal to
                // getUnGroup2OtherName(), the filter switches to type 34. Its value then becomes
                // every content of every detail, [x, y, z] in the example, in place of the empty
                // list. Any other unmatched value, such as q, is kept as is, giving [q].
                if( !findContain && group.getUnGroup2Other() != 0 && IFStringUtils.equals(value, group.getUnGroup2OtherName())){
                    filterObj.put(keyCompat.filterType, 34);
                    filterValue.put("value", getOtherArray(details));
                }else if (!findContain) {
                    values.put(value);
                }
                break;
            default:
                values.put(value);
                break;
        }
        return filterObj;
    }


    /**
     * Flattens the content of all details into one array, in list order and with duplicates kept;
     * an empty list gives an empty array.
     */
    private static JSONArray getOtherArray(@NonNull List<Group.DetailEntry> groups){
        JSONArray other = new JSONArray();
        for(Group.DetailEntry detail : groups) {
            List<String> content = detail.getContent();
            for (String element : content) {
                other.put(element);
            }
        }
        return other;
    }

    /**
     * 创建日期的filter
     * @param value String
     * @param targetDimen IFBIDimensionModel
     * @param originalTargetId String
     * @return JSONObject
     */
    private static JSONObject createDateFilter(String value, IFBIDimensionModel targetDimen, String originalTargetId) throws JSONException {
        JSONObject filterObj;
        filterObj = createDateFilter(value,targetDimen);
        if(!IFStringUtils.equals((""),originalTargetId) && targetDimen.getDimensionMap().length() > 0) {
            filterObj.put("_src",getSrcInDimensionMapByDid(originalTargetId, targetDimen));
        }
        return filterObj;
    }

    /**
     * A non-empty value gives filter type 70 and an empty one gives type 72. In both cases the
     * value goes in as a single string under values, next to the group type, or 0 when the
     * dimension has no group.
     */
    private static JSONObject createDateFilter(String value, IFBIDimensionModel targetDimen) throws JSONException {
        KeyCompat keyCompat = KeyCompat.get();
        JSONObject filterObj = new JSONObject();
        JSONObject filterValue = new JSONObject();
        JSONObject src = targetDimen.getSrc().toJSON();
        Group group = targetDimen.getGroup();
        filterObj.put("_src",src);
        if(IFStringUtils.isNotEmpty(value)) {
            filterObj.put(keyCompat.filterType, 70);
        } else {
            filterObj.put(keyCompat.filterType, 72);
        }
        filterObj.put(keyCompat.filterValue,filterValue);
        filterValue.put("group",group == null ? 0 : group.getType()).put("values",value);
        return filterObj;
    }

    /**
     * 创建数字的filter
     * @param value String
     * @param targetDimensionModel IFBIDimensionModel
     * @return JSONObject
     */
    private static JSONObject createNumberFilter(String value, IFBIDimensionModel targetDimensionModel, String originalTargetId) throws JSONException {
        JSONObject filterObj;
        filterObj = createNumberFilter(value,targetDimensionModel);
        if(!IFStringUtils.equals((""),originalTargetId) && targetDimensionModel.getDimensionMap().length() > 0) {
            filterObj.put("_src",getSrcInDimensionMapByDid(originalTargetId, targetDimensionModel));
        }
        return filterObj;
    }

    /**
     * An empty clicked value gives a type 54 filter with an empty value object. Otherwise the
     * group type picks the bounds: type 5 looks the value up among the group nodes, type 14 uses
     * it as an exact value, and any other type tries to read it as a range label.
     */
    private static JSONObject createNumberFilter(String clickedValue, IFBIDimensionModel targetDimensionModel) throws JSONException {
        KeyCompat keyCompat = KeyCompat.get();
        JSONObject dimensionFilter = new JSONObject();
        JSONObject filterValue = new JSONObject();
        Matcher matcher;
        int filter_type;
        if(IFStringUtils.isEmpty(clickedValue)) {
            filter_type = 54;
            dimensionFilter.put(keyCompat.filterType, filter_type);
            JSONObject dimensionSrc = targetDimensionModel.getSrc().toJSON();
            dimensionFilter.put("_src", dimensionSrc);
            dimensionFilter.put(keyCompat.filterValue,filterValue);
        } else {
            IFBIDimensionModel.Group group = targetDimensionModel.getGroup();
            Group.GroupValue groupValue = group.getGroupValue();
            switch (group.getType()){
                // The first node whose group name matches supplies its min, max and both closed
                // flags; later nodes with the same name are ignored.
                case 5:
                    filter_type = 50;
                    List<Group.GroupNode> groupNodes = groupValue.getGroupNodes();
                    boolean findContain = false;
                    for(Group.GroupNode groupNode : groupNodes) {
                        if(IFStringUtils.equals(clickedValue,groupNode.getGroupName())) {
                            filterValue.put("min", groupNode.getMin());
                            filterValue.put("max", groupNode.getMax());
                            filterValue.put("closemin", groupNode.isCloseMin());
                            filterValue.put("closemax", groupNode.isCloseMax());
                            findContain = true;
                            break;
                        }
                    }
                    // A value that matches no node but equals getUseOther() returns at once,
                    // skipping the common puts below. The result is a type 80 filter whose value
                    // holds one type 52 filter per node, each with that node's bounds and the
                    // dimension's own _src.
                    if(!findContain && IFStringUtils.equals(clickedValue,groupValue.getUseOther())) {
                        filter_type = 52;
                        JSONArray groupNodeArray = new JSONArray();
                        dimensionFilter.put(keyCompat.filterType,80);
                        dimensionFilter.put(keyCompat.filterValue,groupNodeArray);
                        int size = groupNodes.size();
                        for(int i = 0; i < size; i++){
                            Group.GroupNode groupNode = groupNodes.get(i);
                            JSONObject tmpFilter = new JSONObject();
                            JSONObject tempFilterValue = new JSONObject();
                            tmpFilter.put(keyCompat.filterType,filter_type);
                            tmpFilter.put("_src",targetDimensionModel.getSrc().toJSON());
                            tmpFilter.put(keyCompat.filterValue,tempFilterValue);
                            tempFilterValue.put("min", groupNode.getMin());
                            tempFilterValue.put("max", groupNode.getMax());
                            tempFilterValue.put("closemin", groupNode.isCloseMin());
                            tempFilterValue.put("closemax", groupNode.isCloseMax());
                            groupNodeArray.put(tmpFilter);
                        }
                        return dimensionFilter;
                    }else if(!findContain && IFStringUtils.isEmpty(groupValue.getUseOther())) {
                        if (IFStringUtils.equals("", clickedValue)) {
                            filter_type = 54;
                        } else {
                            filterValue.put("min", clickedValue);
                            filterValue.put("max", clickedValue);
                            filterValue.put("closemin",true);
                            filterValue.put("closemax",true);
                        }
                    }
                    break;
                // Group type 14 filters on the exact clicked string, closed at both ends, without
                // looking at any nodes.
                case 14:
                    filter_type = 50;
                    filterValue.put("min", clickedValue);
                    filterValue.put("max", clickedValue);
                    filterValue.put("closemin",true);
                    filterValue.put("closemax",true);
                    break;
                default:
                    // Range labels such as "3-7" give min 3 and max 7 ("10-20" 10 and 20), closed
                    // at min and open at max; "-2--1" gives -2 and -1. Other labels fall to the
                    // exact-value branch.
                    filter_type = 50;
                    String numberPattern = "^(-?\\d+)(-)(-?\\d+)$";
                    Pattern r = Pattern.compile(numberPattern);
                    matcher = r.matcher(clickedValue);
                    // Here min and max are stored as longs, while the exact-value branch stores
                    // the raw string; a bound that does not fit in a long makes parseLong throw.
                    if(matcher.find()) {
                        filterValue.put("min", Long.parseLong(matcher.group(1)));
                        filterValue.put("max", Long.parseLong((matcher.group(3))));
                        filterValue.put("closemin", true);
                        filterValue.put("closemax", false);
                    } else {
                        if(IFStringUtils.equals("",clickedValue)){
                            filter_type = 52;
                        }
                        filterValue.put("min", clickedValue);
                        filterValue.put("max", clickedValue);
                        filterValue.put("closemin", true);
                        filterValue.put("closemax", true);
                    }
                    break;
            }
            // Every path except the getUseOther() return reaches these puts; group type 5 can
            // arrive here with an empty value object.
            dimensionFilter.put(keyCompat.filterType,filter_type);
            dimensionFilter.put("_src",targetDimensionModel.getSrc().toJSON());
            dimensionFilter.put(keyCompat.filterValue,filterValue);
        }
        return dimensionFilter;
    }

    /**
     * 对groupNodes进行排序节点
     * @param groupNodes List<GroupNode>
     */
    private static void sortGroupList(List<Group.GroupNode> groupNodes) {
        // Bubble sort in place by ascending min. Nodes are swapped only when the first min is
        // strictly greater, so equal mins keep their order. For mins [5, 1, 3], the first pass
        // gives [1, 3, 5]. A list of zero or one node is left as is.
        int size = groupNodes.size();
        int outerIndex = size - 1;
        for (int i = 0; i < outerIndex; i++) {
            for (int j = 0; j < size - i - 1; j++) {
                Group.GroupNode groupNode = groupNodes.get(j);
                Group.GroupNode afterGroupNode =  groupNodes.get(j + 1);
                if(groupNode.getMin() > afterGroupNode.getMin()) {
                    Collections.swap(groupNodes,j,j + 1);
                }
            }
        }
    }

    /**
     * Returns the first node holding the smallest min, because only a strictly smaller min
     * replaces it; the group needs at least one node, as get(0) throws on an empty list.
     */
    private static Group.GroupNode getMinNode(Group.GroupValue groupValue){
        List<Group.GroupNode> nodes = groupValue.getGroupNodes();
        Group.GroupNode minNode = nodes.get(0);
        for(Group.GroupNode node : nodes) {
            if(node.getMin() < minNode.getMin()) {
                minNode = node;
            }
        }
        return minNode;
    }

    /**
     * Returns the first node holding the largest max, with the same rule that the node list must
     * not be empty.
     */
    private static Group.GroupNode getMaxNode(Group.GroupValue groupValue){
        List<Group.GroupNode> nodes = groupValue.getGroupNodes();
        Group.GroupNode maxNode = nodes.get(0);
        for(Group.GroupNode node : nodes) {
            if(node.getMax() > maxNode.getMax()) {
                maxNode = node;
            }
        }
        return maxNode;
    }

    /**
     * clickedValue为组名 将组名转成组ID
     * @param dimen IFBIDimensionModel
     * @param clickedValue String
     * @return String
     */
    public static String covertRealValue(IFBIDimensionModel dimen, String clickedValue) {
        // A null dimension, or a value that matches no group name, comes back unchanged. Group
        // type 4 matches detail values and type 5 matches node group names, and the first match's
        // ID replaces the value; other group types leave it as is.
        if(dimen != null) {
            final Group dimensionGroup = dimen.getGroup();
            switch (dimensionGroup.getType()){
                case 4:
                    List<Group.DetailEntry> details = dimensionGroup.getDetails();
                    for(Group.DetailEntry detail : details){
                        if(IFStringUtils.equals(detail.getValue(), clickedValue)){
                            clickedValue = detail.getID();
                            break;
                        }
                    }
                    break;
                case 5:
                    Group.GroupValue groupValue = dimensionGroup.getGroupValue();
                    List<Group.GroupNode> nodes = groupValue.getGroupNodes();
                    for(Group.GroupNode node : nodes) {
                        String groupName = node.getGroupName();
                        if(IFStringUtils.equals(groupName,clickedValue)) {
                            clickedValue = node.getID();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return clickedValue;
    }

    /**
     * Reads the _src object stored under Did in the dimension map, or the dimension's own _src
     * when the map has no entry under Did.
     */
    private static JSONObject getSrcInDimensionMapByDid(String Did, IFBIDimensionModel targetDimensionModel){
        JSONObject dimensionMap = targetDimensionModel.getDimensionMap();
        JSONObject entryInDimensionMap = dimensionMap.optJSONObject(Did);
        // optJSONObject gives null for a missing key or a non-object value, and either case falls
        // back to the dimension's own _src; an entry with no _src object yields null.
        JSONObject srcInDimensionMap = entryInDimensionMap == null ? targetDimensionModel.getSrc().toJSON() : entryInDimensionMap.optJSONObject("_src");
        return srcInDimensionMap;
    }

}
