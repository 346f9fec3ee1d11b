/*
 * Tests that run the app's server requests against the stub server in the app's test mode and
 * check what comes back parsed. setUp starts the stub for each test and keeps its base URL, so
 * tests can check that returned addresses point at it. The config fetch answers through a callback
 * on the main looper, so that test polls while idling the looper. The other tests go through
 * TestEnv.run, which runs the job on the test thread and returns null when the listeners get
 * onFailure.
 */
package com.quasalio.divination;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.quasalio.b.AppConfig;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.home.fortune.FortuneData;
import com.quasalio.divination.home.fortune.FortunePeriod;
import com.quasalio.divination.home.fortune.FortuneRequest;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.mine.LogoutRequest;
import com.quasalio.divination.order.OrderListJob;
import com.quasalio.divination.pb.Baiyuan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's ServerJob/NetworkClient against the server stand-in, in test mode. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private String stub;

    @Before
    public void setUp() {
        stub = TestEnv.start();
    }

    @Test
    public void configFetchComesBackParsed() throws InterruptedException {
        // A one-slot array lets the anonymous listener store its result; the slot stays null until
        // either callback has run.
        final Object[] fetched = new Object[1];
        ConfigManager.fetchConfig(new JobListener() {
            @Override public void onStart() {}
            @Override public void onSuccess(Object result) { fetched[0] = result; }
            @Override public void onFailure() { fetched[0] = "failed"; }
        });
        // Polls up to 200 times at 20 ms, about 4 s, idling the main looper so the posted callback
        // can run, and stops early once a callback has filled the slot.
        for (int i = 0; i < 200 && fetched[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        com.quasalio.divination.data2.AppConfig config = ConfigManager.getConfig();
        assertEquals(3, config.getFeedSum());
        assertEquals("qiyun://heluo?type=1", config.getHot().get(0).getUrl());
        // Image addresses in the config are rooted at the stub's base URL followed by /img/.
        assertTrue(config.getHot().get(0).getImg().startsWith(stub + "/img/"));
    }

    @Test
    public void loginComesBackParsedWithAToken() {
        // The same login code gives the same user each time, so each test uses its own code to
        // start from its own data.
        Contacts user = TestEnv.login("code-profile");
        assertFalse(user.hasBirthday());
        assertFalse(AccountMgr.getToken().isEmpty());
    }

    @Test
    public void fortuneRequestComesBackParsed() {
        Contacts user = new Contacts();
        user.setTime(631152000000L);
        user.setGender(1);
        FortunePeriod today = ((FortuneData) TestEnv.run(new FortuneRequest(user))).getTodayReport();
        assertTrue(today.getScoreSummary() >= 45 && today.getScoreSummary() < 100);
        assertFalse(today.getLuckLevel().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void orderListComesBackParsed() {
        TestEnv.login("code-orders");
        // totalFee is in fen, so 300 is 3 yuan; createOrder makes an unpaid order, status 1.
        long orderId = TestEnv.createOrder("打赏", 300);
        List<Baiyuan.Order> orders = (List<Baiyuan.Order>) TestEnv.run(new OrderListJob());
        assertEquals(1, orders.size());
        assertEquals(orderId, orders.get(0).getOrderId());
        assertEquals(1, orders.get(0).getStatus());
    }

    @Test
    public void requestWithEndedTokenFails() {
        TestEnv.login("code-logout");
        // A non-null result means the logout reached onSuccess, which ends the token used by the
        // next request.
        assertNotNull(TestEnv.run(new LogoutRequest()));
        // the stub refuses the ended token; an error status is a failure, not an empty order list
        assertNull(TestEnv.run(new OrderListJob()));
    }

    @Test
    public void testServerSwitchIsAppliedAtStart() {
        // commit() writes synchronously, so the initApp call below reads debug_order as false and
        // chooses the non-test base URL.
        RuntimeEnvironment.getApplication().getSharedPreferences("common", Context.MODE_PRIVATE).edit()
                .putBoolean("debug_order", false).commit();
        AppConfig.initApp(RuntimeEnvironment.getApplication());
        assertTrue(AppConfig.baseUrl.startsWith("https://api.fortune.example/"));

        // start() sets debug_order back to true, points debug_server at the stub and runs initApp
        // again, so baseUrl becomes the stub's order H5 page.
        TestEnv.start();
        assertEquals(stub + "/h5/hl/2019/fortune?order=", AppConfig.baseUrl);
    }
}
