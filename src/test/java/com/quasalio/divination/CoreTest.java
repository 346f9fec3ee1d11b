/*
 * Robolectric tests for the app shell on a 360 x 640 dp xhdpi screen. They cover the three main
 * tabs, pressing back twice to exit, and deep links routed through JumpActivity. They also cover
 * the scan list adapter and the fall back to the bundled config defaults. setUp starts the test
 * environment before each test. startMain builds MainActivity and advances the looper three
 * seconds, so the splash is gone before any check.
 */
package com.quasalio.divination;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.jump.JumpActivity;
import com.quasalio.divination.scan.ScanItem;
import com.quasalio.divination.scan.ScanItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoreTest {

    @Before
    public void setUp() {
        TestEnv.start();
    }

    /** MainActivity as the launcher starts it, run until its splash has gone. */
    private static MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller.get();
    }

    @Test
    public void startShowsThreeTabsAndATapSwitchesThePage() {
        MainActivity main = startMain(null);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        String[] names = {"首页", "测算", "个人"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        // The splash container may be missing from the layout; either way it must not be showing.
        assertFalse(main.findViewById(R.id.layout_main_splash_container) != null
                && main.findViewById(R.id.layout_main_splash_container).isShown());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void firstBackShowsTheToastAndASecondWithinTwoSecondsEnds() {
        MainActivity main = startMain(null);
        // The first press only shows the toast and leaves the activity running; the second, right
        // after, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出起运", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinkGoesThroughJumpActivityToMain() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("qiyun://qiyun_others?from=wx"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the intent through the package manager checks that the manifest sends
        // browsable qiyun links to JumpActivity.
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name;
        assertEquals(JumpActivity.class.getName(), target);

        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, view).setup().get();
        // JumpActivity must already be finishing after setup, having started MainActivity, whose
        // intent is then run through startMain.
        assertTrue(jump.isFinishing());
        Intent next = shadowOf(jump).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        startMain(next);
    }

    @Test
    public void adapterHooksMakeAndBindTheRows() {
        ArrayList<ScanItem> items = new ArrayList<>();
        items.add(new ScanItem("读取今日干支"));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // An adapter with one item; measuring and laying out make the RecyclerView call its create
        // and bind hooks, giving exactly one row.
        list.setAdapter(new ScanItemAdapter(items));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(1, list.getChildCount());
        TextView row = list.getChildAt(0).findViewById(R.id.tv_scan_animation_text_item);
        assertEquals("读取今日干支", row.getText().toString());
    }

    @Test
    public void aConfigSavedAsNoneReadsBackAsTheAssetDefaults() {
        ConfigManager.saveConfig(null); // stored as ""
        ConfigManager.init(); // as the home list and the app's start call it
        assertEquals(2, ConfigManager.getActiveConfig().getPopular().size()); // conf_default.json's
    }
}
