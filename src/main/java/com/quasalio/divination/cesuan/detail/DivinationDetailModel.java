/*
 * Holds the display state of one hexagram card, built from protobuf fortune items by static
 * factories: title, subtitle, date line, background and icon resources, visibility and expansion.
 * Each factory resolves the Hexagram from a bit value and passes it to TrigramDatabase.loadDetail.
 * It takes the title and subtitle from the item's text and falls back to the hexagram's primary
 * name when the title is empty. The factories differ only in how the date line is made. They
 * return null for a missing item or text, so callers must check the result.
 */
package com.quasalio.divination.cesuan.detail;

import android.text.TextUtils;

import com.quasalio.divination.R;
import com.quasalio.divination.db.TrigramDatabase;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.date.DateUtils;
import com.quasalio.date.SolarDate;
import com.quasalio.util.ResourceUtil;

import java.util.Date;

public class DivinationDetailModel extends ValueHolder {
    /**
     * Background drawables; one is picked at random for each new model unless setColorRes replaces
     * it.
     */
    private static final int[] colorResArray = new int[]{
            R.drawable.gua_circle_bg_e1dae2,
            R.drawable.gua_circle_bg_e9d8be,
            R.drawable.gua_circle_bg_f0dad5,
    };
    private String title;
    private String subtitle;
    /**
     * Math.random() is in [0, 1), so times 3 and cast to int gives 0, 1 or 2; the % 3 leaves that
     * range unchanged.
     */
    private int colorRes = colorResArray[(int) (Math.random() * 3 % 3)];
    /**
     * Cards start visible and collapsed.
     */
    private boolean visible = true, expanded;
    private int iconRes;
    private Hexagram detail;
    private String dateText;

    /**
     * Code 0 is the ValueHolder code used by every factory below.
     */
    public DivinationDetailModel() {
        super(0);
    }

    public DivinationDetailModel(int code) {
        super(code);
    }

    public String getDateText() {
        return dateText;
    }

    /**
     * The index is used directly as the hexagram's bit value, and the item itself supplies the
     * text.
     */
    public static DivinationDetailModel fromIndex(Baiyuan.HexagramText item, int index) {
        if (item == null) {
            return null;
        }
        DivinationDetailModel model = new DivinationDetailModel();
        model.detail = Hexagram.fromBits(index);
        model.title = item.getTitle();
        TrigramDatabase.loadDetail(model.detail);
        if (TextUtils.isEmpty(model.title)) {
            model.title = model.detail.getPrimaryName();
        }
        model.subtitle = item.getSubtitle();
        return model;
    }

    public static DivinationDetailModel fromLunarRange(Baiyuan.YearFortuneItem item) {
        if (item == null || item.getText() == null) {
            return null;
        }
        DivinationDetailModel model = new DivinationDetailModel();
        model.detail = Hexagram.fromBits(item.getHexagramBits());
        model.title = item.getText().getTitle();
        TrigramDatabase.loadDetail(model.detail);
        if (TextUtils.isEmpty(model.title)) {
            model.title = model.detail.getPrimaryName();
        }
        model.subtitle = item.getText().getSubtitle();
        // With equal start and end times dateText stays null, so the card gets no date line.
        if (item.getStartTime() != item.getEndTime()) {
            //取区间中点所在的日期
            Date date = new Date(item.getStartTime() / 2 + item.getEndTime() / 2);
            SolarDate solarDate = new SolarDate(date);
            // The lunar year label comes from the midpoint date, while the month_range arguments
            // show the range's own start and end days.
            model.dateText = ResourceUtil.getString(R.string.month_range, solarDate.getLunarDate().getPillars().getYearText(),
                    DateUtils.formatDate("M月d日", item.getStartTime()), DateUtils.formatDate("M月d日", item.getEndTime()));

        }

        return model;
    }

    public static DivinationDetailModel fromAge(Baiyuan.AgeFortuneItem item) {
        if (item == null || item.getText() == null) {
            return null;
        }
        DivinationDetailModel model = new DivinationDetailModel();
        model.detail = Hexagram.fromBits(item.getHexagramBits());
        TrigramDatabase.loadDetail(model.detail);

        model.title = item.getText().getTitle();
        if (TextUtils.isEmpty(model.title)) {
            model.title = model.detail.getPrimaryName();
        }
        model.subtitle = item.getText().getSubtitle();
        // Gives text such as "20-29岁" for ages 20 and 29, with no date or lunar lookup.
        model.dateText = item.getStartAge() + "-" + item.getEndAge() + "岁";
        return model;
    }

    public static DivinationDetailModel fromDateRange(Baiyuan.YearFortuneItem item) {
        if (item == null || item.getText() == null) {
            return null;
        }

        DivinationDetailModel model = new DivinationDetailModel();
        model.detail = Hexagram.fromBits(item.getHexagramBits());
        TrigramDatabase.loadDetail(model.detail);
        model.title = item.getText().getTitle();
        if (TextUtils.isEmpty(model.title)) {
            model.title = model.detail.getPrimaryName();
        }
        model.subtitle = item.getText().getSubtitle();
        // Unlike fromLunarRange, the midpoint is used even when start equals end, so dateText is
        // always set.
        Date date = new Date(item.getStartTime() / 2 + item.getEndTime() / 2);
        SolarDate solarDate = new SolarDate(date);
        // Combines the Gregorian year of the midpoint with its lunar year label in full-width
        // parentheses.
        model.dateText = DateUtils.formatDate("yyyy年", date) + "（" + solarDate.getLunarDate().getPillars().getYearText() + "年）";
        return model;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Replaces the hexagram without loading it through TrigramDatabase or updating the title.
     */
    public void setData(Hexagram data) {
        this.detail = data;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public Hexagram getData() {
        return detail;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {

        return title;
    }


    public int getIconRes() {
        return iconRes;
    }


    public boolean isExpanded() {

        return expanded;
    }


    public int getColorRes() {
        return this.colorRes;
    }


    public boolean isVisible() {
        return this.visible;
    }
}
