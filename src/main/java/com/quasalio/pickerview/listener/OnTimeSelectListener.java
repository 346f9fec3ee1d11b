package com.quasalio.pickerview.listener;

import com.quasalio.date.SolarDate;

/**
 * Called with the picked time. The date's flag is set when no hour was chosen.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(SolarDate date);
}
