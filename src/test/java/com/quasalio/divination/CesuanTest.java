/*
 * Robolectric tests for the divination tab and its detail flows. They cover the config-driven
 * list, the He Luo year fortune through the contact form, a liu yao cast, and the reward dialog
 * with its unpaid order. They also cover parsing a lifetime response, changed hexagrams, the
 * banner pager after a cancelled touch, and refilling an emptied hexagram table. setUp starts the
 * test environment, clears the current contact, and waits until hexagram 63 has a name, so each
 * test starts with hexagram texts loaded.
 */
package com.quasalio.divination;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quasalio.divination.cesuan.detail.DivinationDetailModel;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.divination.cesuan.detail.fortune.FortuneHeLuoActivity;
import com.quasalio.divination.cesuan.detail.fortune.FortuneResult;
import com.quasalio.divination.cesuan.detail.trigram.TrigramActivity;
import com.quasalio.divination.cesuan.detail.view.RewardHolder;
import com.quasalio.divination.cesuan.list.CesuanView;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsEditActivity;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.db.TrigramDatabase;
import com.quasalio.divination.order.OrderListJob;
import com.quasalio.divination.pb.Baiyuan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quasalio.divination.TestEnv.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CesuanTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        // Clears the current contact, so no test sees one left over from an earlier test.
        ContactsStore.setCurrentContacts(null);
        // the hexagram names and texts come from the asset, imported on first open
        TrigramDatabase.getInstance().getReadableDatabase();
        Hexagram qian = Hexagram.fromBits(63);
        // loadDetail is retried until the import has given the hexagram a primary name; a single
        // call could run before the rows exist.
        waitFor(() -> {
            TrigramDatabase.loadDetail(qian);
            return qian.getPrimaryName() != null;
        });
    }

    /** A tap a while after the last one: the app drops taps within 500 ms, on the real clock. */
    private static void tap(View view) throws InterruptedException {
        // This helper does not idle the looper; callers drain it themselves where a check needs
        // posted work done.
        Thread.sleep(510);
        view.performClick();
    }

    /**
     * A fixed contact with a name, gender 1 and a birth time in epoch milliseconds; it serves as
     * the form's last contact and as the liu yao user.
     */
    private static Contacts user() {
        Contacts contacts = new Contacts();
        contacts.setName("张三");
        contacts.setGender(1);
        contacts.setTime(631152000000L);
        return contacts;
    }

    @Test
    public void tabListsConfigRowsAndOpensTheContactForm() throws Exception {
        // fetchConfig(null) starts a fetch without a callback, and waitFor polls until the config
        // is stored.
        ConfigManager.fetchConfig(null);
        waitFor(() -> ConfigManager.getConfig() != null);
        // CesuanView is hosted in a plain Activity, so only the tab's own view is exercised.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CesuanView view = new CesuanView(activity);
        activity.setContentView(view);
        shadowOf(getMainLooper()).idle();

        RecyclerView list = view.findViewById(R.id.recycler_cesuan);
        // The expected view type of each of seven rows, in order; the count check also fails if
        // the config yields more or fewer rows.
        int[] types = {2, 1, 2, 3, 4, 2, 5};
        assertEquals(types.length, list.getAdapter().getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
        // Exact specs give the list a 1080 x 5000 area, so the rows up to child 3 are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertEquals("推荐", ((TextView) list.getChildAt(0)).getText().toString());

        // the single row 流年 opens the contact form for the year fortune
        tap(list.getChildAt(3).findViewById(R.id.layout_home_item_recommend_item));
        // The form is started with the target class FortuneHeLuoActivity as a serializable extra
        // and type 0 for the year.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FortuneHeLuoActivity.class, next.getSerializableExtra("class"));
        assertEquals(0, next.getIntExtra("type", -1));
    }

    /**
     * Routes a qiyun link from a throwaway host activity; openLink must report it handled, and the
     * intent it started is returned to build the form.
     */
    private Intent openForm(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DivinationRouter.openLink(host, link, ""));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void heLuoYearGoesThroughTheFormToTheStubsCards() throws Exception {
        // With user() as the last contact, the form is filled, so save is tapped without typing
        // anything.
        ContactsStore.setLastContacts(user());
        ContactsEditActivity form = Robolectric.buildActivity(ContactsEditActivity.class,
                openForm("qiyun://heluo?type=0")).setup().get();
        tap(form.findViewById(R.id.btn_contacts_edit_save));
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals(FortuneHeLuoActivity.class.getName(), result.getComponent().getClassName());

        FortuneHeLuoActivity activity = Robolectric.buildActivity(FortuneHeLuoActivity.class, result).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_fortune);
        // Each poll advances the main looper a second, so replies posted from request threads
        // reach the adapter; more than two items means the cards have arrived.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.getAdapter().getItemCount() > 2;
        });
        // header, then the year and its twelve months, then the reward row
        assertEquals(2, list.getAdapter().getItemViewType(1));
        // With the header at 0, the year at 1 and the twelve months at 2 to 13, the reward row
        // sits at position 14 with view type 4.
        assertEquals(4, list.getAdapter().getItemViewType(14));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        View card = list.getChildAt(1);
        assertEquals("年运", ((TextView) card.findViewById(R.id.tv_fortune_heluo_item_title)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.tv_fortune_heluo_item_desc)).getText().toString().contains("卦"));
    }

    @Test
    public void liuYaoCastsAnimatesAndShowsTheReading() throws Exception {
        // Type 9 with title 事业 asks about a career, and the advice text is later expected to open
        // with 所问事业.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrigramActivity.class)
                .putExtra("type", 9).putExtra("title", "事业").putExtra("user", user());
        ActivityController<TrigramActivity> controller = Robolectric.buildActivity(TrigramActivity.class, intent).setup();
        TrigramActivity activity = controller.get();
        View advice = activity.findViewById(R.id.divination_detail_item_advice);
        // The cast animates, so each poll advances the looper half a second until the advice item
        // becomes visible.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return advice.getVisibility() == View.VISIBLE;
        });
        String ben = ((TextView) activity.findViewById(R.id.tv_trigram_symbol_ben)).getText().toString();
        assertTrue(ben.length() > 0);
        View current = activity.findViewById(R.id.divination_detail_item_current);
        // The current item's description repeats the primary hexagram's symbol text.
        assertEquals(ben, ((TextView) current.findViewById(R.id.tv_fortune_heluo_item_desc)).getText().toString());
        assertTrue(((TextView) advice.findViewById(R.id.tv_fortune_heluo_item_desc)).getText().toString()
                .startsWith("所问事业"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_reward_item).getVisibility());
    }

    @Test
    public void rewardButtonShowsTheDialogAndAnUnpaidAnswer() throws Exception {
        TestEnv.login("reward");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View item = activity.getLayoutInflater().inflate(R.layout.reward_list_item, null);
        // The holder is bound to a freshly inflated row outside any RecyclerView;
        // setRewardCount(3) is the amount the dialog shows as 打赏 3 元.
        RewardHolder holder = new RewardHolder(item);
        holder.setRewardCount(3);
        tap(item.findViewById(R.id.btn_reward));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("打赏 3 元", ((TextView) dialog.findViewById(R.id.tv_reward_amount)).getText().toString());

        // Pay is tapped and no payment is completed, so the state text must settle on the unpaid
        // string.
        tap(dialog.findViewById(R.id.btn_reward_pay));
        TextView state = dialog.findViewById(R.id.tv_reward_state);
        String unpaid = activity.getString(R.string.reward_unpaid);
        waitFor(() -> unpaid.equals(state.getText().toString()));
        // the order stands in the history, unpaid
        Baiyuan.Order order = ((java.util.List<Baiyuan.Order>) TestEnv.run(new OrderListJob())).get(0);
        assertEquals(300, order.getTotalFee());
        assertEquals(1, order.getStatus());
    }

    @Test
    public void lifetimeSummaryKeepsItsHexagramAndText() {
        // A valid response whose summary has an empty title, with one age item covering ages 0 to
        // 9.
        Baiyuan.InnateFortuneResponse response = Baiyuan.InnateFortuneResponse.newBuilder().setValid(true)
                .setIndex(0b010100).setSummary(Baiyuan.HexagramText.newBuilder().setTitle("").setSubtitle("先天"))
                .addItems(Baiyuan.AgeFortuneItem.newBuilder().setHexagramBits(63).setStartAge(0).setEndAge(9)
                        .setText(Baiyuan.HexagramText.newBuilder().setTitle("乾卦").setSubtitle("少年")))
                .build();
        // Item 0 of the parsed lifetime is the summary, built from the response's index and
        // summary text.
        DivinationDetailModel summary = FortuneResult.parseLifetime(response).getItems().get(0);
        assertEquals(0b010100, summary.getData().bits);
        // an empty title falls back to the hexagram's name from the asset
        assertEquals("解", summary.getTitle());
        assertEquals("先天", summary.getSubtitle());
        // A response marked invalid parses to null, not to an empty result.
        assertNull(FortuneResult.parseLifetime(response.toBuilder().setValid(false).build()));
    }

    @Test
    public void movingLinesTurnIntoTheChangedHexagram() {
        // all lines solid, the top one (bit 0) moving
        assertEquals(0x3E, Hexagram.fromBits(0x07F).changed.bits);
        // the bottom line (bit 5) moving turns 坤 into 复
        Hexagram kun = Hexagram.fromBits(0x800);
        // loadDetail fills the changed hexagram's names from the table, which setUp has already
        // filled.
        TrigramDatabase.loadDetail(kun.changed);
        assertEquals("复", kun.changed.getPrimaryName());
    }

    @Test
    public void bannerPagesOnAfterAParentTakesTheDragOver() throws Exception {
        // A one-page config whose page has the banner extra and two links, saved directly instead
        // of fetched.
        ConfigManager.saveConfig(AppConfig.fromJson("{\"cs_page\":[{\"title\":\"推荐\",\"extra\":\"?type=banner\",\"list\":["
                + "{\"title\":\"月运\",\"url\":\"qiyun://heluo?type=1\"},{\"title\":\"流年\",\"url\":\"qiyun://heluo?type=0\"}]}]}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CesuanView view = new CesuanView(activity);
        activity.setContentView(view);
        shadowOf(getMainLooper()).idle();
        ViewPager pager = view.findViewById(R.id.pager_cesuan_banner);
        // a press, then the cancel (not an up) the pager gets when a parent intercepts the drag
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Four seconds on the looper clock must be enough for the banner's timed paging to move
        // from page 0 to page 1 after the cancel.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        ConfigManager.saveConfig(null); // no config left for the tests after, as at a first start
        // The stored copy under the Config key is cleared too, so a later load cannot bring this
        // config back.
        CommonPrefs.putString("Config", null);
    }

    @Test
    public void tableLeftEmptyByAFailedImportIsFilledAtTheNextOpen() throws Exception {
        // what a failed first import leaves: the table without rows, no id used
        SQLiteDatabase db = TrigramDatabase.getInstance().getWritableDatabase();
        // Deleting the table's sqlite_sequence entry resets its AUTOINCREMENT counter, as if no
        // row had ever been inserted.
        db.delete("trigram", null, null);
        db.delete("sqlite_sequence", null, null);
        // Closing the helper makes the next loadDetail open the database anew, and that is when
        // the empty table must be filled.
        TrigramDatabase.getInstance().close();
        Hexagram kun = Hexagram.fromBits(0);
        // Polls until hexagram 0 reads back with its name 坤.
        waitFor(() -> {
            TrigramDatabase.loadDetail(kun);
            return "坤".equals(kun.getPrimaryName());
        });
    }
}
