/*
 * Models the ten heavenly stems, each with a name, an element, a drawable resource and the god
 * that DivinationTables.getDaySixGod returns for that day stem. getStemByOffset wraps around the
 * shared tianGans array by ordinal, so declaration order is the cycle order.
 */
package com.quasalio.divination.data;

import com.quasalio.divination.R;

/**
 * @ 类名 : TianGan.java
 * @ 描述 : 天干
 */
public enum TianGan {
    JIA("甲", WuXing.MU, SixGod.QING_LONG, R.drawable.tiangan_jia),
    YI("乙", WuXing.MU, SixGod.QING_LONG, R.drawable.tiangan_yi),
    BING("丙", WuXing.HUO, SixGod.ZHU_QUE, R.drawable.tiangan_bing),
    DING("丁", WuXing.HUO, SixGod.ZHU_QUE, R.drawable.tiangan_ding),
    WU("戊", WuXing.TU, SixGod.GOU_CHEN, R.drawable.tiangan_wu),
    JI("己", WuXing.TU, SixGod.TENG_SHE, R.drawable.tiangan_ji),
    GENG("庚", WuXing.JIN, SixGod.BAI_HU, R.drawable.tiangan_geng),
    XIN("辛", WuXing.JIN, SixGod.BAI_HU, R.drawable.tiangan_xin),
    REN("壬", WuXing.SHUI, SixGod.XUAN_WU, R.drawable.tiangan_ren),
    GUI("癸", WuXing.SHUI, SixGod.XUAN_WU, R.drawable.tiangan_gui);

    private String name;
    private WuXing wuXing;
    private SixGod sixGod;
    private int resId;

    TianGan(String name, WuXing wuXing, SixGod sixGod, int resId) {
        this.name = name;
        this.wuXing = wuXing;
        this.sixGod = sixGod;
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    /**
     * offset % 10 is taken first, so any offset keeps the sum non-negative. Example: REN (8) with
     * offset 3 gives 8 + 10 + 3 = 21, index 1, YI; JIA with offset -1 gives 9, GUI.
     */
    public TianGan getStemByOffset(int offset) {
        //当前索引+总干数 + 偏移取模
        int idx = ordinal() + DivinationTables.tianGans.length + offset % 10;
        //+总干数 处理负偏移值 %总干数 处理超过末尾值
        int newIndex = idx % DivinationTables.tianGans.length;
        return DivinationTables.tianGans[newIndex];
    }

    public String getName() {
        return name;
    }

    public WuXing getWuXing() {
        return wuXing;
    }

    public SixGod getSixGod() {
        return sixGod;
    }
}
