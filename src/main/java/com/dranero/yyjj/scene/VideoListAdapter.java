/*
 * Shows found video scenes as a thumbnail list and fills it from NativeLib scene-split callbacks.
 * Each sceneCallBack posts a new MultiSceneVo to the UI thread. When sceneEndingCallBack fires,
 * the whole list goes through SceneVideoLogic with no fragments, subtitle type 1 and create mode.
 * The resulting effects are mapped back onto the items as ProcessType tags, which bind prints
 * under each thumbnail. videoList is the one shared list: the callbacks, resetListData, swapItems
 * and getVideoList all work on it directly.
 */
package com.dranero.yyjj.scene;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.core.edit_nativelib.NativeLib;
import com.dranero.yyjj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频缩略图适配器，用于展示视频的缩略图列表。
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListItemHolder> implements NativeLib.ISplitSceneCallBack {

    /**
     * List order is display order; each item's lastTimeus is also the key that sceneEndingCallBack
     * matches results on.
     */
    private List<MultiSceneVo> videoList = new ArrayList<>();  // 存放视频缩略图和对应时间的列表

    /**
     * Created on the first split end and then reused, so server config copied into its fields
     * carries over to later runs.
     */
    private SceneVideoLogic videoLogic;

    /**
     * 创建 ViewHolder 对象。
     *
     * @param parent   父布局
     * @param viewType item 类型
     * @return ViewHolder 对象
     */
    @Override
    public VideoListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 通过 LayoutInflater 将 item 布局文件转换为 View 对象
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cut_video_list_item, parent, false);
        return new VideoListItemHolder(mView);
    }

    /**
     * 绑定数据到 ViewHolder。
     *
     * @param holder   ViewHolder 对象
     * @param position item 位置
     */
    @Override
    public void onBindViewHolder(VideoListItemHolder holder, int position) {
        holder.bind(videoList.get(position));
    }

    /**
     * 获取 item 的数量。
     *
     * @return item 的数量
     */
    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * 交换两个 item 的位置。
     *
     * @param fromPosition 要交换的 item1 的位置
     * @param toPosition   要交换的 item2 的位置
     */
    public void swapItems(int fromPosition, int toPosition) {
        // Swaps the two entries in place; notifyItemMoved then animates the row instead of
        // redrawing the whole list.
        Collections.swap(videoList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * 场景拆分回调
     *
     * @param thumbnail  场景缩略图
     * @param lastTimeus 起始时间
     * @param lengthus   结束时间
     */
    @Override
    public void sceneCallBack(Bitmap thumbnail, long lastTimeus, long lengthus) {
        YOneLogger.e("scenecallBack", "------tt------dup "+"  lastTimeUs:"+lastTimeus+"  timeUs:"+lengthus);
        // The add and the refresh are both posted to the UI thread, and every callback redraws the
        // whole list.
        final MultiSceneVo sceneVo = new MultiSceneVo(thumbnail, lastTimeus, lengthus);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoList.add(sceneVo);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 场景拆分错误回调
     */
    @Override
    public void sceneCallError() {

    }

    /**
     * 重置列表数据并更新
     *
     * @param multiSceneVos
     */
    public void resetListData(List<MultiSceneVo> multiSceneVos) {
        // Copies the entries into the existing list, so later changes to the passed list don't
        // reach the adapter.
        this.videoList.clear();
        this.videoList.addAll(multiSceneVos);
        notifyDataSetChanged();
    }

    /**
     * 场景拆分完成回调
     */
    @Override
    public void sceneEndingCallBack() {
        ThreadUtils.runOnUiThread(() -> {
        if (videoLogic==null){
            videoLogic = new SceneVideoLogic();
        }
        // With no fragments every scene falls in the uncommon list, so the origin_* rules apply,
        // and subtitle type 1 gives flip through getPercent2.
        VideoSceneResultPo result = videoLogic.prepareSceneLogic(videoList, new ArrayList<VideoCommonFragment>(), 1, YoneEditorContext.EditorMode.mode_create);
        // Each scene of the result starts where a found scene starts: that item shows its effects
        // (a flip of 1, any other effect not 0).
        List<VideoSceneVo> scenes = new Gson().fromJson(result.getScene(), new TypeToken<List<VideoSceneVo>>() {}.getType());
        for (VideoSceneVo scene : scenes) {
            for (MultiSceneVo vo : videoList) {
                // A merged scene starts at the first of its joined items, so only that item gets
                // tags; items with no match keep the tags they already had.
                if (vo.getLastTimeus() == scene.getStartDuration()) {
                    List<SceneVideoLogic.ProcessType> types = new ArrayList<>();
                    // Flip is tested for > 0 because unflipped scenes come back as -1.
                    if (scene.getFlip() > 0) types.add(SceneVideoLogic.ProcessType.FLIP);
                    if (scene.getLrMove() != 0) types.add(SceneVideoLogic.ProcessType.LR_MOVE);
                    if (scene.getUdMove() != 0) types.add(SceneVideoLogic.ProcessType.UD_MOVE);
                    if (scene.getScale() != 0) types.add(SceneVideoLogic.ProcessType.SCALE);
                    if (scene.getVideoPts() != 0) types.add(SceneVideoLogic.ProcessType.VIDEO_PTS);
                    vo.setProcessTypes(types);
                }
            }
        }
        // Redraws every row so the new tags show.
        ThreadUtils.runOnUiThread(this::notifyDataSetChanged);
        });
    };

    /**
     * 视频 item 的 ViewHolder。
     */
    class VideoListItemHolder extends RecyclerView.ViewHolder {

        // item 布局文件中的控件
        private final ImageView mIvImg;
        private final TextView mTvText;
        private final TextView mTvDesc;

        VideoListItemHolder(View itemView) {
            super(itemView);
            // 初始化控件
            this.mIvImg = itemView.findViewById(R.id.iv_img);
            this.mTvText = itemView.findViewById(R.id.iv_text);
            this.mTvDesc = itemView.findViewById(R.id.iv_desc);
        }

        /**
         * 绑定数据到控件
         *
         * @param vo 存放视频缩略图和对应时间的实体类
         */
        void bind(MultiSceneVo vo) {
            // 显示视频缩略图和对应时间
            mIvImg.setImageBitmap(vo.getBitmap());
            // Both times are shown as raw microsecond values.
            mTvText.setText(vo.lastTimeus + "-----------" + vo.timeus);

            // Tags print in the order sceneEndingCallBack added them, one per line; the
            // description row is hidden when there are none.
            if (vo.getProcessTypes().size()>0){
                mTvDesc.setVisibility(View.VISIBLE);
                String desc = "";
                for (SceneVideoLogic.ProcessType type : vo.getProcessTypes()){
                    if (type==SceneVideoLogic.ProcessType.FLIP){
                        desc = desc+"FLIP"+"\n";
                    }
                    if (type==SceneVideoLogic.ProcessType.LR_MOVE){
                        desc = desc+"LR_MOVE"+"\n";
                    }
                    if (type==SceneVideoLogic.ProcessType.UD_MOVE){
                        desc = desc+"UD_MOVE"+"\n";
                    }
                    if (type==SceneVideoLogic.ProcessType.SCALE){
                        desc = desc+"SCALE"+"\n";
                    }
                    if (type==SceneVideoLogic.ProcessType.VIDEO_PTS){
                        desc = desc+"VIDEO_PTS"+"\n";
                    }
                }
                mTvDesc.setText(desc);
            }else {
                mTvDesc.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the live list, so changes made through it alter the adapter's data without being
     * announced to the RecyclerView.
     */
    public List<MultiSceneVo> getVideoList() {
        return videoList;
    }

    //================自定义实体类begin===================

    /**
     * 存放视频缩略图的实体
     */
    public static class MultiSceneVo {

        /**
         * Empty until sceneEndingCallBack sets it; bind relies on it not being null.
         */
        private List<SceneVideoLogic.ProcessType> processTypes = new ArrayList<>();

        private Bitmap bitmap; // 视频缩略图

        /**
         * Microseconds, as passed to sceneCallBack; SceneVideoLogic reads this as the scene start.
         */
        private long lastTimeus; // 起始时间

        /**
         * Microseconds; SceneVideoLogic reads this as the scene end when measuring and building
         * scenes.
         */
        private long timeus; // 结束时间

        public MultiSceneVo(Bitmap bitmap, long lastTimeus, long timeus) {
            this.bitmap = bitmap;
            this.lastTimeus = lastTimeus;
            this.timeus = timeus;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public long getTimeus() {
            return timeus;
        }

        public void setTimeus(long timeus) {
            this.timeus = timeus;
        }

        public long getLastTimeus() {
            return lastTimeus;
        }

        public void setLastTimeus(long lastTimeus) {
            this.lastTimeus = lastTimeus;
        }

        public List<SceneVideoLogic.ProcessType> getProcessTypes() {
            return processTypes;
        }

        public void setProcessTypes(List<SceneVideoLogic.ProcessType> processTypes) {
            this.processTypes = processTypes;
        }

    }
    //================自定义实体类end===================
}
