/*
 * Supplies one shared instance through getInstance, which creates it on the first call and returns
 * that same object afterwards; the private constructor prevents other copies.
 */
package com.dranero.yyjj.ui.yone.kit.flower;

import android.content.Context;

import com.zentazo.edit_business.base.YoneProcessorGroup;

public class FlowerManager {

    private YoneProcessorGroup curGroup = null;


    private FlowerManager(){

    }

    private static FlowerManager manager = null;

    public static FlowerManager getInstance(){
        if (manager == null){
            manager = new FlowerManager();
        }
        return manager;
    }


    public void buildFlowerLine(Context context){

    }

}
