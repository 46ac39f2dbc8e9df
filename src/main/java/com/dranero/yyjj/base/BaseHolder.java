/*
 * Plain holder for one inflated row; BaseAdapter subclasses return it, or a subclass of it, from
 * getHolder.
 */
package com.dranero.yyjj.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(@NonNull View itemView) {
        super(itemView);
    }
}
