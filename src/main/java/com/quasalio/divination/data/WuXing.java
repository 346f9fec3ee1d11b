/*
 * Lists the five elements with an index and a name; this index order differs from the generating
 * order in DivinationTables.wuXingList.
 */
package com.quasalio.divination.data;

/**
 * @ 类名 : WuXing.java
 * @ 描述 : 五行
 */
public enum WuXing {
    SHUI(0, "水"), HUO(1, "火"), JIN(2, "金"), MU(3, "木"), TU(4, "土");

    private int index;
    private String name;

    WuXing(int index, String name) {
        this.index = index;
        this.name = name;
    }

    /**
     * Maps 0 to 4 back to the constant with that index and returns null for any other value.
     */
    public static WuXing fromIndex(int index) {
        switch (index) {
            case 0:
                return SHUI;
            case 1:
                return HUO;
            case 2:
                return JIN;
            case 3:
                return MU;
            case 4:
                return TU;
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
