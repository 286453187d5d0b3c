/*
 * Keeps the entry tree in a single static list shared by the app; setRootData replaces the list,
 * and lookups search it depth-first by id. setAllNodePinYinFirstLetters flattens the nodes into a
 * snapshot on the calling thread, then fills each node's pinyin initials on a new background
 * thread. Those values may therefore not be set yet when the call returns.
 */
package com.fr.android.platform.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.data.bean.IFEntryNode;

import java.util.ArrayList;
import java.util.List;

public class IFLocalHistory {

    private static List<IFEntryNode> rootData = new ArrayList<IFEntryNode>();
    /**
     * Matches any text that contains at least one character in the range U+4E00 to U+9FA5:
     * "Sales报表" matches, "Sales" does not.
     */
    public static final String CHINESE_REGEX = ".*[\\u4e00-\\u9fa5].*";

    @NonNull
    public static List<IFEntryNode> getRootData() {
        return rootData;
    }

    public static void setRootData(List<IFEntryNode> rootData) {
        if (rootData == null) {
            IFLocalHistory.rootData = new ArrayList<IFEntryNode>();
        } else {
            IFLocalHistory.rootData = rootData;
        }
    }

    /**
     * 设置拼音首字母
     */
    public static void setAllNodePinYinFirstLetters() {
        // The snapshot is built before the thread starts, so a later setRootData does not change
        // which nodes the worker visits.
        final List<IFEntryNode> allNodes = new ArrayList<IFEntryNode>();
        for (IFEntryNode node : rootData) {
            if (node != null) {
                allNodes.addAll(node.getAllChildNodes(node));
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (IFEntryNode node : allNodes) {
                    String text = node.getText();
                    if (text.matches(CHINESE_REGEX)) {
                        node.setPinyinFirstLetters(IFStringUtils.getFirstLetter(text).toLowerCase());
                    } else {
                        // Titles with no such characters get an empty string, which replaces any
                        // initials stored earlier.
                        node.setPinyinFirstLetters("");
                    }
                }
            }
        }).start();
    }

    public static void clear() {
        if (rootData != null) {
            // The list is emptied in place, so a list a caller handed to setRootData is emptied as
            // well.
            rootData.clear();
        }
    }

    public static String findNodeWithIDTitle(String id) {
        IFEntryNode node = findNodeWithID(id);
        // Returns "" when no node has the id, so callers never receive null from this method.
        return node == null ? "" : node.getText();
    }

    public static IFEntryNode findNodeWithID(String id) {
        return findNodeById(rootData, id);
    }

    @Nullable
    public static IFEntryNode findNodeById(List<IFEntryNode> list, String id) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (IFEntryNode entryNode : list) {
            if (IFStringUtils.equals(id, entryNode.getId())) {
                return entryNode;
            }

            IFEntryNode cur = findNodeById(entryNode.getChildNodes(), id);
            if (cur != null) {
                return cur;
            }
        }
        return null;
    }
}
