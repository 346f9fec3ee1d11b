/*
 * Shows the 五行 balance of a contact's birth pillars. update computes per-element strengths with
 * WuXingStrength and draws them in the pie chart. It then names the dominant element and the
 * illnesses listed for it.
 */
package com.quasalio.divination.bazi.ui;

import android.app.Activity;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.bazi.WuXingStrength;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.data.WuXing;
import com.quasalio.date.FourPillars;
import com.quasalio.date.SolarDate;
import com.quasalio.util.DensityUtil;

import java.util.Date;

public class WuXingSection {
    /**
     * Indexed by the same element index that dominantWuXing returns and WuXing.fromIndex accepts,
     * so these five texts must follow that index order.
     */
    private String[] diseaseTexts = {
            "肾脏病、腰腿病、脑髓病，咽喉、生殖系统病等。",
            "心脏病、皮肤病、脑溢血等。",
            "气管炎、支气管炎、肩背病、鼻病、皮肤病等。",
            "肝胆疾病、脑病、眼病、筋骨病等。",
            "脾胃病、口齿病、肌肉疾病等。"
    };
    private TextView titleView;
    private PieChartView pieChartView;
    private TextView wuXingView, detailView;

    public WuXingSection(Activity activity) {
        titleView = activity.findViewById(R.id.tv_baZi_wuXing_title);
        pieChartView = activity.findViewById(R.id.pieCharView_baZi_wuxing);
        wuXingView = activity.findViewById(R.id.tv_baZi_wuxing);
        detailView = activity.findViewById(R.id.tv_baZi_wuxing_detail);
    }

    public int getTopOffset() {
        return this.titleView.getTop() - DensityUtil.dp2px(10.0F);
    }

    public void update(Contacts record) {
        if (record == null) {
            return;
        }
        FourPillars pillars = new SolarDate(new Date(record.getTime())).getLunarDate().getPillars();
        // dominantWuXing fills this five-slot array as a side effect and returns the winning
        // element's index.
        float[] strengths = new float[5];
        int dominant = WuXingStrength.dominantWuXing(pillars, strengths);
        String disease = diseaseTexts[dominant];
        WuXing wuXing = WuXing.fromIndex(dominant);
        // Values are passed in the fixed order 水, 木, 火, 土, 金, each picked by its element's own
        // index.
        pieChartView.setPercents(
                strengths[WuXing.SHUI.getIndex()],
                strengths[WuXing.MU.getIndex()],
                strengths[WuXing.HUO.getIndex()],
                strengths[WuXing.TU.getIndex()],
                strengths[WuXing.JIN.getIndex()]
        );
        // If fromIndex gives null, the chart is still updated but both labels keep their old text.
        if (wuXing != null) {
            wuXingView.setText(wuXing.getName());
            detailView.setText("易患" + disease);
        }
    }

}
