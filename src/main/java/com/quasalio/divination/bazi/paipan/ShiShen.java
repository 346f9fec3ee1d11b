package com.quasalio.divination.bazi.paipan;

import com.quasalio.date.PillarCalculator;
import com.quasalio.divination.data.TianGan;
import com.quasalio.util.StringUtil;

public enum ShiShen {
    BI_JIAN,    //比肩
    JIE_CAI,    //劫财
    SHI_SHEN,   //食神
    SHANG_GUAN, //伤官
    PIAN_CAI,   //偏财
    ZHENG_CAI,  //正财
    QI_SHA,     //七杀
    ZHENG_GUAN, //正官
    ZHENG_YIN,  //正印
    PIAN_YIN;   //偏印

    /**
     * Row 0 and column 0 are headers, so lookups add 1 to both indices. Rows follow the day stem
     * and columns the other stem, both in the same order as PillarCalculator.STEM_NAMES.
     */
    private static String[][] relationTable={
            {"日干","甲","乙","丙","丁","戊","己","庚","辛","壬","癸"},
            {"甲","比肩","劫财","食神","伤官","偏财","正财","七杀","正官","偏印","正印"},
            {"乙","劫财","比肩","伤官","食神","正财","偏财","正官","七杀","正印","偏印"},
            {"丙","偏印","正印","比肩","劫财","食神","伤官","偏财","正财","七杀","正官"},
            {"丁","正印","偏印","劫财","比肩","伤官","食神","正财","偏财","正官","七杀"},
            {"戊","七杀","正官","偏印","正印","比肩","劫财","食神","伤官","偏财","正财"},
            {"己","正官","七杀","正印","偏印","劫财","比肩","伤官","食神","正财","偏财"},
            {"庚","偏财","正财","七杀","正官","偏印","正印","比肩","劫财","食神","伤官"},
            {"辛","正财","偏财","正官","七杀","正印","偏印","劫财","比肩","伤官","食神"},
            {"壬","食神","伤官","偏财","正财","七杀","正官","偏印","正印","比肩","劫财"},
            {"癸","伤官","食神","正财","偏财","正官","七杀","正印","偏印","劫财","比肩"},
    };

    /**
     * Returns the Chinese name, not a constant of this enum. Returns an empty string when either
     * stem is null or its name is not in STEM_NAMES.
     */
    public static String getShiShen(TianGan dayGan, TianGan gan) {
        if (dayGan == null || gan == null) {
            return "";
        }
        int i, j;
        i = StringUtil.indexOf(PillarCalculator.STEM_NAMES, gan.getName());
        if (i < 0) {
            return "";
        }
        j = StringUtil.indexOf(PillarCalculator.STEM_NAMES, dayGan.getName());
        if (j < 0) {
            return "";
        }

        return relationTable[j + 1][i + 1];
    }
}
