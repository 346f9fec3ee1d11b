/*
 * Mutable holder for a lunar date that fromSolar fills field by field; month is the nominal month
 * number and leap marks a leap month.
 */
package com.quasalio.date;

public class LunarDate {
    private int year;
    private int month;
    private int day;
    /**
     * 1-based month slot that counts the leap month separately, so it can differ from month by
     * one.
     */
    private int monthIndex;
    private boolean leap;
    /**
     * Created eagerly with each instance.
     */
    private FourPillars pillars = new FourPillars();
    private SolarDate solar;
    public String zodiac;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setSolar(SolarDate solar) {
        this.solar = solar;
    }

    public void setLeap(boolean leap) {
        this.leap = leap;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonthIndex() {
        return monthIndex;
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isLeap() {
        return leap;
    }

    public int getDay() {
        return day;
    }


    public FourPillars getPillars() {
        return pillars;
    }


}
