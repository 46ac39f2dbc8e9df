package com.zentazo.edit_business.nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the bottom function tree: its children and its parent.
 */
public class FuncTreeNode {

    /** Child items; an ArrayList. */
    public List<FuncItem> children = new ArrayList<>();

    /** Set by the builder of the parent item. */
    public FuncTreeNode parent;

    public FuncTreeNode getParent() {
        return parent;
    }

    /** The parent as well; null on the top level. */
    public FuncTreeNode getParent_2() {
        return parent;
    }

    /**
     * Appends the items to the children.
     */
    public void addChildList(List<FuncItem> items) {
        if (items != null) {
            children.addAll(items);
        }
    }
}
