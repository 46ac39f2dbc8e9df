/*
 * Screen shown once a video export ends. attachView inflates the layout into the parent, then
 * shows the progress bar full and either a short display path for the output file or a red notice
 * if that file is missing. It also loads a cover from the editor's source path, and it returns a
 * channel that ignores incoming bundles. Tapping the finish button sends an edit-finish event to
 * the parent through that channel.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.INodeHelper;
import com.dranero.yyjj.ui.yone.view.CustomRectangularProgressBar;
import com.zentazo.edit_platform.YoneEditorContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *  视频导出完成
 *  用于做导出视频的逻辑;
 */
public class YOneExportFinish {
    private final String tag = "export-finish-view";
    private YoneEditorContext mEditorContext;

    private View contentView;
    private TextView realPath;
    /**
     * Set to 100 on setup, since this screen appears only after export.
     */
    private CustomRectangularProgressBar cr_progress_bar;
    //当处理完成子视图的时候，则会发送一个消息出去.message-flow
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> bundle) {
        }
    };
    private LifecycleOwner owner;

    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext editorContext, ViewGroup parentView, String outputPath, LifecycleOwner lifecycleOwner) {
        this.owner = lifecycleOwner;
        this.mEditorContext = editorContext;
        parentView.addView(contentView = LayoutInflater.from(parentView.getContext()).inflate(getViewLayoutId(), parentView, false));
        initView(contentView, outputPath);
        return childNodeChannel;
    }

    private int getViewLayoutId() {
        return R.layout.yone_view_export_finish;
    }

    private void initView(View contentView, String outputPath) {
        cr_progress_bar = contentView.findViewById(R.id.cr_progress_bar);
        cr_progress_bar.setProgress(100);
        realPath = contentView.findViewById(R.id.tv_output_path_real);
        String filePathReal;
        File fileOutput = new File(outputPath);
        if (fileOutput.exists()) {
            // Only the file name is kept and placed after a fixed prefix, e.g. an output at
            // /a/b/out.mp4 is shown as sdcard/DCIM/yyjj/out.mp4 whatever its real folder.
            filePathReal = "sdcard/DCIM/yyjj/" + fileOutput.getName();
            realPath.setTextColor(Color.parseColor("#ADADAD"));
            realPath.setText(filePathReal);
        } else {
            filePathReal = "视频合成视频，可提交信息查询";
            realPath.setTextColor(Color.RED);
            realPath.setText(filePathReal);
        }
        View viewFinsh = contentView.findViewById(R.id.tv_finish_btn);
        ImageView iv_video_cover = contentView.findViewById(R.id.iv_video_cover);
        String sourcePath;
        // The cover path prefers the editor source, falls back to the source editor source, and is
        // empty when neither has a path, in which case no image is loaded.
        if (this.mEditorContext.getEditorSource() != null && this.mEditorContext.getEditorSource().getPath() != null) {
            sourcePath = this.mEditorContext.getEditorSource().getPath();
        } else if (this.mEditorContext.getSourceEditorSource() != null && this.mEditorContext.getSourceEditorSource().getPath() != null) {
            sourcePath = this.mEditorContext.getSourceEditorSource().getPath();
        } else {
            sourcePath = "";
        }
        try {
            if (!TextUtils.isEmpty(sourcePath)) {
                // The cast assumes the view was inflated with an Activity context; a
                // ClassCastException falls through to the catch below.
                Activity activitySelf = (Activity) contentView.getContext();
                // Glide.with throws on a destroyed activity, so loading is skipped while the
                // activity is finishing or destroyed.
                if (activitySelf.isFinishing() || activitySelf.isDestroyed()) {
                } else {
                    Glide.with(contentView.getContext()).load(sourcePath).into(iv_video_cover);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        viewFinsh.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // valueMap is reused across clicks and cleared so only the finish event is sent.
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_edit_finish, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        });
    }

    private final Map<Integer, Object> valueMap = new HashMap<>();

}
