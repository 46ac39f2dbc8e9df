/*
 * Shows a list of RoleItemVo rows, each a text label beside a tri-state checkbox colored with the
 * row's color. Rows live in mRoleList. addData and the remove overloads change that list and send
 * the matching RecyclerView notifications, falling back to a full refresh when the list goes from
 * or to empty. A checkbox click toggles its state and reports the adapter position and new state
 * to the registered listener. Every created holder is also kept in viewHolders, which
 * getCurrentStatusIsAllSelected scans.
 */
package com.veltatix.myvideo.ui.trackview.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltatix.base.utils.CommonUtils;
import com.veltatix.myvideo.R;
import com.veltatix.myvideo.view.TriStateCheckBox;
import com.veltatix.third.adpater.util.OnYoneSafeClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RoleListAdapter extends RecyclerView.Adapter {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Grows with each holder the RecyclerView creates and is never trimmed, so it tracks created
     * views rather than data rows.
     */
    private final List<RoleHolder> viewHolders = new ArrayList<>();

    public interface OnItemClickListener {
        void doItemClick(int position, TriStateCheckBox.State state);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }
    private List<RoleItemVo> mRoleList = new ArrayList<>();
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        RoleHolder roleHolder = new RoleHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_role_caption_view, viewGroup, false));
        if (!viewHolders.contains(roleHolder)) {
            viewHolders.add(roleHolder);
        }
        return roleHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RoleHolder)) {
            return;
        }
        RoleHolder roleHolder = (RoleHolder)holder;
        roleHolder.triCheckBox.setBorderColor(mRoleList.get(position).getColor());
        roleHolder.triCheckBox.setFillColor(mRoleList.get(position).getColor());
        roleHolder.tvRole.setText(mRoleList.get(position).getTxt());
        // A new listener is set on each bind. It reads the position at click time through
        // getAdapterPosition, so it still reports the right row after rows shift without a rebind.
        roleHolder.triCheckBox.setOnClickListener(new OnYoneSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                TriStateCheckBox triCheckBox = ((RoleHolder) holder).triCheckBox;
                TriStateCheckBox.State state = triCheckBox.getState();
                // CHECKED and UNCHECKED swap; the third state, or any other, becomes CHECKED.
                if (state == TriStateCheckBox.State.CHECKED) {
                    triCheckBox.setState(TriStateCheckBox.State.UNCHECKED);
                } else if (state == TriStateCheckBox.State.UNCHECKED) {
                    triCheckBox.setState(TriStateCheckBox.State.CHECKED);
                } else {
                    triCheckBox.setState(TriStateCheckBox.State.CHECKED);
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.doItemClick(holder.getAdapterPosition(), ((RoleHolder) holder).triCheckBox.getState());
                }
            }
        });
    }

    /**
     * Returns the live list; changes made through it send no notifications.
     */
    public List<RoleItemVo> getData() {
        return mRoleList;
    }

    /**
     * Out-of-range indices get a new gray placeholder with empty text, which is not added to the
     * list.
     */
    public RoleItemVo getItem(int i) {
        if (i >= 0 && i < mRoleList.size()) {
            return mRoleList.get(i);
        }
        return new RoleItemVo("", Color.GRAY,"");
    }

    @Override
    public int getItemCount() {
        return mRoleList.size();
    }

    public void addData(Collection<RoleItemVo> collection) {
        mRoleList.addAll(collection);
        // Computed after addAll, so this is the old size: 3 rows plus 2 added gives 5 - 2 = 3.
        int positionStart = mRoleList.size() - collection.size();
        if (positionStart < 0) {
            positionStart = 0;
        }
        notifyItemRangeInserted(positionStart, collection.size());
        compatibilityDataSizeChanged(collection.size());
    }

    /**
     * Falls back to a full refresh when the list size equals addedCount. After an add, this means the list
     * was empty before. After a remove with 0, it means the list is now empty.
     */
    private void compatibilityDataSizeChanged(int addedCount) {
        List<RoleItemVo> list = mRoleList;
        if ((list == null ? 0 : list.size()) == addedCount) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first row whose text equals name; a null name matches nothing.
     */
    public void remove(String name) {
        int index = -1;
        for (int k = 0; k < mRoleList.size(); k++) {
            if (name != null && name.equals(mRoleList.get(k).getTxt())) {
                index = k;
                break;
            }
        }
        if (index >= 0) {
            remove(index);
        }
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {
        TextView tvRole;
        TriStateCheckBox triCheckBox;
        RoleHolder(View view) {
            super(view);
            tvRole = view.findViewById(R.id.tvRole);
            triCheckBox = view.findViewById(R.id.triCheckBox);
        }

        public TriStateCheckBox getTriCheckBox() {
            return triCheckBox;
        }
    }

    public boolean getCurrentStatusIsAllSelected(){
        // Reads checkbox views, not row data, so rows without a created holder are not considered.
        // With no holders created yet, the result is true.
        for(RoleHolder roleHolder:viewHolders){
            if(roleHolder.triCheckBox.getState() != TriStateCheckBox.State.CHECKED){
                return false;
            }
        }
        return true;
    }

    public void remove(int index) {
        // Does nothing unless CommonUtils.isIndexAvailable accepts index.
        if (CommonUtils.isIndexAvailable(index, mRoleList)) {
            mRoleList.remove(index);
            notifyItemRemoved(index);
            compatibilityDataSizeChanged(0);
            // Rebinds the rows that shifted up: with 5 rows, removing index 1 leaves 4 and
            // refreshes the range (1, 3).
            notifyItemRangeChanged(index, mRoleList.size() - index);
        }
    }
}
