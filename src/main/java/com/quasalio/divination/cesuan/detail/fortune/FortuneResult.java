/*
 * Turns the server's Baiyuan protobuf responses into an ordered list of DivinationDetailModel rows
 * for the fortune list. Each static parse returns null when the response is null or has no usable
 * items, and the fortune jobs pass that null on as their result. The last row usually starts
 * expanded; the exceptions are noted at each parse.
 */
package com.quasalio.divination.cesuan.detail.fortune;

import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.DivinationDetailModel;
import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.divination.db.TrigramDatabase;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FortuneResult {
    private ArrayList<DivinationDetailModel> items = new ArrayList<>();

    public FortuneResult() {
    }

    public ArrayList<DivinationDetailModel> getItems() {
        return items;
    }

    /**
     * The month report is always five rows. First comes an overview built from the hexagram bits,
     * with details loaded from TrigramDatabase before it is set. Then come career, wealth, emotion
     * and luck advice, and only the last of these starts expanded.
     */
    public static FortuneResult parseMonth(Baiyuan.FortuneReport monthResponse) {
        if (monthResponse == null) {
            return null;
        }

        FortuneResult result = new FortuneResult();
        DivinationDetailModel model = new DivinationDetailModel();
        Hexagram hexa = Hexagram.fromBits(monthResponse.getHexagramBits());
        TrigramDatabase.loadDetail(hexa);
        model.setData(hexa);
        model.setDateText("总评");
        model.setTitle(monthResponse.getTitle());
        model.setSubtitle(monthResponse.getSubtitle());
        result.items.add(model);

        model = new DivinationDetailModel();
        model.setDateText("事业");
        model.setColorRes(R.drawable.gua_circle_bg_white);
        model.setIconRes(R.drawable.icon_career_list);
        model.setSubtitle(monthResponse.getCareer());
        result.items.add(model);

        model = new DivinationDetailModel();
        model.setIconRes(R.drawable.icon_caiyun_list);
        model.setColorRes(R.drawable.gua_circle_bg_white);
        model.setDateText("财运");
        model.setSubtitle(monthResponse.getWealth());
        result.items.add(model);

        model = new DivinationDetailModel();
        model.setDateText("感情");
        model.setIconRes(R.drawable.icon_emotion_list);
        model.setColorRes(R.drawable.gua_circle_bg_white);
        model.setSubtitle(monthResponse.getEmotion());
        result.items.add(model);

        model = new DivinationDetailModel();
        model.setDateText("开运转运");
        model.setExpanded(true);
        model.setColorRes(R.drawable.gua_circle_bg_white);
        model.setIconRes(R.drawable.icon_taiji_list);
        model.setSubtitle(monthResponse.getLuckAdvice());
        result.items.add(model);

        return result;
    }

    public static FortuneResult parseTenYear(Baiyuan.TenYearFortuneResponse response) {
        // Ten-year rows come one per item. Items that fromDateRange cannot convert are skipped,
        // and the last kept row starts expanded.
        if (response == null || CollectionUtils.isEmpty(response.getItemsList())) {
            return null;
        }

        FortuneResult result = new FortuneResult();
        for (int i = 0; i < response.getItemsCount(); ++i) {
            DivinationDetailModel model = DivinationDetailModel.fromDateRange(response.getItems(i));
            if (model != null) {
                result.items.add(model);
            }
        }

        result.items.get(result.items.size() - 1).setExpanded(true);

        return result;
    }

    public static FortuneResult parseYear(Baiyuan.YearFortuneResponse response) {
        if (response == null || CollectionUtils.isEmpty(response.getItemsList())) {
            return null;
        }

        List<Baiyuan.YearFortuneItem> items = response.getItemsList();
        FortuneResult result = new FortuneResult();
        // The first year item becomes the 年运 overview and must convert, or the whole result is
        // null. A single-item response returns before anything is expanded. With more items,
        // unconvertible later ones are skipped; if all of them are skipped, the overview is the
        // last row and gets expanded.
        DivinationDetailModel model = DivinationDetailModel.fromLunarRange(items.get(0));
        if (model == null) {
            return null;
        }

        model.setDateText("年运");
        result.items.add(model);
        if (items.size() <= 1) {
            return result;
        }

        for (int i = 1; i < items.size(); ++i) {
            model = DivinationDetailModel.fromLunarRange(items.get(i));
            if (model != null) {
                result.items.add(model);
            }
        }

        result.items.get(result.items.size() - 1).setExpanded(true);

        return result;
    }

    public static FortuneResult parseLifetime(Baiyuan.InnateFortuneResponse response) {
        // The lifetime parse also requires the response's valid flag.
        if (response == null || CollectionUtils.isEmpty(response.getItemsList())
                || !response.getValid()) {
            return null;
        }

        FortuneResult result = new FortuneResult();
        List<Baiyuan.AgeFortuneItem> items = response.getItemsList();
        // The summary row comes from the summary text and index. last tracks the most recent age
        // item that converted, so its start age can relabel the final row.
        DivinationDetailModel model = DivinationDetailModel.fromIndex(response.getSummary(),
                response.getIndex());
        Baiyuan.AgeFortuneItem last = null;
        if (model == null) {
            return null;
        }

        model.setDateText("先天运势");
        result.items.add(model);

        for (int i = 0; i < items.size(); ++i) {
            model = DivinationDetailModel.fromAge(items.get(i));
            if (model != null) {
                last = items.get(i);
                result.items.add(model);
            }
        }

        int size = result.items.size();
        // size is at least 1 here because of the summary row, so last decides the outcome. When no
        // age item converted, the summary stays unexpanded. Otherwise the final row reads, for
        // example, "60岁后" for a start age of 60.
        if (size > 0 && last != null) {
            model = result.items.get(size - 1);
            model.setExpanded(true);
            model.setDateText(last.getStartAge() + "岁后");
        }

        return result;
    }
}
