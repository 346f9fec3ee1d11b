/*
 * Sets the icon angles of five compass gods, FU, XI, CAI, YANG and YIN, from a table keyed by one
 * of ten stem characters. Each stem block assigns all five angles, and every angle is a multiple
 * of 45 degrees from 0 to 315. Several gods can share one angle under the same stem. Nothing is
 * returned; the only effect is the setIconAngle calls.
 */
package com.quasalio.divination.compass;

import android.text.TextUtils;

public class StemDirections {

    // Sets the direction of each god on the compass for the given heavenly stem.
    public static void applyStem(String stem) {
        // Null or empty input returns at once and leaves every god at whatever angle it held
        // before.
        if (TextUtils.isEmpty(stem)) {
            return;
        }

        // The checks are separate ifs rather than else-ifs, but a string can equal only one stem,
        // so at most one block runs. Any other string matches nothing and changes no angle. For
        // example, the first stem sets FU to 180, XI, CAI and YIN to 225, and YANG to 45.
        if (stem.equals("甲")) {
            CompassView.God.FU.setIconAngle(180f);
            CompassView.God.XI.setIconAngle(225f);
            CompassView.God.CAI.setIconAngle(225f);
            CompassView.God.YANG.setIconAngle(45f);
            CompassView.God.YIN.setIconAngle(225f);
        }

        if (stem.equals("乙")) {
            CompassView.God.FU.setIconAngle(45f);
            CompassView.God.XI.setIconAngle(135f);
            CompassView.God.CAI.setIconAngle(225f);
            CompassView.God.YANG.setIconAngle(45f);
            CompassView.God.YIN.setIconAngle(180f);
        }

        if (stem.equals("丙")) {
            CompassView.God.FU.setIconAngle(135f);
            CompassView.God.XI.setIconAngle(45f);
            CompassView.God.CAI.setIconAngle(90f);
            CompassView.God.YANG.setIconAngle(90f);
            CompassView.God.YIN.setIconAngle(135f);
        }

        if (stem.equals("丁")) {
            CompassView.God.FU.setIconAngle(315f);
            CompassView.God.XI.setIconAngle(0f);
            CompassView.God.CAI.setIconAngle(90f);
            CompassView.God.YANG.setIconAngle(135f);
            CompassView.God.YIN.setIconAngle(90f);
        }

        if (stem.equals("戊")) {
            CompassView.God.FU.setIconAngle(225f);
            CompassView.God.XI.setIconAngle(315f);
            CompassView.God.CAI.setIconAngle(180f);
            CompassView.God.YANG.setIconAngle(225f);
            CompassView.God.YIN.setIconAngle(45f);
        }

        if (stem.equals("己")) {
            CompassView.God.FU.setIconAngle(180f);
            CompassView.God.XI.setIconAngle(225f);
            CompassView.God.CAI.setIconAngle(180f);
            CompassView.God.YANG.setIconAngle(180f);
            CompassView.God.YIN.setIconAngle(45f);
        }

        if (stem.equals("庚")) {
            CompassView.God.FU.setIconAngle(45f);
            CompassView.God.XI.setIconAngle(135f);
            CompassView.God.CAI.setIconAngle(270f);
            CompassView.God.YANG.setIconAngle(225f);
            CompassView.God.YIN.setIconAngle(45f);
        }

        if (stem.equals("辛")) {
            CompassView.God.FU.setIconAngle(135f);
            CompassView.God.XI.setIconAngle(45f);
            CompassView.God.CAI.setIconAngle(270f);
            CompassView.God.YANG.setIconAngle(225f);
            CompassView.God.YIN.setIconAngle(0f);
        }

        // Under this stem XI and CAI both point to 0, and FU and YIN both point to 315.
        if (stem.equals("壬")) {
            CompassView.God.FU.setIconAngle(315f);
            CompassView.God.XI.setIconAngle(0f);
            CompassView.God.CAI.setIconAngle(0f);
            CompassView.God.YANG.setIconAngle(270f);
            CompassView.God.YIN.setIconAngle(315f);
        }

        if (stem.equals("癸")) {
            CompassView.God.FU.setIconAngle(225f);
            CompassView.God.XI.setIconAngle(315f);
            CompassView.God.CAI.setIconAngle(0f);
            CompassView.God.YANG.setIconAngle(315f);
            CompassView.God.YIN.setIconAngle(270f);
        }
    }
}
