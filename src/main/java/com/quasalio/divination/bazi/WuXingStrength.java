/*
 * Scores the five elements of a four-pillar chart and picks the strongest. Each pillar goes to
 * accumulateStrength, which adds 100 for its stem's element and splits another 100 among the
 * branch's hidden stems. So a pillar whose branch holds one to three hidden stems adds 200 raw
 * points. dominantWuXing then scales each element's total by one row of a month table, writes the
 * products into the caller's array and keeps the largest.
 */
package com.quasalio.divination.bazi;

import com.quasalio.date.FourPillars;
import com.quasalio.divination.data.DiZhi;
import com.quasalio.divination.data.TianGan;
import com.quasalio.divination.data.WuXing;

import java.util.ArrayList;
import java.util.HashMap;

public class WuXingStrength {
    /**
     * 最强五行类型
     *
     * @param fourPillars 四柱
     * @param wuxingStrength 输出各五行的强度,长度至少为5
     * @return 最强五行的索引,无结果时为-1
     */
    public static int dominantWuXing(FourPillars fourPillars, float[] wuxingStrength) {
        // Stays -1 when the array is null or shorter than 5, and the array is then left untouched.
        int dominant = -1;
        if (wuxingStrength != null && wuxingStrength.length >= 5) {
            //按月支偏移-2后的序号取系数,每行依次为木、火、土、金、水
            double monthCoefficients[][] = {
                    {1.571, 1.548, 0.924, 0.716, 0.862},
                    {2, 1.414, 0.5, 0.707, 1},
                    {1.166, 1.074, 1.421, 1.161, 0.8},
                    {0.862, 1.571, 1.548, 0.924, 0.716},
                    {0.912, 1.7, 1.59, 0.774, 0.645},
                    {0.924, 1.341, 1.674, 1.069, 0.612},
                    {0.795, 0.674, 1.012, 1.641, 1.498},
                    {0.5, 0.707, 1, 2, 1.414},
                    {0.674, 1.012, 1.641, 1.498, 0.795},
                    {1.59, 0.774, 0.645, 0.912, 1.7},
                    {1.414, 0.5, 0.707, 1, 2},
                    {0.898, 0.821, 1.512, 1.348, 1.041},
            };

            HashMap<WuXing, Double> strength = new HashMap<>();
            accumulateStrength(fourPillars.getYearGan(), fourPillars.getYearZhi(), strength);
            accumulateStrength(fourPillars.getMonthGan(), fourPillars.getMonthZhi(), strength);
            accumulateStrength(fourPillars.getDayGan(), fourPillars.getDayZhi(),strength);
            accumulateStrength(fourPillars.getHourGan(), fourPillars.getHourZhi(), strength);

            // The row is chosen by the index of getBranchByOffset(-2) on the month branch, so that
            // index must lie in 0..11. Its five columns follow the wood, fire, earth, metal, water
            // order used below. Example: with row {2, 1.414, 0.5, 0.707, 1}, a wood total of 170
            // becomes 340 and a water total of 100 stays 100.
            double[] values=monthCoefficients[fourPillars.getMonthZhi().getBranchByOffset(-2).getIndex()];

            // Each element must be strictly greater than the best so far, checked in the order
            // wood, fire, earth, metal, water, so on a tie the earlier element keeps the win.
            float maxValue=0;
            if(strength.containsKey(WuXing.MU)){
                wuxingStrength[WuXing.MU.getIndex()]= (float) (strength.get(WuXing.MU)*values[0]);
                // Wood is the first candidate, so it only needs a positive score to become the
                // provisional winner.
                if(wuxingStrength[WuXing.MU.getIndex()]>0){
                    dominant=WuXing.MU.getIndex();
                    maxValue=wuxingStrength[WuXing.MU.getIndex()];
                }
            }

            if(strength.containsKey(WuXing.HUO)){
                wuxingStrength[WuXing.HUO.getIndex()]= (float) (strength.get(WuXing.HUO)*values[1]);
                if(wuxingStrength[WuXing.HUO.getIndex()]>maxValue){
                    dominant=WuXing.HUO.getIndex();
                    maxValue=wuxingStrength[WuXing.HUO.getIndex()];
                }
            }

            if(strength.containsKey(WuXing.TU)){
                wuxingStrength[WuXing.TU.getIndex()]= (float)(strength.get(WuXing.TU)*values[2]);
                if(wuxingStrength[WuXing.TU.getIndex()]>maxValue){
                    dominant=WuXing.TU.getIndex();
                    maxValue=wuxingStrength[WuXing.TU.getIndex()];
                }
            }

            if(strength.containsKey(WuXing.JIN)){
                wuxingStrength[WuXing.JIN.getIndex()]= (float)(strength.get(WuXing.JIN)*values[3]);
                if(wuxingStrength[WuXing.JIN.getIndex()]>maxValue){
                    dominant=WuXing.JIN.getIndex();
                    maxValue=wuxingStrength[WuXing.JIN.getIndex()];
                }
            }

            if(strength.containsKey(WuXing.SHUI)){
                wuxingStrength[WuXing.SHUI.getIndex()]= (float)(strength.get(WuXing.SHUI)*values[4]);
                if(wuxingStrength[WuXing.SHUI.getIndex()]>maxValue){
                    // maxValue is not updated because water is the last candidate.
                    dominant=WuXing.SHUI.getIndex();
                }
            }
        }

        return dominant;
    }

    /**
     * Adds into the shared map, so one call per pillar sums the whole chart. Hidden stems are
     * weighted by position: one stem gets 100, two get 70 and 30, three get 60, 30 and 10.
     * Example: a wood stem over hidden stems earth, fire, metal adds wood 100, earth 60, fire 30,
     * metal 10. Repeated elements stack, so wood as stem and as first of two hidden stems reaches
     * 170. With zero or more than three hidden stems, only the stem's 100 is added.
     */
    private static void accumulateStrength(TianGan tianGan, DiZhi diZhi, HashMap<WuXing, Double> strength) {
        if (strength.containsKey(tianGan.getWuXing())) {
            strength.put(tianGan.getWuXing(), strength.get(tianGan.getWuXing()) + 100);
        } else {
            strength.put(tianGan.getWuXing(), 100d);
        }

        ArrayList<TianGan> canggans = diZhi.getCangGanList();
        if (canggans.size() == 1) {
            if (strength.containsKey(canggans.get(0).getWuXing())) {
                strength.put(canggans.get(0).getWuXing(), strength.get(canggans.get(0).getWuXing()) + 100);
            } else {
                strength.put(canggans.get(0).getWuXing(), 100d);
            }
        } else if (canggans.size() == 2) {
            if (strength.containsKey(canggans.get(0).getWuXing())) {
                strength.put(canggans.get(0).getWuXing(), strength.get(canggans.get(0).getWuXing()) + 70);
            } else {
                strength.put(canggans.get(0).getWuXing(), 70d);
            }

            if (strength.containsKey(canggans.get(1).getWuXing())) {
                strength.put(canggans.get(1).getWuXing(), strength.get(canggans.get(1).getWuXing()) + 30);
            } else {
                strength.put(canggans.get(1).getWuXing(), 30d);
            }
        } else if (canggans.size() == 3) {
            if (strength.containsKey(canggans.get(0).getWuXing())) {
                strength.put(canggans.get(0).getWuXing(), strength.get(canggans.get(0).getWuXing()) + 60);
            } else {
                strength.put(canggans.get(0).getWuXing(), 60d);
            }

            if (strength.containsKey(canggans.get(1).getWuXing())) {
                strength.put(canggans.get(1).getWuXing(), strength.get(canggans.get(1).getWuXing()) + 30);
            } else {
                strength.put(canggans.get(1).getWuXing(), 30d);
            }

            if (strength.containsKey(canggans.get(2).getWuXing())) {
                strength.put(canggans.get(2).getWuXing(), strength.get(canggans.get(2).getWuXing()) + 10);
            } else {
                strength.put(canggans.get(2).getWuXing(), 10d);
            }
        }
    }
}
