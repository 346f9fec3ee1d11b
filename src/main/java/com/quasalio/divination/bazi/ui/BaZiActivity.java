/*
 * Shows the current contact's chart on one scrolling page made of three sections, each filled from
 * the same Contacts object. A three-tab bar and the scroll position drive each other. Picking a
 * tab scrolls to that section's top offset, and scrolling across a section boundary moves the tab
 * indicator. The eye icon and the birthday text share one toggle that switches between a
 * placeholder and the formatted birth date.
 */
package com.quasalio.divination.bazi.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalio.base.BaseActivity;
import com.quasalio.date.LunarDate;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.order.TabIndicator;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;

import java.util.Locale;

public class BaZiActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private NestedScrollView scrollView;
    private ImageView eyeIcon;
    private TextView birthdayText;
    private TextView nameText;

    /**
     * Built from the contact's time as the last step of onCreate and read only by onClick.
     */
    private SolarDate birthDate;
    private Contacts contact;

    private MingPanSection chartView;
    private WuXingSection elementsView;
    private MingGongSection palaceView;

    /**
     * Tab positions 0, 1 and 2 map to the chart, elements and palace sections. The indicator moves
     * only when a scroll step crosses a section top, which it detects by comparing the old and new
     * positions against both tops.
     */
    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The tops are read on every event, so offsets that change after the sections are
            // updated are still honoured.
            int elementsTop = elementsView.getTopOffset();
            int palaceTop = palaceView.getTopOffset();
            // Scrolling up: with elementsTop 800 and palaceTop 1600, a move from 850 to 790
            // crosses 800 and selects tab 0. Any move that stays at or above palaceTop changes
            // nothing.
            if (oldScrollY > scrollY) {
                if (scrollY < palaceTop) {
                    if (scrollY < elementsTop) {
                        if (oldScrollY >= elementsTop) {
                            // setScrollPosition moves only the indicator and does not select the
                            // tab, so onTabSelected does not fire and the scroll is not
                            // interrupted.
                            tabLayout.setScrollPosition(0, 0.0f, true);
                        }
                    } else {
                        if (oldScrollY >= palaceTop) {
                            tabLayout.setScrollPosition(1, 0.0f, true);
                        }
                    }
                }
            } else if (oldScrollY < scrollY) {
                if (scrollY >= elementsTop) {
                    if (scrollY < palaceTop) {
                        if (oldScrollY < elementsTop) {
                            tabLayout.setScrollPosition(1, 0.0f, true);
                        }
                    } else {
                        if (oldScrollY < palaceTop) {
                            tabLayout.setScrollPosition(2, 0.0f, true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Both onTabSelected and onTabReselected scroll to the top of the section matching the tab position, and the latter first moves
     * the indicator there. Positions outside 0..2 are ignored.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int target;
            switch (tab.getPosition()) {
                case 0:
                    target = chartView.getTopOffset();
                    scrollView.scrollTo(0, target);
                    break;

                case 1:
                    target = elementsView.getTopOffset();
                    scrollView.scrollTo(0, target);
                    break;

                case 2:
                    target = palaceView.getTopOffset();
                    scrollView.scrollTo(0, target);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselection happens when the tapped tab is still the selected one even though
            // scrolling has moved the indicator elsewhere, so the indicator is put back on the tab
            // before scrolling.
            tabLayout.setScrollPosition(tab.getPosition(), 0.0f, true);
            int target;
            switch (tab.getPosition()) {
                case 0:
                    target = chartView.getTopOffset();
                    scrollView.scrollTo(0, target);
                    break;

                case 1:
                    target = elementsView.getTopOffset();
                    scrollView.scrollTo(0, target);
                    break;

                case 2:
                    target = palaceView.getTopOffset();
                    scrollView.scrollTo(0, target);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Each tab carries a TabIndicator with an 80dp line. Its layout params are set after the tab
     * is added, so the view fills the tab in both directions.
     */
    private void addTab(String title) {
        TabIndicator indicator = new TabIndicator(this);
        indicator.setText(title);
        indicator.setBackground(getResources().getDrawable(R.drawable.tab_item_bg_selector));
        indicator.setLineWidth(DensityUtil.dp2px(80f));
        tabLayout.addTab(tabLayout.newTab().setCustomView(indicator));
        indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }


    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped.
        if (DeviceInfo.isRapidRepeat()) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_baZi_eye:
            case R.id.tv_baZi_birthday:
                // Both views flip the same selected state. When the state is selected the date is
                // shown, otherwise the placeholder.
                eyeIcon.setSelected(!eyeIcon.isSelected());
                String text = null;
                if (eyeIcon.isSelected() && contact != null) {
                    // Reads birthDate, which onCreate assigns last, so it must stay assigned before
                    // any click can reach here.
                    LunarDate lunar = birthDate.getLunarDate();
                    // Locale.CHINA fixes the digit formatting. Year 1990, month 5, day 3 and hour
                    // 14 give "1990年5月3日14时（属" followed by the lunar zodiac and "）".
                    text = String.format(Locale.CHINA, "%1$d年%2$d月%3$d日%4$d时（属%5$s）",
                            birthDate.getYear(), birthDate.getMonth(), birthDate.getDay(), birthDate.getHour(), lunar.zodiac);
                    birthdayText.setText(text);
                } else {
                    birthdayText.setText(R.string.title_bar_birthday_holder);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bazi_activity);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);

        tabLayout = findViewById(R.id.tabLayout_bazi);
        scrollView = findViewById(R.id.nestedScrollView_baZi);
        eyeIcon = findViewById(R.id.img_baZi_eye);
        birthdayText = findViewById(R.id.tv_baZi_birthday);
        nameText = findViewById(R.id.tv_baZi_name);

        chartView = new MingPanSection(this);
        elementsView = new WuXingSection(this);
        palaceView = new MingGongSection(this);

        // A blank Contacts is used when none is current, so contact is never null after this and
        // the sections and birthDate below can read it.
        contact = ContactsStore.getCurrentContacts();
        if (contact == null) {
            contact = new Contacts();
        }

        nameText.setText(contact.getName());
        chartView.update(contact);
        elementsView.update(contact);
        palaceView.update(contact);

        birthdayText.setText(R.string.title_bar_birthday_holder);
        birthdayText.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        // The icon starts unselected to match the placeholder text set just above.
        eyeIcon.setSelected(false);

        scrollView.setOnScrollChangeListener(scrollListener);

        addTab("专业命盘");
        addTab("八字五行");
        addTab("八字命宫");
        // The listener is added after the tabs exist, so the automatic selection of the first tab
        // during addTab does not trigger a scroll.
        tabLayout.addOnTabSelectedListener(tabListener);

        birthDate = new SolarDate(contact.getTime());
    }
}
