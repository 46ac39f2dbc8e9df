/*
 * Tracks which loading level is currently showing, in one shared instance. Callers ask
 * enableLoadingShow before showing a loading and call resetLoadingManager when hiding it.
 * MSG_LOADING ranks above CUSTOM_LOADING: a message loading may replace a custom one, never the
 * reverse.
 */
package com.dranero.yyjj.ui.yone.tip;

public class YOneLoadingManager {
    static YOneLoadingManager instance;

    private LOADINGTYPE mcurrentLoadingType;
    private YOneLoadingManager(){

    }
    public static YOneLoadingManager getInstance(){
        if(instance==null){
            instance=new YOneLoadingManager();
        }
        return instance;
    }

    /**
     * 是否有loading动画显示
     * @param type
     * @return true一个正常的能触发loading显示的条件，false 已有同等级或者以上的loading展示
     */
    public boolean enableLoadingShow(LOADINGTYPE type){
        // With nothing tracked, any type is accepted and recorded; while MSG_LOADING is tracked,
        // every request is refused. Example: CUSTOM returns true, then MSG returns true and takes
        // over, then CUSTOM again returns false.
        boolean canShow=false;

        if(mcurrentLoadingType==null){
            canShow=true;
            mcurrentLoadingType=type;
            return canShow;
        }

        if(mcurrentLoadingType==LOADINGTYPE.MSG_LOADING){
            mcurrentLoadingType=LOADINGTYPE.MSG_LOADING;
            return canShow;
        }

        if(mcurrentLoadingType==LOADINGTYPE.CUSTOM_LOADING){
            if(type==LOADINGTYPE.MSG_LOADING){
                canShow=true;
                mcurrentLoadingType=LOADINGTYPE.MSG_LOADING;
            }else{
                mcurrentLoadingType=LOADINGTYPE.CUSTOM_LOADING;
            }
        }
        return canShow;
    }

    /**
     * Clearing CUSTOM_LOADING leaves a tracked MSG_LOADING in place; MSG_LOADING and CLOSEALL
     * clear any tracked level.
     */
    public void resetLoadingManager(LOADINGTYPE type){
        if(type==LOADINGTYPE.MSG_LOADING){
            mcurrentLoadingType=null;
        }
        if(type==LOADINGTYPE.CUSTOM_LOADING){
            if(mcurrentLoadingType==LOADINGTYPE.CUSTOM_LOADING){
                mcurrentLoadingType=null;
            }else if(mcurrentLoadingType==LOADINGTYPE.MSG_LOADING){
                mcurrentLoadingType=LOADINGTYPE.MSG_LOADING;
            }
        }
        if(type==LOADINGTYPE.CLOSEALL){
            mcurrentLoadingType=null;
        }
    }

    /**
     * loading的等级划分，可以根据具体业务情况套用
     */
    public enum LOADINGTYPE{
        MSG_LOADING,
        CUSTOM_LOADING,
        CLOSEALL,
    }
}
