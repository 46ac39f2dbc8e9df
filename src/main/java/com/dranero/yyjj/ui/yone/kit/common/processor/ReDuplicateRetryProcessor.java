/*
 * Fetches the scene-detection effect config for the current edit from a backend and stores it on
 * the editor's transfer core. It retries with growing delays until the config arrives or the retry
 * limit is passed. process() finishes at once when a config already exists; otherwise doNet()
 * builds the request body from the slice list and schedules the call on the handler. The
 * subscriber then either saves the result or schedules another doNet(). Two static counters, reset
 * by the constructor, are shared by every instance; outcomes go to the optional state callback and
 * onProcessSuccess().
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.os.Handler;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.List;

public class ReDuplicateRetryProcessor extends AbstractProcessor {
    private YoneEditorContext mEditContext;
    private IRequstStateCallback stateCallback;
    /**
     * Failed-attempt counter. Each null result or failure adds one, and the next retry waits that
     * many times 1500 ms, so the third failure waits 4500 ms; doNet() stops requesting once it
     * exceeds 6.
     */
    private static volatile int faildRetryCout=0;
    /**
     * Nonzero once the current attempt has sent its request. A second doNet() in the same attempt
     * then waits flagDoNet*1500 ms and re-checks instead of sending again; the subscriber resets
     * it to 0 before each retry.
     */
    private static volatile int flagDoNet = 0;
    /**
     * Created without a looper argument, so every delayed step and retry runs on the looper of the
     * thread that built this processor.
     */
    private Handler handler = new Handler();

    public ReDuplicateRetryProcessor(YoneEditorContext mEditContext) {
        this.mEditContext = mEditContext;
        // Resetting the static counters here gives a new instance a full retry budget and an
        // immediate first request, even if an earlier instance left them raised.
        faildRetryCout = 0;
        flagDoNet = 0;
    }

    public interface IRequstStateCallback{
        void onState(boolean state);
    }

    public void setStateCallback(IRequstStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    @Override
    public String process() {
       if (mEditContext.getTransferCore()!=null){
           if (mEditContext.getTransferCore().getEffectConfig()==null){
               doNet();
           }else{
               if (mEditContext.getTransferCore().getEffectConfig()!=null){
                   onProcessSuccess();
                   if (stateCallback!=null){
                       stateCallback.onState(true);
                   }
               }else{
                   doNet();
               }
           }
       }
       return null;
    }

    private void doNet(){
        ResYoneEffectCofig effectConfig = mEditContext.getTransferCore().getEffectConfig();
       // Requests only while no config exists and at most 6 failures are counted, so up to seven
       // attempts fail in a row before the else branch reports the final state.
       if (effectConfig==null&&faildRetryCout<=6){
          // The default editor mode uses the dedup endpoint; every other mode uses the plain scene
          // endpoint.
          final String apiName = mEditContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)?"/scenedetect/dedup/video/scene":"scenedetect/video/scene";

          final JSONObject object = new JSONObject();
           object.put("videoPath", mEditContext.getTransferCore().getEffectPath());
           // subtitleType is 2 only when auto caption is 0 or less outside the default mode; in
           // the default mode any auto caption value gives 1.
           object.put("subtitleType",mEditContext.getAiOptConfig().getAutoCaption()<=0&&mEditContext.getEditorMode()!= YoneEditorContext.EditorMode.type_default?2:1);
          final JSONArray videoCommonFragments = object.putArray("videoCommonFragments");

          List<YOneTransferCore.YOneSliceSign.YOneSlice> slicesList = mEditContext.getSliceSign().getSlicesList();
          for (YOneTransferCore.YOneSliceSign.YOneSlice slice:slicesList){
              JSONObject jsonObject= new JSONObject();
              // Slice bounds are divided by 1000 with integer division, so a start of 12345 is
              // sent as 12.
              jsonObject.put("startDuration",slice.sliceStartIndex/1000L);
              jsonObject.put("endDuration",slice.sliceEndIndex/1000L);
              videoCommonFragments.add(jsonObject);
              YOneLogger.e(apiName+"-----clipIn:"+slice.sliceStartIndex
              +"----clipOut:"+slice.sliceEndIndex);
          }
           YOneLogger.e(apiName+"-----gain scene------11-------retry:"+flagDoNet);
          // The first attempt runs with zero delay because flagDoNet is 0. The config is checked
          // again when the task runs, since another path may have set it meanwhile.
          handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  if (mEditContext.getTransferCore().getEffectConfig()==null){
                      if (flagDoNet==0){
                          YOneLogger.e(apiName+"-----gain scene-------------retry:"+flagDoNet);
                          flagDoNet+=1;
                          RetrofitRequest.sendPostRequestOther(apiName,object,subscriber);
                      }else{
                          YOneLogger.e(apiName+"-----gain scene------222-------retry:"+flagDoNet);
                          // A request is already out for this attempt, so this waits and calls
                          // doNet() again only if the config is still missing.
                          handler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  if (mEditContext.getTransferCore().getEffectConfig()==null){
                                      doNet();
                                  }else{
                                      if (stateCallback!=null){
                                          stateCallback.onState(true);
                                      }
                                      onProcessSuccess();
                                  }
                              }
                          },flagDoNet*1500);
                      }
                  }else{
                      if (stateCallback!=null){
                          stateCallback.onState(true);
                      }
                      onProcessSuccess();
                  }
              }
          },flagDoNet*1500);
      }else{
          // Reached when the config already exists or the retry limit is passed. The callback gets
          // true only if a config is present, and the default-mode loading dialog is closed either
          // way.
          if (stateCallback!=null){
              stateCallback.onState(mEditContext.getTransferCore().getEffectConfig()!=null);
          }

          if (mEditContext.getEditorMode()== YoneEditorContext.EditorMode.type_default){
              DialogPoolHelper.INSTANCE.dismissLoadingDialog();
          }

       }
    }

    Subscriber subscriber = new Subscriber<ResYoneEffectCofig>(){

        @Override
        public void onResult(ResYoneEffectCofig resYoneEffectCofig) {
            // A null result counts as a failure. The attempt flag is cleared so the next doNet()
            // sends right after its faildRetryCout*1500 ms delay.
            if (resYoneEffectCofig!=null){
                mEditContext.getTransferCore().setEffectConfig(resYoneEffectCofig);
                if (stateCallback!=null){
                    stateCallback.onState(true);
                }
                onProcessSuccess();
            }else{
                flagDoNet = 0;
                faildRetryCout+=1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doNet();
                    }
                },faildRetryCout*1500);
            }
        }

        @Override
        public void onAfterFailure(int resultCode, String msg) {

            YOneLogger.e("scenedetect/video/scene"+"-----resultCode:"+resultCode+"----msg:"+msg);
            // A config set elsewhere while this request failed is treated as success. Otherwise
            // the default mode reopens the loading dialog with its title tip before the delayed
            // retry.
            if (mEditContext.getTransferCore().getEffectConfig()!=null){
                if (stateCallback!=null){
                    stateCallback.onState(true);
                }
                onProcessSuccess();
                if (mEditContext.getEditorMode()== YoneEditorContext.EditorMode.type_default){
                    DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                }
            }else{
                flagDoNet = 0;
                if (mEditContext.getEditorMode()== YoneEditorContext.EditorMode.type_default){
                    DialogPoolHelper.INSTANCE.showLoadingDialog();
                    DialogPoolHelper.INSTANCE.setTitleTip("应用分镜信息中");
                }
                faildRetryCout+=1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doNet();
                    }
                },faildRetryCout*1500);
            }
        }
    };

}
