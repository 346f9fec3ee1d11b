/*
 * Models the twelve earthly branches, each with an index equal to its declaration order, a name,
 * an element, a drawable resource and a list of hidden stems. Offset steps wrap around the shared
 * DivinationTables.diZhis array, and findByName searches that same array, so index must stay equal
 * to the ordinal.
 */
package com.quasalio.divination.data;

import com.quasalio.divination.R;
import com.quasalio.util.StringUtil;

import java.util.ArrayList;

/**
 * @ 类名 : DiZhi.java
 * @ 描述 : 地支
 */
public enum DiZhi {
    ZI(0, "子", WuXing.SHUI, R.drawable.dizhi_zi, TianGan.GUI),
    CHOU(1, "丑", WuXing.TU, R.drawable.dizhi_chou, TianGan.JI, TianGan.GUI, TianGan.XIN),
    YIN(2, "寅", WuXing.MU, R.drawable.dizhi_yin, TianGan.JIA, TianGan.BING, TianGan.WU),
    MAO(3, "卯", WuXing.MU, R.drawable.dizhi_mao, TianGan.YI),
    CHEN(4, "辰", WuXing.TU, R.drawable.dizhi_chen, TianGan.WU, TianGan.YI, TianGan.GUI),
    SI(5, "巳", WuXing.HUO, R.drawable.dizhi_si, TianGan.BING, TianGan.WU, TianGan.GENG),
    WU(6, "午", WuXing.HUO, R.drawable.dizhi_wu, TianGan.DING, TianGan.JI),
    WEI(7, "未", WuXing.TU, R.drawable.dizhi_wei, TianGan.JI, TianGan.DING, TianGan.YI),
    SHEN(8, "申", WuXing.JIN, R.drawable.dizhi_shen, TianGan.GENG, TianGan.REN, TianGan.WU),
    YOU(9, "酉", WuXing.JIN, R.drawable.dizhi_you, TianGan.XIN),
    XU(10, "戌", WuXing.TU, R.drawable.dizhi_xu, TianGan.WU, TianGan.XIN, TianGan.DING),
    HAI(11, "亥", WuXing.SHUI, R.drawable.dizhi_hai, TianGan.REN, TianGan.JIA);

    int resId;
    int index;
    String name;
    WuXing wuXing;
    ArrayList<TianGan> cangGanList = new ArrayList<>();

    /**
     * Copies the varargs stems in order into cangGanList, dropping nulls and repeats; passing no
     * stems leaves the list empty.
     */
    DiZhi(int index, String name, WuXing wuXing, int resId, TianGan... cangGans) {
        this.index = index;
        this.name = name;
        this.wuXing = wuXing;
        this.resId = resId;
        if (cangGans == null) {
            return;
        }
        for (TianGan c : cangGans) {
            if (c != null && !cangGanList.contains(c)) {
                cangGanList.add(c);
            }
        }
    }

    /**
     * offset % 12 is taken first, so the sum stays non-negative for any offset. Example: YIN (2)
     * with offset -3 gives 2 + 12 - 3 = 11, HAI.
     */
    public DiZhi getBranchByOffset(int offset) {
        //当前索引+总支数+偏移值
        int idx = index + DivinationTables.diZhis.length + offset % 12;
        //+总支数 处理负偏移值 %总支数 处理超过末尾值
        int newIndex = idx % DivinationTables.diZhis.length;
        return DivinationTables.diZhis[newIndex];
    }

    /**
     * Compares each branch name without regard to case and returns null when none matches.
     */
    public static DiZhi findByName(String name) {
        for (DiZhi d : DivinationTables.diZhis) {
            if (StringUtil.isEqualIgnoreCase(name, d.name)) return d;
        }
        return null;
    }

    /**
     * Returns the stored list, not a copy; a caller that edits it changes this branch's hidden
     * stems everywhere.
     */
    public ArrayList<TianGan> getCangGanList() {
        return cangGanList;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public WuXing getWuXing() {
        return wuXing;
    }

    public int getResId() {
        return resId;
    }
}
