/*
 * Fills the 命宫 panel for a contact's birth time. update converts the record's timestamp to a
 * SolarDate and runs loadData as a background task. loadData reads the minggong.json asset,
 * computes the 命宫 branch with MingGongCalculator and finds the matching entry. It then posts
 * bindModel to the main thread, which writes the views. Views are looked up once in the
 * constructor, so the activity's layout must already be set when the section is built.
 */
package com.quasalio.divination.bazi.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.bazi.paipan.MingGongCalculator;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.data.DiZhi;
import com.quasalio.date.SolarDate;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MingGongSection {//命宫
    private TextView titleView;
    private TextView tagView1, tagView2, tagView3, tagView4;
    private MingGongView mingGongView;
    private TextView detailView, shortView, poemView, nameView;

    public MingGongSection(Activity activity) {
        titleView = activity.findViewById(R.id.tv_baZi_minggong_title);
        tagView1 = activity.findViewById(R.id.tv_baZi_minggong_lable_1);
        tagView2 = activity.findViewById(R.id.tv_baZi_minggong_lable_2);
        tagView3 = activity.findViewById(R.id.tv_baZi_minggong_lable_3);
        tagView4 = activity.findViewById(R.id.tv_baZi_minggong_lable_4);
        mingGongView = activity.findViewById(R.id.minggong_baZi);
        detailView = activity.findViewById(R.id.tv_baZi_minggong_detail);
        shortView = activity.findViewById(R.id.tv_baZi_minggong_short);
        poemView = activity.findViewById(R.id.tv_baZi_minggong_poem);
        nameView = activity.findViewById(R.id.tv_baZi_minggong_name);
    }

    /**
     * Runs off the main thread. Each early return (empty asset text, no "mg" array, empty array,
     * null 命宫) leaves the views untouched. IOException from the asset read and JSONException from
     * parsing propagate to the task in update.
     */
    private void loadData(SolarDate solarDate) throws IOException, JSONException {
        AppLogger.debug("MingGong", "initData: " + solarDate);
        String jsonStr = StringUtil.readStream(mingGongView.getContext().getAssets().open("minggong.json"));
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONArray jsonArray = jsonObject.optJSONArray("mg");
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        DiZhi mingGong = MingGongCalculator.getMingGong(solarDate);
        AppLogger.debug("MingGong", "mingGong: " + mingGong);
        if (mingGong == null) {
            return;
        }
        // Linear scan: the first entry whose name equals the computed branch's name wins and the
        // method returns at once. A later entry with the same name is never shown.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            MingGongModel model = MingGongModel.fromJson(item);
            AppLogger.debug("MingGong", "initData: " + item);
            if (model != null && StringUtil.isEqual(model.getName(), mingGong.getName())) {
                // Views may only be changed on the main thread, so binding is posted rather than
                // done on this worker thread.
                ThreadUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("MingGong", "setMingGongModel");
                        bindModel(model);
                    }
                });
                return;
            }
        }
    }

    /**
     * Must run on the main thread. Tags arrive as one string split on single whitespace
     * characters, so "a  b" yields an empty middle piece. With fewer than four pieces, all four
     * tag views keep their old text; pieces beyond the fourth are ignored.
     */
    private void bindModel(MingGongModel model) {
        nameView.setText("宫星：" + StringUtil.toStringSafe(model.getStar()));
        poemView.setText(StringUtil.wrapText(model.getPoem()));
        shortView.setText(StringUtil.toStringSafe(model.getShortText()));
        detailView.setText(StringUtil.toStringSafe(model.getDetail()));
        // The graphic changes only when the name resolves to a DiZhi; otherwise it keeps its
        // previous branch.
        DiZhi diZhi = DiZhi.findByName(model.getName());
        if (diZhi != null) {
            mingGongView.setDiZhi(diZhi);
        }
        String[] tags = StringUtil.toStringSafe(model.getTag()).split("\\s");
        if (tags.length >= 4) {
            tagView1.setText(tags[0]);
            tagView2.setText(tags[1]);
            tagView3.setText(tags[2]);
            tagView4.setText(tags[3]);
        }
        nameView.invalidate();
        poemView.invalidate();
        shortView.invalidate();
        detailView.invalidate();
        mingGongView.invalidate();
    }

    /**
     * Title's top within its parent less dp2px(10). For example, a top of 600 px and a converted
     * 30 px gives 570.
     */
    public int getTopOffset() {
        return this.titleView.getTop() - DensityUtil.dp2px(10.0F);
    }

    /**
     * A null record is ignored. Any Throwable from the background work is only logged, leaving the
     * panel as it was.
     */
    public void update(Contacts record) {
        if (record == null) {
            return;
        }
        SolarDate solarDate = new SolarDate(new Date(record.getTime()));
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("MingGong") {
            @Override
            public void run() {
                try {
                    loadData(solarDate);
                }catch (Throwable ex){
                    AppLogger.debug("MingGong", "initData:" + ex);
                }
            }
        });
    }
}
