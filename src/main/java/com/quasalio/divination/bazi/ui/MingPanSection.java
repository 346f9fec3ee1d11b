/*
 * Renders the 命盘 grid of four pillars for a contact's birth time. update turns the record's
 * timestamp into a SolarDate and takes the FourPillars of its lunar date. For year, month, day and
 * hour it fills the stem and branch images, the 十神 labels, the hidden stems (藏干) and the 纳音 text.
 * Every ten-god label is computed against the day stem, so the day stem has no label view of its
 * own. The constructor also wires the detail text to open ShiShenActivity.
 */
package com.quasalio.divination.bazi.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.bazi.model.JiaZi;
import com.quasalio.divination.bazi.paipan.ShiShen;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.data.TianGan;
import com.quasalio.date.FourPillars;
import com.quasalio.date.SolarDate;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Date;

public class MingPanSection {
    private TextView titleView;
    private ImageView yearGanView, yearZhiView;
    private ImageView monthGanView, monthZhiView;
    private ImageView dayGanView, dayZhiView;
    private ImageView hourGanView, hourZhiView;
    private TextView yearGanShiShenView, monthGanShiShenView, hourGanShiShenView;
    private TextView yearZhiShiShenView, monthZhiShiShenView, dayZhiShiShenView, hourZhiShiShenView;
    private TextView yearCangGanView, monthCangGanView, dayCangGanView, hourCangGanView;
    private TextView yearNayinView, monthNayinView, dayNayinView, hourNayinView;
    private TextView shiShenDetailView;

    public MingPanSection(Activity activity) {
        titleView = activity.findViewById(R.id.tv_baZi_mingPan_title);
        yearGanView = activity.findViewById(R.id.img_baZi_year_Gan);
        yearZhiView = activity.findViewById(R.id.img_baZi_year_Zhi);
        monthGanView = activity.findViewById(R.id.img_baZi_month_Gan);
        monthZhiView = activity.findViewById(R.id.img_baZi_month_Zhi);
        dayGanView = activity.findViewById(R.id.img_baZi_day_Gan);
        dayZhiView = activity.findViewById(R.id.img_baZi_day_Zhi);
        hourGanView = activity.findViewById(R.id.img_baZi_hour_Gan);
        hourZhiView = activity.findViewById(R.id.img_baZi_hour_Zhi);
        yearGanShiShenView = activity.findViewById(R.id.tv_baZi_year_gan_shiShen);
        monthGanShiShenView = activity.findViewById(R.id.tv_baZi_month_gan_shiShen);
        hourGanShiShenView = activity.findViewById(R.id.tv_baZi_hour_gan_shiShen);
        yearZhiShiShenView = activity.findViewById(R.id.tv_baZi_year_zhi_shiShen);
        monthZhiShiShenView = activity.findViewById(R.id.tv_baZi_month_zhi_shiShen);
        dayZhiShiShenView = activity.findViewById(R.id.tv_baZi_day_zhi_shiShen);
        hourZhiShiShenView = activity.findViewById(R.id.tv_baZi_hour_zhi_shiShen);
        yearCangGanView = activity.findViewById(R.id.tv_baZi_year_cangGan);
        monthCangGanView = activity.findViewById(R.id.tv_baZi_month_cangGan);
        dayCangGanView = activity.findViewById(R.id.tv_baZi_day_cangGan);
        hourCangGanView = activity.findViewById(R.id.tv_baZi_hour_cangGan);
        yearNayinView = activity.findViewById(R.id.tv_baZi_year_nayin);
        monthNayinView = activity.findViewById(R.id.tv_baZi_month_nayin);
        dayNayinView = activity.findViewById(R.id.tv_baZi_day_nayin);
        hourNayinView = activity.findViewById(R.id.tv_baZi_hour_nayin);
        shiShenDetailView = activity.findViewById(R.id.tv_baZi_shiShen_detail);
        // When DeviceInfo.isRapidRepeat() reports true, the click is dropped and no activity is
        // started.
        shiShenDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), ShiShenActivity.class);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Appends stem names in list order with no separator; an empty list gives an empty string. For
     * example, stems named "X" and "Y" give "XY".
     */
    private String joinGanNames(ArrayList<TianGan> gans) {
        StringBuilder stringBuilder = new StringBuilder();
        for (TianGan gan : gans) {
            stringBuilder.append(gan.getName());
        }
        return stringBuilder.toString();
    }

    /**
     * Title's top within its parent less dp2px(10). For example, 400 px minus a converted 30 px
     * gives 370.
     */
    public int getTopOffset() {
        return this.titleView.getTop() - DensityUtil.dp2px(10.0F);
    }

    /**
     * A null record is ignored. Unlike the 命宫 section, all work runs synchronously on the caller's
     * thread and writes views directly, so this must be called on the main thread.
     */
    public void update(Contacts record) {
        if (record == null) {
            return;
        }
        FourPillars pillars = new SolarDate(new Date(record.getTime())).getLunarDate().getPillars();
        // In each getShiShen call the day stem goes first as the reference and the stem being
        // labelled goes second.
        yearGanShiShenView.setText(ShiShen.getShiShen(pillars.getDayGan(), pillars.getYearGan()));
        monthGanShiShenView.setText(ShiShen.getShiShen(pillars.getDayGan(), pillars.getMonthGan()));
        hourGanShiShenView.setText(ShiShen.getShiShen(pillars.getDayGan(), pillars.getHourGan()));
        yearGanView.setImageResource(pillars.getYearGan().getResId());
        yearZhiView.setImageResource(pillars.getYearZhi().getResId());
        monthGanView.setImageResource(pillars.getMonthGan().getResId());
        monthZhiView.setImageResource(pillars.getMonthZhi().getResId());
        dayGanView.setImageResource(pillars.getDayGan().getResId());
        dayZhiView.setImageResource(pillars.getDayZhi().getResId());
        hourGanView.setImageResource(pillars.getHourGan().getResId());
        hourZhiView.setImageResource(pillars.getHourZhi().getResId());
        // Each branch's hidden-stem list is used twice. Its first element gives the branch's 十神
        // label, and the whole list, joined, gives the 藏干 text. Every list must hold at least one
        // stem, since get(0) is read unchecked.
        ArrayList<TianGan> yearCangGan = pillars.getYearZhi().getCangGanList();
        ArrayList<TianGan> monthCangGan = pillars.getMonthZhi().getCangGanList();
        ArrayList<TianGan> dayCangGan = pillars.getDayZhi().getCangGanList();
        ArrayList<TianGan> hourCangGan = pillars.getHourZhi().getCangGanList();
        yearZhiShiShenView.setText(ShiShen.getShiShen(pillars.getDayGan(), yearCangGan.get(0)));
        monthZhiShiShenView.setText(ShiShen.getShiShen(pillars.getDayGan(), monthCangGan.get(0)));
        dayZhiShiShenView.setText(ShiShen.getShiShen(pillars.getDayGan(), dayCangGan.get(0)));
        hourZhiShiShenView.setText(ShiShen.getShiShen(pillars.getDayGan(), hourCangGan.get(0)));
        yearCangGanView.setText(joinGanNames(yearCangGan));
        monthCangGanView.setText(joinGanNames(monthCangGan));
        dayCangGanView.setText(joinGanNames(dayCangGan));
        hourCangGanView.setText(joinGanNames(hourCangGan));
        // 纳音 depends on the stem–branch pair of each pillar, not on either one alone.
        yearNayinView.setText(JiaZi.lookupNaYin(pillars.getYearGan(), pillars.getYearZhi()));
        monthNayinView.setText(JiaZi.lookupNaYin(pillars.getMonthGan(), pillars.getMonthZhi()));
        dayNayinView.setText(JiaZi.lookupNaYin(pillars.getDayGan(), pillars.getDayZhi()));
        hourNayinView.setText(JiaZi.lookupNaYin(pillars.getHourGan(), pillars.getHourZhi()));
    }
}
