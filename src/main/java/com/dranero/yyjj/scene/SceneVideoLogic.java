/*
 * Turns a list of found scene cuts into a JSON plan of per-scene video effects, plus a copy of the
 * global effect config with some values drawn at random. prepareSceneLogic first merges short
 * opening scenes. It then splits the result into scenes lying inside a caption fragment and all
 * others. Each list goes through getPercent2 (flip on or off, with a cap on runs of one result)
 * and getPercent (a random value for a set share of scenes) for the five ProcessType effects. The
 * two config strings are instance fields that server config overwrites, and they stay overwritten
 * for later calls on the same instance.
 */
package com.dranero.yyjj.scene;

import android.text.TextUtils;

import com.dranero.yyjj.config.UserConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class SceneVideoLogic {

    /**
     * Lets getPercent and getPercent2 write any effect through one lookup; all five ProcessType
     * constants are mapped, so get never returns null for them.
     */
    private static final Map<ProcessType, BiConsumer<VideoSceneVo, Double>> PROCESS_TYPE_TO_SETTER = initializeProcessTypeToSetterMap();

    private static Map<ProcessType, BiConsumer<VideoSceneVo, Double>> initializeProcessTypeToSetterMap() {
        final Map<ProcessType, BiConsumer<VideoSceneVo, Double>> map = new HashMap<>();
        map.put(ProcessType.FLIP, VideoSceneVo::setFlip);
        map.put(ProcessType.LR_MOVE, VideoSceneVo::setLrMove);
        map.put(ProcessType.UD_MOVE, VideoSceneVo::setUdMove);
        map.put(ProcessType.SCALE, VideoSceneVo::setScale);
        map.put(ProcessType.VIDEO_PTS, VideoSceneVo::setVideoPts);
        return map;
    }



    /**
     * The five effects a scene can get; each has a setter in PROCESS_TYPE_TO_SETTER and its own
     * section in the difference config.
     */
    enum ProcessType{
        FLIP,LR_MOVE,UD_MOVE,SCALE,VIDEO_PTS;
    }


    /**
     * Shared by prepareSceneLogic for reading the difference config and for writing the final
     * scene list.
     */
    Gson gson = new Gson();

    /**
     * Default global config: randomSet holds the min/max pairs that replaceGlobleTempMax
     * randomizes, and videoMinDuration (seconds) drives scene merging; the other sections are only
     * passed through in the returned text.
     */
    private String configJson = "{\"randomSet\":{\"colorTempMax\":52,\"colorTempMin\":51,\"colorToneMax\":48,\"colorToneMin\":45,\"contrastMax\":55,\"contrastMin\":52,\"lightMax\":49,\"lightMin\":48,\"saturationMax\":63,\"saturationMin\":60,\"sharpMax\":25,\"sharpMin\":20},\"removeFrame\":{\"frames\":1,\"sceond\":60},\"transition\":{\"coverDuration\":0.5,\"framePercent\":0.4},\"videoMinDuration\":1}";

    /**
     * Default per-effect rules: *_rate is the percent of scenes affected and *_randomNum holds the
     * bounds of the value, with comment_* used for scenes inside a fragment and origin_* for the
     * rest.
     */
    private String differenceConfig = "{\"flip\":{\"comment_randomNum\":[1,1],\"comment_rate\":50,\"origin_randomNum\":[1,1],\"origin_rate\":50},\"lrMove\":{\"comment_randomNum\":[-20,20],\"comment_rate\":70,\"origin_randomNum\":[-20,20],\"origin_rate\":70},\"scale\":{\"comment_randomNum\":[1.05,1.14],\"comment_rate\":100,\"origin_randomNum\":[1.11,1.19],\"origin_rate\":100},\"udMove\":{\"comment_randomNum\":[-20,20],\"comment_rate\":70,\"origin_randomNum\":[-20,20],\"origin_rate\":70},\"videoPts\":{\"comment_randomNum\":[1.03,1.09],\"comment_rate\":100,\"origin_randomNum\":[1.01,1.11],\"origin_rate\":100}}";


    /**
     * Both config fields are instance state. The randomized global config is only returned, so
     * without a server global config, a reused instance starts from the unrandomized text.
     */
    public VideoSceneResultPo prepareSceneLogic(List<VideoListAdapter.MultiSceneVo> sceneVoList, List<VideoCommonFragment> fragments, int subtitleType, YoneEditorContext.EditorMode modeType) {
        VideoSceneResultPo videoSceneResultPo = new VideoSceneResultPo();
        // All three server strings are read up front; an empty one leaves the matching field as it
        // is.
        String fullCaptionConfig = UserConfig.getInstance().getConfig().getFullCaptionConfig();
        String fragmentCaptionConfig = UserConfig.getInstance().getConfig().getFragmentCaptionConfig();
        String sceneGlobleConfig = UserConfig.getInstance().getConfig().getSceneGlobleConfig();
        YOneLogger.e("---scene logic--- " + "sceneVoList：" + sceneVoList.size());
        YOneLogger.e("---scene logic--- " + "fragments：" + fragments.size());
        for (VideoListAdapter.MultiSceneVo sceneVo : sceneVoList) {
            YOneLogger.e("---check scene logic pre sceneVoList---" + " sceneVo start：" + sceneVo.getLastTimeus()+ "--------end:" + sceneVo.getTimeus());
        }

        if (!TextUtils.isEmpty(sceneGlobleConfig)) {
            YOneLogger.e("---scene logic--- " + "config replace");
            configJson = sceneGlobleConfig;
        }
        if (!TextUtils.isEmpty(fullCaptionConfig) && !TextUtils.isEmpty(fragmentCaptionConfig)) {
            YOneLogger.e("---scene logic--- " + "differenceConfig replace " + " modeType:" + modeType);
            // Create, explain and choose_wisely_will modes use the fragment caption rules and
            // every other mode uses the full caption rules; the swap only happens when both server
            // strings are present.
            if (modeType == YoneEditorContext.EditorMode.mode_create || modeType == YoneEditorContext.EditorMode.mode_explain || modeType == YoneEditorContext.EditorMode.mode_choose_wisely_will) {
                differenceConfig = fragmentCaptionConfig;
            } else {
                differenceConfig = fullCaptionConfig;
            }
        }
        int videoMinDuration = 1;
        JsonElement config_json = JsonParser.parseString(configJson);
        JsonObject config_object = config_json.getAsJsonObject();
        JsonElement ele_videoMinDuration = config_object.get("videoMinDuration");
        videoMinDuration = ele_videoMinDuration.getAsInt();
        // With a minimum of 0, tempDt < 0 could never hold and no scene would ever merge, so 0 is
        // raised to 2.
        if (videoMinDuration == 0) {
            videoMinDuration = 2;
        }
        DifferenceConfig config = gson.fromJson(differenceConfig, DifferenceConfig.class);
        List<VideoSceneVo> allSecneList = new ArrayList<>();
        List<VideoSceneVo> commonSceneList = new ArrayList<>();  //用来存放命中片段的场景
        List<VideoSceneVo> uncommonSceneList = new ArrayList<>();  //用来存放没有命中片段的场景

        try {
            int num = 0;
            // startTime doubles as merge state: 0 means no scene is pending, and any other value
            // is the start of a pending short scene that the next scene absorbs; a scene starting
            // at 0 µs therefore looks the same as no pending scene.
            long startTime = 0;
            for (VideoListAdapter.MultiSceneVo sceneVo : sceneVoList) {
                // Converts microseconds to seconds, truncated to whole milliseconds: 1234567 µs
                // gives 1.234. While startTime is 0 this is the scene's end measured from zero,
                // e.g. a scene ending at 800000 µs gives 0.8, below a minimum of 1.
                double tempDt = ((long) ((sceneVo.getTimeus() - startTime) / 1000.0)) / 1000.0;
                if (tempDt < videoMinDuration && startTime == 0) {
                    //场景过短，与后面的场景合并
                   startTime = sceneVo.getLastTimeus();
                } else {
                    // Once a scene is pending, the next scene closes it whatever its length, so at
                    // most two found scenes join into one.
                    if(startTime == 0){
                        //没有待合并的场景，从当前场景开始
                        startTime =  sceneVo.getLastTimeus();
                    }
                    num++;
                    long endTime = sceneVo.getTimeus();

                    VideoSceneVo vo = new VideoSceneVo();
                    // Numbers count output scenes from 1, so two merged scenes share one number.
                    vo.setScnenNum(num);
                    // The frame fields hold the same microsecond values cast to int; the final
                    // sort uses startFrame.
                    vo.setStartFrame((int) startTime);
                    vo.setStartTime(String.valueOf(startTime));
                    vo.setEndFrame((int) endTime);
                    vo.setEndTime(String.valueOf(endTime));
                    vo.setStartDuration(startTime);
                    vo.setEndDuration(endTime);

                    if (!(fragments.isEmpty())) {
                        //如果片段数据存在，则需要判断当前场景是否落在某个片段内
                        boolean isCommon = false; //false为没有命中,true为命中
                        for (VideoCommonFragment fragment : fragments) {
                            if (fragment.getStartDuration() != null && fragment.getEndDuration() != null) {
                                // A scene is common only when it lies wholly inside a fragment
                                // with both bounds set; a partial overlap leaves it uncommon.
                                if ((startTime >= fragment.getStartDuration()) && (endTime <= fragment.getEndDuration())) {
                                    // Several fragments may contain the same scene; this check
                                    // keeps it from being added more than once.
                                    if (!commonSceneList.contains(vo)) {
                                        //一旦等于TRUE,表示已经匹配命中了
                                        isCommon = true;
                                        commonSceneList.add(vo);
                                    }
                                }
                            }
                        }
                        if (!isCommon) {
                            uncommonSceneList.add(vo);
                        }
                    } else {
                        uncommonSceneList.add(vo);
                    }
                    // Clearing startTime ends the merge, so the next scene is measured from zero
                    // again.
                    startTime = 0;
                }
            }
        } catch (Exception e) {
            YOneLogger.e("---scene logic--" + "--tttttttt---e:",e);
            e.printStackTrace();
        }
        YOneLogger.e("---scene logic--- " + "commonSceneList：" + commonSceneList.size());

        // Flip passes its first bound twice because getPercent2 writes only 1 or 0 and uses the
        // bounds just for logging; the other four effects draw a value between both bounds.
        commonSceneList = getPercent2(commonSceneList, config.getFlip().getComment_rate(), ProcessType.FLIP, config.getFlip().getComment_randomNum()[0], config.getFlip().getComment_randomNum()[0]);
        commonSceneList = getPercent(commonSceneList, config.getLrMove().getComment_rate(), ProcessType.LR_MOVE, config.getLrMove().getComment_randomNum()[0], config.getLrMove().getComment_randomNum()[1]);
        commonSceneList = getPercent(commonSceneList, config.getUdMove().getComment_rate(), ProcessType.UD_MOVE, config.getUdMove().getComment_randomNum()[0], config.getUdMove().getComment_randomNum()[1]);
        commonSceneList = getPercent(commonSceneList, config.getScale().getComment_rate(), ProcessType.SCALE, config.getScale().getComment_randomNum()[0], config.getScale().getComment_randomNum()[1]);
        commonSceneList = getPercent(commonSceneList, config.getVideoPts().getComment_rate(), ProcessType.VIDEO_PTS, config.getVideoPts().getComment_randomNum()[0], config.getVideoPts().getComment_randomNum()[1]);

        // Scenes outside fragments get flip from getPercent2 when subtitleType is 1, from
        // getPercent with both bounds set to the first one when it is 2, and no flip for any other
        // value.
        if (subtitleType == 1) {
            uncommonSceneList = getPercent2(uncommonSceneList, config.getFlip().getOrigin_rate(), ProcessType.FLIP, config.getFlip().getOrigin_randomNum()[0], config.getFlip().getOrigin_randomNum()[0]);
        } else if (subtitleType == 2) {
            uncommonSceneList = getPercent(uncommonSceneList, config.getFlip().getOrigin_rate(), ProcessType.FLIP, config.getFlip().getOrigin_randomNum()[0], config.getFlip().getOrigin_randomNum()[0]);
        }

        uncommonSceneList = getPercent(uncommonSceneList, config.getLrMove().getOrigin_rate(), ProcessType.LR_MOVE, config.getLrMove().getOrigin_randomNum()[0], config.getLrMove().getOrigin_randomNum()[1]);
        uncommonSceneList = getPercent(uncommonSceneList, config.getUdMove().getOrigin_rate(), ProcessType.UD_MOVE, config.getUdMove().getOrigin_randomNum()[0], config.getUdMove().getOrigin_randomNum()[1]);
        uncommonSceneList = getPercent(uncommonSceneList, config.getScale().getOrigin_rate(), ProcessType.SCALE, config.getScale().getOrigin_randomNum()[0], config.getScale().getOrigin_randomNum()[1]);
        uncommonSceneList = getPercent(uncommonSceneList, config.getVideoPts().getOrigin_rate(), ProcessType.VIDEO_PTS, config.getVideoPts().getOrigin_randomNum()[0], config.getVideoPts().getOrigin_randomNum()[1]);

        for (VideoSceneVo sceneVo : commonSceneList) {
            YOneLogger.e("---check scene logic commonSceneList---" + " sceneVo start：" + sceneVo.getStartDuration() + "--------end:" + sceneVo.getEndDuration()+""+"----flip:"+sceneVo.getFlip()+"----lr:"+sceneVo.getLrMove()+"----scale:"+sceneVo.getScale()+"----pts:"+sceneVo.getVideoPts());
        }
        for (VideoSceneVo sceneVo : uncommonSceneList) {
            YOneLogger.e("---check scene logic uncommonSceneList---" + " sceneVo start：" + sceneVo.getStartDuration() + "--------end:" + sceneVo.getEndDuration()+""+"----flip:"+sceneVo.getFlip()+"----lr:"+sceneVo.getLrMove()+"----scale:"+sceneVo.getScale()+"----pts:"+sceneVo.getVideoPts());
        }

        // Common scenes are added before uncommon ones, so the sort below is what restores time
        // order.
        allSecneList.addAll(commonSceneList);
        allSecneList.addAll(uncommonSceneList);

        // Any flip still 0, including the 0 results of getPercent2, becomes -1, so 0 never appears
        // as a flip value in the output.
        allSecneList.stream().forEach(v -> {
            if (v.getFlip() == 0) v.setFlip(-1d);
        });
        YOneLogger.e("---scene logic--- " + "uncommonSceneList:" + uncommonSceneList.size() + "--- commonSceneList:" + commonSceneList.size());

        // sorted builds a new list; commonSceneList and uncommonSceneList keep their own order.
        allSecneList = allSecneList.stream().sorted(Comparator.comparing(VideoSceneVo::getStartFrame)).collect(Collectors.toList());
        for (VideoSceneVo sceneVo : allSecneList) {
            YOneLogger.e("---check scene logic allSecneList---" + " sceneVo start：" + sceneVo.getStartDuration() + "--------end:" + sceneVo.getEndDuration()+""+"----flip:"+sceneVo.getFlip()+"----lr:"+sceneVo.getLrMove()+"----scale:"+sceneVo.getScale()+"----pts:"+sceneVo.getVideoPts());
        }

        String scene = gson.toJson(allSecneList);
        String globleConfig = replaceGlobleTempMax(configJson);
        videoSceneResultPo.setGlobleConfig(globleConfig);
        videoSceneResultPo.setScene(scene);
        YOneLogger.e("---scene logic--- setScene ending" );
        return videoSceneResultPo;
    }

    /**
     * Draws one value per randomSet pair and writes it in place of that pair's Max in the text
     * itself, so the rest of the config keeps its exact form. The search text is the key, a colon
     * and the Max's whole-number part: colorTempMax 52 gives "colorTempMax":52, which needs no
     * space after the colon. Where nothing matches, the text stays as it was. Min values are never
     * changed.
     */
    private static String replaceGlobleTempMax(String input){
        JsonElement config_json = JsonParser.parseString(input);
        JsonObject config_object = config_json.getAsJsonObject();
        JsonObject rand_object = config_object.get("randomSet").getAsJsonObject();

        Double colorTempMax = rand_object.get("colorTempMax").getAsDouble();
        Double colorTempMin = rand_object.get("colorTempMin").getAsDouble();
        Double colorTempRand = RandomUtil.getRandom(colorTempMin, colorTempMax);
        String oStr = input.replace("\"colorTempMax\":"+colorTempMax.longValue(), "\"colorTempMax\":"+colorTempRand);

        Double colorToneMax = rand_object.get("colorToneMax").getAsDouble();
        Double colorToneMin = rand_object.get("colorToneMin").getAsDouble();
        Double colorToneRand = RandomUtil.getRandom(colorToneMax, colorToneMin);
        oStr = oStr.replace("\"colorToneMax\":"+colorToneMax.longValue(), "\"colorToneMax\":"+colorToneRand);

        Double contrastMax = rand_object.get("contrastMax").getAsDouble();
        Double contrastMin = rand_object.get("contrastMin").getAsDouble();
        Double contrastRand = RandomUtil.getRandom(contrastMin, contrastMax);
        oStr = oStr.replace("\"contrastMax\":"+contrastMax.longValue(), "\"contrastMax\":"+contrastRand);

        Double lightMax = rand_object.get("lightMax").getAsDouble();
        Double lightMin = rand_object.get("lightMin").getAsDouble();
        Double lightRand = RandomUtil.getRandom(lightMin, lightMax);
        oStr = oStr.replace("\"lightMax\":"+lightMax.longValue(), "\"lightMax\":"+lightRand);

        Double saturationMax = rand_object.get("saturationMax").getAsDouble();
        Double saturationMin = rand_object.get("saturationMin").getAsDouble();
        Double saturationRand = RandomUtil.getRandom(saturationMin, saturationMax);
        oStr = oStr.replace("\"saturationMax\":"+saturationMax.longValue(), "\"saturationMax\":"+saturationRand);

        Double sharpMax = rand_object.get("sharpMax").getAsDouble();
        Double sharpMin = rand_object.get("sharpMin").getAsDouble();
        Double sharpRand = RandomUtil.getRandom(sharpMin, sharpMax);
        oStr = oStr.replace("\"sharpMax\":"+sharpMax.longValue(), "\"sharpMax\":"+sharpRand);

        return oStr;
    }


    /**
     * 按概率为每个场景设置处理值（1或0），同一结果连续出现的次数不超过配置的上限
     *
     * @param percentDouble 百分比
     * @return 处理后的列表
     */
    public List<VideoSceneVo> getPercent2(List<VideoSceneVo> vosList, Double percentDouble, ProcessType processType,Double processStartValue, Double processEndValue) {
        // -1 equals neither 1 nor 0, so the first scene always starts a new run.
        Double processValue = -1.0; //上一个场景的结果
        if(percentDouble <= 0){
            return vosList; //已经变成0%，啥都不用干了
        }
        // The percent becomes a probability rounded to two places, e.g. 50 gives 0.5.
        percentDouble = divide(percentDouble, 100.0,2);
        // The longest allowed run of one result. At 0 or below, every scene takes the forced
        // branch and the results alternate 1, 0, 1, … from the first scene.
        Integer continue_num = UserConfig.getInstance().getConfig().getFlipMaxContinueNum();
        int i = 0; //当前结果已连续出现的次数

        for (VideoSceneVo vos : vosList) {
            // A scene that doesn't extend the current run starts a new run of length 1; this also
            // holds after a forced result.
            int nextCount = 1;
            if(i < continue_num ){
                Double result;
                if(RandomUtil.compareRate(percentDouble)){
                    result = 1D;
                }else{
                    result = 0D;
                }
                // The type is attached even when the result is 0.
                vos.attachProcessType(processType);
                if(ProcessType.FLIP == processType){
                    YOneLogger.e("percent2---scene logic---" + " 111 vos start：" + vos.getStartDuration() + "-----end:" + vos.getEndDuration()+"------------"+"result:"+result);
                }
                YOneLogger.e("percent2---scene logic--- " + "processType：" + processType + "-----processStartValue:" + processStartValue + "------------" + "processEndValue:" + processEndValue);
                //一旦匹配命中们就要设置值了
                PROCESS_TYPE_TO_SETTER.get(processType).accept(vos, result);
                // Run counting, e.g. with continue_num 2: results 1, 1 give i = 2, so the third
                // scene skips the draw, is forced to 0, and i resets to 1.
                if(result.doubleValue() == processValue.doubleValue()){
                    nextCount = i + 1;
                }
                processValue = result;
            }else {
                //连续次数已达上限，取与上一个相反的结果
                if(processValue.doubleValue() == 1.0){
                    processValue = 0D;
                }else{
                    processValue = 1D;
                }
                vos.attachProcessType(processType);
                if(ProcessType.FLIP == processType){
                    YOneLogger.e("percent2---scene logic---" + " 222 vos start：" + vos.getStartDuration() + "-----end:" + vos.getEndDuration()+"------------"+"result:"+processValue);
                }
                PROCESS_TYPE_TO_SETTER.get(processType).accept(vos, processValue);
            }
            i = nextCount;
        }
        return vosList;
    }
    /**
     * 随机选取列表中指定百分比的场景并设置处理值
     * @param vosList
     * @param percent 百分比
     * @return 处理后的列表
     */
    public List<VideoSceneVo> getPercent(List<VideoSceneVo> vosList, Double percent, ProcessType processType, Double processStartValue, Double processEndValue) {
        int total_num = vosList.size();
        // The count is truncated: 7 scenes at 70 percent give 4.9, so 4 are picked. With a percent
        // from 0 to 100 the count never exceeds the list size, which the distinct-pick loop needs
        // in order to finish.
        int radomNum = (int) (total_num * percent / 100);
        Random rand = new Random();

        List<VideoSceneVo> comoonList = new ArrayList<VideoSceneVo>();
        // Picks random indexes until radomNum distinct scenes are found, retrying on repeats; an
        // empty list gives a count of 0, so nextInt is never called with 0.
        while (comoonList.size() < radomNum) {
            VideoSceneVo randomScene = vosList.get(rand.nextInt(vosList.size()));

            if (!comoonList.contains(randomScene)) {
                // Each picked scene gets its own draw; scenes not picked keep whatever value they
                // already had for this effect.
                Double processValue = RandomUtil.getRandom(processStartValue, processEndValue);
                YOneLogger.e(processValue+":processValue---scene logic--- " + "processType：" + processType + "-----processStartValue:" + processStartValue + "------------" + "processEndValue:" + processEndValue);
                Integer oldIndex = vosList.indexOf(randomScene);
                //记录该场景的处理类型
                randomScene.attachProcessType(processType);
                //一旦匹配命中们就要设置值了
                PROCESS_TYPE_TO_SETTER.get(processType).accept(randomScene, processValue);
                //把处理后的randomNum放到list对应的索引位置去
                vosList.set(oldIndex, randomScene);
                comoonList.add(randomScene);
            }
        }

        return vosList;
    }

    /**

     * 提供精确的除法运算，结果按指定小数位四舍五入

     *

     * @param v1    被除数

     * @param v2    除数

     * @param scale 小数点后保留几位

     * @return 四舍五入后的结果

     */

    private Double divide(Double v1, Double v2, Integer scale) {

        if (scale < 0) {

            throw new IllegalArgumentException("The scale must be a positive integer or zero");

        }

        // Going through Double.toString keeps the decimal as printed rather than its binary
        // expansion; HALF_UP then rounds at scale places, so 12.5 / 100 at scale 2 gives 0.13.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();

    }

}
