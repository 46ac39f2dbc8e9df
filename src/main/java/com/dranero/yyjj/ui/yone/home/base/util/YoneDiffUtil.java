/*
 * DiffUtil callback comparing two raw lists held by reference: items count as the same entry when
 * their classes match, and as unchanged only when both positions hold the very same object.
 */
package com.dranero.yyjj.ui.yone.home.base.util;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class YoneDiffUtil extends DiffUtil.Callback {

    private List oldModels;
    private List newModels;

    public YoneDiffUtil(List oModels, List nModels) {

        oldModels = oModels;
        newModels = nModels;
    }

    @Override
    public int getOldListSize() {
        return oldModels.size();
    }

    @Override
    public int getNewListSize() {
        return newModels.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldModels.get(oldItemPosition).getClass() == newModels.get(newItemPosition).getClass();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A new instance carrying equal data still counts as changed.
        return oldModels.get(oldItemPosition) == newModels.get(newItemPosition);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base callback returns null, so changed items get a full rebind with no payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
