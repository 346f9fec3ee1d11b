/*
 * Robolectric tests for the lunar date and pillar calculations and for the screens that show them.
 * The calculation tests cover lunar dates and leap months, the pillars turning at LI_CHUN, and the
 * life palace. The screen tests cover the home calendar's day selection, the BaZi chart behind
 * login, its ten-gods list, and the compass reacting to an orientation event. Calculations go
 * through SolarDate, built from instants that the at helper makes. Screen tests build activities,
 * drain the main looper, and tap through a helper that waits out the app's repeat guard. The chart
 * tests make the contact current in ContactsStore before the activity is built.
 */
package com.quasalio.divination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalio.almanac.CalendarDay;
import com.quasalio.almanac.CalendarManager;
import com.quasalio.date.DateUtils;
import com.quasalio.date.FourPillars;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.LunarDate;
import com.quasalio.date.SolarDate;
import com.quasalio.date.SolarTerms;
import com.quasalio.date.Term;
import com.quasalio.divination.bazi.WuXingStrength;
import com.quasalio.divination.bazi.paipan.MingGongCalculator;
import com.quasalio.divination.bazi.paipan.ShiShen;
import com.quasalio.divination.bazi.ui.BaZiActivity;
import com.quasalio.divination.bazi.ui.ShiShenActivity;
import com.quasalio.divination.compass.CompassActivity;
import com.quasalio.divination.compass.CompassView;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.data.DiZhi;
import com.quasalio.divination.data.TianGan;
import com.quasalio.divination.view.QYViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quasalio.divination.TestEnv.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CalcTest {

    /** An instant given as GMT+8 wall-clock time. */
    private static long at(int y, int m, int d, int h, int min) {
        // clear() zeroes every field, so seconds and milliseconds are 0 rather than the current
        // time's, and the result depends only on the arguments.
        Calendar c = DateUtils.newCalendar();
        c.clear();
        // Calendar months are zero-based, so m - 1 maps the 1-based month in: at(2024, 2, 10, 12,
        // 0) sets month index 1, February.
        c.set(y, m - 1, d, h, min);
        return c.getTimeInMillis();
    }

    /**
     * Joins the year, month, day and hour texts in that order with single spaces, so an expected
     * value such as "甲辰 丙寅 甲辰 庚午" reads year first.
     */
    private static String pillars(SolarDate date) {
        FourPillars p = date.getLunarDate().getPillars();
        return p.getYearText() + " " + p.getMonthText() + " " + p.getDayText() + " " + p.getHourText();
    }

    @Test
    public void lunarDateAroundNewYearAndLeapMonth() {
        // Noon on the first day of the lunar year: the formatted date, all four pillars and the
        // zodiac are checked together.
        SolarDate newYear = new SolarDate(at(2024, 2, 10, 12, 0));
        assertEquals("甲辰年正月初一午时", LunarCalendar.formatLunarDate(newYear.getLunarDate()));
        assertEquals("甲辰 丙寅 甲辰 庚午", pillars(newYear));
        assertEquals("龙", newYear.getLunarDate().zodiac);

        // The day before still belongs to the previous lunar year, so getYear gives 2023 and the
        // date is the thirtieth of the twelfth month.
        LunarDate eve = new SolarDate(at(2024, 2, 9, 10, 0)).getLunarDate();
        assertEquals(2023, eve.getYear());
        assertEquals("腊月三十", LunarCalendar.monthName(eve.getMonth(), eve.isLeap()) + "月" + LunarCalendar.dayName(eve.getDay()));

        // 2023 has a leap second month: 2023-03-22 opens it, 2023-04-20 opens the third month
        LunarDate leap = new SolarDate(at(2023, 3, 22, 10, 0)).getLunarDate();
        assertTrue(leap.isLeap());
        assertEquals("闰二", LunarCalendar.monthName(leap.getMonth(), leap.isLeap()));
        // The day before the third month opens is day 29 of the leap month, so that leap month
        // runs 29 days.
        assertEquals("廿九", LunarCalendar.dayName(new SolarDate(at(2023, 4, 19, 10, 0)).getLunarDate().getDay()));
        LunarDate third = new SolarDate(at(2023, 4, 20, 10, 0)).getLunarDate();
        assertFalse(third.isLeap());
        assertEquals(3, third.getMonth());
        assertEquals(1, third.getDay());
        // dayName is also checked with a plain number, independent of any date.
        assertEquals("二十", LunarCalendar.dayName(20));
    }

    @Test
    public void yearAndMonthPillarsTurnAtLiChun() {
        // LI_CHUN 2024 falls at 2024-02-04 16:27 (GMT+8)
        assertEquals("癸卯 乙丑 戊戌 庚申", pillars(new SolarDate(at(2024, 2, 4, 16, 0))));
        // One hour later, after the term, the year turns to 甲辰 and the month to 丙寅 while the day
        // 戊戌 stays; the hour pillar moves from 庚申 to 辛酉 with the clock.
        assertEquals("甲辰 丙寅 戊戌 辛酉", pillars(new SolarDate(at(2024, 2, 4, 17, 0))));
        // findTerm gives the latest jie (LI_CHUN) or qi (DA_HAN) as asked; ShiShen reads the day stem first
        assertEquals(Term.LI_CHUN, SolarTerms.findTerm(at(2024, 2, 10, 12, 0), true).term);
        assertEquals(Term.DA_HAN, SolarTerms.findTerm(at(2024, 2, 10, 12, 0), false).term);
        assertEquals("食神", ShiShen.getShiShen(TianGan.JIA, TianGan.BING));
    }

    @Test
    public void lifePalaceCountsForwardFromTheBirthHourToMao() {
        // after DA_HAN + 4 days the month general is 子: a 子 hour gives 卯
        assertEquals(DiZhi.MAO, MingGongCalculator.getMingGong(new SolarDate(at(2024, 2, 10, 0, 30))));
    }

    /** A tap as a person makes it: a while after the last one (screens drop rapid repeats). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(510); // the app drops taps within 500 ms of the last, on the real clock
        // idleFor advances the looper clock a second and runs due tasks, so delayed work from the
        // previous step is done before the click; idle afterwards runs what the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void homeCalendarSelectsATappedDayAndComesBackToToday() throws Exception {
        // TestEnv.start comes before MainActivity is built, and the three-second idle lets the
        // start screen's delayed work run before any check.
        TestEnv.start();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        CalendarDay today = CalendarManager.getToday();
        // The numbers are concatenated as ints, without zero padding, so the prefix reads like
        // 2024年2月10日.
        String todayText = today.getDate().getYear() + "年" + today.getDate().getMonth() + "月" + today.getDate().getDay() + "日";
        assertTrue(text(main, R.id.tv_calendar_solar).startsWith(todayText));

        QYViewPager pager = main.findViewById(R.id.viewPager_calendar);
        RecyclerView page = null;
        // The pager keeps several pages as children; the page on screen is the child whose
        // R.id.position tag equals getCurrentItem, compared with Integer.equals because the tag is
        // an Object.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag(R.id.position)))
                page = (RecyclerView) pager.getChildAt(i);
        }
        View other = null;
        // Picks the first cell of the shown month that is not today, skipping padding days of the
        // neighbouring months, so the tap really moves the selection; the loop stops once other is
        // set.
        for (int i = 0; i < page.getChildCount() && other == null; i++) {
            CalendarDay day = (CalendarDay) page.getChildAt(i).getTag(R.id.data);
            if (!day.isPreviousMonth() && !day.isNextMonth() && !DateUtils.isSameDate(day.getDate(), today.getDate()))
                other = page.getChildAt(i);
        }
        tap(other);
        // The expected label is the month name, 月, and the day name, built with the same
        // LunarCalendar helpers as in the date tests above.
        LunarDate lunar = ((CalendarDay) other.getTag(R.id.data)).getDate().getLunarDate();
        assertEquals(LunarCalendar.monthName(lunar.getMonth(), lunar.isLeap()) + "月" + LunarCalendar.dayName(lunar.getDay()),
                text(main, R.id.tv_calendar_lunar));
        assertTrue(text(main, R.id.tv_calendar_ganzhi).contains(lunar.getPillars().getDayText()));
        assertTrue(other.isSelected());

        // The today button must bring back both the solar line and CalendarManager's selected day.
        tap(main.findViewById(R.id.tv_calendar_today));
        assertTrue(text(main, R.id.tv_calendar_solar).startsWith(todayText));
        assertTrue(DateUtils.isSameDate(today.getDate(), CalendarManager.getSelectedDay().getDate()));
    }

    /**
     * Makes a contact with a fixed name and the given birth instant current in ContactsStore, then
     * builds BaZiActivity without an intent; the chart tests expect that contact to be shown.
     */
    private BaZiActivity openChart(long birth) {
        Contacts contacts = new Contacts();
        contacts.setName("张三");
        contacts.setTime(birth);
        ContactsStore.setCurrentContacts(contacts);
        return Robolectric.buildActivity(BaZiActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void baZiChartOpensBehindTheLoginAndShowsTheBirthChart() throws Exception {
        TestEnv.start();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(main.findViewById(R.id.layout_mine_bazi));
        // Before login, the BaZi entry starts nothing, so getNextStartedActivity returns null.
        assertNull(shadowOf(main).getNextStartedActivity());

        // System.nanoTime makes the account name different on each run.
        TestEnv.login("calc-" + System.nanoTime());
        Contacts contacts = new Contacts();
        contacts.setName("张三");
        contacts.setTime(at(2024, 2, 10, 12, 0));
        ContactsStore.setCurrentContacts(contacts);
        tap(main.findViewById(R.id.layout_mine_bazi));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BaZiActivity.class.getName(), started.getComponent().getClassName());

        // The chart is built from the intent MainActivity started, so it opens as the app opened
        // it.
        final BaZiActivity activity = Robolectric.buildActivity(BaZiActivity.class, started).setup().get();
        assertEquals("张三", text(activity, R.id.tv_baZi_name));
        // getCreatedFromResId names the drawable the image came from; the day pillar of this birth
        // is 甲辰, so the day branch shows the 辰 image.
        assertEquals(R.drawable.dizhi_chen, shadowOf(((ImageView) activity.findViewById(R.id.img_baZi_day_Zhi)).getDrawable()).getCreatedFromResId());
        // Ten gods are taken against the day stem 甲: the year stem 甲 gives 比肩, the month stem 丙
        // gives 食神 (as getShiShen(JIA, BING) above), and the hour stem 庚 gives 七杀.
        assertEquals("比肩", text(activity, R.id.tv_baZi_year_gan_shiShen));
        assertEquals("食神", text(activity, R.id.tv_baZi_month_gan_shiShen));
        assertEquals("七杀", text(activity, R.id.tv_baZi_hour_gan_shiShen));
        assertEquals("戊乙癸", text(activity, R.id.tv_baZi_day_cangGan));
        assertEquals("佛灯火", text(activity, R.id.tv_baZi_day_nayin));

        // The eye toggle reveals the birth line, which gives the hour as 12时 and the zodiac 龙 of
        // 甲辰.
        tap(activity.findViewById(R.id.img_baZi_eye));
        assertEquals("2024年2月10日12时（属龙）", text(activity, R.id.tv_baZi_birthday));

        // the palace is read from the asset on a background thread: 午 hour with general 子 gives 酉
        waitFor(() -> text(activity, R.id.tv_baZi_minggong_name).contains("天刃星"));
    }

    @Test
    public void fiveElementTextFollowsTheDominantElement() {
        long birth = at(2024, 2, 10, 12, 0);
        BaZiActivity activity = openChart(birth);
        String[] organs = {"肾", "心", "气管", "肝", "脾"}; // by WuXing index: 水 火 金 木 土
        // dominantWuXing gets a zeroed five-slot array, and its result indexes organs; a result of
        // 1 (火), for example, requires the text to begin 易患心.
        int dominant = WuXingStrength.dominantWuXing(new SolarDate(birth).getLunarDate().getPillars(), new float[5]);
        // Index 0 would be 水; this birth must be dominated by another element.
        assertNotEquals(0, dominant);
        assertTrue(text(activity, R.id.tv_baZi_wuxing_detail).startsWith("易患" + organs[dominant]));
    }

    @Test
    public void tenGodsListOpensFromTheChart() throws Exception {
        BaZiActivity chart = openChart(at(2024, 2, 10, 12, 0));
        // Tapping the ten-gods detail starts ShiShenActivity, whose intent is then used to build
        // it.
        tap(chart.findViewById(R.id.tv_baZi_shiShen_detail));
        Intent started = shadowOf(chart).getNextStartedActivity();
        assertEquals(ShiShenActivity.class.getName(), started.getComponent().getClassName());

        ShiShenActivity list = Robolectric.buildActivity(ShiShenActivity.class, started).setup().visible().get();
        final RecyclerView recycler = list.findViewById(R.id.recycler_shiShen);
        // The list is filled asynchronously, so waitFor polls until the adapter holds ten rows.
        waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        // Measuring and laying out by hand makes the RecyclerView create its child views, so row 0
        // can be read.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 4000);
        assertEquals("比肩", ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_shiShen_item_name)).getText().toString());
    }

    @Test
    public void compassTurnsWithTheSensorAndDrawsTheGodOfWealth() {
        // The orientation sensor is added to the shadow SensorManager before the activity is
        // created, so CompassActivity can find it and register for it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        // The date line must contain today's lunar date, formatted from a calendar made now.
        assertTrue(text(activity, R.id.tv_compass_date).contains(LunarCalendar.formatLunarDate(new SolarDate(DateUtils.newCalendar()).getLunarDate())));

        // The first value is the azimuth: 90 degrees must read 东 90° and turn the compass's second
        // child image to a rotation of 90.
        SensorEvent event = SensorEventBuilder.newBuilder(orientation, new float[]{90f, 0f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        assertEquals("东 90°", text(activity, R.id.tv_compass_orientation));
        CompassView compass = activity.findViewById(R.id.compass_view);
        ImageView image = (ImageView) compass.getChildAt(1);
        assertEquals(90f, image.getRotation(), 0.01f);

        // with the default mask the god of wealth is preselected and drawn over the compass
        assertTrue(activity.findViewById(R.id.tv_compass_god_cai).isSelected());
        assertEquals(activity.getString(R.string.compass_cai), text(activity, R.id.tv_compass_content));
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The bitmap width must equal the image's measured width, so the overlay is sized to the
        // view.
        assertEquals(image.getMeasuredWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
