/*
 * Builds a fastjson object for one reported event from an event name and a value map. The
 * constructor copies modType, actionBehavior and videoId into an inner object that is stored as a
 * JSON string, copies userId to the top level, and adds a text line of brand, model and app
 * version. The app version name is read once from the package manager and then kept for every
 * later event.
 */
package com.zentazo.lib_base.point;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson2.JSONObject;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;

import java.util.Map;

public class YoneEvent {

    /**
     * Acts as a cache across all instances, where an empty string means no successful lookup has
     * run yet.
     */
    private static String _versionName="";


    public static final String userId="userId";
    public static final String behaviorName="behaviorName";
    public static final String behaviorVal="behaviorVal";
    public static final String modType="modType";
    public static final String actionBehavior="actionBehavior";
    public static final String videoId="videoId";
    public static final String brand="brand";


    private final JSONObject jsonObject;
    /**
     * Any exception thrown inside the try, including one from a null valMap, is caught and leaves
     * the object with whatever keys it already had.
     */
    public YoneEvent(String eventName, Map<String,Object> valMap){
        jsonObject=new JSONObject();
        try {
            JSONObject valJson=new JSONObject();
            // a present but null modType aborts the event, leaving it empty
            if(valMap.containsKey(modType)){
                Object modTypeKey=valMap.get(modType);
                if(modTypeKey==null){
                    return;
                }
                valJson.put(modType,modTypeKey);
            }
            if(valMap.containsKey(actionBehavior)){
                valJson.put(actionBehavior,valMap.get(actionBehavior));
            }
            if(valMap.containsKey(videoId)){
                valJson.put(videoId,valMap.get(videoId));
            }

            if(_versionName.isEmpty()){
                PackageManager pm = Utils.getApp().getApplicationContext().getPackageManager();
                String pkName = Utils.getApp().getApplicationContext().getPackageName();
                try {
                    PackageInfo pinfo = pm.getPackageInfo(pkName,0);
                    _versionName = pinfo.versionName;
                } catch (Exception e) {
                    YOneLogger.e(e);
                }
            }

            String brandVal ="厂商:"+Build.BRAND+
                    " 设备型号:"+Build.MODEL+
                    " App版本号:"+_versionName;

            jsonObject.put(behaviorName,eventName);
            // The inner values go in as a string and not as a nested object, so a reader gets
            // something like {"behaviorVal":"{\"videoId\":7}"} and must parse that text a second
            // time.
            jsonObject.put(behaviorVal,valJson.toString());

            // userId is added only when the map has the key, and it goes at the top level next to
            // behaviorName rather than inside behaviorVal.
            if(valMap.containsKey(userId)){
                jsonObject.put(userId,valMap.get(userId));
            }
            jsonObject.put(brand,brandVal);


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the same instance the constructor filled, so a caller's changes to it stay in this
     * event.
     */
    public JSONObject getJsonObject(){
        return jsonObject;
    }

}
