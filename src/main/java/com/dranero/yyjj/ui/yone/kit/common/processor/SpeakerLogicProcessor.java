/*
 * Prepares the main video track before export. It stores the first clip's size in the preview
 * window in the supply, where RestorCaptionProcessor reads it to scale the sweep, and gives that
 * clip a blurred background. It then picks random scene gaps and applies the configured transition
 * at each one. scenesList is shared between handleSplit and applyTransition, so handleSplit must
 * run first. Without an effect config neither step runs, but success is still reported.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.graphics.PointF;

import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.asset.bean.AssetInfo;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class SpeakerLogicProcessor extends AbstractProcessor {

    private YoneEditorContext mEditContext;
    /**
     * Gap indices between scenes that get a transition; it stays empty unless handleSplit chooses
     * some.
     */
    List<Integer> scenesList = new ArrayList<>();


    public SpeakerLogicProcessor(YoneEditorContext editorContext) {
        mEditContext = editorContext;
    }
    @Override
    public String process() {
        YOneLogger.e("---------SpeakerLogicProcessor do work--------");
        YOneLogger.e("---------SpeakerLogicProcessor do effectConfig--------");
        ResYoneEffectCofig effectConfig = mEditContext.getTransferCore().getEffectConfig();
        if(effectConfig != null){
            //对原视频轨道做一些预处理
            handleSplit();
            applyTransition(effectConfig);
        }else {
            YOneLogger.e("---------precompiler effect is null--------");
        }
        onProcessSuccess();
        onEndProgress();
        return "export--duplicate";
    }

    private void applyTransition(ResYoneEffectCofig effectConfig) {
        YOneTransferCore.YOneAIOptConfig aiOptConfig = mEditContext.getTransferCore().getAiOptConfig();
        // A null transition in the AI config skips applying it, but progress still ticks once.
        if(aiOptConfig.transition!=null){
            //应用转场
            innerApplyTransition(scenesList,aiOptConfig.transition,effectConfig.globleConfig.transition.coverDuration);
        }
        onProgress();
    }

    /**
     * 随机选出需要做转场效果的剪辑位置
     */
    private List<Integer> handleSceneTransition(int videoSize, ResYoneEffectCofig.EffectGlobalConfig.EffectTransiion globalTrans) {
        // There is one gap fewer than there are scenes. Example: 5 scenes with a framePercent of
        // 0.5 give 4 gaps and ceil(2.0) = 2 indices, each drawn independently from 0 to 3, so an
        // index can repeat.
        int gapCount = videoSize - 1;
        int count = (int) Math.ceil(gapCount * (globalTrans.framePercent));
        return new Random().ints(count, 0, gapCount).boxed().collect(Collectors.toList());
    }


    private void innerApplyTransition(List<Integer> points, AssetInfo curTransition, float transDuration) {
        // coverDuration is multiplied by one million; for example, 0.5 becomes 500000.
        long durationMicros = (long) (transDuration * 1000000);
        YOneLogger.e("---apply transition-----curTransition:"+curTransition.toString()+"-------clip.out:"+durationMicros);
        for (Integer index:points) {
            // The index is passed straight to the engine, which applies the transition at that gap
            // on its current timeline.
            EditorEngine.getInstance().applyTransition(curTransition, index,durationMicros);
            onProgress();
        }
    }

    /**
     * 记录原视频在预览窗口中的尺寸，并为原视频设置模糊背景以适配新比例；
     * 同时选出需要做转场的剪辑位置。
     */
    private void handleSplit() {
        MeicamVideoTrack videoTrack = mEditContext.getCoreTimeLine().getVideoTrack(0);
        if (videoTrack != null) {
            MeicamVideoClip videoClip = videoTrack.getVideoClip(0);
            if(videoClip != null){
                //计算预览视频原大小
                PointF originalSize = mEditContext.getEditorEngine().getViewSizeInLiveWindow(videoClip.getOriginalWidth(),videoClip.getOriginalHeight());
                //保存原视频尺寸
                mEditContext.getSupply().setOriginalViewSize(originalSize);
                mEditContext.getEditorEngine().updateBlurAndColorBackground(videoClip, String.valueOf(50), 2);
            }
            // Two ticks are counted whenever the track exists, even if it has no first clip.
            onProgress();
            onProgress();

        }

        ResYoneEffectCofig effectConfig = mEditContext.getTransferCore().getEffectConfig();
        // At least two scenes are needed, since fewer give no gap to place a transition in.
        if (mEditContext.getTransferCore().getAiOptConfig().transition != null && effectConfig != null && effectConfig.scene != null && effectConfig.scene.size() >1) {
            scenesList = handleSceneTransition(effectConfig.scene.size(),effectConfig.globleConfig.transition);
        }
    }

    @Override
    protected int calculateProgressTotal() {
        return 100;
    }
}
