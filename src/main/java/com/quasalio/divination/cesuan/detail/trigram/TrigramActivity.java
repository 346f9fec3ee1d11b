/*
 * Shows a six-line divination screen: it casts a hexagram, fetches a reading in two network steps,
 * and fills result cards, a reward block and optional recommendations. onCreate wires the views,
 * resolves the person and category from the intent, then starts loadResult. A successful first job
 * stores start and end times on the hexagram and chains loadTrigram, whose result feeds
 * showResult. While the presenter is still animating, the job callbacks leave trigramResult or
 * explainFailed for refreshRunnable to render later. Failures lead to a lazily inflated no-network
 * panel or to cards that offer a retry tap.
 */
package com.quasalio.divination.cesuan.detail.trigram;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.quasalio.base.BaseActivity;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.image.BitmapUtil;
import com.quasalio.divination.cesuan.detail.DivinationDetailModel;
import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.divination.cesuan.detail.view.DivinationDetailItemLayout;
import com.quasalio.divination.cesuan.detail.view.ListHeaderView;
import com.quasalio.divination.cesuan.detail.view.RecommendHolder;
import com.quasalio.divination.cesuan.detail.view.RewardHolder;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.db.TrigramDatabase;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.model.Type;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.divination.share.ShareDialog;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.divination.view.LoginLayout;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.util.Date;

public class TrigramActivity extends BaseActivity {
    private ProgressBar progressBar;
    private LoginLayout loginLayout;
    private TitleBar titleBar;
    private NestedScrollView scrollView;
    private ListHeaderView headerView;

    private TrigramViewHolder symbolView;
    private RewardHolder rewardView;
    private RecommendHolder recommendView;

    private DivinationDetailItemLayout currentItemLayout;
    private DivinationDetailItemLayout changeItemLayout;
    private DivinationDetailItemLayout adviceItemLayout;

    private Hexagram detail;
    private TrigramModel presenter;
    private Contacts user;
    private String title;

    /**
     * Category code from the intent, 3 when absent; it picks the header icon in initUser and,
     * through liuYao, the reward count and analytics label.
     */
    private int type;
    private Type.LiuYao liuYao;
    private ShareDialog shareDialog;
    private TrigramResult trigramResult;
    /**
     * True from the start of loadTrigram until its job reports back, so clickListener cannot start
     * a second explanation request meanwhile.
     */
    private boolean loading;
    /**
     * Set once an explanation request fails; it lets refreshRunnable render the retry cards even
     * though trigramResult is still null.
     */
    private boolean explainFailed;

    private View noNetworkLayout;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after the presenter's animation; shows a stored result, or the retry cards after
            // a failed explanation, only while the activity is alive.
            if ((trigramResult != null || explainFailed) && !isDestroyed() && !isFinishing()) {
                showResult(trigramResult);
            }
        }
    };

    /**
     * Shared by the three result cards and the presenter: a tap retries only the explanation, and
     * only when no result is held and no request is running, so the first job is not repeated.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DeviceInfo.isRapidRepeat()) {
                return;
            }

            if (trigramResult == null && !loading) {
                loadTrigram();
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trigram_activity);

        loginLayout = (LoginLayout) findViewById(R.id.layout_bottom_login);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);
        title = getIntent().getStringExtra("title");
        titleBar.setTitle(title);
        titleBar.setShareVisibility(View.GONE);

        scrollView = (NestedScrollView) findViewById(R.id.scrollview_liuyao);
        headerView = (ListHeaderView) findViewById(R.id.list_header_view);

        View trigramLayout = findViewById(R.id.layout_liuyao_symbol_view);
        symbolView = new TrigramViewHolder(trigramLayout);

        currentItemLayout = (DivinationDetailItemLayout) findViewById(R.id.divination_detail_item_current);
        changeItemLayout  = (DivinationDetailItemLayout) findViewById(R.id.divination_detail_item_change);
        adviceItemLayout  = (DivinationDetailItemLayout) findViewById(R.id.divination_detail_item_advice);

        // Absent types fall back to 3; Type.LiuYao.fromType maps the code to the value used for
        // reward counts and event reports.
        type     = getIntent().getIntExtra("type", 3);
        liuYao   = Type.LiuYao.fromType(type);

        if (!AccountMgr.isLoggedIn()) {
            loginLayout.bindAccount(this, "LiuYao", scrollView);
        }

        bindListeners();
        initUser();

        // The hexagram is cast locally before any request, and initUser must already have run
        // because LiuYaoJob in loadResult is built from this detail, the user and the type.
        detail = Hexagram.castHexagram();
        presenter = new TrigramModel(detail);

        loadResult();
        // The symbol view is bound at once so the lines can animate while the request runs; the
        // delayed action and click listener registered next are how the presenter reports the
        // animation's end and taps back here.
        symbolView.bind(presenter);
        presenter.setDelayedAction(refreshRunnable);
        presenter.setClickListener(clickListener);
    }

    /**
     * Trims the capture to the band from one third down the header to 15 dp below the reward
     * block's top. With a 300 px header and the reward block at 1200 px on a 3x screen, top is
     * 100, bottom is 1200 + 45 = 1245, and the crop is 1145 px high. rewardView is created only in
     * showResult, which also makes the share button visible, so the crop depends on that order.
     * The full capture is recycled when a new bitmap comes back; if createBitmap hands back the
     * source itself, null is returned and no thumbnail is set.
     */
    private Bitmap cropScreenshot(Bitmap screenshot) {
        if (screenshot == null || screenshot.isRecycled()) {
            return null;
        }

        int top = headerView.getHeight() / 3;
        int bottom = rewardView.itemView.getTop() + DensityUtil.dp2px(15.0F);
        int height = bottom - top;

        Bitmap target = Bitmap.createBitmap(screenshot, 0, top, screenshot.getWidth(), height);
        if (target != null && target != screenshot) {
            BitmapUtil.recycle(screenshot);
            return target;
        }
        return null;
    }

    /**
     * Builds the three cards from the hexagram text; when trigramResult is null every subtitle
     * carries the retry prompt, so a tap on any card reaches clickListener. It also reveals
     * sharing and the reward block, and adds recommendations only when the active config lists
     * other hot items. Each call creates a new RewardHolder for the same container.
     */
    private void showResult(TrigramResult trigramResult) {
        titleBar.setShareVisibility(View.VISIBLE);

        final DivinationDetailModel currentItem = new DivinationDetailModel(3);
        currentItem.setTitle(StringUtil.wrapText(presenter.getGua().getMainJx()));
        currentItem.setDateText("现状");
        currentItem.setSubtitle(trigramResult != null ? trigramResult.getBenGuaName() : "解卦失败，点击重试");
        currentItem.setVisible(false);
        currentItemLayout.setModel(currentItem);
        currentItemLayout.setVisibility(View.VISIBLE);

        final DivinationDetailModel changeItem = new DivinationDetailModel(3);
        changeItem.setTitle(StringUtil.wrapText(presenter.getGua().changed.getMainJx()));
        changeItem.setDateText("变化");
        changeItem.setVisible(false);
        changeItem.setSubtitle(trigramResult != null ? trigramResult.getChangeGuaName() : "解卦失败，点击重试");
        changeItemLayout.setModel(changeItem);
        changeItemLayout.setVisibility(View.VISIBLE);

        final DivinationDetailModel adviceItem = new DivinationDetailModel(3);
        adviceItem.setDateText("指南");
        adviceItem.setVisible(false);
        adviceItem.setSubtitle(trigramResult != null ? trigramResult.getSummary() : "解卦失败，点击重试");
        adviceItemLayout.setModel(adviceItem);
        adviceItemLayout.highlightDesc();
        adviceItemLayout.setVisibility(View.VISIBLE);

        loginLayout.showWithDelay(800);

        View container = findViewById(R.id.layout_reward_item);
        rewardView = new RewardHolder(container);
        // The reward is keyed by detail.time, which the first job's success replaced with the
        // result's end time.
        rewardView.setRewardId(detail.time);
        rewardView.setRewardCount(liuYao.getRewardCount());
        container.setVisibility(View.VISIBLE);

        // With no config or an empty hot list the method stops here and the recommendation block
        // stays hidden.
        AppConfig config = ConfigManager.getActiveConfig();
        if (config == null || CollectionUtils.isEmpty(config.getOtherHot())) {
            return;
        }

        View recommendContainer = findViewById(R.id.layout_relational_recommend);
        recommendView = new RecommendHolder(recommendContainer);
        recommendContainer.setVisibility(View.VISIBLE);
        ValueHolder holder = new ValueHolder(0);
        holder.payload = config.getOtherHot();
        recommendView.bind(holder);
    }

    /**
     * Inflates the stub only on the first failure and reuses the panel afterwards. A tap on it
     * reruns the whole loadResult chain, hides the panel and brings the progress bar back.
     */
    private void showNoNetwork() {
        if (noNetworkLayout == null) {
            //找到inflate点，填充空网络布局
            ViewStub stub = (ViewStub) findViewById(R.id.view_stub_no_net);
            stub.inflate();
            noNetworkLayout = findViewById(R.id.layout_no_network);
            noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceInfo.isRapidRepeat()) {
                        return;
                    }

                    loadResult();
                    noNetworkLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        changeItemLayout.setMainTextClickListener(clickListener);
        currentItemLayout.setMainTextClickListener(clickListener);
        adviceItemLayout.setMainTextClickListener(clickListener);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll offset is used directly as the alpha of white: 0 is transparent, 128
                // about half opaque, and 255 or more fully white, which also keeps argb within its
                // 0–255 range.
                if (scrollY >= 255) {
                    titleBar.setBackgroundColor(Color.WHITE);
                } else {
                    titleBar.setBackgroundColor(Color.argb(scrollY,255,255,255));
                }
            }
        });
        titleBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }

                // The dialog is created on first use and kept for later shares.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(TrigramActivity.this);
                }

                int color = getResources().getColor(R.color.gray_f5);
                // The capture is the whole scroll content drawn on the gray_f5 background;
                // cropScreenshot then cuts it down and may return null.
                Bitmap screenshot = BitmapUtil.captureScrollView(scrollView, color);

                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setTitle(user.getName() + "的" + title + "测算");
                shareInfo.setDescription(getString(R.string.share_text));
                shareInfo.setThumbnail(cropScreenshot(screenshot));
                shareInfo.setReady(true);

                shareDialog.setShareInfo(shareInfo);
                shareDialog.show();
            }
        });

    }

    /**
     * Picks the person from the intent extra, then the current contact, then an empty Contacts, so
     * later code uses user without null checks. The birthday stays empty unless hasBirthday is
     * true, in which case the stored time is turned into a lunar date string.
     */
    private void initUser() {
        user = getIntent().getParcelableExtra("user");
        if (user == null) {
            user = ContactsStore.getCurrentContacts();
            if (user == null) {
                user = new Contacts();
            }
        }

        String birthday = "";
        if (user.hasBirthday()) {
            birthday = LunarCalendar.formatLunarDate(new SolarDate(new Date(user.getTime())).getLunarDate());
        }

        ListHeaderView.HeaderModel model = new ListHeaderView.HeaderModel(1);
        model.title = user.getName();
        model.birthday = birthday;

        // Types 5, 9 and 1 get their own header icons; every other type, including the default 3,
        // uses icon_caishen.
        if (type == 5) {
            model.iconRes = R.drawable.icon_study_header;
        } else if (type == 9) {
            model.iconRes = R.drawable.icon_career_header;
        } else if (type == 1) {
            model.iconRes = R.drawable.icon_emotion_header;
        } else {
            model.iconRes = R.drawable.icon_caishen;
        }

        headerView.setModel(model);
    }

    /**
     * First of the two requests. onStart loads the database detail of both the cast hexagram and
     * its changed form. On success it copies the start time into the hexagram's date, turns on the
     * six gods, replaces detail.time with the end time and then chains loadTrigram, which needs
     * that time. Data of any other type is ignored and leaves the progress bar showing.
     */
    private void loadResult() {
        LiuYaoJob liuYaoJob = new LiuYaoJob(detail, user, type);
        liuYaoJob.addListener(new JobListener() {
            @Override public void onStart() {
                TrigramDatabase.loadDetail(detail);
                TrigramDatabase.loadDetail(detail.changed);
            }

            @Override public void onSuccess(Object data) {
                if (!(data instanceof TrigramResult)) {
                    return;
                }

                EventReporter.reportLiuYao("SUC", liuYao);
                EventReporter.reportEvent("CS_SUC");

                progressBar.setVisibility(View.GONE);

                TrigramResult trigramResult = (TrigramResult) data;
                SolarDate solarDate = new SolarDate(new Date(trigramResult.getStartTime()));
                detail.setDate(solarDate);
                presenter.setShowSixGods(true);
                detail.time = trigramResult.getEndTime();

                if (!presenter.isAnimating()) {
                    symbolView.bind(presenter);
                }

                loadTrigram();
            }

            // This path does not set explainFailed; recovery goes through the no-network panel
            // instead of the cards.
            @Override public void onFailure() {
                showNoNetwork();
                progressBar.setVisibility(View.GONE);
                EventReporter.reportEvent("CS_FAIL");
                EventReporter.reportLiuYao("FAIL", liuYao);
            }
        });
        ThreadUtil.executeRequest(liuYaoJob);
    }

    private void loadTrigram() {
        loading = true;
        // Keyed by detail.time, so it must run after loadResult's success has stored the end time.
        ExplainJob explainJob = new ExplainJob(detail.time);
        explainJob.addListener(new JobListener() {
            @Override public void onStart() {}

            @Override public void onSuccess(Object data) {
                if (data instanceof TrigramResult) {
                    trigramResult = (TrigramResult) data;

                    if (!presenter.isAnimating()) {
                        showResult(trigramResult);
                    }
                }

                // loading is cleared even when data has an unexpected type, which leaves
                // trigramResult null so a later tap can try again.
                loading = false;
            }

            @Override public void onFailure() {
                loading = false;
                // A failure during the animation is shown by refreshRunnable once it ends.
                explainFailed = true;
                if (!presenter.isAnimating()) {
                    showResult(null);
                }
            }
        });
        ThreadUtil.executeRequest(explainJob);
    }

    /**
     * Runs on every exit, whether or not bindAccount was called in onCreate.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        loginLayout.clear();
    }
}
