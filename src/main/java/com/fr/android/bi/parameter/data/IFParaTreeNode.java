package com.fr.android.bi.parameter.data;

/**
 * A value in the tree of a tree filter (e.g. province / city / district). The root holds no value
 * and is level 0; its children are level 1, and so on.
 */
public class IFParaTreeNode {

    private final String value;
    private final int level;
    private final IFParaTreeNode parent;

    public IFParaTreeNode(String value, IFParaTreeNode parent) {
        this.value = value;
        this.parent = parent;
        this.level = parent == null ? 0 : parent.getLevel() + 1;
    }

    public String getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public IFParaTreeNode getParent() {
        return parent;
    }

    public boolean isRootNode() {
        return parent == null;
    }
}
