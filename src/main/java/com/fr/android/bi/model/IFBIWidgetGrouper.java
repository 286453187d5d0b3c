/*
 * Splits a template's "widgets" map into BI widgets and other widgets, then partitions the BI
 * widgets into groups joined by their "linkages" entries. Each group is rebuilt as a template-like
 * object with its own "widgets" map. The constructor runs the whole pipeline once: parseJSON fills
 * the lists, createWidgetTreeAlternate builds linked groups and the unlinked remainder,
 * convertGroup turns groups into JSON and sorts them, and addNotRelatedWidgets appends the
 * unlinked widgets as a final group. Every group's widgets get an "indexOfLayout" position, and
 * every non-BI widget is added to every group's map.
 */
package com.fr.android.bi.model;

import android.support.annotation.Nullable;

import com.fr.android.bi.utils.IFBIUtils;
import com.fr.android.bi.utils.IFWidgetFactory;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFBIWidgetGrouper {
    /**
     * BI widgets taken from the template, searched by name in the linkage lookups.
     */
    private List<JSONObject> widgets;
    /**
     * BI widgets that neither link to another widget nor are linked to.
     */
    private List<JSONObject> notRelated;
    /**
     * One ordered list per linked group, head first; the unlinked list may be appended last.
     */
    private List<List<JSONObject>> groups;
    /**
     * JSON form of the groups, each shaped as {"widgets": {name: widget}}.
     */
    private List<JSONObject> widgetGroups;
    private List<JSONObject> nonBiWidgets;

    public IFBIWidgetGrouper(JSONObject templateObj) {

        notRelated = new ArrayList<>();
        groups = new ArrayList<>();
        widgetGroups = new ArrayList<>();
        // This entry does not survive, because convertGroup clears the list before filling it.
        widgetGroups.add(templateObj);
        nonBiWidgets = new ArrayList<>();
        initGrouper(templateObj);
    }

    /**
     * The order is required: later steps read widgets and nonBiWidgets, and convertGroup sorts
     * before addNotRelatedWidgets appends, so the unlinked group always ends up last in both
     * lists.
     */
    private void initGrouper(JSONObject template) {
        parseJSON(template);
        createWidgetTreeAlternate(widgets);
        convertGroup();
        addNotRelatedWidgets();
    }

    /**
     * Both lists are sorted independently by their first widget via verifyOrder. A comparator
     * returns 0 only when a first widget is missing; otherwise it never reports equality.
     */
    private void sortRelatedGroup() {

        Collections.sort(widgetGroups, new Comparator<JSONObject>() {
            public int compare(JSONObject obj1, JSONObject obj2) {

                JSONObject object0 = getFirstObjectOfLayout(obj1);
                JSONObject object1 = getFirstObjectOfLayout(obj2);
                int result = 0;
                if (object0 != null && object1 != null) {
                    result = IFBIUtils.verifyOrder(object0, object1) ? -1 : 1;
                }
                return result;
            }
        });

        // Element 0 is the group head that add2ListInOrder keeps in front.
        Collections.sort(groups, new Comparator<List<JSONObject>>() {
            public int compare(List<JSONObject> obj1, List<JSONObject> obj2) {

                JSONObject object0 = obj1.get(0);
                JSONObject object1 = obj2.get(0);
                int result = 0;
                if (object0 != null && object1 != null) {
                    result = IFBIUtils.verifyOrder(object0, object1) ? -1 : 1;
                }
                return result;
            }
        });
    }

    /**
     * Each map value is classified by IFWidgetFactory.isBiWidget, in the JSONObject's key
     * iteration order.
     */
    private void parseJSON(JSONObject template) {
        if (template != null) {
            JSONObject widgetObject = template.optJSONObject("widgets");
            widgets = new ArrayList<>();
            if (widgetObject != null) {
                Iterator it = widgetObject.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    JSONObject widget = widgetObject.optJSONObject(key);
                    if (IFWidgetFactory.isBiWidget(widget)) {
                        widgets.add(widget);
                    } else {
                        nonBiWidgets.add(widget);
                    }
                }
            }
        }
    }

    /**
     * Widgets that no other widget targets start groups first, so each head is a linkage
     * source; targets enter a group through addAllRelatedWidgets of their source. Linked widgets
     * still outside every group, such as widgets that only target each other, then start groups.
     */
    private void createWidgetTreeAlternate(List<JSONObject> list) {

        for (JSONObject temp : list) {
            if (!isRelated(temp)) {
                if (hasLinkageToOther(temp)) {
                    List<JSONObject> group = new ArrayList<>();
                    add2ListInOrder(temp, group);
                    addAllRelatedWidgets(temp, group);
                    groups.add(group);
                } else {
                    add2ListInOrder(temp, notRelated);
                }
            }
        }

        for (JSONObject temp : list) {
            if (isRelated(temp) && hasLinkageToOther(temp) && !isGrouped(temp)) {
                List<JSONObject> group = new ArrayList<>();
                add2ListInOrder(temp, group);
                addAllRelatedWidgets(temp, group);
                groups.add(group);
            }
        }
    }

    private boolean isGrouped(JSONObject object) {
        for (List<JSONObject> group : groups) {
            if (listContains(group, object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: if widget A has a linkage {"to":"B"}, isRelated(B) is true, while isRelated(A)
     * stays false unless some widget targets A. A widget's own linkages are skipped by comparing
     * widgetName.
     */
    private boolean isRelated(JSONObject object) {

        for (JSONObject obj : widgets) {
            if (!obj.optString("widgetName").equals(object.optString("widgetName"))) {
                JSONArray linkages = obj.optJSONArray("linkages");

                if (linkages == null || linkages.length() == 0) {
                    continue;
                }
                for (int i = 0; i < linkages.length(); i++) {
                    JSONObject linkage = linkages.optJSONObject(i);
                    if (linkage.length() > 0) {
                        String to = linkage.optString("to");
                        if (getWidgetJSONById(to).optString("widgetName").equals(object.optString("widgetName"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first linkage having both "to" and "from". Since optString never returns
     * null, the inner check always passes. An entry that throws is logged and skipped, and the
     * loop continues.
     */
    private boolean hasLinkageToOther(JSONObject object) {

        boolean bHas = false;
        JSONArray jsonArray = object.optJSONArray("linkages");
        if (jsonArray == null || jsonArray.length() == 0) {
            bHas = false;
        } else {
            for (int nit = 0; nit < jsonArray.length(); nit++) {
                try {
                    JSONObject jsLink = jsonArray.optJSONObject(nit);
                    if (jsLink.has("to") && jsLink.has("from")) {
                        if (jsLink.optString("from") != null) {
                            bHas = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    IFLogger.error(e.getLocalizedMessage());
                }
            }
        }
        return bHas;
    }

    /**
     * Builds the same JSON shape as convertGroup, but is called after sorting, so the unlinked
     * widgets are never reordered among the groups. The puts modify the widget objects held in the
     * template itself.
     */
    private void addNotRelatedWidgets() {

        if (notRelated.size() > 0) {
            if (IFWidgetFactory.isBiWidget(notRelated.get(0))) {
                JSONObject groupObj = new JSONObject();
                JSONObject widgetObject = new JSONObject();
                try {
                    int indexOfLayout = 0;
                    for (JSONObject widget : notRelated) {
                        widget.put("indexOfLayout", indexOfLayout);
                        widgetObject.put(widget.optString("widgetName"), widget);
                        indexOfLayout++;
                    }

                    for (JSONObject obj : nonBiWidgets) {

                        widgetObject.put(obj.optString("widgetName"), obj);

                    }

                    groupObj.put("widgets", widgetObject);

                } catch (JSONException e) {
                    IFLogger.error(e.getLocalizedMessage());
                }
                groups.add(notRelated);
                widgetGroups.add(groupObj);
            }
        }
    }

    private void convertGroup() {

        // Drops the template object that the constructor added.
        widgetGroups.clear();
        if (groups.size() > 0) {
            for (List<JSONObject> group : groups) {
                if (!group.isEmpty()) {
                    // Stops converting at the first group whose head is not a BI widget.
                    if (IFWidgetFactory.isBiWidget(group.get(0))) {
                        JSONObject groupObj = new JSONObject();
                        JSONObject widgetObject = new JSONObject();
                        try {
                            int indexOfLayout = 0;
                            for (JSONObject widget : group) {
                                // The position in the ordered group list becomes indexOfLayout, so
                                // the head gets 0, which getFirstObjectOfLayout later looks for
                                // when sorting.
                                widget.put("indexOfLayout", indexOfLayout);
                                widgetObject.put(widget.optString("widgetName"), widget);
                                indexOfLayout++;
                            }

                            // The same non-BI objects are placed into every group's map.
                            for (JSONObject obj : nonBiWidgets) {

                                widgetObject.put(obj.optString("widgetName"), obj);

                            }

                            groupObj.put("widgets", widgetObject);
                        } catch (JSONException e) {
                            IFLogger.error(e.getLocalizedMessage());
                        }
                        widgetGroups.add(groupObj);
                    } else {
                        break;
                    }
                }
            }
        }

        sortRelatedGroup();
    }

    @Nullable
    private JSONObject getFirstObjectOfLayout(JSONObject group) {

        if (group == null) {
            return null;
        } else {

            try {
                JSONObject widgetObjects = group.optJSONObject("widgets");
                if (widgetObjects == null) {
                    return null;
                }
                Iterator iterator = widgetObjects.keys();
                JSONObject firstObject = null;
                while (iterator.hasNext()) {
                    JSONObject temp = widgetObjects.optJSONObject((String) iterator.next());
                    if (temp != null && temp.has("indexOfLayout")) {

                        if (temp.optInt("indexOfLayout") == 0) {

                            firstObject = temp;
                            break;
                        }
                    }
                }
                return firstObject;
            } catch (Exception e) {
                IFLogger.error(e.getLocalizedMessage());

            }

            return null;
        }
    }

    /**
     * Precondition: object has a non-empty linkages array, which hasLinkageToOther ensures for the
     * caller and the inner check ensures for recursion. Follows "to" targets depth-first. Members
     * are copies from getWidgetJSONById, and recursion continues into every target that has
     * linkages and is not already in the group.
     */
    private void addAllRelatedWidgets(JSONObject object, List<JSONObject> group) {

        JSONArray jsonArray = object.optJSONArray("linkages");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj.length() > 0) {
                String to = obj.optString("to");
                JSONObject widget = getWidgetJSONById(to);
                // A "to" name with no matching BI widget gives an empty object and is skipped.
                if (widget.length() > 0 && !listContains(group, widget)) {
                    add2ListInOrder(widget, group);
                    JSONArray linkages = widget.optJSONArray("linkages");
                    if (linkages != null && linkages.length() > 0) {
                        addAllRelatedWidgets(widget, group);
                    }
                }
            }
        }

    }

    /**
     * Ignores null or empty objects and duplicates by widgetName. Example: for list [A, B] with A
     * having linkages, a new C where verifyOrder(C, A) and verifyOrder(C, B) both hold skips slot
     * 0 and gives [A, C, B].
     */
    private void add2ListInOrder(JSONObject object, List<JSONObject> list) {

        if (object == null || object.length() == 0) {
            return;
        }
        boolean inserted = false;
        if (list.size() == 0) {
            list.add(object);
        } else if (!listContains(list, object)) {

            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = list.get(i);
                if (IFBIUtils.verifyOrder(object, obj)) {
                    if (i == 0) {
                        // the head of a linked group stays first
                        if (!hasLinkageToOther(list.get(0))) {
                            list.add(i, object);
                            inserted = true;
                            break;
                        }

                    } else {
                        list.add(i, object);
                        inserted = true;
                        break;
                    }

                }
            }
            // When no element qualifies, the object is appended at the end.
            if (!inserted) {
                list.add(object);
            }

        }

    }

    /**
     * Matches by widgetName only; a null list or object gives false.
     */
    public boolean listContains(List<JSONObject> group, JSONObject object) {
        if (group == null || object == null) {
            return false;
        }
        for (JSONObject obj : group) {
            if (IFStringUtils.equals(object.optString("widgetName"), obj.optString("widgetName"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy made by a string round trip, so later puts do not reach the template's
     * widget. The last widget with that name wins, and an empty object is returned when there is
     * no match.
     */
    public JSONObject getWidgetJSONById(String id) {

        JSONObject object = new JSONObject();
        if (!widgets.isEmpty()) {
            for (JSONObject obj : widgets) {
                String name = obj.optString("widgetName");
                if (IFStringUtils.equals(name, id)) {
                    try {
                        object = new JSONObject(obj.toString());
                    } catch (JSONException e) {
                        IFLogger.error(e.getLocalizedMessage());

                    }
                }
            }
        }
        return object;
    }

    public JSONObject getGroup(int index) {

        // An out-of-range index gives a new empty object instead of throwing.
        return (index > -1 && index < widgetGroups.size()) ? widgetGroups.get(index) : new JSONObject();
    }

    public List<List<JSONObject>> getGroupList() {

        // Returns the internal list itself, not a copy.
        return groups;
    }

    /**
     * Counts the linked groups, plus one for the unlinked group when any unlinked widget exists.
     */
    public int getGroupNum() {

        return groups.size();
    }
}
