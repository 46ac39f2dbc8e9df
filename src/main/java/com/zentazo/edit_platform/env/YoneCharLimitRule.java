/*
 * Picks the character-limit entry that applies to a given count.
 */
package com.zentazo.edit_platform.env;

import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * 说明：字数计算
 *
 *
 */
public class YoneCharLimitRule {
    private List<ResSubtitleCharLimitVo> limitVos;

    /**
     * Sorts the caller's list in place, ascending by charLimitMax, and keeps that same list.
     * Collections.sort is stable, so entries with an equal max keep their input order.
     */
    public void buildLimitRule(List<ResSubtitleCharLimitVo> limitVos) {
        Collections.sort(limitVos, new Comparator<ResSubtitleCharLimitVo>() {
            @Override
            public int compare(ResSubtitleCharLimitVo o1, ResSubtitleCharLimitVo o2) {
                if (o1.charLimitMax < o2.charLimitMax) {
                    return -1;
                } else if (o1.charLimitMax > o2.charLimitMax) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        this.limitVos = limitVos;
    }

    /**
     * Returns the first entry, which is the smallest, whose max covers inputNum. With maxes 10 and
     * 20, input 15 gives the 20 entry and input 25 gives null. It also returns null before
     * buildLimitRule has been called.
     */
    public ResSubtitleCharLimitVo findLimitVo(int inputNum) {
        if (limitVos != null) {
            for (ResSubtitleCharLimitVo vo : limitVos) {
                if (vo.charLimitMax >= inputNum) {
                    return vo;
                }
            }
        }
        return null;
    }

}
