/*
 * Drives the contact form under Robolectric as a person would, then checks what it hands on. The
 * form must pass name, gender, lunar birth time and birth place to the activity named in its
 * intent, and it must refuse to save without a name or a birth time. Other tests cover the city
 * table's import and re-import, and ContactsStore reloading the current contact. tap, open and
 * spin stand in for a person's taps and scrolls. setUp clears the stored contacts and waits until
 * the cities are loaded, because the place picker is built from them.
 */
package com.quasalio.divination.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.TestEnv;
import com.quasalio.divination.cesuan.detail.trigram.TrigramActivity;
import com.quasalio.divination.db.CityBean;
import com.quasalio.divination.db.CityDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quasalio.divination.TestEnv.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        // Clears the stored current and last contacts, so no contact left by an earlier test is in
        // the form.
        ContactsStore.setCurrentContacts(null);
        ContactsStore.setLastContacts(null);
        // Opening the database starts the city import when the table is empty; the import finishes
        // in the background, so setUp waits until provinces can be read.
        CityDatabase.getInstance().getReadableDatabase();
        waitFor(() -> !CityDatabase.getInstance().getProvinces().isEmpty());
    }

    /** A tap as a person makes it: a while after the last one (the form drops taps within 500 ms). */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // 510 ms is just over the form's 500 ms window, so this tap is not dropped as a repeat of
        // the last one.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        // Runs the work the click handler posted to the main looper before the test checks the
        // screen.
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a picker once it is built (the pickers are built in the background). */
    private static void open(final Activity activity, final int row, final int pickerView) throws Exception {
        // Each round taps the row again, because a tap made before the picker is built opens
        // nothing; waitFor gives up after 500 rounds.
        waitFor(() -> {
            tap(activity, row);
            return activity.findViewById(pickerView) != null;
        });
    }

    /** Turns a wheel as a scroll does. */
    private static void spin(ViewGroup wheels, int index, int value) {
        NumberPicker wheel = (NumberPicker) wheels.getChildAt(index);
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not call the change listener, so the listener is called here
        // by hand with the old and new values, as a scroll would.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /**
     * Linear search by deepest code; returns -1 when no entry has that code.
     */
    private static int indexOf(ArrayList<CityBean> list, int code) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeepestCode() == code) {
                return i;
            }
        }
        return -1;
    }

    private static Activity openForm() {
        // The form takes the activity to start after saving and a type to pass on; the save test
        // checks both in the intent it starts.
        Intent intent = new Intent().putExtra("class", TrigramActivity.class).putExtra("type", 3);
        return Robolectric.buildActivity(ContactsEditActivity.class, intent).setup().get();
    }

    @Test
    public void formHandsNameGenderLunarBirthTimeAndBirthPlaceToTheReading() throws Exception {
        Activity activity = openForm();
        ((EditText) activity.findViewById(R.id.edt_contacts_edit_name)).setText("李明");
        // Picking female gives gender 0 in the saved contact.
        tap(activity, R.id.tv_contacts_edit_female);

        open(activity, R.id.layout_contacts_edit_birthday, R.id.timepicker);
        // Switches the picker to lunar dates before the wheels are set.
        activity.findViewById(R.id.radioBtn_picker_date_lunar).performClick();
        ViewGroup wheels = (ViewGroup) activity.findViewById(R.id.timepicker);
        // The year wheel holds the year minus 1900, so 90 picks 1990; month 0 and day 0 below pick
        // the first month and first day.
        spin(wheels, 0, 1990 - 1900);
        spin(wheels, 1, 0);
        spin(wheels, 2, 0);
        // The hour wheel is one ahead of the hour: value 9 picks 8 o'clock, as the label asserted
        // below shows.
        spin(wheels, 3, 8 + 1);
        tap(activity, R.id.tv_finish);
        // shown as picked, in the users' zone; the bar has its back button and no share button
        assertEquals("1990年01月27日08点",
                ((TextView) activity.findViewById(R.id.tv_contacts_edit_birthday)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_title_back).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_title_right).getVisibility());

        open(activity, R.id.layout_contacts_edit_birth_place, R.id.layout_picker_options);
        CityDatabase cities = CityDatabase.getInstance();
        ArrayList<CityBean> provinces = cities.getProvinces();
        // Province bean found by its code in the province list, used to reach its first city.
        CityBean guangdong = provinces.get(indexOf(provinces, 440000));
        CityBean guangzhou = cities.getCityList(guangdong).get(0);
        wheels = (ViewGroup) activity.findViewById(R.id.layout_picker_options);
        // The province wheel's value is the province's list index plus one, while the city and
        // area wheels below use the plain index.
        spin(wheels, 0, indexOf(provinces, 440000) + 1);
        spin(wheels, 1, 0);
        spin(wheels, 2, indexOf(cities.getAreaList(guangzhou), 440106));
        tap(activity, R.id.tv_picker_options_submit);
        assertEquals("广东省广州市天河区",
                ((TextView) activity.findViewById(R.id.tv_contacts_edit_birth_place)).getText().toString());

        tap(activity, R.id.btn_contacts_edit_save);
        // Takes the intent the form started on save; null would mean it refused.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrigramActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("type", -1));
        // The contact is passed to the next activity as the parcelable extra "user".
        Contacts user = started.getParcelableExtra("user");
        assertEquals("李明", user.getName());
        assertEquals(0, user.getGender());
        assertTrue(user.hasBirthday());
        // lunar 1990, first month, first day = 1990-01-27 (the new year), at 8 o'clock
        Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        birth.clear();
        birth.set(1990, Calendar.JANUARY, 27, 8, 0);
        // Both sides are instants in milliseconds, so the lunar date must have been turned into
        // the matching solar date in GMT+8.
        assertEquals(birth.getTimeInMillis(), user.getTime());
        assertEquals(440106, user.getCity().getDeepestCode());
        // The form closes itself once it has handed the contact on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithNoNameIsRefused() throws Exception {
        Activity activity = openForm();
        // The name field is left empty: a toast is shown and no activity is started.
        tap(activity, R.id.btn_contacts_edit_save);
        assertEquals("请输入测算人姓名!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveWithNoBirthTimeIsRefused() throws Exception {
        Activity activity = openForm();
        ((EditText) activity.findViewById(R.id.edt_contacts_edit_name)).setText("李明");
        // A name but no birth time gets a different toast, so the name check passes before the
        // birth-time check is made.
        tap(activity, R.id.btn_contacts_edit_save);
        assertEquals("请选择生辰！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cityImportBuildsTheTreeAndIsMadeAgainWhenTheTableIsEmpty() throws Exception {
        final CityDatabase cities = CityDatabase.getInstance();
        // findArea looks up an area by code and gives a bean whose full name joins province, city
        // and area names.
        CityBean area = cities.findArea(440106);
        assertEquals("广东省广州市天河区", area.getFullName());
        assertEquals(CityBean.TYPE_AREA, area.type);
        // getCityList also accepts an area bean and gives a non-empty list for it.
        assertFalse(cities.getCityList(area).isEmpty());

        // a first import that failed leaves the table empty: the next start (open) makes it again
        SQLiteDatabase db = cities.getWritableDatabase();
        // Emptying the table stands for a first import that failed partway.
        db.delete("city", null, null);
        // onOpen is called directly as a new start would call it; seeing the empty table, it runs
        // the import again in the background, hence the wait.
        cities.onOpen(db);
        waitFor(() -> cities.findArea(110108) != null);
        assertEquals("海淀区", cities.findArea(110108).areaName);
    }

    @Test
    public void clearingTheLastContactKeepsTheCurrentOneOverARestartAndItsCopiesHashAlike() throws Exception {
        Contacts contacts = new Contacts();
        contacts.setName("李明");
        contacts.setTime(631152000000L);
        ContactsStore.setCurrentContacts(contacts);
        // Only the last contact is cleared; the current one must stay saved.
        ContactsStore.setLastContacts(null);
        // a restart: the store's cache is gone, its preferences stay
        Field cache = ContactsStore.class.getDeclaredField("currentContacts");
        cache.setAccessible(true);
        // Setting the static cache field to null acts as a restart: the next get has to read the
        // contact back from the store's preferences.
        cache.set(null, null);
        Contacts reloaded = ContactsStore.getCurrentContacts();
        assertEquals(contacts, reloaded);
        // A set holding both copies has one member only if equals and hashCode agree on the saved
        // and reloaded contact.
        assertEquals(1, new HashSet<>(Arrays.asList(contacts, reloaded)).size());
    }
}
