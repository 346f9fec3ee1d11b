package com.quasalio.divination.compass;

import android.text.TextUtils;

/**
 * Maps each of the ten stem characters to fixed angles for the gods in CompassView.God. Angles are
 * in degrees, always multiples of 45 from 0 to 315.
 */
public class StemDirections {

    // Sets the direction of each god on the compass for the given heavenly stem.
    public static void applyStem(String stem) {
        // Null or empty input changes nothing, so every god keeps the angle it had before.
        if (TextUtils.isEmpty(stem)) {
            return;
        }

        // Exact string match. These are independent ifs, but at most one can match because the ten
        // strings differ. Any other stem leaves every angle untouched.
        if (stem.equals("甲")) {
            CompassView.God.FU.setAngle(180f);
            CompassView.God.XI.setAngle(225f);
            CompassView.God.CAI.setAngle(225f);
            CompassView.God.YANG.setAngle(45f);
            CompassView.God.YIN.setAngle(225f);
        }

        if (stem.equals("乙")) {
            CompassView.God.FU.setAngle(45f);
            CompassView.God.XI.setAngle(135f);
            CompassView.God.CAI.setAngle(225f);
            CompassView.God.YANG.setAngle(45f);
            CompassView.God.YIN.setAngle(180f);
        }

        if (stem.equals("丙")) {
            CompassView.God.FU.setAngle(135f);
            CompassView.God.XI.setAngle(45f);
            CompassView.God.CAI.setAngle(90f);
            CompassView.God.YANG.setAngle(90f);
            CompassView.God.YIN.setAngle(135f);
        }

        if (stem.equals("丁")) {
            CompassView.God.FU.setAngle(315f);
            CompassView.God.XI.setAngle(0f);
            CompassView.God.CAI.setAngle(90f);
            CompassView.God.YANG.setAngle(135f);
            CompassView.God.YIN.setAngle(90f);
        }

        if (stem.equals("戊")) {
            CompassView.God.FU.setAngle(225f);
            CompassView.God.XI.setAngle(315f);
            CompassView.God.CAI.setAngle(180f);
            CompassView.God.YANG.setAngle(225f);
            CompassView.God.YIN.setAngle(45f);
        }

        if (stem.equals("己")) {
            CompassView.God.FU.setAngle(180f);
            CompassView.God.XI.setAngle(225f);
            CompassView.God.CAI.setAngle(180f);
            CompassView.God.YANG.setAngle(180f);
            CompassView.God.YIN.setAngle(45f);
        }

        if (stem.equals("庚")) {
            CompassView.God.FU.setAngle(45f);
            CompassView.God.XI.setAngle(135f);
            CompassView.God.CAI.setAngle(270f);
            CompassView.God.YANG.setAngle(225f);
            CompassView.God.YIN.setAngle(45f);
        }

        if (stem.equals("辛")) {
            CompassView.God.FU.setAngle(135f);
            CompassView.God.XI.setAngle(45f);
            CompassView.God.CAI.setAngle(270f);
            CompassView.God.YANG.setAngle(225f);
            CompassView.God.YIN.setAngle(0f);
        }

        if (stem.equals("壬")) {
            CompassView.God.FU.setAngle(315f);
            CompassView.God.XI.setAngle(0f);
            CompassView.God.CAI.setAngle(0f);
            CompassView.God.YANG.setAngle(270f);
            CompassView.God.YIN.setAngle(315f);
        }

        if (stem.equals("癸")) {
            CompassView.God.FU.setAngle(225f);
            CompassView.God.XI.setAngle(315f);
            CompassView.God.CAI.setAngle(0f);
            CompassView.God.YANG.setAngle(315f);
            CompassView.God.YIN.setAngle(270f);
        }
    }
}
