/*
 * Hosts the main screen. A splash controller is shown first, and when it starts dismissing, a
 * stubbed layout with a three-page pager and a matching tab bar is inflated. Pages are created on
 * demand by the adapter and kept in fields, so each view is built once and reattached afterwards.
 * A launch time passed from a widget reaches the home page through the first intent at page
 * creation, or later through onNewIntent. Back presses go first to the registered interceptors,
 * then need a second press within 2 s to exit. On create, config, feeds and fortune data are
 * refreshed in the background, and an upgrade check is posted once the splash is gone.
 */
package com.quasalio.divination;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.base.BackInterceptor;
import com.quasalio.base.BaseActivity;
import com.quasalio.almanac.CalendarManager;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.list.CesuanView;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.home.HomeLayout;
import com.quasalio.divination.home.feed.FeedStore;
import com.quasalio.divination.home.fortune.FortuneCache;
import com.quasalio.divination.mine.MinePageView;
import com.quasalio.divination.splash.SplashController;
import com.quasalio.divination.view.QYViewPager;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

public class MainActivity extends BaseActivity {

    /**
     * Set to null after the splash is dismissed, so onDestroy releases it only if dismissal never
     * finished.
     */
    private SplashController splashController;
    private QYViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and shows the toast.
     */
    private long lastBackPressTime;
    private HomeLayout homeView;
    private CesuanView cesuanView;
    private MinePageView mineView;

    /**
     * Call order sets the tab position, which must match the pager positions 0 to 2. The icon is
     * drawn above the label at 24 by 24 dp, and the tag string is attached to the tab.
     */
    private void addTab(String tag, String name, int drawableRes) {
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(drawableRes);
        drawable.setBounds(0, 0, DensityUtil.dp2px(24), DensityUtil.dp2px(24));
        View tabRoot = LayoutInflater.from(this).inflate(R.layout.main_tab_custom, null);
        TextView textView = tabRoot.findViewById(R.id.tv_main_tab);
        textView.setText(name);
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(DensityUtil.dp2px(3));
        tabLayout.addTab(tabLayout.newTab().setTag(tag).setCustomView(textView));
    }

    /**
     * Long.MIN_VALUE serves as "no time": it is returned when the intent is null, is not marked as
     * coming from the widget, or has no "time" extra.
     */
    private long getWidgetTime(Intent intent) {
        if (intent != null && StringUtil.isEqual(intent.getStringExtra("from"), "widget")) {
            if (intent.hasExtra("time")) {
                return intent.getLongExtra("time", Long.MIN_VALUE);
            }
        }
        return Long.MIN_VALUE;
    }

    /**
     * Selecting a tab moves the pager, and the pager moves the tabs through the listener added in
     * initMainPage. Each of the three positions reports its own click event.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition(), true);
            if (tab.getPosition() == 0) {
                EventReporter.reportEvent("TAB_MAIN_CLICK");
            } else if (tab.getPosition() == 1) {
                EventReporter.reportEvent("TAB_CS_CLICK");
            } else if (tab.getPosition() == 2) {
                EventReporter.reportEvent("TAB_USER_CLICK");
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Views are cached in fields, so destroyItem only detaches a page, and the next
     * instantiateItem reattaches the same object with its state intact.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                if (homeView == null) {
                    // The launching intent is read only when the home page is first built. Later
                    // widget times arrive through onNewIntent.
                    long time = getWidgetTime(getIntent());
                    homeView = new HomeLayout(container.getContext(), time);
                }
                view = homeView;
            } else if (position == 1) {
                if (cesuanView == null) {
                    cesuanView = new CesuanView(MainActivity.this);
                }
                view = cesuanView;
            } else if (position == 2) {
                if (mineView == null) {
                    mineView = new MinePageView(MainActivity.this);
                }
                view = mineView;
            } else {
                view = new View(MainActivity.this);
            }
            // A view can have only one parent, so a cached page is detached from any previous
            // parent before addView, which would otherwise throw.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Compared by identity because instantiateItem returns the page view itself as its
            // key.
            return view == o;
        }
    };

    private void initMainPage() {
        ViewStub viewStubMainTab = findViewById(R.id.viewStub_main);
        // Must run only once: after inflate the stub is replaced by its layout, so a second lookup
        // would find no stub.
        viewStubMainTab.inflate();
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 2 keeps both neighbours of every page alive, so with three pages none of them
        // is destroyed during paging.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSlideable(true);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(pagerAdapter);
        addTab("Trigram", "首页", R.drawable.tab_home_selector);
        addTab("CeSuan", "测算", R.drawable.tab_divination_selector);
        addTab("Mine", "个人", R.drawable.tab_mine_selector);
        // Added after the tabs, so selecting the first tab on its own reports no click.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public void onBackPressed() {
        // Interceptors are asked in order, and the first one that returns true consumes the press.
        if (!CollectionUtils.isEmpty(backInterceptors)) {
            for (BackInterceptor interceptor : backInterceptors) {
                if (interceptor.intercept()) {
                    return;
                }
            }
        }
        long cur = System.currentTimeMillis();
        // For example, presses at t and t+1500 ms exit. A second press at t+2500 ms only shows the
        // toast again and restarts the 2 s window.
        if (cur - lastBackPressTime > 2000) {
            // show toast
            ToastUtil.showToast("再按一次退出起运");
            lastBackPressTime = cur;
        } else {
            lastBackPressTime = 0;
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_root);
        setSwipeEnabled(false);
        EventReporter.reportEvent("APP_START");
        splashController = new SplashController();
        // Refresh runs on a worker thread while the splash is visible.
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("Init") {
            @Override
            public void run() {
                ConfigManager.refreshConfig();
                FeedStore.refreshFeeds();
                FortuneCache.loadFortune();
            }
        });
        RelativeLayout layoutSplashContainer = findViewById(R.id.layout_main_splash_container);
        splashController.attach(layoutSplashContainer, new SplashController.SplashListener() {
            @Override
            public void onDismissStart() {
                // Splash callbacks can arrive after the activity has started finishing, so no
                // views are built then.
                if(!isFinishing() && !isDestroyed()){
                    initMainPage();
                }
            }

            @Override
            public void onDismissed() {
                if(!isFinishing() && !isDestroyed()){
                    splashController.release();
                    splashController = null;
                    // Uses tabLayout, which is assigned in initMainPage, so this relies on
                    // onDismissStart having run before onDismissed.
                    tabLayout.postDelayed(new UpgradeHelper.UpgradeCheckTask(), 100);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash is still held here only if the activity is destroyed before its dismissal
        // completed.
        if (splashController != null) {
            splashController.release();
        }
        // Pages that were never instantiated are still null and are skipped.
        if (homeView != null) {
            homeView.unregisterReceiver();
        }
        if (mineView != null) {
            mineView.unregisterReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalendarManager.refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.debug(pageName, "onNewIntent");
        long time = getWidgetTime(intent);
        // Applied only when the intent carries a widget time and the home page already exists.
        if (time != Long.MIN_VALUE && homeView != null) {
            homeView.setSelectTime(time);
        }
    }
}
