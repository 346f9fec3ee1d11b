/*
 * Order screen with two pager tabs, one for all orders and one for orders with status 1. It loads
 * the list through OrderListJob into the shared orders field and rebuilds both pages from it after
 * a load, after a delete, and when an order page opened for a result returns. A delete goes
 * through a confirm dialog that sends DeleteOrderJob and removes the order locally without waiting
 * for the reply. A load failure shows a no-network view whose tap retries the load.
 */
package com.quasalio.divination.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.dialog.BaseDialog;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.divination.view.ProgressLoadingView;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示订单信息
 */
public class OrderListActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressLoadingView loadingView;
    /**
     * Created lazily by the pager and null until first shown, which is why refreshLists checks
     * each one.
     */
    private OrderListView allView;
    private OrderListView unpaidView;
    private View noNetworkView;
    private BaseDialog deleteDialog;
    /**
     * Single source for both pages; the second page always gets a filtered copy of it.
     */
    private ArrayList<Baiyuan.Order> orders = new ArrayList<>();

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override public int getCount() {
            return 2;
        }

        // Reuses the same OrderListView for each position across destroy and re-instantiate. Page
        // 0 gets orders directly, and page 1 gets a fresh copy holding only status 1 orders, so
        // statuses [1, 2, 1] put two rows on page 1.
        @Override public Object instantiateItem(ViewGroup container, int position) {
            OrderListView page;
            ArrayList<Baiyuan.Order> list;
            if (position == 0) {
                if (allView == null) {
                    allView = new OrderListView(container.getContext());
                }
                page = allView;
                list = orders;
            } else {
                if (unpaidView == null) {
                    unpaidView = new OrderListView(container.getContext());
                }
                page = unpaidView;
                list = new ArrayList<>();
                for (Baiyuan.Order order : orders) {
                    if (order.getStatus() == 1) {
                        list.add(order);
                    }
                }
            }
            page.setItems(list);
            // Every page's rows share one delete handler, and the status label is shown only on
            // the first page.
            page.getAdapter().setClickListener(deleteClickListener);
            page.getAdapter().setStatusVisible(position == 0);
            container.addView(page.getRoot());
            return page.getRoot();
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                // Only the view is detached; the page objects stay in their fields for reuse.
                container.removeView((View) object);
            }
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            if (DeviceInfo.isRapidRepeat()) {
                return;
            }
            Object object = v.getTag(R.id.data);
            if (!(object instanceof Baiyuan.Order)) {
                return;
            }
            // The dialog is built once and reused for later deletes; its width is three quarters
            // of the screen, for example 810 px on a 1080 px screen.
            if (deleteDialog == null) {
                deleteDialog = new BaseDialog(OrderListActivity.this);
                View content = LayoutInflater.from(OrderListActivity.this)
                        .inflate(R.layout.delete_order_dialog, null);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.width = DensityUtil.getScreenWidth() * 3 / 4;
                deleteDialog.setContentView(content, params);

                View cancel = content.findViewById(R.id.tv_dialog_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
            }
            final Baiyuan.Order order = (Baiyuan.Order) object;
            // The confirm listener is replaced on every open so that it captures the order just
            // tapped rather than the first one.
            deleteDialog.findViewById(R.id.tv_dialog_confirm)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            ThreadUtil
                                    .executeRequest(new DeleteOrderJob(String.valueOf(order.getOrderId())));
                            deleteDialog.dismiss();
                            // Removal relies on Order equality; the pages are rebuilt only when
                            // something was actually removed.
                            if (orders.remove(order)) {
                                refreshLists();
                            }
                        }
                    });
            deleteDialog.show();
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition(), true);
            // Each tab's custom view selected state drives the underline and colour in
            // TabIndicator.
            setAllTabSelected(tab.getPosition() == 0);
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Expects exactly the two tabs with custom views that onCreate adds.
     */
    private void setAllTabSelected(boolean allSelected) {
        tabLayout.getTabAt(0).getCustomView().setSelected(allSelected);
        tabLayout.getTabAt(1).getCustomView().setSelected(!allSelected);
    }

    private void refreshLists() {
        // The loading indicator fades out over one second on the first refresh while it is still
        // shown.
        if (loadingView.isShown()) {
            loadingView.fadeOutDuration(1000L);
        }
        // The adapter copies the list, so later changes to orders appear only after the next
        // refresh.
        if (allView != null) {
            allView.setItems(orders);
        }
        if (unpaidView != null) {
            ArrayList<Baiyuan.Order> unpaid = new ArrayList<>();
            for (Baiyuan.Order order : orders) {
                if (order.getStatus() == 1) {
                    unpaid.add(order);
                }
            }
            unpaidView.setItems(unpaid);
        }
    }

    private void loadOrders() {
        OrderListJob job = new OrderListJob();
        job.setPostResult(true);
        ThreadUtil.executeRequest(job.addListener(new JobListener() {
            @Override public void onSuccess(Object data) {
                // A result that is not a List is ignored, leaving the previous list and the
                // loading indicator as they were.
                if (data instanceof List) {
                    List<Baiyuan.Order> loaded = (List<Baiyuan.Order>) data;
                    // Replaces rather than appends, so repeated loads do not duplicate rows.
                    orders.clear();
                    orders.addAll(loaded);
                    refreshLists();
                }
            }

            @Override public void onStart() {
            }

            @Override public void onFailure() {
                // The stub is inflated and wired only on the first failure; later failures just
                // show the existing view again.
                if (noNetworkView == null) {
                    ((ViewStub) findViewById(R.id.view_stub_no_net)).inflate();
                    noNetworkView = findViewById(R.id.layout_no_network);
                    noNetworkView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (DeviceInfo.isRapidRepeat()) {
                                return;
                            }
                            // Hides the view and reloads; if the reload fails too, onFailure shows
                            // the view again.
                            loadOrders();
                            noNetworkView.setVisibility(View.GONE);
                        }
                    });
                }
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one OrderItemHolder uses for status 1 orders. The list is emptied
        // before reloading so old statuses are not shown while the new list loads.
        if (requestCode == 1) {
            orders.clear();
            refreshLists();
            loadOrders();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_activity);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);
        viewPager = (ViewPager) findViewById(R.id.viewPager_order_list);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_history);
        loadingView = (ProgressLoadingView) findViewById(R.id.progress_Layout);
        loadingView.setLoadingText("加载中...");

        TabIndicator allTab = new TabIndicator(this);
        allTab.setText("全部");
        allTab.setBackground(getResources().getDrawable(R.drawable.tab_item_bg_selector));
        allTab.setLineWidth(DensityUtil.dp2px(60.0F));
        tabLayout.addTab(tabLayout.newTab().setCustomView(allTab));
        allTab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TabIndicator unpaidTab = new TabIndicator(this);
        unpaidTab.setText("待付款");
        unpaidTab.setBackground(getResources().getDrawable(R.drawable.tab_item_bg_selector));
        unpaidTab.setLineWidth(DensityUtil.dp2px(60.0F));
        tabLayout.addTab(tabLayout.newTab().setCustomView(unpaidTab));
        unpaidTab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        viewPager.setAdapter(pagerAdapter);
        // Makes swiping between pages move the tab selection as well.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        loadOrders();
    }
}
