/*
 * Horizontal single-choice tab strip: inflates a layout holding a RecyclerView, fills it with
 * title and description pairs, and tracks which tab is selected. Selection can change through a
 * tap, through setSelected, or through a posted task that picks tab 0. Each path stores the
 * position, hands it to the adapter and notifies the listener. The adapter's convert then styles
 * the selected row differently from the rest.
 */
package com.dranero.yyjj.ui.yone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.veltatix.base.manager.LinearLayoutManagerWrapper;
import com.veltatix.base.view.decoration.ItemDecoration;
import com.veltatix.third.adpater.BaseQuickAdapter;
import com.veltatix.third.adpater.BaseSelectAdapter;
import com.veltatix.third.adpater.BaseViewHolder;

import java.util.List;

public class AssetsTypeTabView extends FrameLayout {
    /**
     * Mirrors the adapter's selection so callers can read it through getCurrentSelectPosition.
     */
    private int currentSelectPosition=0;

    /**
     * The only constructor takes attributes, so the view is built by layout inflation. initView
     * runs here, so mListAdapter is set before any other method can be called.
     */
    public AssetsTypeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private ItemClickedListener mItemClickedListener;

    public void setItemClickedListener(ItemClickedListener mItemClickedListener) {
        this.mItemClickedListener = mItemClickedListener;
    }

    private ListAdapter mListAdapter;

    /**
     * Selects a position from code rather than from a tap, and still fires the listener.
     */
    public void setSelected(int position){
        currentSelectPosition = position;
        if(mListAdapter!=null){
            mListAdapter.setSelectPosition(position);
        }
        if(mItemClickedListener!=null){
            mItemClickedListener.onItemClicked(position);
        }
    }

    public interface ItemClickedListener{
        void onItemClicked(int position);
    }

    /**
     * Plain holder: tabText fills tv_tab and descText fills tv_desc.
     */
    public static class AssetsTypeBean{
        public String tabText;
        public String descText;
    }

    public void setNewData(List<AssetsTypeBean> data){
        mListAdapter.setNewData(data);
    }

    public List<AssetsTypeBean> getData(){
        return mListAdapter.getData();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.yone_view_assets_type_tab, this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext(), LinearLayoutManager.HORIZONTAL, false));
         mListAdapter = new ListAdapter();
        // This ItemDecoration is the one from com.veltatix.base.view.decoration, not the util class
        // of the same name in this project.
        recyclerView.addItemDecoration(new ItemDecoration((int) getResources().getDimension(R.dimen.v_rv_asset_decoration),0));
        recyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                currentSelectPosition = position;
                mListAdapter.setSelectPosition(position);
                if(mItemClickedListener!=null){
                    mItemClickedListener.onItemClicked(position);
                }
            }
        });
        // Runs after construction, so a listener set right after inflating still receives the
        // initial onItemClicked(0). Any setSelected call made before this runs is replaced by 0.
        AssetsTypeTabView.this.post(new Runnable() {
            @Override
            public void run() {
                currentSelectPosition = 0;
                mListAdapter.setSelectPosition(0);
                if(mItemClickedListener!=null){
                    mItemClickedListener.onItemClicked(0);
                }

            }
        });
    }

    public int getCurrentSelectPosition() {
        return currentSelectPosition;
    }

    class ListAdapter extends BaseSelectAdapter<AssetsTypeBean> {

        public ListAdapter() {
            super(R.layout.yone_item_assets_type);
        }

        @Override
        protected void convert(BaseViewHolder holder, AssetsTypeBean item) {
            TextView tabView = holder.getView(R.id.tv_tab);
            TextView descView = holder.getView(R.id.tv_desc);
            tabView.setText(item.tabText);
            descView.setText(item.descText);
            // Selected rows get the selected background, black_0e tab text and white description
            // text. Other rows swap both colours and use the unselected background. Both branches
            // set every property because holders are recycled.
            if(getSelectPosition() == holder.getAdapterPosition()){
                tabView.setBackground(getResources().getDrawable(R.drawable.yone_shape_item_assets_tab_bg_selected));
                descView.setTextColor(Color.WHITE);
                tabView.setTextColor(getResources().getColor(R.color.black_0e));
            }else {
                tabView.setBackground(getResources().getDrawable(R.drawable.yone_shape_item_assets_tab_bg_unselected));
                tabView.setTextColor(Color.WHITE);
                descView.setTextColor(getResources().getColor(R.color.black_0e));
            }

        }
    }
}
