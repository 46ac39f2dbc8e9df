/*
 * Builds progress checkpoints: 100 / count, then doubling while the value stays below 100. Count 3
 * gives [33, 66]; count 4 gives [25, 50], since 100 itself is excluded.
 */
package com.dranero.yyjj.ui.yone.util;

import java.util.ArrayList;
import java.util.List;

public class LoadingUtil {

    public static List<Integer> setExecuteCount(int count){
        int cout = 100/count;
        return appendVal(cout);
    }

    private static List<Integer> appendVal(int cout){
        List<Integer> countList = new ArrayList<>();
        if(cout<100){
            countList.add(cout);
            countList.addAll(appendVal(cout+cout));
        }
        return countList;
    }
}
