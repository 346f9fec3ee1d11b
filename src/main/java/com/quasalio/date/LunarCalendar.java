/*
 * Converts between Gregorian and Chinese lunar dates and builds lunar labels from packed integer
 * tables. toSolar adds month-length bits to the Gregorian date of a year's lunar new year.
 * fromSolar does the reverse and writes its result into the LunarDate held by the given SolarDate.
 * Both count days through toJulianDay and fromJulianDay, so those two must stay exact inverses.
 * Lunar year arguments must fall inside the tables, or the array lookups throw.
 */
package com.quasalio.date;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LunarCalendar implements LunarConstants {

    /**
     * Bits 20–23 of the year's LUNAR_INFO entry hold the leap month number; 0 means the year has
     * none.
     */
    public static int leapMonthOf(int lunarYear) {
        int info = LUNAR_INFO[lunarYear - 1900];
        return (info & 0xf00000) >> 20;
    }

    /**
     * Month here is a 1-based slot that counts the leap month as its own slot; slot n reads bit 20
     * − n, and a set bit means 30 days, so slot 1 tests 0x80000.
     */
    public static int monthDays(int lunarYear, int month) {
        int monthDays = (0x100000 >> month) & LUNAR_INFO[lunarYear - 1900];
        return monthDays == 0 ? 29 : 30;
    }

    /**
     * Returns the size-bit field starting at bit shift; size 4 with shift 13 reads bits 13–16.
     */
    private static int extractBits(int info, int size, int shift) {
        return (info & (((1 << size) - 1) << shift)) >> shift;
    }

    /**
     * Maps a nominal month to its slot before reading monthDays. With leap month 6, month 7
     * becomes slot 8 and leap month 6 becomes slot 7; asking for a leap month the year lacks
     * returns 0.
     */
    public static int daysInMonth(int lunarYear, int month, boolean leap) {
        int leapInCurrentYear = leapMonthOf(lunarYear);
        int m = 1;
        if (leapInCurrentYear != 0 && month > leapInCurrentYear)
            m = 2;
        if (!leap)
            month += m - 1;
        else if (leapInCurrentYear == 0 || leapInCurrentYear != month)
            return 0;
        else
            month += 1;
        return monthDays(lunarYear, month);
    }

    public static SolarDate toSolar(int lunarYear, int lunarMonth, boolean leap, int lunarDay) {
        // The first element of LEAP_INFO is subtracted as the base year; each entry keeps the leap
        // month in bits 13–16 and one length bit per month slot, slot i at bit 12 − i.
        int index = lunarYear - LEAP_INFO[0];
        int leapMonth = extractBits(LEAP_INFO[index], 4, 13);
        // lunarMonth becomes the number of slots before the wanted month. With leap month 4, month
        // 3 gives 2, month 5 gives 5 (months 1–4 plus leap 4) and leap 4 gives 4.
        if (!leap) {
            if (lunarMonth <= leapMonth || leapMonth == 0) {
                lunarMonth--;
            }
        } else lunarMonth = leapMonth;

        long offset = 0;
        for (int i = 0; i < lunarMonth; i++) {
            offset += extractBits(LEAP_INFO[index], 1, 12 - i) == 1 ? 30 : 29;
        }
        // Each NEW_YEAR_INFO entry packs the Gregorian date of lunar new year: year in bits 9–20,
        // month in bits 5–8, day in bits 0–4.
        int solarInfo = NEW_YEAR_INFO[lunarYear - NEW_YEAR_INFO[0]];
        int y = extractBits(solarInfo, 12, 9);
        int m = extractBits(solarInfo, 4, 5);
        int d = extractBits(solarInfo, 5, 0);

        // Day number of new year, plus the days of all preceding month slots, plus lunarDay − 1.
        return fromJulianDay(toJulianDay(y, m, d) + offset + lunarDay - 1);
    }

    // Inverse of toJulianDay: turns a day number back into a Gregorian date.
    private static SolarDate fromJulianDay(long jd) {
        // Estimates the March-based year; if the estimate overshoots, dayOfYear goes negative and
        // the year is stepped back once.
        long y = (10000L * jd + 14780L) / 3652425L;
        long dayOfYear = jd - (y * 365L + y / 4L - y / 100L + y / 400L);
        if (dayOfYear < 0L) {
            y -= 1L;
            dayOfYear = jd - (365L * y + y / 4L - y / 100L + y / 400L);
        }
        // monthIndex 0 is March, and 10 and 11 are January and February, which the next lines move
        // to months 1 and 2 of the following year.
        long monthIndex = (100L * dayOfYear + 52L) / 3060L;
        long shifted = 2L + monthIndex;
        long month = shifted % 12L + 1L;
        long year = y + shifted / 12L;
        long day = dayOfYear - (monthIndex * 306L + 5L) / 10L + 1L;
        Calendar calendar = DateUtils.newCalendar();
        // Calendar months are zero-based, hence month − 1.
        calendar.set((int) year, (int) (month - 1L), (int) day);
        return new SolarDate(calendar);
    }

    public static String monthName(int month, boolean isLeap) {
        StringBuilder sb = new StringBuilder();
        if (isLeap)
            sb.append("闰");
        sb.append(MONTH_NAMES[month - 1]);
        return sb.toString();
    }

    public static String formatLunarDate(LunarDate lunarDate) {
        return lunarDate.getPillars().getYearText() + "年" +
                monthName(lunarDate.getMonth(), lunarDate.isLeap()) + "月" +
                LunarCalendar.dayName(lunarDate.getDay()) +
                lunarDate.getPillars().getHourZhiName() + "时";
    }

    public static void fromSolar(SolarDate solar) {
        LunarDate lunarDate = solar.getLunarDate();
        int index = solar.getYear() - NEW_YEAR_INFO[0];
        // year, month and day packed in the same layout as the NEW_YEAR_INFO entries
        final int key = solar.getYear() << 9 | solar.getMonth() << 5 | solar.getDay();
        // A date before this year's lunar new year belongs to the previous lunar year, so the
        // previous entry is used.
        if (NEW_YEAR_INFO[index] > key) {
            index--;
        }
        int solarInfo = NEW_YEAR_INFO[index];
        int y = extractBits(solarInfo, 12, 9);
        int m = extractBits(solarInfo, 4, 5);
        int d = extractBits(solarInfo, 5, 0);

        // offset is the 1-based day number within the lunar year; new year's day itself gives 1.
        long offset = toJulianDay(solar.getYear(), solar.getMonth(), solar.getDay()) - toJulianDay(y, m, d) + 1;

        int leapInfo = LEAP_INFO[index];
        int lunYear = index + NEW_YEAR_INFO[0];
        int lunMonth = 1;
        int leap = extractBits(leapInfo, 4, 13);
        // Subtracts month lengths until offset fits the current slot, leaving lunMonth as the
        // 1-based slot and offset as the day within it.
        for (int i = 0; i < 13; i++) {
            long monthLength = extractBits(leapInfo, 1, 12 - i) == 1 ? 30 : 29;
            if (offset <= monthLength) {
                break;
            }

            lunMonth++;
            offset -= monthLength;
        }
        int lunDay = (int) offset;

        lunarDate.setYear(lunYear);
        lunarDate.setMonth(lunMonth);
        lunarDate.setMonthIndex(lunMonth);
        lunarDate.setLeap(false);
        // Slots after the leap month shift down by one, and the slot right after the base month is
        // the leap month itself: with leap 4, slot 5 is leap 4 and slot 6 is month 5. monthIndex
        // keeps the raw slot.
        if (leap != 0 && lunMonth > leap) {
            lunarDate.setMonth(lunMonth - 1);
            if (lunMonth == leap + 1)
                lunarDate.setLeap(true);
        }
        lunarDate.setDay(lunDay);
    }

    private static long toJulianDay(int y, int m, int d) {
        // Counts days with years that start in March: a runs from 0 for March to 11 for February,
        // and January and February count toward the previous year so the leap day falls last.
        // (a*306+5)/10 is the days from March 1 to the month start; a = 10 gives 306.
        int a = (m + 9) % 12;
        y -= a / 10;
        return y * 365 + y / 4 - y / 100 + y / 400 + (a * 306 + 5) / 10 + (d - 1);
    }

    public static String dayName(int lunarDay) {
        final String[] prefixes = {"初", "十", "廿", "三"};

        // d indexes DAY_DIGITS, with a remainder of 0 mapped to the last digit: 21 gives
        // prefixes[2] with DAY_DIGITS[0], and 30 gives prefixes[3] with DAY_DIGITS[9].
        int d = lunarDay % 10;
        d = d == 0 ? 9 : d - 1;
        if (lunarDay > 30)
            return "";
        // Days 10 and 20 get fixed spellings instead of the prefix-plus-digit form.
        if (lunarDay == 10)
            return "初十";
        if (lunarDay == 20)
            return "二十";
        else
            return prefixes[lunarDay / 10] + DAY_DIGITS[d];
    }


    /**
     * maxYear is exclusive; each entry is the stem-branch year name followed by the year number in
     * parentheses.
     */
    public static ArrayList<String> yearNames(int minYear, int maxYear) {
        ArrayList<String> years = new ArrayList<>();
        int i = minYear;
        for (; i < maxYear; i++) {
            years.add(String.format(Locale.CHINA, "%s(%d)", ganZhiYear(i), i));
        }
        return years;
    }

    public static ArrayList<String> monthNames(int lunarYear) {
        ArrayList<String> months = new ArrayList<>();
        for (int i = 0; i < MONTH_NAMES.length; i++) {
            months.add(MONTH_NAMES[i] + "月");
        }
        int leap = leapMonthOf(lunarYear);
        // Inserting at index leap puts the leap entry right after its base month; leap 4 lands at
        // position 4, after the fourth month.
        if (leap > 0 && leap <= months.size())
            months.add(leap, "闰" + MONTH_NAMES[leap - 1] + "月");
        return months;
    }

    public static String ganZhiYear(int lunarYear) {
        // Year 4 maps to the first stem and the first branch; 1984 gives index 0 in both tables.
        return TIAN_GAN[(lunarYear - 4) % 10] + DI_ZHI[(lunarYear - 4) % 12] + "年";
    }

    public static ArrayList<String> dayNameList(int maxDays) {
        ArrayList<String> days = new ArrayList<>();
        for (int i = 1; i <= maxDays; i++) {
            days.add(dayName(i));
        }
        return days;
    }
}
