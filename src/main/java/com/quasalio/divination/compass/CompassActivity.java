/*
 * Compass screen: the device orientation sensor drives a rotating compass image and a text readout
 * of the heading. Five god buttons each mark one direction icon on the compass and show its
 * description. The optional "gods" intent extra is a bit mask that picks which god is preselected
 * once layout is done; any value other than all five bits hides the button row. After that
 * preselection, the recommended items from the active config are loaded. onResume refreshes the
 * date line, applies the day stem and registers the sensor listener, which onStop removes.
 */
package com.quasalio.divination.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasalio.base.BaseActivity;
import com.quasalio.date.DateUtils;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.view.RecommendHolder;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;

import java.util.ArrayList;

public class CompassActivity extends BaseActivity implements SensorEventListener {
    private CompassView compassView;
    private TextView orientationView;
    private TextView dateView;
    private TextView contentView;
    private TextView caiView;
    private TextView fuView;
    private TextView xiView;
    private TextView yinView;
    private TextView yangView;
    private SensorManager sensorManager;
    /**
     * Last heading shown, in degrees; readings equal to it are skipped. Starts at 0.
     */
    private float azimuth;
    private RecommendHolder recommendHolder;

    /**
     * Shared by the five god buttons as a radio group that can be emptied. A tap toggles the
     * tapped button and clears the others. It then passes the matching god to showGod, or null
     * when the tap deselected the button.
     */
    private View.OnClickListener godClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setSelected(!view.isSelected());
            ArrayList<View> list = new ArrayList<>();
            list.add(caiView);
            list.add(fuView);
            list.add(xiView);
            list.add(yangView);
            list.add(yinView);

            for (View v : list) {
                if (v != view) {
                    v.setSelected(false);
                }
            }
            CompassView.God god = null;
            if (view.isSelected()) {
                if (view == caiView) {
                    god = CompassView.God.CAI;
                } else if (view == fuView) {
                    god = CompassView.God.FU;
                } else if (view == xiView) {
                    god = CompassView.God.XI;
                } else if (view == yangView) {
                    god = CompassView.God.YANG;
                } else if (view == yinView) {
                    god = CompassView.God.YIN;
                }
            }
            // On deselection the description text is left as it was; only the compass image goes
            // back to plain.
            if (god != null) {
                contentView.setText(god.getStrId());
            }
            compassView.showGod(god);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_activity);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);

        compassView = findViewById(R.id.compass_view);
        orientationView = findViewById(R.id.tv_compass_orientation);
        dateView = findViewById(R.id.tv_compass_date);
        contentView = findViewById(R.id.tv_compass_content);
        caiView = findViewById(R.id.tv_compass_god_cai);
        fuView = findViewById(R.id.tv_compass_god_fu);
        xiView = findViewById(R.id.tv_compass_god_xi);
        yangView = findViewById(R.id.tv_compass_god_yang);
        yinView = findViewById(R.id.tv_compass_god_yin);
        // Without the extra, the default 0x1F sets all five bits and keeps the button row. Any
        // other value hides the row; for example 0x04 hides it and preselects xi.
        final int gods = getIntent().getIntExtra("gods", 0x1F);
        if (gods != 0x1F) {
            findViewById(R.id.layout_compass_god_button).setVisibility(View.GONE);
        }

        AppLogger.debug(pageName, "gods: " + gods);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        caiView.setOnClickListener(godClickListener);
        xiView.setOnClickListener(godClickListener);
        fuView.setOnClickListener(godClickListener);
        yangView.setOnClickListener(godClickListener);
        yinView.setOnClickListener(godClickListener);
        EventReporter.reportEvent("COMPASS_SHOW");

        // Posted so it runs after layout. CompassView.showGod needs a measured width, or it falls
        // back to the plain compass image.
        caiView.post(new Runnable() {
            @Override
            public void run() {
                // gods is a bit mask: 0x10 cai, 8 fu, 4 xi, 2 yang, 1 yin
                if ((gods & 0x10) != 0) {
                    caiView.performClick();
                } else if ((gods & 8) != 0) {
                    fuView.performClick();
                } else if ((gods & 4) != 0) {
                    xiView.performClick();
                } else if (gods == 3) {
                    Contacts contacts = ContactsStore.getCurrentContacts();
                    if (contacts != null && contacts.getGender() == 0) {
                        yinView.performClick();
                    } else {
                        yangView.performClick();
                    }
                } else if ((gods & 2) != 0) {
                    yangView.performClick();
                } else if ((gods & 1) != 0) {
                    yinView.performClick();
                }
                loadRecommend();
            }
        });
    }

    /**
     * The recommend section is shown only when the active config has other-hot items; otherwise the
     * layout is left untouched.
     */
    private void loadRecommend() {
        AppConfig cfg = ConfigManager.getActiveConfig();
        if (cfg == null || CollectionUtils.isEmpty(cfg.getOtherHot())) {
            return;
        }

        View view = findViewById(R.id.layout_relational_recommend);
        // The recommend layout must contain the grid id that RecommendHolder looks up. It is made
        // visible here, though bind hides it again if getOtherHot is not an ArrayList.
        recommendHolder = new RecommendHolder(view);
        view.setVisibility(View.VISIBLE);
        ValueHolder valueHolder = new ValueHolder(0);
        valueHolder.payload = cfg.getOtherHot();
        recommendHolder.bind(valueHolder);
    }

    /**
     * Splits the heading into eight 45-degree sectors centred on the compass points, with
     * boundaries at 22.5 + 45k degrees. For example, 100 is below 112.5 and gives 东, and 350 is at
     * least 337.5 and gives 北. Values below 0 fall into the first branch.
     */
    private String directionName(float angle) {
        if (angle < 45f / 2) {
            return "北";
        } else if (angle < 45 + 45f / 2) {
            return "东北";
        } else if (angle < 90 + 45f / 2) {
            return "东";
        } else if (angle < 135 + 45f / 2) {
            return "东南";
        } else if (angle < 180 + 45f / 2) {
            return "南";
        } else if (angle < 225 + 45f / 2) {
            return "西南";
        } else if (angle < 270 + 45f / 2) {
            return "西";
        } else if (angle < 315 + 45f / 2) {
            return "西北";
        } else {
            return "北";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The date is rebuilt on every resume, so returning to the screen on a later day shows the
        // current date. The same lunar date supplies the day stem name passed to StemDirections.
        SolarDate solarDate = new SolarDate(DateUtils.newCalendar());
        dateView.setText(getString(R.string.compass_date,
                LunarCalendar.formatLunarDate(solarDate.getLunarDate()),
                DateUtils.formatDate("yyyy年MM月dd日", solarDate.getMillis())));
        StemDirections.applyStem(solarDate.getLunarDate().getPillars().getDayGanName());
        // Registered here and unregistered in onStop, so readings arrive only between those two
        // calls.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event != null
                && event.sensor != null
                && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            if (CollectionUtils.isEmpty(event.values))
                return;
            // Identical readings are dropped. The displayed degree is the heading truncated to an
            // int, and CompassView applies its own filter that ignores changes of 1 degree or
            // less.
            if (event.values[0] == azimuth)
                return;
            azimuth = event.values[0];
            orientationView.setText(getString(R.string.compass_orientation, directionName(azimuth), (int)azimuth));
            compassView.setAzimuth(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
