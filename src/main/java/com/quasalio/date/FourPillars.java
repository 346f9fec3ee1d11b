/*
 * Holds the year, month, day and hour pairs of a TianGan and a DiZhi, each with a text made of the
 * two names, as filled in by PillarCalculator.fillPillars. Each setter keeps the previous pair and
 * text when either argument is null, so a pair and its text always change together.
 */
package com.quasalio.date;

import com.quasalio.divination.data.DiZhi;
import com.quasalio.divination.data.TianGan;

public class FourPillars
{
	private TianGan hourGan;
	private DiZhi hourZhi;
	private String hourText;
	private TianGan dayGan;
	private DiZhi dayZhi;
	private String dayText;
	private TianGan monthGan;
	private DiZhi monthZhi;
	private String monthText;
	private TianGan yearGan;
	private DiZhi yearZhi;
	private String yearText;
	
	public TianGan getHourGan()
	{
		return hourGan;
	}
	
	public void setHour(TianGan tg, DiZhi dz)
	{
		if (tg != null && dz != null) {
			// The text is built once here from the two names, so the text getters need no null
			// checks of their own.
			hourText = tg.getName() + dz.getName();
			hourGan = tg;
			hourZhi = dz;
		}
	}
	
	public DiZhi getHourZhi()
	{
		return hourZhi;
	}
	
	public void setDay(TianGan tg, DiZhi dz)
	{
		if (tg != null && dz != null) {
			dayText = tg.getName() + dz.getName();
			dayGan = tg;
			dayZhi = dz;
		}
	}
	
	public TianGan getDayGan()
	{
		return dayGan;
	}
	
	public void setMonth(TianGan tg, DiZhi dz)
	{
		if (tg != null && dz != null) {
			monthText = tg.getName() + dz.getName();
			monthGan = tg;
			monthZhi = dz;
		}
	}
	
	public DiZhi getDayZhi()
	{
		return dayZhi;
	}
	
	public void setYear(TianGan tg, DiZhi dz)
	{
		if (tg != null && dz != null) {
			yearGan = tg;
			yearZhi = dz;
			yearText = tg.getName() + dz.getName();
		}
	}
	
	public TianGan getMonthGan()
	{
		return monthGan;
	}
	
	public DiZhi getMonthZhi()
	{
		return monthZhi;
	}
	
	public TianGan getYearGan()
	{
		return yearGan;
	}
	
	public DiZhi getYearZhi()
	{
		return yearZhi;
	}
	
	/**
	 * The name getters return "" while their part is unset, but the text getters such as
	 * getHourText return null then.
	 */
	public String getHourZhiName()
	{
		if (hourZhi != null) {
			return hourZhi.getName();
		}
		
		return "";
	}
	
	public String getHourText()
	{
		return hourText;
	}
	
	public String getDayGanName()
	{
		if (dayGan != null) {
			return dayGan.getName();
		}
		
		return "";
	}
	
	public String getDayText()
	{
		return dayText;
	}
	
	public String getMonthZhiName()
	{
		if (monthZhi != null) {
			return monthZhi.getName();
		}
		
		return "";
	}
	public String getMonthText()
	{
		return monthText;
	}
	
	public String getYearGanName()
	{
		if (yearGan != null) {
			return yearGan.getName();
		}
		
		return "";
	}
	
	public String getYearZhiName()
	{
		if (yearZhi != null) {
			return yearZhi.getName();
		}
		
		return "";
	}
	
	public String getYearText()
	{
		return yearText;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// An unset part appends the text "null" before its suffix character.
		builder.append(yearText)
				.append("年")
				.append(monthText)
				.append("月")
				.append(dayText)
				.append("日")
				.append(hourText)
				.append("时");
		return builder.toString();
	}
}
