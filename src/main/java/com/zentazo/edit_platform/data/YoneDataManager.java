/*
 * Builds the fixed list of seven transition assets offered in the editor. Three arrays run in
 * step: localized display names, cover icons and English effect ids. Entry i of each goes into one
 * AssetInfo of type 5, and the list keeps the order of the arrays.
 */
package com.zentazo.edit_platform.data;

import android.content.Context;

import com.veltatix.engine.asset.bean.AssetInfo;
import com.zentazo.edit_platform.R;

import java.util.ArrayList;
import java.util.List;

public class YoneDataManager {

    public static List<AssetInfo> getTransition(Context context) {
        // Names come from the application context's resources, so they follow the app's locale;
        // this array's length sets the loop bound.
        String[] stringArr = new String[]{
                context.getApplicationContext().getResources().getString(R.string.trans_none),
                context.getApplicationContext().getResources().getString(R.string.trans_fade),
                context.getApplicationContext().getResources().getString(R.string.trans_turning),
                context.getApplicationContext().getResources().getString(R.string.trans_swap),
                context.getApplicationContext().getResources().getString(R.string.trans_stretch_in),
                context.getApplicationContext().getResources().getString(R.string.trans_dip_to_black),
                context.getApplicationContext().getResources().getString(R.string.trans_dip_to_white)
        };
        // Indexed in step with stringArr; a shorter array here would throw inside the loop.
        int[] drawableArr=new int[]{
                R.mipmap.ic_transition_fade,
                R.mipmap.ic_transition_fade,
                R.mipmap.ic_transition_turning,
                R.mipmap.ic_transition_swap,
                R.mipmap.ic_transition_stretch_in,
                R.mipmap.ic_transition_dip_to_black,
                R.mipmap.ic_transition_dip_to_white
        };
        // The effect ids are fixed English strings, so each transition keeps the same id in any
        // locale.
        String[] transitionType = new String[] {
                "None",
                "Fade",
                "Turning",
                "Swap",
                "Stretch In",
                "Dip To Black",
                "Dip To White",
        };
        List<AssetInfo> effectInfos = new ArrayList<>();
        // Each pass reads the same index from all three arrays, so they must stay in the same
        // order.
        for (int i = 0; i < stringArr.length; i++) {
            String name = stringArr[i];
            int drawableRes = drawableArr[i];
            AssetInfo effectInfo = new AssetInfo();
            effectInfo.setName(name);
            effectInfo.setCoverId(drawableRes);
            // 5 is the transition asset type
            effectInfo.setType(5);
            effectInfo.setEffectId(transitionType[i]);
            effectInfos.add(effectInfo);
        }
        return effectInfos;
    }
}
