/*
 * Changes the playback speed of the scene clips in the background and then reports success.
 * process() starts a named task on UiTaskExecutor and returns at once, so completion arrives later
 * through onProcessSuccess. The task pairs clip i of video track 0 with scene i of the effect
 * configuration by position and speeds it up. The success callback and onProcessFailed both cancel
 * the task by the same name.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.dranero.yyjj.utils.ResultWrapper;
import com.dranero.yyjj.utils.UiTaskExecutor;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class DeepDuplicatesExportProcessor extends AbstractProcessor {

    private YoneEditorContext mEditContext;


    public DeepDuplicatesExportProcessor(YoneEditorContext mEditContext) {
        this.mEditContext = mEditContext;
    }

    @Override
    public String process() {
        // The name given here is the key that the cancel calls below use, so all three strings
        // must match.
        UiTaskExecutor.executeDispatchersPower("DeepDuplicatesExportProcessor",
                new Function2<AtomicReference<? extends Object>, Continuation<? super Boolean>, Object>() {
            @Override
            public Object invoke(AtomicReference<?> reference, Continuation<? super Boolean> continuation) {
                ResYoneEffectCofig effectConfig = mEditContext.getTransferCore().getEffectConfig();
                applySpeed(effectConfig.scene);
                return true;
            }
        }, new Function1<ResultWrapper<? extends Object>, Unit>() {
            @Override
            public Unit invoke(ResultWrapper<?> resultWrapper) {
                // Success is reported whatever the result wrapper holds, and the named task is
                // cancelled afterwards.
                onProcessSuccess();
                UiTaskExecutor.cancel("DeepDuplicatesExportProcessor");
                return null;
            }
        });
        // The empty string comes back before the background work ends; callers have to wait for
        // the progress callbacks.
        return "";
    }

    private void applySpeed(List<ResYoneEffectCofig.EffectScene> effectScenes) {
        MeicamTimeline coreTimeline = mEditContext.getCoreTimeLine();
        MeicamVideoTrack videoTrack = coreTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            YOneLogger.e("DeepDuplicatesExportProcessor --> applySpeed --> videoTrack is null logic return");
            return;
        }
        for (int i = 0; i < effectScenes.size(); i++) {
            ResYoneEffectCofig.EffectScene scene = effectScenes.get(i);
            //根据slipClip 的index  获取分镜对应分镜
            MeicamVideoClip slipClip = videoTrack.getVideoClip(i);
            if (slipClip != null){
                doSpeed(slipClip,scene.videoPts);
            }else{
                YOneLogger.e("DeepDuplicatesExportProcessor --> applySpeed --> slipClip is null");
            }
        }
    }

    /**
     * 按分镜倍速调整片段速度，仅倍速大于1时生效
     *
     * @param clip     片段
     * @param videoPts 倍速
     */
    private void doSpeed(MeicamVideoClip clip,float videoPts){
        // Only speed-ups are applied: 1.5 changes the clip, while 1.0 or 0.8 leave it as it is and
        // log a message.
        if (videoPts > 1){
            mEditContext.getEditorEngine().changeNormalSpeed(0,clip,videoPts,true);
            YOneLogger.e("DeepDuplicatesExportProcessor --> applySpeed --> doSpeed --> slipClip: " + clip + "videoPts: " + videoPts);
        }else{
            YOneLogger.e("DeepDuplicatesExportProcessor --> applySpeed --> videoPts is invalid");
        }
    }

    @Override
    public void onProcessFailed(String exceptionMessage) {
        super.onProcessFailed(exceptionMessage);
        // Cancelling here stops the named task after a failure, matching the cancel in the success
        // path.
        UiTaskExecutor.cancel("DeepDuplicatesExportProcessor");
    }
}
