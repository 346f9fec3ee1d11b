/*
 * Holds the fixed orderings used for divination chart setup and the lookups that walk them. The
 * static block fills one list per kind in the order the helpers count on, which is not always the
 * enum's own order. Each helper turns a position plus an offset, or two positions, into another
 * member with modular arithmetic. tianGans and diZhis are the enums' values() arrays, which
 * TianGan and DiZhi use for their own offset steps.
 */
package com.quasalio.divination.data;

import com.quasalio.date.SolarDate;

import java.util.ArrayList;

/**
 * @ 类名 : DivinationTables.java
 * @ 描述 : 排盘用到的表
 */
public class DivinationTables {
    private static ArrayList<TianGan> tianGanList = new ArrayList<>();
    private static ArrayList<DiZhi> diZhiList = new ArrayList<>();
    private static ArrayList<BaGua> baGuaList = new ArrayList<>();
    private static ArrayList<WuXing> wuXingList = new ArrayList<>();
    private static ArrayList<SixRelative> sixRelativeList = new ArrayList<>();
    private static ArrayList<SixGod> sixGodList = new ArrayList<>();

    /**
     * values() returns members in declaration order, so a position in these arrays equals the
     * ordinal; both arrays are built when this class first loads.
     */
    public static final TianGan[] tianGans = TianGan.values();
    public static final DiZhi[] diZhis = DiZhi.values();

    static {
        tianGanList.add(TianGan.JIA); tianGanList.add(TianGan.YI);
        tianGanList.add(TianGan.BING); tianGanList.add(TianGan.DING);
        tianGanList.add(TianGan.WU); tianGanList.add(TianGan.JI);
        tianGanList.add(TianGan.GENG); tianGanList.add(TianGan.XIN);
        tianGanList.add(TianGan.REN); tianGanList.add(TianGan.GUI);

        diZhiList.add(DiZhi.ZI); diZhiList.add(DiZhi.CHOU);
        diZhiList.add(DiZhi.YIN); diZhiList.add(DiZhi.MAO);
        diZhiList.add(DiZhi.CHEN); diZhiList.add(DiZhi.SI);
        diZhiList.add(DiZhi.WU); diZhiList.add(DiZhi.WEI);
        diZhiList.add(DiZhi.SHEN); diZhiList.add(DiZhi.YOU);
        diZhiList.add(DiZhi.XU); diZhiList.add(DiZhi.HAI);

        baGuaList.add(BaGua.KUN); baGuaList.add(BaGua.GEN);
        baGuaList.add(BaGua.KAN); baGuaList.add(BaGua.XUN);
        baGuaList.add(BaGua.ZHEN); baGuaList.add(BaGua.LI);
        baGuaList.add(BaGua.DUI); baGuaList.add(BaGua.QIAN);

        // Generating-cycle order: water, wood, fire, earth, metal. It differs from WuXing.getIndex
        // order, so getSixRelative counts positions in this list, not indexes.
        wuXingList.add(WuXing.SHUI); wuXingList.add(WuXing.MU);
        wuXingList.add(WuXing.HUO); wuXingList.add(WuXing.TU);
        wuXingList.add(WuXing.JIN);

        sixRelativeList.add(SixRelative.XIONG_DI); sixRelativeList.add(SixRelative.ZI_SUN);
        sixRelativeList.add(SixRelative.QI_CAI); sixRelativeList.add(SixRelative.GUAN_GUI);
        sixRelativeList.add(SixRelative.FU_MU);

        // getSixGodByOffset steps through this order, which starts at XUAN_WU, not through SixGod
        // declaration order.
        sixGodList.add(SixGod.XUAN_WU); sixGodList.add(SixGod.QING_LONG);
        sixGodList.add(SixGod.ZHU_QUE); sixGodList.add(SixGod.GOU_CHEN);
        sixGodList.add(SixGod.TENG_SHE); sixGodList.add(SixGod.BAI_HU);
    }

    /**
     * index must be 0..7, since list position equals BaGua index.
     */
    public static BaGua getBaGua(int index) {
        return baGuaList.get(index);
    }

    /**
     * Returns a fresh copy without the given relatives, still in XIONG_DI to FU_MU order; absent
     * or repeated arguments remove nothing more, and the stored list is untouched.
     */
    public static ArrayList<SixRelative> excludeRelatives(SixRelative... rel) {
        ArrayList<SixRelative> temp = new ArrayList<>(sixRelativeList);
        for (SixRelative r : rel) {
            temp.remove(r);
        }
        return temp;
    }

    /**
     * Matches the day stem's name against each stem and returns that stem's god, for example 庚
     * gives BAI_HU; an unmatched name falls back to QING_LONG.
     */
    public static SixGod getDaySixGod(SolarDate date) {
        String dayStem = date.getLunarDate().getPillars().getDayGanName();
        for (TianGan t : tianGanList) {
            if (t.getName().equals(dayStem)) {
                return t.getSixGod();
            }
        }
        return SixGod.QING_LONG;
    }

    /**
     * Adding the size of 6 before the modulus lets negative offsets wrap; offsets from -6 upward
     * stay in range for every god. Example: QING_LONG (1) with offset 5 gives 12 % 6 = 0, XUAN_WU.
     */
    public static SixGod getSixGodByOffset(SixGod sixGod, int offset) {
        int idx = sixGodList.indexOf(sixGod) + offset + sixGodList.size();
        int newIdx = idx % sixGodList.size();
        return sixGodList.get(newIdx);
    }

    /**
     * Example: ZI (0) with offset 1 goes to 2, YIN; CHOU (1) with offset 1 goes to 1 - 2 + 12 =
     * 11, HAI. Offsets 0 to 6 keep the index in range for every branch.
     */
    public static DiZhi getBranchByOffset(DiZhi branch, int offset) {
        int idx = branch.getIndex();
        //确定索引偏移方向 阳支为正，阴支为负
        idx = branch.getIndex() % 2 == 0 ? idx + 2 * offset : idx - 2 * offset + 12;
        //取模得到地支索引
        return diZhiList.get(idx % 12);
    }

    public static SixRelative getSixRelative(WuXing src, WuXing target) {
        // Steps from src to target in generating order: 0 same, 1 src generates target, 2 src overcomes
        // target, 3 target overcomes src, 4 target generates src. Example: MU(1) to TU(3) gives 2, QI_CAI.
        int idx = (wuXingList.indexOf(target) - wuXingList.indexOf(src) + 5) % 5;
        return sixRelativeList.get(idx);
    }
}
