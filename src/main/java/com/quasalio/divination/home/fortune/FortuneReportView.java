/*
 * Fills FortuneReportActivity's report screen with one FortunePeriod. showReport inflates the
 * report stub, looks up the views, builds the advice section, adds three tabs, wires both
 * listeners and then binds the data. Tapping a tab scrolls to the top of its section, while
 * scrolling past a section top moves the tab indicator, which keeps the two in step.
 * createShareParams captures the whole scroll view for sharing. showReport must run first, because
 * every view field stays null until it does.
 */
package com.quasalio.divination.home.fortune;

import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.image.BitmapUtil;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.order.TabIndicator;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.date.SolarDate;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.StringUtil;

import java.util.Date;

/**
 * 算命报告显示 view，通过动态引入布局显示报告
 */
public class FortuneReportView {
    /**
     * The host activity, through which all view lookups and resource reads go.
     */
    private FortuneReportActivity activity;
    // 当前报告用户信息
    private Contacts contacts;
    //报告详情布局
    private TextView shortText, summaryText, careerText, treasureText, emotionText, adviceText;
    private ImageView scoreImage;
    private NestedScrollView scrollView;
    private FortuneChartLayout scoreChart;
    private TabLayout tabLayout;
    /**
     * The getTop() values of these containers serve both as scroll targets and as tab boundaries.
     */
    private LinearLayout summaryLayout, detailMainLayout, adviceLayout;

    /**
     * Only stores the references; no view is touched until showReport.
     */
    public FortuneReportView(FortuneReportActivity activity, Contacts contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }


    /**
     * 动态生成标签页
     *
     * @param text 标签页标题
     * */
    private void addTab(String text){
        // Each tab is a custom TabIndicator with the shared selector background and an indicator
        // line width of 80dp, converted to pixels.
        TabIndicator indicator = new TabIndicator(activity);
        indicator.setText(text);
        indicator.setBackground(activity.getResources().getDrawable(R.drawable.tab_item_bg_selector));
        indicator.setLineWidth(DensityUtil.dp2px(80.0F));
        tabLayout.addTab(tabLayout.newTab().setCustomView(indicator));

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(layoutParams);
    }

    /**
     * Short comment, summary and advice texts are always set, while the career, emotion and
     * treasure containers are hidden instead of shown blank when their text is empty.
     */
    private void bindReport(FortunePeriod fortunePeriod){
        //简评
        shortText.setText(fortunePeriod.getShortComment());
        //简述
        summaryText.setText(fortunePeriod.getDescription());
        //建议
        adviceText.setText(fortunePeriod.getAdvice());
        //事业，有内容才显示
        if (!TextUtils.isEmpty(fortunePeriod.getCareer())) {
            careerText.setText(fortunePeriod.getCareer());
        }else {
            // Hides the whole career container, not just its text view.
            activity.findViewById(R.id.layout_fortune_report_career).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(fortunePeriod.getEmotion())) {
            emotionText.setText(fortunePeriod.getEmotion());
        }else {
            activity.findViewById(R.id.layout_fortune_report_emotion).setVisibility(View.GONE);
        }
        //财富，有内容才显示
        if (!TextUtils.isEmpty(fortunePeriod.getTreasure())) {
            treasureText.setText(fortunePeriod.getTreasure());
        }else {
            activity.findViewById(R.id.layout_fortune_report_treasure).setVisibility(View.GONE);
        }


        //设置吉凶评级图片

        if (StringUtil.isEqual(fortunePeriod.getLuckLevel(), "大吉")){
            scoreImage.setImageResource(R.drawable.score_daji);
        }else if (StringUtil.isEqual(fortunePeriod.getLuckLevel(), "大凶")){
            scoreImage.setImageResource(R.drawable.score_qianjia);
        }else if (StringUtil.isEqual(fortunePeriod.getLuckLevel(), "平")){
            scoreImage.setImageResource(R.drawable.score_pingdan);
        }else if (StringUtil.isEqual(fortunePeriod.getLuckLevel(), "凶")){
            scoreImage.setImageResource(R.drawable.score_yiban);
        }else {
            scoreImage.setImageResource(R.drawable.score_xiaoji);
        }

        //设置所有评分
        scoreChart.setScores(fortunePeriod.getScoreSummary(),
                fortunePeriod.getScoreCareer(),
                fortunePeriod.getScoreWealth(),
                fortunePeriod.getScoreLove());
    }

    /**
     * 生成视图显示命盘详解
     * */
    public void showReport(FortunePeriod fortunePeriod){
        //生成视图
        ViewStub stub = (ViewStub) activity.findViewById(R.id.viewStub_report_detail);
        // The views looked up below live in the stub's layout, so inflation must come first;
        // afterwards the stub leaves the hierarchy, so showReport works only once per layout.
        stub.inflate();
        scrollView = (NestedScrollView) activity.findViewById(R.id.nestedScrollView_fortune);
        scoreImage = (ImageView) activity.findViewById(R.id.img_fortune_report_score);
        shortText = (TextView) activity.findViewById(R.id.tv_fortune_report_short);
        summaryText = (TextView) activity.findViewById(R.id.tv_fortune_report_summary);
        careerText = (TextView) activity.findViewById(R.id.tv_fortune_report_career);
        treasureText = (TextView) activity.findViewById(R.id.tv_fortune_report_treasure);
        emotionText = (TextView) activity.findViewById(R.id.tv_fortune_report_emotion);
        adviceText = (TextView) activity.findViewById(R.id.tv_fortune_report_advice);
        scoreChart = (FortuneChartLayout) activity.findViewById(R.id.fortune_report_score_chart);
        //tab所对应的页面
        tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout_fortune_report);
        detailMainLayout = (LinearLayout) activity.findViewById(R.id.layout_fortune_report_detail_main);
        summaryLayout = (LinearLayout) activity.findViewById(R.id.layout_fortune_report_summary);
        adviceLayout = (LinearLayout) activity.findViewById(R.id.layout_fortune_report_detail_advice);
        // contacts.getTime() is read as epoch milliseconds, and its pillars drive the advice
        // section.
        SolarDate solarDate = new SolarDate(new Date(contacts.getTime()));

        // Besides the pillars, the advice receives the period's luck level, the same string that
        // bindReport maps to an image.
        new FortuneAdvice(adviceLayout, solarDate.getLunarDate().getPillars(), fortunePeriod.getLuckLevel());

        //生成标签页
        addTab("运势");
        addTab("详解");
        addTab("建议");

        // Both listeners treat positions 0, 1 and 2 as summary, detail and advice, which relies on
        // the order of the addTab calls above.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // 滚动时同步标签的选中位置
        scrollView.setOnScrollChangeListener(scrollListener);

        // Binding comes last so that every view field is assigned before any text is set.
        bindReport(fortunePeriod);

    }


    /**
     * 截取整个滚动区域生成分享内容
     * */
    ShareInfo createShareParams(){
        // Captures the full scrollable content rather than only the visible part, passing gray_f5
        // as the color.
        Bitmap capturedBitmap = BitmapUtil
                .captureScrollView(scrollView, activity.getResources().getColor(R.color.gray_f5));
        //获得截屏后将图片分享
        ShareInfo sharedParams = new ShareInfo();
        //设置缩略图
        sharedParams.setThumbnail(capturedBitmap);
        //设置标题
        sharedParams.setTitle(
                activity.getString(R.string.fortune_report_title,
                        StringUtil.toStringSafe(contacts.getName())));
        // The share is marked ready only after the thumbnail, title and description are all set.
        sharedParams.setDescription(activity.getResources().getString(R.string.share_text));
        sharedParams.setReady(true);
        return sharedParams;
    }


    //根据滚动位置跨过的区块切换标签
    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        // Reacts only when a scroll crosses a section top, so a hand-picked tab is not overridden
        // while scrolling within a section. Example: with detailTop 600 and adviceTop 1400,
        // scrolling down from 580 to 620 selects tab 1, going from 620 to 700 changes nothing, and
        // scrolling up from 1410 to 1390 selects tab 1 again.
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                      int oldScrollX, int oldScrollY) {
            // The tops are read on every event, so any layout change after binding is picked up.
            int detailTop = detailMainLayout.getTop();
            int adviceTop = adviceLayout.getTop();

            //上滑
            if (oldScrollY > scrollY){
                //在详解之前
                if (scrollY < detailTop){
                    //从详解或之后滑过来
                    if (oldScrollY >= detailTop) {
                        // setScrollPosition moves the indicator without dispatching onTabSelected,
                        // so no scrollTo loop starts.
                        tabLayout.setScrollPosition(0, 0, true);
                    }
                    //在详解与建议之间
                }else if (scrollY < adviceTop){
                    //从建议界面滑过来
                    if (oldScrollY >= adviceTop){
                        tabLayout.setScrollPosition(1, 0, true);
                    }
                }
                //下滑
            }else if (oldScrollY < scrollY){
                //在建议以下
                if (scrollY >= adviceTop) {
                    //从建议之前滑过来
                    if (oldScrollY < adviceTop) {
                        // Going down, the advice check comes first, so a single jump from above
                        // detailTop to below adviceTop selects tab 2 directly.
                        tabLayout.setScrollPosition(2, 0, true);
                    }
                }else if(scrollY >= detailTop){
                    //从详解之前滑过来
                    if (oldScrollY < detailTop) {
                        tabLayout.setScrollPosition(1, 0, true);
                    }
                }
            }
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            // scrollTo jumps without animation and puts the section's top at the top of the
            // viewport.
            @Override public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:  scrollView.scrollTo(0, summaryLayout.getTop());      break;
                    case 1:  scrollView.scrollTo(0, detailMainLayout.getTop());     break;
                    case 2:  scrollView.scrollTo(0, adviceLayout.getTop());    break;
                    default: break;
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Same scrolling as onTabSelected, but the indicator is first moved back to this tab.
            @Override public void onTabReselected(TabLayout.Tab tab) {
                //再次选中时重新定位
                tabLayout.setScrollPosition(tab.getPosition(), 0, true);
                switch (tab.getPosition()){
                    case 0:
                        scrollView.scrollTo(0, summaryLayout.getTop());
                        break;
                    case 1:
                        scrollView.scrollTo(0, detailMainLayout.getTop());
                        break;
                    case 2:
                        scrollView.scrollTo(0, adviceLayout.getTop());
                        break;
                    default:
                        break;
                }

            }
    };

}
