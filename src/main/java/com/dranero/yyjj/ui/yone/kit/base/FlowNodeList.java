/*
 * Keeps IFlowNode objects in a doubly linked chain whose links live on the nodes themselves,
 * through setPrevious and setNext, while this class only tracks the two ends. Appending with
 * insert skips a node already reachable from the head, and the delete methods rewire the
 * neighbours and move the ends. Lookups walk from first along getNext, so length and index queries
 * cost one step per node. YoneFlowLineGroup builds its node sequence with insert and later moves
 * through it using each node's own getNext and getPrevious.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import java.util.ArrayList;
import java.util.List;

public class FlowNodeList {
    private List<Long> hashList = new ArrayList<>();
    /**
     * 第一个Node节点
     */
    private IFlowNode first = null;
    /**
     * 最后一个Node节点
     */
    private IFlowNode last  = null;

    /**
     * 在链表的头部添加节点
     *
     * @param flowNode
     */
    public void insertFirst(IFlowNode flowNode){
        if (hashList.contains(flowNode.hashCode())){return;}
        if (isEmpty()){
            last = flowNode;
        }
        else {
            // firstFlowNode.Previous = NewLink
            first.setPrevious(flowNode);
        }
        // newLink.Next = firstFlowNode;
        flowNode.setNext(first);
        // firstFlowNode = newLink;
        first = flowNode;
    }

    /**
     * 在链表的尾部添加新的节点
     *
     * @param flowNode
     */
    public void insert(IFlowNode flowNode){
        // Identity check by walking the chain, so adding the same node twice leaves the existing
        // order and links untouched.
        if (contains(flowNode)){return;}
        if (isEmpty()){
            first = flowNode;
            // A first node has no predecessor; clearing the link drops any stale reference left
            // from an earlier chain.
            flowNode.setPrevious(null);
        }
        else {
            //  LastFlowNode.Next = flowNode;
            // flowNode.Previous = LastFlowNode
            last.setNext(flowNode);
            flowNode.setPrevious(last);
        }
        // LastFlowNode = flowNode
        flowNode.setNext(null);
        // Together with the cleared next link above, this makes the node the point where every
        // walk from first stops.
        last = flowNode;
    }

    /**
     * Compares by reference (==), not equals, and visits each node from first, so it costs one
     * step per node.
     */
    private boolean contains(IFlowNode flowNode){
        for (IFlowNode n = first; n != null; n = n.getNext()){
            if (n == flowNode){return true;}
        }
        return false;
    }

    /**
     * 返回第一个节点的数据
     */
    public IFlowNode findFirst(){
        return first;
    }

    /**
     * 返回最后一个节点的数据
     */
    public IFlowNode findLast(){
        return last;
    }

    public void deleteNode(IFlowNode flowNode) {
        IFlowNode previous = flowNode.getPrevious();
        IFlowNode next =  flowNode.getNext();
        // A node with no next is the tail, so its predecessor becomes the new last; otherwise both
        // neighbours are joined around the removed node.
        if (next == null) {
            previous.setNext(null);
            last = previous;
        } else {
            previous.setNext(next);
            next.setPrevious(previous);
        }
    }

    /**
     * 删除第一个节点的数据
     *
     * @return 被删除的节点
     */
    public IFlowNode deleteFirst(){
        // 临时保存第一个节点
        IFlowNode temp = first;
        // 假如说是最后一个接点（就是LastFlowNode）
        if (first.getNext() == null){
            last = null ;
        }
        else {
            //  FirstFlowNode.Next.Previous = null;
            first.getNext().setPrevious(null);
        }
        // firstFlowNode = Temp.Next;
        first = temp.getNext();
        // The returned node still holds its old next link.
        return temp;
    }

    /**
     * 删除最后一个节点的数据
     *
     * @return 新的最后一个节点
     */
    public IFlowNode deleteLast(){
        // 假如说是最后一个接点（就是LastFlowNode）
        if (first.getNext() == null){
            first = null ;
        }
        else {
            //  LastFlowNode.Previous.Next == null;
            last.getPrevious().setNext(null);
        }
        // LastFlowNode == LastFlowNode.Previous;
        last = last.getPrevious();
        // Returns the new tail rather than the removed node; after removing the only node added
        // with insert this is null.
        return last;
    }

    /**
     * 返回指定节点的前一个节点
     *
     * @param key
     * @return
     */
    public IFlowNode findLast(IFlowNode key){
        IFlowNode current = key;
        return current.getPrevious();
    }

    /**
     * 返回指定节点的后一个节点
     *
     * @param key
     * @return
     */
    public IFlowNode findNext(IFlowNode key){
        IFlowNode current = key;
        return current.getNext();
    }

    /**
     * 判断这个链表是否为空链表
     */
    public boolean isEmpty(){
        return first == null;
    }

    /**
     * 清空链表
     */
    public void clear(){
        // Only the end references are dropped; the nodes keep their previous and next links to
        // each other.
        first = null;
        last = null;
    }

    /**
     * 计算出整个链表的长度
     *
     * @return 返回整个链表的长度
     */
    public int getLength()
    {
        // 将当前节点指向链表头节点
        IFlowNode current = first;
        // 链表节点计数器
        int count = 0;

        // 判断当前节点是否为尾节点
        while (current != null)
        {
            // 将节点计数器加1
            count += 1;
            current = current.getNext();
        }

        return count;
    }

    /**
     * 根据下标查询节点
     * @param index
     * @return
     */
    public IFlowNode findNode(int index){
        // Index 0 or any negative index returns first (null when empty); a positive index steps
        // that many links forward. Example with A, B, C: index 2 goes A to B to C and returns C,
        // while index 5 runs off the end and returns null.
        IFlowNode temp = first;
        if (index!=0&&index>0){
            int i = 0;
            IFlowNode localTemp = null;
            while (i!=index&&temp!=null){
                temp = localTemp = temp.getNext();
                i++;
            }
            if (localTemp!=null)
                temp = localTemp;
        }
        return temp;
    }
}
