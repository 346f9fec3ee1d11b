/*
 * Works out a palace branch for a solar date in three steps. It finds the solar term for the birth
 * instant, counts the calendar days from that term to the birth, and turns the term and day count
 * into a base branch. It then rotates that branch by how far the birth's hour branch lies from
 * MAO. It returns null for a null date, when no term is found, or when the term is not one of the
 * twelve handled cases.
 */
package com.quasalio.divination.bazi.paipan;

import com.quasalio.date.DateUtils;
import com.quasalio.date.FourPillars;
import com.quasalio.date.SolarDate;
import com.quasalio.date.SolarTerms;
import com.quasalio.date.TermResult;
import com.quasalio.divination.data.DiZhi;
import com.quasalio.util.AppLogger;

import java.util.Date;

/**
 * Picks a branch from the solar term found for the birth time and the number of days
 * since it, then shifts that branch by the distance of the hour branch from MAO.
 */
public class MingGongCalculator {

    public static DiZhi getMingGong(SolarDate date) {
        if (date == null) {
            return null;
        }

        // The pillars are read before the term lookup but are used only at the end, for the hour
        // branch.
        FourPillars pillars = date.getLunarDate().getPillars();
        TermResult fromTerm = SolarTerms.findTerm(date.getMillis(), false);
        if (fromTerm == null) {
            AppLogger.debug("MingGong", "null Term");
            return null;
        }
        // Both copies are set to the same 01:01:01 local clock time, so the two instants differ
        // only by their calendar days before daysBetween compares them.
        Date term = new Date(fromTerm.millis);
        Date birth = new Date(date.getMillis());
        term.setHours(1);
        term.setMinutes(1);
        term.setSeconds(1);
        birth.setHours(1);
        birth.setMinutes(1);
        birth.setSeconds(1);
        int days = DateUtils.daysBetween(term, birth);

        DiZhi fromDiZhi = null;
        // Each handled term picks one branch below its day threshold and another from the
        // threshold on. For example, XIAO_XUE with 10 days gives MAO, and with 11 days it gives
        // YIN.
        switch (fromTerm.term) {
            case XIAO_XUE:
                fromDiZhi = DiZhi.MAO;
                if (days >= 11) {
                    fromDiZhi = DiZhi.YIN;
                }
                break;

            case DA_HAN:
                fromDiZhi = DiZhi.CHOU;
                if (days >= 4) {
                    fromDiZhi = DiZhi.ZI;
                }
                break;

            case DONG_ZHI:
                fromDiZhi = DiZhi.YIN;
                if (days >= 7) {
                    fromDiZhi = DiZhi.CHOU;
                }
                break;

            case YU_SHUI:
                fromDiZhi = DiZhi.ZI;
                if (days >= 4) {
                    fromDiZhi = DiZhi.HAI;
                }
                break;

            case CHUN_FEN:
                fromDiZhi = DiZhi.HAI;
                if (days >= 6) {
                    fromDiZhi = DiZhi.XU;
                }
                break;

            case GU_YU:
                fromDiZhi = DiZhi.XU;
                if (days >= 8) {
                    fromDiZhi = DiZhi.YOU;
                }
                break;

            case XIAO_MAN:
                fromDiZhi = DiZhi.YOU;
                if (days >= 9) {
                    fromDiZhi = DiZhi.SHEN;
                }
                break;

            case XIA_ZHI:
                fromDiZhi = DiZhi.SHEN;
                if (days >= 8) {
                    fromDiZhi = DiZhi.WEI;
                }
                break;

            case DA_SHU:
                fromDiZhi = DiZhi.WEI;
                if (days >= 7) {
                    fromDiZhi = DiZhi.WU;
                }
                break;

            case CHU_SHU:
                fromDiZhi = DiZhi.WU;
                if (days >= 8) {
                    fromDiZhi = DiZhi.SI;
                }
                break;

            case QIU_FEN:
                fromDiZhi = DiZhi.SI;
                if (days >= 10) {
                    fromDiZhi = DiZhi.CHEN;
                }
                break;

            case SHUANG_JIANG:
                fromDiZhi = DiZhi.CHEN;
                if (days >= 12) {
                    fromDiZhi = DiZhi.MAO;
                }
                break;

            // Any term without a case here, including every term not listed above, ends the lookup
            // with null, so callers must handle a null result.
            default:
                return null;
        }

        // Counts forward from the hour branch to MAO: offset lies in 0..11 and is zero when the
        // hour branch is MAO. An hour branch two indices after MAO gives (-2 + 12) % 12 = 10.
        int offset = (DiZhi.MAO.getIndex() - pillars.getHourZhi().getIndex() + 12) % 12;
        // The base branch from the switch is combined with the hour offset computed above to give
        // the result.
        return fromDiZhi.getBranchByOffset(offset);
    }
}
