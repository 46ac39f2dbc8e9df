/*
 * Drives a drawer list that shows a flow's steps as image rows, and hands out the flow nodes for
 * the same flow. The constructor takes a type code, keeps it in curStepType, and points datas at
 * one of the fixed image tables. getItemCount and onBindViewHolder then read only datas.
 * getTypeSteps reads the same curStepType later to copy the matching node list, so both the rows
 * and the nodes follow one type chosen once at construction. Each row is a pair of drawable ids:
 * index 0 is the step background and index 1 is the step name.
 */
package com.dranero.yyjj.ui.yone.home.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.IFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.AutoEditorPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.AutoMaterialSelectFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.ExportPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MaterialPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MaterialSelectFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneExportFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.editor.YonePlusVideoBottomView;
import com.dranero.yyjj.ui.yone.kit.common.sec.YoneBottomFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.sec.YoneCaptionFlowNode;
import com.dranero.yyjj.ui.yone.kit.create_edit.MaterialRoleConfigFlowNode;

import java.util.ArrayList;
import java.util.List;

/**
 * itemstep 适配器
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.ItemStepHolder> {

    /**
     * Table the rows are drawn from. It stays this empty list when the constructor gets a type
     * with no image table (type_mux, type_auto_mux or any unknown value), so getItemCount returns
     * 0.
     */
    private List<int[]> datas = new ArrayList<>();
    /**
     * Six-row image table for type_ex. Each table is built once per adapter and the constructor
     * only points datas at it, so the adapter shows this list object itself, not a copy.
     */
    private List<int[]> exRes = new ArrayList<int[]>(){{
        add(new int[]{R.mipmap.yone_drawer_steps_01,R.mipmap.yone_drawer_txt_steps_01});
        add(new int[]{R.mipmap.yone_drawer_steps_02,R.mipmap.yone_drawer_txt_steps_02});
        add(new int[]{R.mipmap.yone_drawer_steps_03,R.mipmap.yone_drawer_txt_steps_03});
        add(new int[]{R.mipmap.yone_drawer_steps_04,R.mipmap.yone_drawer_txt_steps_05});
        add(new int[]{R.mipmap.yone_drawer_steps_05, R.mipmap.yone_drawer_txt_steps_04});
        add(new int[]{R.mipmap.yone_drawer_steps_06, R.mipmap.yone_drawer_txt_steps_06});
    }};
    /**
     * Five-row image table for type_default, which is type code 0.
     */
    private List<int[]> defaultRes = new ArrayList<int[]>(){{
        add(new int[]{R.mipmap.yone_drawer_steps_01,R.mipmap.yone_drawer_txt_steps_01});
        add(new int[]{R.mipmap.yone_drawer_steps_02,R.mipmap.yone_ai_dup_txt_steps_02});
        add(new int[]{R.mipmap.yone_drawer_steps_03,R.mipmap.yone_ai_point_txt_teps_03});
        add(new int[]{R.mipmap.yone_drawer_steps_04, R.mipmap.yone_ai_add_draw_txt_teps_04});
        add(new int[]{R.mipmap.yone_drawer_steps_05, R.mipmap.yone_drawer_txt_steps_06});
    }};


    /**
     * Six-row image table for type_create.
     */
    private List<int[]> createRes = new ArrayList<int[]>(){{
        add(new int[]{R.mipmap.yone_drawer_steps_01,R.mipmap.yone_drawer_txt_steps_01});
        add(new int[]{R.mipmap.yone_drawer_steps_02,R.mipmap.yone_drawer_txt_step_07});
        add(new int[]{R.mipmap.yone_drawer_steps_03,R.mipmap.yone_drawer_txt_step_08});
        add(new int[]{R.mipmap.yone_drawer_steps_04, R.mipmap.yone_drawer_txt_step_09});
        add(new int[]{R.mipmap.yone_drawer_steps_05, R.mipmap.yone_drawer_txt_steps_04});
        add(new int[]{R.mipmap.yone_drawer_steps_06, R.mipmap.yone_drawer_txt_steps_06});
    }};


    /**
     * Three-row image table, shared by type_auto_ex and type_plus_video.
     */
    private List<int[]> autoRes = new ArrayList<int[]>(){{
        // 上传素材
        add(new int[]{R.mipmap.yone_drawer_steps_01,R.mipmap.yone_drawer_txt_steps_01});
        // 编辑
        add(new int[]{R.mipmap.yone_drawer_steps_07,R.mipmap.yone_drawer_txt_auto_steps_02});
        // 生成视频
        add(new int[]{R.mipmap.yone_drawer_steps_auto_03, R.mipmap.yone_drawer_txt_steps_06});
    }};


    /**
     * Node list for type_create. getTypeSteps returns these nodes in this order in a new list on
     * each call, but the node objects are created once per adapter and every returned list holds
     * the same instances.
     */
    private List<IFlowNode> createFlowNodes = new ArrayList<IFlowNode>(){{
        add(new  MaterialSelectFlowNode());
        add(new MaterialPreviewFlowNode());
        add(new MaterialRoleConfigFlowNode());
        add(new MultiEditorFlowNode(2));
        add(new YoneCaptionFlowNode(2,"caption-bottom"));  // 字幕
        add(new  YoneBottomFlowNode(2,"watermark-bottom"));
        add(new MultiEditorFlowNode(3));
        add(new  YoneBottomFlowNode(3,"pip-bottom"));
        add(new MultiEditorFlowNode(5));
        add(new  YoneSpeakerFlowNode(2,"speaker-bottom"));
        add(new  ExportPreviewFlowNode());
        add(new YoneExportFlowNode());
    }};



    /**
     * Node list for type_ex, copied in this order by getTypeSteps.
     */
    private List<IFlowNode> exFlowNodes = new ArrayList<IFlowNode>(){{
        add(new  MaterialSelectFlowNode());
        add(new MaterialPreviewFlowNode());
        add(new MultiEditorFlowNode(1));
        add(new YoneCaptionFlowNode(1,"caption-bottom"));  // 字幕
        add(new  YoneBottomFlowNode(2,"watermark-bottom"));
        add(new MultiEditorFlowNode(2));
        add(new  YoneBottomFlowNode(3,"pip-bottom"));
        add(new MultiEditorFlowNode(3));
        add(new  YoneSpeakerFlowNode(2,"speaker-bottom"));
        add(new  ExportPreviewFlowNode());
        add(new YoneExportFlowNode());
    }};

    /**
     * Nothing is ever added here, so getTypeSteps returns an empty list for type_mux.
     */
    private List<IFlowNode> muxFlowNodes = new ArrayList<>();


    /**
     * Node list for type_default.
     */
    private List<IFlowNode> defaultFlowNodes = new ArrayList<IFlowNode>(){{
        add(new  MaterialSelectFlowNode());
        add(new  MaterialPreviewFlowNode());
        add(new  MultiEditorFlowNode(2));
        add(new  YoneBottomFlowNode(2,"watermark-bottom"));
        add(new  MultiEditorFlowNode(3));
        add(new  YoneBottomFlowNode(3,"pip-bottom"));
        add(new  YoneSpeakerFlowNode(2,"bgmusic-bottom"));
        add(new  ExportPreviewFlowNode());
        add(new  YoneExportFlowNode());
    }};

    /**
     * Two-node list for type_auto_ex.
     */
    private final List<IFlowNode> autoFlowNodes = new ArrayList<IFlowNode>(){{
        add(new AutoMaterialSelectFlowNode());
        add(new AutoEditorPreviewFlowNode());
    }};

    /**
     * Node list for type_plus_video.
     */
    private final List<IFlowNode> videoPlusNodes = new ArrayList<IFlowNode>(){{
        add(new MaterialSelectFlowNode());

        add(new MultiEditorFlowNode(4));

        add(new YonePlusVideoBottomView());

        add(new ExportPreviewFlowNode());
        add(new YoneExportFlowNode());
    }};




    /**
     * Type codes accepted by the constructor. type_auto_mux (5) has no case in either switch, so
     * it yields no rows and no nodes.
     */
    public static final int type_auto_ex =4;
    public static final int type_auto_mux =5;

    public static final int type_ex = 1;


    public static final int type_default = 0;
    public static final int type_mux = 2;
    public static final int type_create = 3;
    /**
     * 视频加工
     */
    public static final int type_plus_video = 6;

    /**
     * Set only in the constructor and with no setter, so showing a different flow needs a new
     * adapter.
     */
    private int curStepType;

    public StepAdapter(int type){

        curStepType = type;
        // Chooses the image table. There is no default branch, so an unmatched type leaves datas
        // as the empty list from its field initializer; for example, new StepAdapter(2) shows zero
        // rows.
        switch (type){

            case type_ex :{
                datas = exRes;
                break;
            }
            case type_default:{
                datas = defaultRes;
                break;
            }
            case type_create:{
                datas = createRes;
                break;
            }

            case type_auto_ex:{
                datas = autoRes;
                break;
            }

            case type_plus_video:{
                datas = autoRes;
                break;
            }

        }
    }

    /**
     * Builds a new list on every call, so callers may add or remove entries without touching this
     * adapter's tables; the node objects inside are the same instances each time. Types that match
     * no case give an empty list.
     */
    public List<IFlowNode> getTypeSteps(){
        List<IFlowNode> flowNodes = new ArrayList<>();
        switch (curStepType){

            case type_ex :{
                flowNodes.addAll(exFlowNodes);
                break;
            }

            case type_mux :{
                flowNodes.addAll(muxFlowNodes);
                break;
            }
            case type_create:{
                flowNodes.addAll(createFlowNodes);
                break;
            }


            case type_auto_ex:{
                flowNodes.addAll(autoFlowNodes);
                break;
            }


            case type_default:{
                flowNodes.addAll(defaultFlowNodes);
                break;
            }

            case type_plus_video:{
                flowNodes.addAll(videoPlusNodes);
                break;
            }

        }
        return flowNodes;
    }

    @Override
    public StepAdapter.ItemStepHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params, while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.yone_drawer_item_steps, viewGroup, false);
        view.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {

            }
        });
        return new ItemStepHolder(view);
    }

    @Override
    public void onBindViewHolder(StepAdapter.ItemStepHolder viewHolder, int pos) {

        // pos indexes datas directly, and each int[] must hold at least two ids. Index 0 goes to
        // the background view and index 1 to the name view.
        viewHolder.ivStepBg.setImageResource(datas.get(pos)[0]);
        viewHolder.ivStepName.setImageResource(datas.get(pos)[1]);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's two image views so that binding does not search the view tree each time.
     */
    public static class ItemStepHolder extends RecyclerView.ViewHolder{

        public ImageView ivStepName,ivStepBg;
        public ItemStepHolder(View itemView) {
            super(itemView);
            ivStepName = itemView.findViewById(R.id.iv_step_name);
            ivStepBg = itemView.findViewById(R.id.iv_step_bg);

        }
    }
}
