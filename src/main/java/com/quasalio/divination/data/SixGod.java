/*
 * Defines six gods, each with a display name, a number and an element; only the name has a getter,
 * and offset order comes from DivinationTables.
 */
package com.quasalio.divination.data;

/**
 * @ 类名 : SixGod.java
 * @ 描述 : 六神
 */
public enum SixGod {
    QING_LONG("青龙", 1, WuXing.MU),
    ZHU_QUE("朱雀", 2, WuXing.HUO),
    GOU_CHEN("勾陈", 3, WuXing.TU),
    TENG_SHE("腾蛇", 4, WuXing.TU),
    BAI_HU("白虎", 5, WuXing.JIN),
    /**
     * Shares number 5 with BAI_HU.
     */
    XUAN_WU("玄武", 5, WuXing.SHUI);

    private String name;
    private int index;
    private WuXing wuXing;

    SixGod(String name, int index, WuXing wuXing) {
        this.name = name;
        this.index = index;
        this.wuXing = wuXing;
    }

    public String getName() {
        return name;
    }
}
