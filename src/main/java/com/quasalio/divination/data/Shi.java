/*
 * Pairs each constant with a zero-based line index; several constants share an index.
 */
package com.quasalio.divination.data;

/**
 * @ 类名 : Shi.java
 */
public enum Shi {
    ONE(0), TWO(1), THREE(2), FOUR(3), FIVE(4), SIX(5),
    YOU_HUN(3), //游魂 世在四爻
    GUI_HUN(2), //归魂 世在三爻
    CUO_YI(2);  //世在三爻

    private int yao;

    Shi(int yao) {
        this.yao = yao;
    }

    public int getYao() {
        return yao;
    }

    /**
     * Pairs lines three apart: 0 with 3, 1 with 4, 2 with 5.
     */
    public int getOpposite() {
        return yao > 2 ? yao - 3 : yao + 3;
    }
}
