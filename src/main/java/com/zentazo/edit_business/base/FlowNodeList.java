/*
 * Doubly linked list whose links live in the IFlowNode objects themselves through getNext,
 * setNext, getPrevious and setPrevious, while the list holds only the first and last node.
 * Insertion at either end skips a node already reachable from first, compared by identity, so a
 * node appears at most once. Removal rewires the neighbours and moves the ends, and length and
 * index lookups walk the chain from first.
 */
package com.zentazo.edit_business.base;

public class FlowNodeList {
    private IFlowNode first;
    private IFlowNode last;

    public FlowNodeList() {
        first = null;
        last = null;
    }

    public void insertFirst(IFlowNode data) {

        // A node already in the list is not added again.
        if (contains(data)) {
            return;
        }

        if (isEmpty()) {
            last = data;
        } else {
            first.setPrevious(data);
        }
        // Clearing previous and overwriting next drops any links the node kept from an earlier
        // list.
        data.setPrevious(null);
        data.setNext(first);
        first = data;
    }

    public void insert(IFlowNode data) {
        // The check walks the whole chain, so each insert costs time proportional to the length.
        if (contains(data)) {
            return;
        }
        if (isEmpty()) {
            first = data;
            data.setPrevious(null);
        } else {
            last.setNext(data);
            data.setPrevious(last);
        }
        data.setNext(null);
        last = data;
    }

    private boolean contains(IFlowNode data) {
        for (IFlowNode node = first; node != null; node = node.getNext()) {
            if (node == data) {
                return true;
            }
        }
        return false;
    }

    public IFlowNode findFirst() {
        return first;
    }

    public IFlowNode findLast() {
        return last;
    }

    /**
     * Unlinks through the node's neighbours, moving first or last when the node was at an end.
     * The removed node keeps its own links.
     */
    public void deleteNode(IFlowNode node) {
        IFlowNode prievNode;
        IFlowNode nextNode;
        prievNode = node.getPrevious();
        nextNode = node.getNext();
        // A node without a previous one is taken as the head; if it also has no next, the list
        // becomes empty.
        if (prievNode == null) {

            first = nextNode;
            if (nextNode == null) {
                last = null;
            } else {
                nextNode.setPrevious(null);
            }

        } else if (nextNode == null) {

            prievNode.setNext(null);
            last = prievNode;

        } else {

            prievNode.setNext(nextNode);
            nextNode.setPrevious(prievNode);

        }
    }


    /**
     * Expects a non-empty list; on an empty one first is null and the call throws
     * NullPointerException.
     */
    public IFlowNode deleteFirst() {
        IFlowNode tempData = first;
        if (first.getNext() == null) {
            last = null;
        } else {
            first.getNext().setPrevious(null);
        }
        first = first.getNext();
        return tempData;
    }

    public IFlowNode deleteLast() {
        IFlowNode tempData = last;
        if (first.getNext() == null) {
            first = null;
        } else {
            last.getPrevious().setNext(null);
        }
        last = last.getPrevious();
        return tempData;
    }

    /**
     * Returns the node before currentData, not the list's last node.
     */
    public IFlowNode findLast(IFlowNode currentData) {
        return currentData.getPrevious();
    }

    public IFlowNode findNext(IFlowNode currentData) {
        return currentData.getNext();
    }

    public boolean isEmpty() {
        return (first == null);
    }

    public void clear() {
        // Only the ends are dropped; the nodes keep their links to each other, though contains no
        // longer finds them, so they can be inserted again.
        first = null;
        last = null;
    }

    public int getLength() {
        int count = 0;
        IFlowNode currentData = first;
        while (currentData != null) {
            count++;
            currentData = currentData.getNext();
        }
        return count;
    }

    public IFlowNode findNode(int index) {
        IFlowNode designatedData = first;
        // Index 0 or below returns first, and an index past the end also falls back to first: with
        // three nodes, index 5 walks off the chain to null and first is returned. On an empty list
        // the result is null.
        if (index == 0 || index < 0) {
            return designatedData;
        }
        while (index != 0 && designatedData != null) {
            designatedData = designatedData.getNext();
            index--;
        }
        if (designatedData != null) {
            return designatedData;
        }
        return first;
    }
}
