/*
 * Robolectric tests of the order history screen against the server TestEnv runs: each test logs in
 * a new account that has exactly two orders, then checks the full list, the second tab, opening an
 * order, deleting one, and the no-network view with its retry. The list is filled by requests that
 * run off the main thread, so the helpers poll the adapter count with short sleeps and main-looper
 * idles and then lay the list out so its rows can be clicked.
 */
package com.quasalio.divination.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasalio.b.AppConfig;
import com.quasalio.divination.R;
import com.quasalio.divination.TestEnv;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.divination.web.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order history against the server stand-in: list, unpaid tab, open, delete, no network. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Order ids returned by the server when setUp creates them; they are compared with the order
     * opened and the order left after the delete.
     */
    private long yearOrder;
    private long monthOrder;

    @Before
    public void setUp() {
        // A code made from System.nanoTime gives each test its own account, so only the two orders
        // created here are listed.
        TestEnv.login("code-orders-" + System.nanoTime());
        yearOrder = TestEnv.createOrder("年运", 1990);
        monthOrder = TestEnv.createOrder("月运", 990);
    }

    /** Idles the main looper until the condition holds, while the request pool answers. */
    private static void await(View view, int count) throws InterruptedException {
        RecyclerView list = view.findViewById(R.id.recycler_refresh);
        // At most 300 rounds of 10 ms plus an idle, about three seconds; the assertion after the
        // loop then fails with the count actually shown.
        for (int i = 0; i < 300 && (list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        // Measuring and laying out in a 1080 by 1920 box creates the row views that
        // findViewHolderForAdapterPosition later returns.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    private static RecyclerView page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager_order_list);
        // Switching without smooth scrolling makes the page current at once; the page is then
        // taken as the pager child at the same index.
        pager.setCurrentItem(position, false);
        shadowOf(getMainLooper()).idle();
        return (RecyclerView) pager.getChildAt(position).findViewById(R.id.recycler_refresh);
    }

    private static void waitForLoad(Activity activity, int count) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.viewPager_order_list);
        // Page 0 is the full list, which the waits count against.
        await(pager.getChildAt(0), count);
    }

    @Test
    public void historyShowsOrdersOpensOneAndDeletes() throws Exception {
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        waitForLoad(activity, 2);
        TabLayout tabs = activity.findViewById(R.id.tabLayout_history);
        assertEquals(2, tabs.getTabCount());
        // The second tab shows both orders too, since neither of them has been paid.
        tabs.getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager_order_list)).getCurrentItem());
        assertTrue(tabs.getTabAt(1).getCustomView().isSelected());
        assertEquals(2, page(activity, 1).getAdapter().getItemCount());

        // Opening an unpaid order starts the order page for a result, with the order in its URL.
        RecyclerView all = page(activity, 0);
        Thread.sleep(510); // taps within 500 ms of the last are dropped
        // The row at position 0 is the month order, created second, as the orderId assertion below
        // shows.
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.requestCode);
        String url = opened.intent.getStringExtra("url");
        assertTrue(url.startsWith(AppConfig.baseUrl));
        // After the base URL the order is URL-encoded JSON; decoding and parsing it gives the
        // order id and status the page receives.
        JSONObject order = new JSONObject(Uri.decode(url.substring(AppConfig.baseUrl.length())));
        assertEquals(monthOrder, order.getLong("orderId"));
        assertEquals(1, order.getInt("status"));

        // Delete asks first, then the row goes here and on the server.
        Thread.sleep(510); // taps within 500 ms of the last are dropped
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_history_item_delete).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming removes the row from the adapter at once, before the server is told.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(1, all.getAdapter().getItemCount());
        List<?> left = null;
        // The delete reaches the server in the background, so the list is fetched again until one
        // order remains, up to 300 tries.
        for (int i = 0; i < 300 && (left == null || left.size() != 1); i++) {
            Thread.sleep(10);
            left = (List<?>) TestEnv.run(new OrderListJob());
        }
        assertEquals(1, left.size());
        assertEquals(yearOrder, ((Baiyuan.Order) left.get(0)).getOrderId());
    }

    @Test
    public void serverDownShowsNoNetworkAndRetryReloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The current debug server is kept so it can be restored; pointing debug_server at an
        // address that refuses requests and calling initApp makes the list's load fail.
        String stub = app.getSharedPreferences("common", Context.MODE_PRIVATE).getString("debug_server", null);
        app.getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("debug_server", "127.0.0.1:1").commit();
        AppConfig.initApp(RuntimeEnvironment.getApplication());
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        View noNetwork = null;
        // The no-network view may not exist until the failed load, so it is looked up again on
        // every round.
        for (int i = 0; i < 300 && (noNetwork == null || !noNetwork.isShown()); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            noNetwork = activity.findViewById(R.id.layout_no_network);
        }
        assertNotNull(noNetwork);
        assertTrue(noNetwork.isShown());

        // The server is restored and AppConfig reloaded before the retry tap, so the reload
        // reaches the server and shows both orders.
        app.getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("debug_server", stub).commit();
        AppConfig.initApp(RuntimeEnvironment.getApplication());
        Thread.sleep(510); // taps within 500 ms of the last are dropped
        noNetwork.performClick();
        waitForLoad(activity, 2);
        assertEquals(View.GONE, noNetwork.getVisibility());
    }
}
