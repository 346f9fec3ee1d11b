/*
 * Robolectric tests for the home tab and the daily fortune. They cover the home rows and feed,
 * drawing the bamboo stick and the shared card, and the no-network retry. They also cover a feed
 * reply that arrives before refreshFeeds returns, a gender change that refreshes the fortune, and
 * SatiActivity releasing its player when it is left while the track buffers. Requests run on real
 * threads, so await polls a condition while draining the main looper. openReport clears the cached
 * fortune and opens the report through the router.
 */
package com.quasalio.divination;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasalio.almanac.CalendarManager;
import com.quasalio.b.AppConfig;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.home.feed.FeedItem;
import com.quasalio.divination.home.feed.FeedStore;
import com.quasalio.divination.home.fortune.FortuneCache;
import com.quasalio.divination.home.fortune.FortuneData;
import com.quasalio.divination.home.fortune.FortunePeriod;
import com.quasalio.divination.home.fortune.FortuneReportAbstractLayout;
import com.quasalio.divination.home.fortune.FortuneReportActivity;
import com.quasalio.divination.home.fortune.FortuneRequest;
import com.quasalio.divination.mine.AccountEditActivity;
import com.quasalio.divination.sati.SatiActivity;
import com.quasalio.divination.view.QYViewPager;
import com.quasalio.util.ThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Lets the request threads answer and runs what they post to the main thread, until done. */
    private static void await(Callable<Boolean> done) throws Exception {
        // 400 tries of 25 ms give about ten seconds before the final assertTrue fails; each round
        // idles the main looper so results that threads posted to it are applied.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Concatenates every row's view type, so rows of types 1, 2, 3, 4 and 6 read as "12346".
     */
    private static String rowTypes(RecyclerView list) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.append(list.getAdapter().getItemViewType(i));
        }
        return types.toString();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void homeTabShowsCalendarRowsAndFeedFromTheStub() throws Exception {
        TestEnv.start();
        ConfigManager.saveConfig(null); // a first start: no config yet (other tests' App set one)
        CommonPrefs.putString("Config", null); // nor a stored one
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        final RecyclerView list = activity.findViewById(R.id.recycler_home);
        await(() -> rowTypes(list).equals("12346"));

        QYViewPager calendar = activity.findViewById(R.id.viewPager_calendar);
        // The calendar pager must open on today's page.
        assertEquals(CalendarManager.getPageIndex(CalendarManager.getToday().getDate()), calendar.getCurrentItem());
        RecyclerView recommend = activity.findViewById(R.id.recycler_recommend);
        assertTrue(recommend.getAdapter().getItemCount() > 0);

        RecyclerView feed = activity.findViewById(R.id.recycler_home_feed);
        ArrayList<FeedItem> feeds = FeedStore.loadFeeds();
        // The adapter has one more item than the stored feeds.
        assertEquals(feeds.size() + 1, feed.getAdapter().getItemCount());
        TextView title = feed.getChildAt(0).findViewById(R.id.tv_feed_item_title);
        assertEquals(feeds.get(0).getTitle(), title.getText().toString());
    }

    /** A logged-in user's daily report, opened as the router opens qiyun://fortune. */
    private static FortuneReportActivity openReport(Contacts user) {
        assertTrue(user != null);
        // Clearing the cache makes the report fetch a new fortune instead of showing a saved one.
        FortuneCache.saveFortune(null);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DivinationRouter.openLink(home, "qiyun://fortune", "");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FortuneReportActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FortuneReportActivity.class, intent).setup().get();
    }

    /** Taps a view after the app's rapid-repeat guard (500 ms of wall time) has passed. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // 600 ms leaves a margin over the 500 ms guard.
        Thread.sleep(600);
        activity.findViewById(id).performClick();
    }

    private static void drawStick(FortuneReportActivity activity) throws InterruptedException {
        tap(activity, R.id.btn_bamboo_stick);
        // 4.5 seconds on the looper clock let the stick animation finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4500));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loggedInUserDrawsTheStickAndSeesTheReport() throws Exception {
        // NATIVE graphics mode, set on this method, gives the card bitmap real pixels for the QR
        // count below.
        Contacts user = TestEnv.login("home-report");
        final FortuneReportActivity activity = openReport(user);
        await(() -> FortuneCache.getFortune() != null);
        drawStick(activity);

        FortunePeriod today = FortuneCache.getFortune().getTodayReport();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fortune_report_abstract).getVisibility());
        assertEquals(user.getName() + " 的今日签", text(activity, R.id.tv_fortune_report_abstract_title));
        assertEquals(today.getDescription(), text(activity, R.id.tv_fortune_report_abstract_desc));
        // The shared card holds the whole QR code (as tall as 135 of a 1080 px width).
        Bitmap card = ((FortuneReportAbstractLayout) activity.findViewById(R.id.layout_fortune_report_abstract))
                .createShareCard().getThumbnail();
        // The QR drawable's top-left pixel, converted to RGB_565, is the color counted down the
        // card's middle column.
        int qrColor = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fortune_share_qr)
                .copy(Bitmap.Config.RGB_565, false).getPixel(0, 0);
        int qrRows = 0;
        for (int y = 0; y < card.getHeight(); y++) {
            qrRows += card.getPixel(card.getWidth() / 2, y) == qrColor ? 1 : 0;
        }
        // For a 1080 px wide card this expects 135 matching rows; a 720 px card would need
        // round(720 * 135 / 1080) = 90.
        assertEquals(Math.round(card.getWidth() * 135 / 1080f), qrRows);

        tap(activity, R.id.tv_fortune_report_abstract_detail);
        shadowOf(getMainLooper()).idle();
        // The short comment must not be empty, so the equality below means something.
        assertFalse(today.getShortComment().isEmpty());
        assertEquals(today.getShortComment(), text(activity, R.id.tv_fortune_report_short));
        assertEquals(String.valueOf(today.getScoreCareer()), text(activity, R.id.tv_fortune_report_score_career));
        assertTrue(text(activity, R.id.tv_fortune_report_advice_wuxing).startsWith("根据五行旺衰理论"));
    }

    @Test
    public void withoutNetworkTheRetryViewLeadsIntoTheReport() throws Exception {
        Contacts user = TestEnv.login("home-retry");
        // commit writes synchronously, so initApp reads the new server setting at once; nothing
        // answers there, and the draw must fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("common", 0).edit()
                .putString("debug_server", "127.0.0.1:9").commit();
        AppConfig.initApp(RuntimeEnvironment.getApplication());
        final FortuneReportActivity activity = openReport(user);
        Thread.sleep(510);
        drawStick(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_network).getVisibility());
        View stick = activity.findViewById(R.id.img_stick); // reset to before the draw
        assertEquals(0f, stick.getRotation(), 0f);
        assertEquals(0f, stick.getTranslationY(), 0f);

        // TestEnv.start is run again so the retry's request succeeds, as the checks after it
        // require.
        TestEnv.start();
        tap(activity, R.id.layout_no_network);
        await(() -> activity.findViewById(R.id.layout_fortune_report_abstract).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_network).getVisibility());
        assertEquals(user.getName() + " 的今日签", text(activity, R.id.tv_fortune_report_abstract_title));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedReplyArrivingBeforeRefreshReturnsIsStillCachedAndAnnounced() throws Exception {
        TestEnv.start();
        ConfigManager.saveConfig(null);
        final ArrayList<String> heard = new ArrayList<>();
        // Records each action heard by the local receiver, expected to be get_new_feed exactly
        // once.
        App.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("get_new_feed"));
        // The request pool runs the job at once, so the reply is in before refreshFeeds returns.
        Field pool = ThreadUtil.class.getDeclaredField("requestExecutor");
        pool.setAccessible(true);
        Object threads = pool.get(null);
        // The static requestExecutor is swapped by reflection for a pool whose execute runs the
        // task on the calling thread.
        pool.set(null, new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        // finally restores the original pool even if refreshFeeds throws, so later tests keep
        // asynchronous requests.
        try {
            FeedStore.refreshFeeds();
        } finally {
            pool.set(null, threads);
        }
        // Idling runs what was posted to the main thread, such as the announcement.
        shadowOf(getMainLooper()).idle();
        assertEquals("[get_new_feed]", heard.toString());
        assertEquals(2, FeedStore.loadFeeds().size());
    }

    @Test
    public void profileSavedWithAnotherGenderRefreshesTheFortuneForTheSavedProfile() throws Exception {
        Contacts user = TestEnv.login("home-profile");
        // Clearing the cache lets the await below notice the refreshed fortune.
        FortuneCache.saveFortune(null);
        Activity edit = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        tap(edit, R.id.profile_item_gender);
        Thread.sleep(600);
        // Picks the other gender's button: a user with gender 1 gets female, any other gets male,
        // and 1 - gender is then expected after the save.
        ShadowDialog.getLatestDialog().findViewById(user.getGender() == 1
                ? R.id.radioBtn_gender_female : R.id.radioBtn_gender_male).performClick();
        // Leaving with back is the step expected to save the profile and start the refresh checked
        // below.
        edit.onBackPressed();
        await(() -> FortuneCache.getFortune() != null);
        Contacts saved = ContactsStore.getCurrentContacts();
        assertEquals(1 - user.getGender(), saved.getGender());
        // The expected fortune is fetched directly for the saved contact; comparing the JSON forms
        // requires the cache to hold the reply for the new gender.
        FortuneData expected = (FortuneData) TestEnv.run(new FortuneRequest(saved));
        assertEquals(expected.toJson().toString(), FortuneCache.getFortune().toJson().toString());
    }

    @Test
    public void satiLeftWhileTheTrackBuffersReleasesThePlayer() throws Exception {
        // Registers a 60-second track with no preparation delay for the address the activity
        // plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://img.app.example/sati/sound/moonlight.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final CountDownLatch left = new CountDownLatch(1);
        final ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener blocks the creating thread up to 10 seconds, until the activity is
        // destroyed, so the player only comes into being after the screen was left.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> {
            players.add(shadow);
            try {
                left.await(10, TimeUnit.SECONDS); // the player is not yet assigned when the user leaves
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Robolectric.buildActivity(SatiActivity.class).setup().pause().stop().destroy();
        left.countDown();
        // Waits until the single player is either started or released.
        await(() -> players.size() == 1 && (players.get(0).getState() == ShadowMediaPlayer.State.STARTED
                || players.get(0).getState() == ShadowMediaPlayer.State.END));
        // Only END passes: a player started after the screen was left would still be STARTED.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
