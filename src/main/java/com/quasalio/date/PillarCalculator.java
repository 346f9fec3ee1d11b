/*
 * Computes the four pillars of a SolarDate from its millis and stores them, with the zodiac, in
 * its LunarDate.
 */
package com.quasalio.date;

import com.quasalio.divination.data.DiZhi;
import com.quasalio.divination.data.DivinationTables;
import com.quasalio.divination.data.TianGan;

public class PillarCalculator implements CalendarConstants
{
	public static void fillPillars(SolarDate date)
	{
		LunarDate lunarDate = date.getLunarDate();
		FourPillars pillars = lunarDate.getPillars();

		TianGan tg = null;
		DiZhi dz = null;

		// 时间
		long millis = date.getMillis();
		// 立春时刻
		long liChunTime = SolarTerms.termMillis(date.getYear(), Term.LI_CHUN.getTotalIndex());

		int year = date.getYear();
		// The year turns at the LI_CHUN moment, not on January 1; 2019 after that moment becomes
		// 2015 after the minus 4, giving indices 5 and 11.
		if (millis < liChunTime) {
			year--;
		}

		year -= 4;

		int n10 = year % 10;
		int n12 = year % 12;

		tg = DivinationTables.tianGans[n10];
		dz = DivinationTables.diZhis[n12];
		pillars.setYear(tg, dz);
		lunarDate.zodiac = ZODIAC[n12];

		int n24 = SolarTerms.findTerm(millis, true).term.getTotalIndex();

		// The shift makes LI_CHUN position 0, so LI_CHUN gives branch index 2 and XIAO_HAN, at 22
		// after the shift, gives 1.
		n24 = n24 - 2;
		n24 = (n24 + 24) % SolarTerms.TERMS.length;

		n12 = (n24 / 2 + 2) % 12;

		dz = DivinationTables.diZhis[n12];

		// 由年干起月干
		int n2 = (n10 % 5 + 1) * 2;
		n10 = (n24 / 2 + n2 % 10) % 10; // 月干

		tg = DivinationTables.tianGans[n10];
		pillars.setMonth(tg, dz);

		// 求日柱，六十日一循环
		long cycle = millis % 5184000000L;
		int dn = (int) (cycle / 86400000L);
		long extra = cycle % 86400000L;

		tg = TianGan.XIN.getStemByOffset(dn);
		dz = DiZhi.SI.getBranchByOffset(dn);

		// The day boundary is 15:00 UTC, which is 23:00 in GMT+8, so times from 23:00 already
		// count as the next day.
		if (extra < -32400000L) {
			extra += 86400000L;

			tg = tg.getStemByOffset(-1);
			dz = dz.getBranchByOffset(-1);
		} else if (extra >= 54000000L) {
			extra -= 86400000L;

			tg = tg.getStemByOffset(1);
			dz = dz.getBranchByOffset(1);
		}

		pillars.setDay(tg, dz);

		// 求时柱
		n12 = (int) (((extra + 32400000L) / 3600000L) / 2);
		dz = DivinationTables.diZhis[n12];

		// 五鼠遁日起时干
		n10 = (tg.ordinal() % 5 * 2 + n12) % 10;

		pillars.setHour(DivinationTables.tianGans[n10], dz);
	}
}
