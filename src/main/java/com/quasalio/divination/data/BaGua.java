/*
 * Models the eight trigrams, each with an index 0 to 7 and a name, plus an element, a stem and a
 * first branch that the constructor picks from the index. DivinationTables keeps them in index
 * order, so getBaGua can look one up by number. getTianGan can swap the stem of QIAN or KUN
 * depending on its flag.
 */
package com.quasalio.divination.data;

/**
 * @ 类名 : BaGua.java
 * @ 描述 : 八卦
 */
public enum BaGua {
    KUN(0, "坤"), GEN(1, "艮"), KAN(2, "坎"), XUN(3, "巽"),
    ZHEN(4, "震"), LI(5, "离"), DUI(6, "兑"), QIAN(7, "乾");

    private int active;
    private int index;
    private String name;
    private WuXing wuXing;
    private DiZhi firstDiZhi;
    private TianGan tianGan;

    /**
     * Stem, element and first branch come from the index rather than from constructor arguments,
     * so each index needs its own case; an index outside 0 to 7 falls to default and leaves all
     * three null.
     */
    BaGua(int index, String name) {
        this.index = index;
        this.name = name;
        switch (index) {
            case 0:
                tianGan = TianGan.YI;
                wuXing = WuXing.TU;
                firstDiZhi = DiZhi.WEI;
                break;
            case 1:
                tianGan = TianGan.BING;
                wuXing = WuXing.TU;
                firstDiZhi = DiZhi.CHEN;
                break;
            case 2:
                tianGan = TianGan.WU;
                wuXing = WuXing.SHUI;
                firstDiZhi = DiZhi.YIN;
                break;
            case 3:
                tianGan = TianGan.XIN;
                wuXing = WuXing.MU;
                firstDiZhi = DiZhi.CHOU;
                break;
            case 4:
                tianGan = TianGan.GENG;
                wuXing = WuXing.MU;
                firstDiZhi = DiZhi.ZI;
                break;
            case 5:
                tianGan = TianGan.JI;
                wuXing = WuXing.HUO;
                firstDiZhi = DiZhi.MAO;
                break;
            case 6:
                tianGan = TianGan.DING;
                wuXing = WuXing.JIN;
                firstDiZhi = DiZhi.SI;
                break;
            case 7:
                tianGan = TianGan.JIA;
                wuXing = WuXing.JIN;
                firstDiZhi = DiZhi.ZI;
                break;
            default:
                break;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * With the flag false, QIAN (7) gets REN instead of JIA and KUN (0) gets GUI instead of YI;
     * every other trigram, and both of these when the flag is true, returns the stem set in the
     * constructor.
     */
    public TianGan getTianGan(boolean yinYangPai) {
        if (!yinYangPai) {
            if (index == 7) return TianGan.REN;
            if (index == 0) return TianGan.GUI;
        }
        return tianGan;
    }

    public WuXing getWuXing() {
        return wuXing;
    }

    public DiZhi getFirstDiZhi() {
        return firstDiZhi;
    }
}
