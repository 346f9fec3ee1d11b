/*
 * Builds and shows two pickers for a contact form: a date-and-hour picker that can switch between
 * solar and lunar calendars, and a three-level province, city and district picker fed from
 * CityDatabase. The constructor loads provinces on a heavy background task, then posts to the main
 * thread to inflate the custom layout and build both pickers. setContacts and
 * setTimeSelectListener must run before that posted step, because the pickers read birthTime,
 * selectedCity and timeSelectListener only when they are built. The city and district lists are
 * shared between the picker callbacks and the initial-selection logic, and they are refilled as
 * the options change.
 */
package com.quasalio.divination.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.db.CityBean;
import com.quasalio.divination.db.CityDatabase;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ResourceUtil;
import com.quasalio.util.ThreadUtil;
import com.quasalio.date.DateUtils;
import com.quasalio.date.SolarDate;
import com.quasalio.pickerview.builder.OptionsPickerBuilder;
import com.quasalio.pickerview.builder.TimePickerBuilder;
import com.quasalio.pickerview.listener.CustomListener;
import com.quasalio.pickerview.listener.OnOptionsSelectListener;
import com.quasalio.pickerview.listener.OnTimeSelectListener;
import com.quasalio.pickerview.view.OptionsPickerView;
import com.quasalio.pickerview.view.TimePickerView;

import java.util.ArrayList;
import java.util.Date;

public class ContactsPickerHelper {

    /**
     * Both pickers stay null until the constructor's main-thread step has run, and the show
     * methods check for that.
     */
    private TimePickerView timePicker;
    private OptionsPickerView<CityBean> cityPicker;
    private Context context;
    private CityPickedListener cityListener;
    private OnTimeSelectListener timeSelectListener;


    /**
     * The province list is replaced wholesale on the background thread and then prefixed by
     * addDefaultCity. cities and districts are cleared and refilled in place, so the same list
     * objects handed to setNPicker are reused.
     */
    private ArrayList<CityBean> provinces = new ArrayList<>();
    private ArrayList<CityBean> cities = new ArrayList<CityBean>();
    private ArrayList<CityBean> districts = new ArrayList<CityBean>();

    /**
     * Set by setContacts. When it is null or invalid, the city picker opens with no preset
     * position.
     */
    private CityBean selectedCity;
    /**
     * Milliseconds since the epoch. It stays 0, the epoch itself, if setContacts is never called
     * before the time picker is built.
     */
    private long birthTime;

    public ContactsPickerHelper(final Context context) {
        this.context = context;
        // The database query runs off the main thread. Only view inflation and picker building are
        // posted back, since they touch views.
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("City Query") {
            @Override
            public void run() {
                AppLogger.debug("EditHelper", "queryDB START");
                provinces = CityDatabase.getInstance().getProvinces();
                // The default entry is added before posting, so the picker never receives the list
                // without it.
                addDefaultCity();
                AppLogger.debug("EditHelper", "queryDB END");
                AppLogger.debug("EditHelper", "inflate END");

                ThreadUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The layout is inflated with no parent, and setLayout below hands it to
                        // the builder.
                        View timeView = LayoutInflater.from(context).inflate(R.layout.pickerview_custom_lunar, null);
                        AppLogger.debug("EditHelper", "SET PICKERS");
                        initTimePicker(timeView);
                        AppLogger.debug("EditHelper", "initTimePicker");
                        initCityPicker();
                        AppLogger.debug("EditHelper", "initCityPicker");
                    }
                });
            }
        });
    }

    private void initTimePicker(final View lunarView) {
        // birthTime is read once here, so a later setContacts call does not move the preset date.
        Date birthDate = new Date(birthTime);
        final SolarDate selectedDate = new SolarDate(birthDate);

        // These two dates, parsed with the pattern yyyy_MM_dd, bound the range the picker lets the
        // user select.
        Date begin = DateUtils.parseDate("1900_02_01", "yyyy_MM_dd");
        final SolarDate minDate = new SolarDate(begin);

        Date end = DateUtils.parseDate("2099_11_15", "yyyy_MM_dd");
        final SolarDate maxDate = new SolarDate(end);

        AppLogger.debug("EditHelper", "getDate");

        // timeSelectListener is captured at this point, so assigning the field afterwards does not
        // reach the picker.
        TimePickerBuilder builder = new TimePickerBuilder(context, timeSelectListener);
        AppLogger.debug("EditHelper", "builder");

        builder.setDate(selectedDate)
                .setRangeDate(minDate, maxDate)
                .setLayout(lunarView, new CustomListener() {
                    // Expects R.id.timepicker to hold a group whose children use LinearLayout
                    // params, with the year column first. That child gets yearWeight and every
                    // later child gets others.
                    private void applyWeights(View root, float yearWeight, float others) {
                        ViewGroup container = (ViewGroup) root.findViewById(R.id.timepicker);
                        View yearPicker = container.getChildAt(0);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) yearPicker.getLayoutParams();
                        layoutParams.weight = yearWeight;
                        yearPicker.setLayoutParams(layoutParams);

                        for (int i = 1; i < container.getChildCount(); i++) {
                            View child = container.getChildAt(i);
                            layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                            layoutParams.weight = others;
                            child.setLayoutParams(layoutParams);
                        }

                    }
                    @Override
                    public void customLayout(final View root) {
                        TextView finishText = (TextView) root.findViewById(R.id.tv_finish);
                        final View cancelButton = root.findViewById(R.id.tv_picker_cancel);
                        finishText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click that DeviceInfo.isRapidRepeat flags does nothing, in
                                // both this handler and the cancel handler.
                                if (DeviceInfo.isRapidRepeat()) {
                                    return;
                                }
                                timePicker.returnData();
                                timePicker.dismiss();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (DeviceInfo.isRapidRepeat()) {
                                    return;
                                }
                                timePicker.dismiss();
                            }
                        });
                        RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup_picker_date);
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // The old mode is read before the new one is set, so widths are
                                // reworked only on a real change.
                                boolean oldState = timePicker.isLunarCalendar();
                                boolean isLunar = checkedId == R.id.radioBtn_picker_date_lunar;
                                timePicker.setLunarCalendar(isLunar);

                                // Switching to lunar gives the year column weight 0.8 and the
                                // other columns 1.0. Switching back to solar gives 1.0 and 1.1.
                                if (oldState != isLunar) {
                                    //切换历法后重新调整各列宽度
                                    applyWeights(root, isLunar ? 0.8f : 1.0f, isLunar ? 1f : 1.1f);
                                }
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, true, false, false})
                .setLunarCalendar(false)
                .setTextColorCenter(ResourceUtil.getColor(R.color.text_orange));
        AppLogger.debug("EditHelper", "builder Set");
        // The click and radio handlers above read this field when they run. showTimePicker only
        // shows the picker once the field has been set here.
        timePicker = builder.build();
        AppLogger.debug("EditHelper", "builder build");
    }

    /**
     * Receives the deepest non-empty level chosen in the city picker.
     */
    public interface CityPickedListener {
        void onCityPicked(CityBean city);
    }


    private void initCityPicker() {
        cityPicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {

            @Override
            public void onOptionsChanged(int options1, int level) {
                // 3级联动，更新第二级或第三级的数据
                if (level == 1) {
                    // 加载二级数据
                    cities.clear();
                    // cities is cleared before the range check, so an out-of-range index leaves
                    // the second level empty.
                    if (options1 < 0 || options1 >= provinces.size()) {
                        return;
                    }
                    CityBean cityBean = provinces.get(options1);
                    // When isProvinceInvalid is true for the chosen province, the city level stays
                    // empty.
                    if (cityBean.isProvinceInvalid()) {
                        return;
                    }
                    ArrayList<CityBean> temp = CityDatabase.getInstance().getCityList(cityBean);
                    cities.addAll(temp);
                } else if (level == 2) {
                    // 加载三级数据
                    districts.clear();
                    // districts is cleared first, so an out-of-range city index leaves the third
                    // level empty.
                    if (options1 < 0 || options1 >= cities.size()) {
                        return;
                    }
                    CityBean cityBean = cities.get(options1);
                    // The same isProvinceInvalid check is applied to the chosen city before
                    // districts are loaded.
                    if (cityBean.isProvinceInvalid()) {
                        return;
                    }
                    ArrayList<CityBean> temp = CityDatabase.getInstance().getAreaList(cityBean);
                    districts.addAll(temp);
                }
            }

            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                CityBean city;
                // Picks from the deepest level that has entries. With districts empty but cities
                // filled, option2 indexes cities; with both empty, option1 indexes provinces.
                if (!CollectionUtils.isEmpty(districts)) {
                    city = districts.get(option3);
                } else if (!CollectionUtils.isEmpty(cities)) {
                    city = cities.get(option2);
                } else {
                    city = provinces.get(option1);
                }

                // cityListener is read at selection time, so it may be set at any point before the
                // user confirms.
                if (cityListener != null) {
                    cityListener.onCityPicked(city);
                }
            }
        }).setTitleText("城市选择")
                .setSubmitColor(ResourceUtil.getColor(R.color.text_orange))
                .setCancelColor(ResourceUtil.getColor(R.color.text_black_333))
                .setTitleSize(24)
                .build();

        // Loads the lists and preset indexes for selectedCity before the picker is first shown.
        syncCityPickerSelection();
    }

    private void syncCityPickerSelection() {
        // With no usable selection, the picker gets the lists as they stand and no preset
        // position.
        if (selectedCity == null || selectedCity.isProvinceInvalid()) {
            cityPicker.setNPicker(provinces, cities, districts);
            return;
        }

        // Both lists are cleared so that the lookups below start from empty lists.
        cities.clear();
        districts.clear();

        // 定位已选城市在各级列表中的位置，找不到时为0
        int provinceOption = 0;
        int cityOption = 0;
        int districtOption = 0;

        // Province, city and district are matched by provinceCode, cityCode and areaCode in turn,
        // and the search goes only as deep as selectedCity.type requires. For example, a district
        // at province 3, city 2 and area 5 yields options (3, 2, 5), while a city selection stops
        // after the city match and yields (3, 2, 0).
        for (int i = 0; i < provinces.size(); i++) {
            CityBean cityBean = provinces.get(i);
            if (cityBean.provinceCode != selectedCity.provinceCode) {
                continue;
            }
            provinceOption = i;

            if (selectedCity.type == CityBean.TYPE_PROVINCE) {
                break;
            }

            // Cities are loaded only for the matching province, and districts stay empty unless a
            // district is being located.
            cities.addAll(CityDatabase.getInstance().getCityList(cityBean));

            for (int j = 0; j < cities.size(); j++) {
                CityBean city = cities.get(j);
                if (city.cityCode != selectedCity.cityCode) {
                    continue;
                }
                cityOption = j;

                if (selectedCity.type == CityBean.TYPE_CITY) {
                    break;
                }

                districts.addAll(CityDatabase.getInstance().getAreaList(city));

                for (int k = 0; k < districts.size(); k++) {
                    if (districts.get(k).areaCode == selectedCity.areaCode) {
                        districtOption = k;
                        break;
                    }
                }

                // Only the first matching city is used.
                break;
            }
            // The outer loop ends at the first matching province whether or not a city matched. A
            // province code that matches nothing leaves all three options at 0 and the lower lists
            // empty.
            break;
        }

        // The lists are set before setSelectOptions so that the indexes point into these lists.
        cityPicker.setNPicker(provinces, cities, districts);
        cityPicker.setSelectOptions(provinceOption, cityOption, districtOption);
    }

    /**
     * contains relies on CityBean equality, so repeated calls add no second copy. The inserted
     * entry shifts every other province down by one position.
     */
    private void addDefaultCity() {
        if (!provinces.contains(CityBean.forType(CityBean.TYPE_PROVINCE))) {
            provinces.add(0, CityBean.forType(CityBean.TYPE_PROVINCE));
        }

    }

    /**
     * Does nothing until the constructor's posted step has built the picker.
     */
    public void showTimePicker() {
        if (timePicker != null) {
            timePicker.show();
        }
    }

    /**
     * A null contacts keeps the previous selectedCity but still resets birthTime.
     */
    public void setContacts(Contacts contacts) {
        if (contacts != null) {
            selectedCity = contacts.getCity();
        }

        if (contacts != null && contacts.hasBirthday()) {
            birthTime = contacts.getTime();
        } else {
            // Without a birthday, the preset is the current moment moved back 18 years through the
            // deprecated Date year accessors, which count years from 1900.
            Date now = new Date();
            now.setYear(now.getYear() - 18);
            birthTime = now.getTime();
        }
        AppLogger.debug("setContacts: " + contacts);
    }

    public void setCityListener(CityPickedListener cityListener) {
        this.cityListener = cityListener;
    }

    /**
     * Must be called before the time picker is built, because initTimePicker captures the listener
     * at that point.
     */
    public void setTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public void showCityPicker() {
        if (cityPicker != null) {
            cityPicker.show();
        }
    }
}
