package com.quasalio.date;

public interface CalendarConstants
{
	/** Zodiac animals in branch order, from 子. */
	String[] ZODIAC = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	
	String[] STEM_NAMES = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
}
