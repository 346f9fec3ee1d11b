/*
 * Lists the five relatives with an index, a full name and a one-character short name, declared in
 * the same order as DivinationTables.sixRelativeList, where getSixRelative picks one by step
 * count.
 */
package com.quasalio.divination.data;

/**
 * @ 类名 : SixRelative.java
 * @ 描述 : 六亲
 */
public enum SixRelative {
    XIONG_DI(0, "兄弟", "兄"), ZI_SUN(1, "子孙", "子"),
    QI_CAI(2, "妻财", "财"), GUAN_GUI(3, "官鬼", "官"),
    FU_MU(4, "父母", "父");

    private int index;
    private String name;
    private String shortName;

    SixRelative(int index, String name, String shortName) {
        this.index = index;
        this.name = name;
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
