/*
 * Robolectric tests of the scan screen and the web screens: the scan's ball, rise list and
 * returned items, the reported cancel, link routing and the error view in WebActivity, cached file
 * serving, saving an image on long press, the share sheet from the fortune report, the Liu Yao
 * login bar, and a shareable page's JavaScript fields. setUp starts TestEnv and keeps the server's
 * base URL, from which the web tests build their page and image URLs. The helpers tap after the
 * 500 ms window with the looper idled around the click, read a TextView's text, build fake
 * WebResourceRequests, and open WebActivity through DivinationRouter the way an in-app link does.
 */
package com.quasalio.divination.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quasalio.divination.App;
import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.MainActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.TestEnv;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.cesuan.detail.trigram.TrigramActivity;
import com.quasalio.divination.compass.CompassActivity;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.home.fortune.FortuneCache;
import com.quasalio.divination.home.holder.BannerHolder;
import com.quasalio.divination.home.fortune.FortuneReportActivity;
import com.quasalio.divination.share.ShareDialog;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.divination.web.WebActivity;
import com.quasalio.divination.web.bridge.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quasalio.divination.TestEnv.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ScanWebTest {

    /**
     * Base URL of the test server, used as server + "/page.html" and server + "/img/…".
     */
    private String server;

    @Before
    public void setUp() {
        server = TestEnv.start();
    }

    /** A tap a while after the last one (screens drop taps within 500 ms of the clock). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(510);
        // A second of looper time runs any delayed work already posted, such as animations, before
        // the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h2000dp") // the home rows all laid out
    public void scanShowsBallThenPrayListAndMarksReturnedItemDone() throws Exception {
        // Any rate the server answers is below 1000, so the loop below sees the rate drop only
        // once the PRAY answer has been stored.
        CommonPrefs.saveDailyRate(1000); // a rate that only the stub's PRAY answer replaces
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the splash
        RecyclerView home = main.findViewById(R.id.recycler_home);
        // The banner at position 1 exists only once the home list has loaded; tapping it starts
        // the scan.
        waitFor(() -> home.findViewHolderForAdapterPosition(1) instanceof BannerHolder);
        tap(home.findViewHolderForAdapterPosition(1).itemView);
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        // The first ScanActivity is only created, which sends the rate request; its screen is not
        // used.
        Robolectric.buildActivity(ScanActivity.class, scanIntent).create();
        // Waits up to 500 rounds of 10 ms for the answered rate to replace 1000.
        for (int i = 0; i < 500 && CommonPrefs.getDailyRate() >= 1000; i++) {
            Thread.sleep(10);
        }

        // the next scan's gains come from the stub's rate, 5 to 9 for a guest
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scanIntent).create();
        ScanActivity scan = controller.get();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.wordFlyUp_main_ball).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.layout_scan_list).getVisibility());
        controller.start().resume().visible(); // Robolectric runs the 15 s show to its end
        assertEquals(View.GONE, scan.findViewById(R.id.layout_scan_anim).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.layout_scan_list).getVisibility());
        String label = text(scan, R.id.tv_main_ball_label);
        // The label carries its gain after two spaces; the assertion accepts any gain from 4 to
        // 17.
        assertTrue(label, label.matches("福运增运  \\+([4-9]|1[0-7])"));

        RecyclerView list = scan.findViewById(R.id.recycler_scan);
        assertEquals(2, list.getAdapter().getItemCount()); // the stub config's rise list
        // Row 1 of the two-row rise list is the compass item.
        View compassRow = list.getChildAt(1);
        String gain = ((TextView) compassRow.findViewById(R.id.tv_scan_pray_item_type)).getText().toString();
        assertTrue(gain, gain.matches("方位  \\+([5-9]|1[0-3])"));
        tap(compassRow);
        Intent opened = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CompassActivity.class.getName(), opened.getComponent().getClassName());
        // Even a cancelled result from the compass marks that item done and moves its gain to the
        // main label.
        shadowOf(scan).receiveResult(opened, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(gain.replace("方位", "方位增运"), text(scan, R.id.tv_main_ball_label));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_scan_pray_item_done).getVisibility());
        // Only the returned item is marked; row 0 stays undone.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_scan_pray_item_done).getVisibility());
    }

    @Test
    public void cancelEndsTheScanAndIsReported() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).create().get();
        tap(scan.findViewById(R.id.btn_scan_cancel));
        assertTrue(scan.isFinishing());
        // The cancel event is logged under the WKData tag asynchronously, so the logs are polled
        // for it.
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WKData")) {
                if (item.msg.equals("event ZY_CANCEL")) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Only isForMainFrame differs between the two requests this builds, which is what the error
     * handling tested below tells apart.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:1/x.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private WebActivity openWeb() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The link goes through the router from a plain host, and WebActivity is built from the
        // intent it started, so its title and URL extras arrive as in the app.
        DivinationRouter.openLink(host, server + "/page.html", "测算页");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void webLinkOpensPageWithTitleAndRoutesQiyunLinks() {
        WebActivity web = openWeb();
        assertEquals("测算页", text(web, R.id.tv_title_center));
        WebView webView = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A qiyun link is not loaded in the page; it starts the matching screen, here
        // CompassActivity.
        client.shouldOverrideUrlLoading(webView, "qiyun://compass?gods=31");
        assertEquals(CompassActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        View noNet = web.findViewById(R.id.layout_webview_no_net);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
        // An error for a sub-resource leaves the page alone; only an error for the main frame
        // shows the no-network layout.
        client.onReceivedError(webView, request(false), error);
        assertEquals(View.GONE, noNet.getVisibility());
        client.onReceivedError(webView, request(true), error);
        assertEquals(View.VISIBLE, noNet.getVisibility());

        // the page hands back its action through qy_app, and the screen returns it
        ((JsBridge) shadowOf(webView).getJavascriptInterface("qy_app")).setAction("{\"action\":\"pray\"}");
        shadowOf(getMainLooper()).idle();
        web.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("pray", shadowOf(web).getResultIntent().getStringExtra("action"));
    }

    @Test
    public void pageServesTheConfigsCachedFilesAndHandsItsSchemesToTheSystem() throws Exception {
        ConfigManager.fetchConfig(null); // the stub's config: a cached png and the weixin:// scheme
        WebActivity web = openWeb();
        WebView webView = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String png = server + "/img/cache_bg.png";
        // The config arrives asynchronously, so interception is polled until the cached png is
        // served; a file outside the config gets null, which lets the WebView load it itself.
        waitFor(() -> client.shouldInterceptRequest(webView, png) != null);
        assertEquals("image/png", client.shouldInterceptRequest(webView, png).getMimeType());
        assertNull(client.shouldInterceptRequest(webView, server + "/img/news_1.png"));

        // A scheme listed in the config is not loaded but handed to the system as ACTION_VIEW with
        // the link as data.
        client.shouldOverrideUrlLoading(webView, "weixin://dl/business");
        Intent external = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("weixin://dl/business", external.getDataString());
    }

    @Test
    public void longPressOnAnImageAsksForStorageThenSavesIt() throws Exception {
        WebActivity web = openWeb();
        WebView webView = web.findViewById(R.id.webview);
        // The hit test result tells the long-press listener that an image at this URL was pressed.
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server + "/img/cache_bg.png"));
        // WebView hands long presses to its engine, which Robolectric lacks; the engine calls the listener
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        // The first item of the long-press menu asks for storage permission with request code 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, shadowOf(web).getLastRequestedPermission().requestCode);

        // The permission answer is delivered by hand; the save then runs in the background and
        // ends with the saved toast.
        web.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one picture must be in the public Pictures folder, and it must not be empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void shareSheetOpensFromTheFortuneReportAndHandsTheCardToWeChat() throws Exception {
        TestEnv.login("scan-web-share");
        // Clearing the cached fortune makes the report fetch it again from the server; the wait
        // below ends once it is stored.
        FortuneCache.saveFortune(null);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DivinationRouter.openLink(home, "qiyun://fortune", "");
        FortuneReportActivity report = Robolectric.buildActivity(FortuneReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> FortuneCache.getFortune() != null);
        tap(report.findViewById(R.id.btn_bamboo_stick));
        // 4.5 s of looper time runs the delayed steps that follow the bamboo-stick tap before the
        // share button is used.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4500));

        tap(report.findViewById(R.id.tv_fortune_report_abstract_share));
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.layout_share_friend));
        // Tapping the friend row closes the sheet before the card is handed to WeChat, which shows
        // the missing-WeChat toast.
        assertFalse(dialog.isShowing());
        // the WeChat SDK finds no WeChat on the test device
        assertEquals("您未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginBarOfLiuYaoHidesOnLoginAndGoesWithTheScreen() throws Exception {
        Contacts user = new Contacts();
        user.setName("张三");
        user.setGender(1);
        user.setTime(631152000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrigramActivity.class)
                .putExtra("type", 9).putExtra("title", "事业").putExtra("user", user);
        ActivityController<TrigramActivity> controller = Robolectric.buildActivity(TrigramActivity.class, intent).setup();
        View bar = controller.get().findViewById(R.id.layout_bottom_login);
        // The login bar appears after a delay, so the looper is idled in 500 ms steps until it is
        // visible.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return bar.getVisibility() == View.VISIBLE;
        });
        // The local account_login broadcast hides the bar while the screen is alive.
        App.sendLocalBroadcast(new Intent("account_login"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());

        // once the cast is drawn, the header grows in and wraps its content again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
                controller.get().findViewById(R.id.layout_trigram_title).getLayoutParams().height);

        // the closed screen's bar no longer listens
        controller.destroy();
        bar.setVisibility(View.VISIBLE);
        App.sendLocalBroadcast(new Intent("account_login"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void sharePageBlocksInsecureContentAndSharesThePagesOwnFieldsOrItsFallbacks() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DivinationRouter.openLink(host, server + "/page.html", "测算页");
        // The shareable extra is added to the router's intent, which puts the share button in the
        // title bar.
        Intent intent = shadowOf(host).getNextStartedActivity().putExtra("shareable", true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The page's end is reported by hand through the WebViewClient before the share button is
        // tapped.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server + "/page.html");
        tap(web.findViewById(R.id.img_title_right));
        // Reflection reads the private shareInfo of the sheet that is shown; the page's answers
        // arriving later change this same object, so the assertions below see them.
        Field field = ShareDialog.class.getDeclaredField("shareInfo");
        field.setAccessible(true);
        ShareInfo info = (ShareInfo) field.get(ShadowDialog.getLatestDialog());
        // the page answers after the sheet opens, in JSON: null where it set no window.shareAppURI
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        // A JSON null keeps the page's own URL as the share link.
        assertEquals(server + "/page.html", info.getUrl());
        // A JSON string is read without its quotes and replaces the share URL.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + server + "/share\"");
        assertEquals(server + "/share", info.getUrl());
    }
}
