/*
 * Shows one contact's HeLuo fortune report of a chosen type, from month up to lifetime, as a list
 * under a fading title bar, and can share a captured image of it. onCreate resolves the contact
 * and type from the intent and wires the adapter with a header model. It then calls loadFortune,
 * which picks a ServerJob and runs it through ThreadUtil. jobCallback passes the outcome to
 * showResult, or to a no-network row whose tap calls loadFortune again. The header model is one
 * object shared with the adapter's rows, so the title, birthday and icon set here appear on the
 * header row.
 */
package com.quasalio.divination.cesuan.detail.fortune;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasalio.base.BaseActivity;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.view.ListHeaderView;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.model.Type;
import com.quasalio.divination.share.ShareDialog;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.divination.image.BitmapUtil;
import com.quasalio.divination.view.LoginLayout;
import com.quasalio.divination.view.ProgressLoadingView;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;

import java.util.Date;

public class FortuneHeLuoActivity extends BaseActivity {
    private TitleBar titleBar;
    private LoginLayout loginLayout;
    private ProgressLoadingView loadingView;
    private RecyclerView recyclerView;
    private FortuneListAdapter adapter;
    private ShareDialog shareDialog;
    /**
     * setHeader inserts this same instance as the adapter's first row, and loadFortune sets its
     * iconRes later, so the header updates without a new row being built.
     */
    private ListHeaderView.HeaderModel header = new ListHeaderView.HeaderModel(1);
    private Contacts contacts;
    /**
     * Raw type code from the intent, defaulting to the month code; loadFortune compares it against
     * each Type.HeLuo code, and a code that matches none of them also gets the month job.
     */
    private int type;
    /**
     * Stamped by loadFortune when a request starts and read by showResult to work out how long the
     * loading view must stay.
     */
    private long startTime;
    private Type.HeLuo heLuoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fortune_heluo_activity);

        // The contact comes from the "user" extra first, then from ContactsStore's current
        // contact, then an empty Contacts, so contacts is never null after this block.
        this.contacts = getIntent().getParcelableExtra("user");
        if (contacts == null) {
            Contacts curContacts = ContactsStore.getCurrentContacts();
            if (curContacts == null) {
                contacts = new Contacts();
            } else {
                contacts = curContacts;
            }
        }

        this.titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", Type.HeLuo.MONTH.getType());
        this.heLuoType = Type.HeLuo.fromType(type);

        titleBar.setBackClickListener(backClickListener);
        loginLayout = (LoginLayout) findViewById(R.id.layout_bottom_login);
        this.loadingView = (ProgressLoadingView) findViewById(R.id.progress_Layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_fortune);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FortuneListAdapter();
        // This must happen before any rows are built, because buildViewHolder copies the count
        // into a reward holder only when it creates that holder.
        adapter.setRewardCount(heLuoType.getRewardCount());
        adapter.setHeader(header);
        recyclerView.setAdapter(adapter);
        setupListeners();

        if (!AccountMgr.isLoggedIn()) {
            this.loginLayout.bindAccount(this, "HeLuo", recyclerView);
        }

        // The birthday stays empty when the contact has none; otherwise contacts.getTime() is
        // taken as epoch milliseconds, converted to a lunar date and formatted.
        String birthday = "";
        if (contacts.hasBirthday()) {
            birthday = LunarCalendar.formatLunarDate(new SolarDate(new Date(contacts.getTime())).getLunarDate());
        }
        header.title = contacts.getName();
        header.birthday = birthday;

        loadFortune();
        titleBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(v.getContext());
                }

                // The dialog is cancelable so the user can leave a slow capture; shareFortune
                // dismisses it when the capture callback runs.
                showLoading("正在处理");
                loadingDialog.setCancelable(true);

                shareFortune();
            }
        });
    }

    private void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                // Fades the bar in as the header scrolls away. With a 300 px header whose top is
                // at -50, alpha is 3 * 50 / 300 = 0.5 of 0xFF, about 127. From -100 onward, min
                // caps it at 255. Once the header is no longer the first visible row, the bar is
                // solid white.
                if (recyclerView.getChildCount() < 1) {
                    return;
                }

                View child0 = recyclerView.getChildAt(0);
                if (child0 == null) {
                    return;
                }

                int pos = recyclerView.getChildAdapterPosition(child0);
                if (pos != 0) {
                    titleBar.setBackgroundColor(Color.WHITE);
                    return;
                }

                float alpha = Math.min(1f, 3f * (float) Math.abs(child0.getTop()) / child0.getHeight()) * 0xFF;
                titleBar.setBackgroundColor(Color.argb((int) alpha, 0xFF, 0xFF, 0xFF));
            }
        });

        adapter.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that DeviceInfo treats as rapid repeats do not start another request.
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }

                // Retry from the no-network row: a new job starts and the list is cut back to the
                // header alone while the loading view is up.
                loadFortune();
                adapter.setDetailItems(null);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Used by every job loadFortune starts. If the output is not a FortuneResult, CS_SUC is still
     * reported, but showResult gets null and only fades the loading view. A failure replaces the
     * list with the header plus a no-network row.
     */
    private JobListener jobCallback = new JobListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object output) {
            FortuneResult result = null;
            if (output instanceof FortuneResult) {
                result = (FortuneResult) output;
                EventReporter.reportHeLuo("SUC", heLuoType);
            }

            EventReporter.reportEvent("CS_SUC");
            showResult(result);
        }

        @Override
        public void onFailure() {
            EventReporter.reportEvent("CS_FAIL");
            EventReporter.reportHeLuo("FAIL", heLuoType);
            loadingView.setVisibility(View.GONE);
            adapter.showNoNetwork();
            adapter.notifyDataSetChanged();
        }
    };

    private void loadFortune() {
        startTime = System.currentTimeMillis();
        ServerJob job;
        // Each Type.HeLuo code selects the job and the header icon. The two lifetime codes share
        // LifetimeFortuneJob and differ only in its treasure flag.
        if (type == Type.HeLuo.LIFETIME_TREASURE.getType()) {
            job = new LifetimeFortuneJob(contacts, true);
            header.iconRes = R.drawable.icon_lifetime_treasure;
        } else if (type == Type.HeLuo.LIFETIME_FORTUNE.getType()) {
            job = new LifetimeFortuneJob(contacts, false);
            header.iconRes = R.drawable.icon_lifetime_fortune;
        } else if (type == Type.HeLuo.TEN_YEAR.getType()) {
            job = new TenYearFortuneJob(contacts);
            header.iconRes = R.drawable.icon_ten_year;
        } else if (type == Type.HeLuo.YEAR.getType()) {
            job = new YearFortuneJob(contacts);
            header.iconRes = R.drawable.icon_nian;
        } else {
            job = new MonthFortuneJob(contacts);
            header.iconRes = R.drawable.icon_yue;
        }

        job.addListener(jobCallback);
        ThreadUtil.executeRequest(job);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showResult(final FortuneResult result) {
        // Keep the loading view up until three seconds after the request started.
        long delay = 3000 - (System.currentTimeMillis() - startTime);
        // For example, a response arriving 1200 ms after startTime waits a further 1800 ms before
        // the list is filled.
        ThreadUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // A null result leaves the list as it was and the share button hidden; only the
                // loading view fades.
                if (result != null) {
                    titleBar.setShareVisibility(View.VISIBLE);
                    adapter.setDetailItems(result.getItems());
                    adapter.notifyDataSetChanged();
                    loginLayout.showWithDelay(1000);
                }
                loadingView.fadeOut();
            }
        }, delay);
    }

    private void shareFortune() {
        // Scrolling to the top makes the capture start at the header. captureDelayed leaves its
        // bitmap under the R.id.data tag, which the callback reads and then clears so a later
        // share cannot reuse an old image.
        recyclerView.scrollToPosition(0);
        BitmapUtil.captureDelayed(300, recyclerView, new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                Object data = recyclerView.getTag(R.id.data);
                // Without a bitmap the loading dialog is still dismissed, but no share dialog
                // opens.
                if (data instanceof Bitmap) {
                    Bitmap bm = (Bitmap) data;
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setTitle(contacts.getName() + "的" + heLuoType.getTitle() + "测算");
                    shareInfo.setDescription(getString(R.string.share_text));
                    shareInfo.setThumbnail(bm);
                    shareInfo.setReady(true);
                    shareDialog.setShareInfo(shareInfo);
                    shareDialog.show();
                }
                recyclerView.setTag(R.id.data, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginLayout != null) {
            loginLayout.clear();
        }
    }
}
