/*
 * Lists the 24 solar terms in calendar order from XIAO_HAN, each with its display text, position,
 * pair number, a flag for the first term of each pair, and a period value.
 */
package com.quasalio.date;

public enum Term
{
	/**
	 * totalIndex equals the declaration position 0 to 23, jieIndex is totalIndex / 2, isJie is
	 * true for even positions, and period rises from 0.
	 */
	XIAO_HAN("小寒", 0, 0, true, 0L),
	
	DA_HAN("大寒", 1, 0, false, 1272494L),
	
	LI_CHUN("立春", 2, 1, true, 2548020L),
	
	YU_SHUI("雨水", 3, 1, false, 3830143L),
	
	JING_ZHE("惊蛰", 4, 2, true, 5120226L),
	
	CHUN_FEN("春分", 5, 2, false, 6420865L),
	
	QING_MING("清明", 6, 3, true, 7732018L),
	
	GU_YU("谷雨", 7, 3, false, 9055272L),
	
	LI_XIA("立夏", 8, 4, true, 10388958L),
	
	XIAO_MAN("小满", 9, 4, false, 11733065L),
	
	MANG_ZHONF("芒种", 10, 5, true, 13084292L),
	
	XIA_ZHI("夏至", 11, 5, false, 14441592L),
	
	XIAO_SHU("小暑", 12, 6, true, 15800560L),
	
	DA_SHU("大暑", 13, 6, false, 17159347L),
	
	LI_QIU("立秋", 14, 7, true, 18513766L),
	
	CHU_SHU("处暑", 15, 7, false, 19862002L),
	
	BAI_LU("白露", 16, 8, true, 21201005L),
	
	QIU_FEN("秋分", 17, 8, false, 22529659L),
	
	HAN_LU("寒露", 18, 9, true, 23846845L),
	
	SHUANG_JIANG("霜降", 19, 9, false, 25152606L),
	
	LI_DONG("立冬", 20, 10, true, 26447687L),
	
	XIAO_XUE("小雪", 21, 10, false, 27733451L),
	
	DA_XUE("大雪", 22, 11, true, 29011921L),
	
	DONG_ZHI("冬至", 23, 11, false, 30285477L),
	
	;
	
	private String text;
	private int totalIndex;
	private int jieIndex;
	private boolean isJie;
	private long period;
	
	private Term(String text, int totalIndex, int jieIndex, boolean isJie, long period)
	{
		this.text = text;
		this.totalIndex = totalIndex;
		this.jieIndex = jieIndex;
		this.isJie = isJie;
		this.period = period;
	}
	
	public long getPeriod()
	{
		return period;
	}
	
	public Term offset(final int delta)
	{
		// Wraps around: XIAO_HAN.offset(-1) gives TERMS[23] and DONG_ZHI.offset(1) gives TERMS[0];
		// delta must be at least -24, or the index goes negative.
		int index = (totalIndex + delta + 24) % 24;
		
		return SolarTerms.TERMS[index];
	}
	
	public String getText()
	{
		return text;
	}
	
	public int getTotalIndex()
	{
		return totalIndex;
	}
	
	public boolean isJie()
	{
		return isJie;
	}
}
