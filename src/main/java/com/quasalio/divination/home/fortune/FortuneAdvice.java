/*
 * Fills a fortune report's advice section: from a birth FourPillars and a fortune label, it builds
 * highlighted Chinese text for four TextViews and wires two trigger views to open fixed web pages.
 * The constructor does all the work, in order. It looks up the views in the given layout and ranks
 * the five WuXing by the ratios array read back after WuXingStrength.dominantWuXing. It then calls
 * showWuXingAdvice with today's day pillar, showAccessoryAdvice with the strongest and weakest
 * elements, and showFortuneLuck with the label. Colored phrases come either from highlight or from
 * the inline bracket search, and both use the same color.
 */
package com.quasalio.divination.home.fortune;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.quasalio.date.FourPillars;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.bazi.WuXingStrength;
import com.quasalio.divination.bazi.model.JiaZi;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.data.WuXing;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

public class FortuneAdvice {
    /**
     * Each view is looked up once in the constructor; the two trigger views take clickListener,
     * and the other four only receive text.
     */
    private TextView wuxingView;
    private TextView peishiView;
    private TextView lingfuView;
    private TextView lingfuTriggerView;
    private TextView qiyuanView;
    private TextView qiyuanTriggerView;

    /**
     * Shared by both trigger views. Taps that DeviceInfo.isRapidRepeat() flags are dropped, then
     * the view id picks which fixed web page DivinationRouter opens, with an empty second
     * argument; any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(DeviceInfo.isRapidRepeat()) return;
            if(v.getId() == R.id.tv_fortune_report_advice_lingfu_trigger) {
                DivinationRouter.openLink(v.getContext(), "https://api.app.example/h5/static/qyfu/", "");
            } else if (v.getId() == R.id.tv_fortune_report_advice_qiyuan_trigger) {
                DivinationRouter.openLink(v.getContext(), "https://api.app.example/h5/qychi", "");
            }
        }
    };

    /**
     * The layout must hold both trigger ids, since setOnClickListener is called on the lookup
     * results without a null check.
     */
    FortuneAdvice(View layout, FourPillars pillars, String fortune) {
        wuxingView = layout.findViewById(R.id.tv_fortune_report_advice_wuxing);
        peishiView = layout.findViewById(R.id.tv_fortune_report_advice_peishi);
        lingfuView = layout.findViewById(R.id.tv_fortune_report_advice_lingfu);
        lingfuTriggerView = layout.findViewById(R.id.tv_fortune_report_advice_lingfu_trigger);
        qiyuanView = layout.findViewById(R.id.tv_fortune_report_advice_qiyuan);
        qiyuanTriggerView = layout.findViewById(R.id.tv_fortune_report_advice_qiyuan_trigger);
        lingfuTriggerView.setOnClickListener(clickListener);
        qiyuanTriggerView.setOnClickListener(clickListener);

        float[] ratios = new float[5];
        // The returned index is the strong element. ratios is read afterwards as per-element
        // shares whose positions are passed to WuXing.fromIndex.
        int indexStrength = WuXingStrength.dominantWuXing(pillars, ratios);
        int indexWeak = 0;
        float min = ratios[0];
        // Scans for the smallest ratio. Only a strictly smaller value replaces min, so ties go to
        // the lower index: for example, {0.3, 0.1, 0.1, 0.2, 0.3} gives indexWeak 1.
        for(int i = 1; i < ratios.length; ++i) {
            if(ratios[i] < min) {
                min = ratios[i];
                indexWeak = i;
            }
        }
        WuXing wuxingS = WuXing.fromIndex(indexStrength);
        WuXing wuxingW = WuXing.fromIndex(indexWeak);

        // The day advice uses today's lunar day pillar, taken from the current clock rather than
        // from the birth pillars passed in.
        SolarDate date = new SolarDate(System.currentTimeMillis());
        showWuXingAdvice(wuxingS, date.getLunarDate().getPillars());
        showAccessoryAdvice(wuxingS, wuxingW);
        showFortuneLuck(fortune);
    }

    private void showWuXingAdvice(WuXing wuxingS, FourPillars pillars) {
        // The day's element comes from the NaYin of the JiaZi whose text matches today's day text.
        WuXing wuxingD = JiaZi.findByText(pillars.getDayText()).getNaYin().getWuXing();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("根据五行旺衰理论，命主八字五行属性为").append(highlight("【"+wuxingS.getName()+"】")).append("。");
        sb.append("今日为").append(pillars.getDayText()).append(highlight("【"+wuxingD.getName()+"】")).append("日。");
        // The phrase depends on how far wuxingD sits after wuxingS in index order mod 5: the same
        // index, +1, +2, +3, or otherwise +4. For example, with S at index 3 and D at 0, (3+2)%5 =
        // 0, so the +2 branch is taken.
        sb.append("从五行生旺来说，今日").append(highlight(wuxingD == wuxingS ? "命主五行合日建五行" :
                wuxingD.getIndex() == (wuxingS.getIndex() + 1)%5 ? "命主五行冲日建五行" :
                wuxingD.getIndex() == (wuxingS.getIndex() + 2)%5 ? "日建生旺命主五行" :
                wuxingD.getIndex() == (wuxingS.getIndex() + 3)%5 ? "命主五行为日建所泄" : "命主五行为日建所克"))
                .append("。\n今日可以请八字五行属");

        // 按命主五行与日建五行的相对位置选出推荐的五行
        Set<WuXing> wuxings = new HashSet<>();
        // The switch uses the opposite difference, S minus D, and adding 5 keeps it non-negative.
        // Offset 0 recommends S+3, offsets 1 to 3 recommend S+2, and offset 4, where D is S+1,
        // recommends both S+1 and S+3. For example, S 0 and D 1 give (0-1+5)%5 = 4, so indexes 1
        // and 3 are added.
        switch ((wuxingS.getIndex() - wuxingD.getIndex() + 5)%5) {
            case 0:
                wuxings.add(WuXing.fromIndex((wuxingS.getIndex() + 3)%5));
                break;
            case 1:
            case 2:
            case 3:
                wuxings.add(WuXing.fromIndex((wuxingS.getIndex() + 2)%5));
                break;
            default:
                wuxings.add(WuXing.fromIndex((wuxingS.getIndex() + 1) % 5));
                wuxings.add(WuXing.fromIndex((wuxingS.getIndex() + 3)%5));
                break;
        }
        StringBuilder helpWxSb = new StringBuilder();
        for (WuXing item : wuxings) {
            // The separator is added only once the builder already holds a name, so one element
            // yields no separator and two yield one; the order follows the HashSet's iteration.
            if(!TextUtils.isEmpty(helpWxSb)) helpWxSb.append("、");
            helpWxSb.append(item.getName());
        }
        // The same joined element names are highlighted twice in this sentence.
        sb.append(highlight(helpWxSb.toString()))
                .append("的朋友吃饭，他们今天可是你的贵人哦。多和他们接触，对你今日运势的提升会有帮助。而且在工作和事业上，今日与八字属")
                .append(highlight(helpWxSb.toString()))
                .append("的朋友合作，也会事半功倍。\n同时，今日遇到困难的话，也可以找属相为");
        // 推荐五行对应的生肖
        helpWxSb = new StringBuilder();
        // Iterates the same set again, mapping each element to its zodiac animals; any element
        // other than JIN, MU, TU and HUO takes the last group.
        for(WuXing item : wuxings) {
            if(!TextUtils.isEmpty(helpWxSb)) helpWxSb.append("、");
            helpWxSb.append(
                    item== WuXing.JIN ? "猴、鸡" :
                            item == WuXing.MU ? "虎、兔" :
                                    item == WuXing.TU ? "牛、龙、羊、狗" :
                                            item == WuXing.HUO ? "蛇、马" : "鼠、猪"
            );
        }
        sb.append(highlight(helpWxSb.toString()))
                .append("的朋友帮助，相信一定能顺利度过难关。");

        wuxingView.setText(sb);
    }

    private void showAccessoryAdvice(WuXing wuxingS, WuXing wuxingW) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("根据五行旺衰理论，命主的八字中，五行")
                .append(highlight(wuxingS.getName()))
                .append("旺、")
                .append(highlight(wuxingW.getName()))
                .append("弱，日常可以佩戴五行属性为")
                .append(highlight(wuxingW.getName()))
                .append("的配饰，来平衡自身的五行属性。");

        sb.append("推荐材质五行为")
                .append(highlight(wuxingW.getName()));
        sb.append("的配饰，比如");

        // The branch on the weak element sets all three strings. Every value other than MU, TU,
        // SHUI and JIN falls to the last branch, so none of them stays null.
        String cailiao = null;
        String colors = null;
        String cailiaoC = null;
        if(wuxingW == WuXing.MU) {
            cailiao = "沉香、紫檀、楠木、菩提子、琥珀";
            colors = "绿色、青色";
            cailiaoC = "绿色翡翠、绿幽灵水晶、绿玛瑙";
        } else if (wuxingW == WuXing.TU) {
            cailiao = "翡翠、玉石、钻石、玛瑙";
            colors = "黄色、咖啡色、褐色";
            cailiaoC = "黄水晶、黄宝石、茶色水晶、黄碧玺、黄玛瑙";
        } else if (wuxingW == WuXing.SHUI) {
            cailiao = "珊瑚、珍珠";
            colors = "黑色、蓝色、灰色";
            cailiaoC = "黑曜石、海蓝宝、黑水晶、黑幽灵、黑色碧玺";
        } else if (wuxingW == WuXing.JIN) {
            cailiao = "黄金、铂金、银";
            colors = "白色、金色、银色";
            cailiaoC = "白幽灵水晶、白色玛瑙、白色碧玺、白色水晶";
        } else {
            cailiao = "红宝石、珊瑚";
            colors = "红色、橙色、紫色";
            cailiaoC = "红宝石，红玛瑙、红纹石、红发晶、紫水晶";
        }
        // Only the material list is wrapped in brackets; the colors and gem list that follow are
        // highlighted without them.
        sb.append(highlight("【"+cailiao+"】"));
        sb.append("饰品。也可佩戴");
        sb.append(highlight(colors));
        sb.append("的配饰、比如");
        sb.append(highlight(cailiaoC));
        sb.append("等饰品。");

        peishiView.setText(sb);
    }

    private void showFortuneLuck(String fortune) {
        String lingfuIntro = null;
        String qiyuanIntro = null;
        // The fortune label picks both intros; any label not equal to one of the four compared
        // values gets the last pair.
        if(StringUtil.isEqual(fortune, "大吉")) {
            lingfuIntro = "今日运势总体表现极佳，遇事要多冷静，注意小人妨害。如遇到有人作梗，可携带【小人退散符】，以确保事业、生活和感情顺风顺水。\n";
            qiyuanIntro = "总体运势很好，做事虽然顺风顺水，但也承受着巨大的压力，苦于得不到大家的理解。";
        } else if(StringUtil.isEqual(fortune, "大凶")) {
            lingfuIntro = "今日运势总体表现欠佳，做事困难重重。不但壮志难酬，甚至可能会陷入更险恶的境地。携带【时来运转符】，可以尽快让运气好转的起来，而且对感情、日常生活、工作事业方面也都会有所帮助。\n";
            qiyuanIntro = "虽然运势不佳，谋事不利，还得不到理解。看着事情持续恶化下去，有种力不从心的感觉。其实跳出现在的条条框框后，回头再来看，事情远远没有想象的那么糟糕。";
        } else if(StringUtil.isEqual(fortune, "平")) {
            lingfuIntro = "今日运势总体表现平淡无奇，适合认真思考和筹划下一阶段做事的计划，也适合自我充电来提升个人能力。可携带【化解结怨符】来化解过往的恩怨，为接下来的事情打下良好的人际关系。\n";
            qiyuanIntro = "平淡无奇也是蛮尴尬的一种状态。相信只要脚踏实地，不焦虑、不嫉妒，努力做事就能得到回报。";
        } else if(StringUtil.isEqual(fortune, "凶")) {
            lingfuIntro = "今日运势总体表现一般，做事多有阻碍，个人也可能感到力不从心。可携带【遇贵人符】来争取获得上司、领导、同事和朋友的支持与帮助。\n";
            qiyuanIntro = "环境对自己并不有利，做事很容易遇到障碍。心情不舒畅的时候，总有一些人和事，是不愿意立即下决心去面对和解决的。";
        } else {
            lingfuIntro = "今日运势总体表现很好，要多团结他人，谨慎行事，谨防乐极生悲、阴沟翻船。可携带【顺心如意符】，来确保事业、生活和感情顺风顺水。\n";
            qiyuanIntro = "平时的积累终于派上了用场，遇到有利的机会自然就可以更上一层楼。但竞争始终是存在的，要时刻保持警惕。";
        }

        SpannableStringBuilder sbLingfu = new SpannableStringBuilder();
        String msgLingfu = lingfuIntro + "可以同时请其他生活、感情、工作事业方面的灵符，以达到增财、旺运、兴事业的效果。";
        // Only the first bracketed name is colored. end searches from start, so it finds the
        // closing mark after it, and end+1 brings that mark into the span. Every lingfuIntro
        // chosen above holds one bracket pair, so this view always gets a span.
        int start = msgLingfu.indexOf("【");
        int end = msgLingfu.indexOf("】", start);
        sbLingfu.append(msgLingfu);
        // start >= 0 guards the no-bracket case, where indexOf returns -1 and setSpan would get a
        // bad range.
        if(end > start && start >= 0) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(0xd0, 0x38, 0x00));
            sbLingfu.setSpan(redSpan, start, end+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        lingfuView.setText(sbLingfu);

        SpannableStringBuilder sbQiyuan = new SpannableStringBuilder();
        String msgQiyuan = qiyuanIntro + "此刻只要静心祈愿，小小的放空一下自己，就一定会有意外的收获。";
        start = msgQiyuan.indexOf("【");
        end = msgQiyuan.indexOf("】", start);
        sbQiyuan.append(msgQiyuan);
        // Only qiyuanIntro can hold a 【 here, since the text after it is fixed. With no bracket
        // pair, no span is added.
        if(end > start && start >= 0) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(0xd0, 0x38, 0x00));
            sbQiyuan.setSpan(redSpan, start, end+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        qiyuanView.setText(sbQiyuan);
    }

    /**
     * Wraps msg in its own builder with one color span over its whole length. INCLUSIVE_EXCLUSIVE
     * keeps text appended after it in the caller's builder from taking the color.
     */
    private SpannableStringBuilder highlight(String msg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0xd0, 0x38, 0x00));
        ssb.setSpan(span, 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
