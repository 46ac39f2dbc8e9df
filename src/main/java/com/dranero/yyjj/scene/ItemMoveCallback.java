/*
 * Lets a RecyclerView row be dragged up, down, left or right after a long press, with swiping
 * turned off. Each time the dragged row passes over another, onMove forwards both adapter
 * positions to the contract, and moving the data is left to the contract.
 */
package com.dranero.yyjj.scene;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag in any direction; each step reports the move to the contract.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * Called once for every single-step move during a drag, not once per whole gesture.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);
    }

    private final ItemTouchHelperContract contract;

    public ItemMoveCallback(ItemTouchHelperContract contract) {
        this.contract = contract;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // A swipe flag of 0 allows no swipe direction, which matches isItemViewSwipeEnabled
        // returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Positions come from the holder's own binding adapter; returning true tells
        // ItemTouchHelper that the move took place, so the drag carries on from the new spot.
        contract.onRowMoved(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    /**
     * Swiping is disabled, so this has nothing to do.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
