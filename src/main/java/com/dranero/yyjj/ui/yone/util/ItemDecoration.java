/*
 * Gives every RecyclerView item the same fixed left, top, right and bottom offsets, set through
 * constructors or chainable setters. Fields default to 0, so the two-argument form adds horizontal
 * spacing only.
 */
package com.dranero.yyjj.ui.yone.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    //分割线宽度
    private int mTop;
    private int mRight;
    private int mBottom;
    private int mLeft;

    public ItemDecoration() {
    }

    public ItemDecoration(int left,int right){
        mLeft = left;
        mRight = right;
    }

    public ItemDecoration(int left,int top,int right,int bottom){
        mTop = top;
        mLeft = left;
        mRight = right;
        mBottom = bottom;
    }


    /**
     * The parent call clears outRect first. The four stored values then replace every side,
     * whatever the item's position.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = mLeft;
        outRect.top = mTop;
        outRect.right = mRight;

        outRect.bottom = mBottom;
    }

    public int getLeft() {
        return mLeft;
    }

    /**
     * Setters return this for chaining and only change the field. Offsets are read again on the
     * next layout pass.
     */
    public ItemDecoration setLeft(int left) {
        mLeft = left;
        return this;
    }

    public int getRight() {
        return mRight;
    }

    public ItemDecoration setRight(int right) {
        mRight = right;
        return this;
    }

    public int getTop() {
        return mTop;
    }

    public ItemDecoration setTop(int top) {
        mTop = top;
        return this;
    }

    public int getBottom() {
        return mBottom;
    }

    public ItemDecoration setBottom(int bottom) {
        mBottom = bottom;
        return this;
    }
}
