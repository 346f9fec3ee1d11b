/*
 * Builds the home screen: a title bar over a vertical list whose rows come from HomeList through
 * HomeAdapter. A scroll listener fades the title bar in as the top row moves off screen. A local
 * broadcast receiver is registered in init and removed only by unregisterReceiver. It reorders or
 * refreshes the list when new config or feeds arrive, and it opens the fortune report after a
 * login. The constructor's date goes to the adapter, while setSelectTime later talks to the
 * calendar row on screen.
 */
package com.quasalio.divination.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quasalio.date.SolarDate;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.home.homelist.HomeList;
import com.quasalio.divination.home.holder.CalendarHolder;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.view.BottomSpaceDecoration;
import com.quasalio.divination.view.QYRecyclerView;
import com.quasalio.util.AppLogger;
import com.quasalio.util.StringUtil;
import com.quasalio.almanac.CalendarDay;

/**
 * 概述：首页布局
 */
public class HomeLayout extends RelativeLayout {

    private HomeList dataSource;
    private HomeAdapter adapter;
    private QYRecyclerView recyclerView;
    private View titleBar;
    private View titleText;

    /**
     * selectTime reaches only the first calendar row that the adapter builds.
     */
    public HomeLayout(Context context,long selectTime) {
        super(context);
        init(context,selectTime);
    }

    private void init(Context context,long selectTime) {
        LayoutInflater.from(context).inflate(R.layout.home_fragment, this);
        titleBar = findViewById(R.id.layout_home_title);
        titleText = findViewById(R.id.tv_home_title);
        recyclerView = (QYRecyclerView) findViewById(R.id.recycler_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataSource = new HomeList();
        adapter = new HomeAdapter(dataSource);
        adapter.setSelectTime(selectTime);
        recyclerView.setAdapter(adapter);
        // Registration errors are swallowed, so the page still builds, but it then never gets
        // login, config or feed updates.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("account_login");
            filter.addAction("get_new_config");
            filter.addAction("get_new_feed");
            App.registerLocalReceiver(receiver, filter);
        } catch (Throwable e) {
        }
        EventReporter.reportEvent("MAIN_PAGE_INIT");

        recyclerView.addItemDecoration(new BottomSpaceDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // There is nothing to measure until at least one row is laid out.
                if (recyclerView.getChildCount() < 1) {
                    return;
                }
                View firstChild = recyclerView.getChildAt(0);
                if (firstChild == null) {
                    return;
                }
                // Once the top row has scrolled off, the bar is fully white, takes focus and
                // clicks, and the title is fully shown.
                if (recyclerView.getChildAdapterPosition(firstChild) != 0) {
                    titleBar.setBackgroundColor(Color.WHITE);
                    titleBar.setFocusable(true);
                    titleBar.setClickable(true);
                    titleText.setAlpha(1);
                } else {
                    // The fade follows how far the top row has moved up. For example, a row height
                    // of 400 and a top of -50 give a ratio of 0.125, a title alpha of 0.125 and a
                    // bar alpha of min(127, 255) = 127. The bar becomes opaque from ratio 0.25,
                    // that is, a quarter of the row.
                    float ratio = (float) Math.abs(firstChild.getTop()) / firstChild.getHeight();
                    titleText.setAlpha(Math.min(ratio, 1));
                    int alpha = Math.min((int) (255 * ratio * 4), 255);
                    titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    // The bar takes taps only after the row has moved up more than half the bar's
                    // height, for example more than 50 px for a 100 px bar.
                    boolean hasSlid = Math.abs(firstChild.getTop()) > titleBar.getHeight() / 2;
                    titleBar.setFocusable(hasSlid);
                    titleBar.setClickable(hasSlid);
                }
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are dropped.
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            handleBroadcast(action);
        }
    };

    private void handleBroadcast(String action) {
        AppLogger.debug("HomePageLayout", "onReceiveBroadcast: " + action);
        if (StringUtil.isEqual(action, "account_login")) {
            // A login opens the fortune report only when AccountMgr's callback type is FORTUNE. It
            // uses the current contact and an empty string as the third argument.
            if (AccountMgr.getCallBackType() == AccountMgr.CallBackType.FORTUNE) {
                DivinationRouter.openFortuneReport(getContext(), ContactsStore.getCurrentContacts(), "");
            }
        } else if (StringUtil.isEqual(action, "get_new_config")) {
            dataSource.reorderItems();
            adapter.notifyDataSetChanged();
        } else if (StringUtil.isEqual(action, "get_new_feed")) {
            dataSource.refreshFeeds();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The owner must call this when the page goes away, since init registered the receiver and
     * nothing in this class removes it.
     */
    public void unregisterReceiver() {
        App.unregisterLocalReceiver(receiver);
    }

    public void setSelectTime(long selectTime) {
        SolarDate date = new SolarDate(selectTime);
        // Only the first visible child is checked. If the calendar row is not at the top of the
        // screen, the date is not applied.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(0));
            if (holder instanceof CalendarHolder) {
                ((CalendarHolder) holder).selectDate(new CalendarDay(date));
            }
        }
    }
}
