/*
 * Robolectric tests that drive the account screens end to end against the server TestEnv.start
 * brings up: the guest login through the consent dialog and the WiFi sign-in answer, a sign-in
 * answer without a code, WeChat's sign-in reply, profile edits, logout, closing the account, the
 * update check and the hidden debug page. setUp drains the request pool, starts TestEnv and clears
 * the static contacts and auth stores, so each test begins as a guest. The helpers tap views with
 * a gap longer than the screens' 500 ms tap filter, find the mine page in a view tree, and replay
 * a sign-in answer into LoginActivity. Tests that need an account call logIn, which signs in a new
 * WiFi account code each time, so no two tests share a server account.
 */
package com.quasalio.divination.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lantern.auth.stub.WkSDKResp;
import com.lantern.sdk.upgrade.openapi.UpgradeInfo;
import com.lantern.sdk.upgrade.openapi.UpgradeStateListener;
import com.lantern.sdk.upgrade.openapi.WKUpgrade;
import com.quasalio.b.AppConfig;
import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.MainActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.TestEnv;
import com.quasalio.divination.bazi.ui.BaZiActivity;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.wxapi.WXEntryActivity;
import com.quasalio.util.ThreadUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quasalio.divination.TestEnv.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        // requests of earlier tests that are still out would log their own users in
        waitForRequests();
        // TestEnv.start comes after the pool is drained, so no request from an earlier test
        // reaches the server once this test's environment is up.
        TestEnv.start();
        // the stores keep their prefs in statics, past Robolectric's reset
        ContactsStore.setCurrentContacts(null);
        // Saving an empty auth pair puts the app back to a guest; the first test checks the guest
        // label on the mine page right after setUp.
        AccountMgr.saveAuthInfo("", "");
    }

    /** A tap as a person makes it: a while after the last one (screens drop taps within 500 ms). */
    private static void tap(View view) throws InterruptedException {
        // 510 ms is just over the 500 ms window the screens use to drop repeated taps, so the
        // click lands even when the previous tap came right before it.
        Thread.sleep(510);
        view.performClick();
        // Idling the main looper runs what the click posted, such as showing a dialog or starting
        // an activity, before the test looks for it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Looks only in the most recently shown dialog, so it must be called after the tap that opens
     * that dialog.
     */
    private static View latestDialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Depth-first search that returns the first MinePageView in the tree, or null when there is
     * none; MainActivity is searched through its decor view.
     */
    private static MinePageView findMinePage(View view) {
        if (view instanceof MinePageView) {
            return (MinePageView) view;
        }
        // The instanceof check comes before the cast, so a leaf view ends the loop at once and its
        // branch returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MinePageView found = findMinePage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the sign-in answer the WiFi sign-in SDK gives to the activity and waits for the login. */
    private static Intent answerSignIn(Activity activity) throws Exception {
        // The intent MainActivity started after the WiFi-key tap is the SDK's answer; it is routed
        // through the package manager so the test also proves the manifest sends it to
        // LoginActivity.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        Thread.sleep(510); // the WiFi app asks the user first
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0);
        assertEquals(LoginActivity.class.getName(), handler.activityInfo.name);
        Activity login = Robolectric.buildActivity(LoginActivity.class, answer).setup().get();
        // LoginActivity logs in in the background and finishes when done; the activity it then
        // starts is returned so the caller can compare it with what MainActivity started.
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs a new account in (each test signs in as its own WiFi account). */
    private static String logIn() {
        // System.nanoTime makes a new code on every call, so the server signs up a new account;
        // the code is returned so a test can log the same account in again.
        String code = "wk-" + System.nanoTime();
        TestEnv.login(code);
        return code;
    }

    @Test
    public void mineTabLogsInThroughConsentAndWifiSignIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time take MainActivity past its splash so the mine page is in
        // the window.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        MinePageView mine = findMinePage(main.getWindow().getDecorView());
        TextView name = mine.findViewById(R.id.tv_mine_name);
        assertEquals("登录体验更多", name.getText().toString());

        // the BaZi row asks a guest to log in first
        tap(mine.findViewById(R.id.layout_mine_bazi));
        // Agreeing in the consent dialog leads to the login dialog, whose WiFi-key row starts the
        // SDK sign-in; the order of these two taps follows the order the dialogs appear.
        tap(latestDialogView(R.id.tv_login_notice_agree));
        tap(latestDialogView(R.id.tv_login_dialog_wifiKey));
        Intent first = answerSignIn(main);

        assertTrue(AccountMgr.isLoggedIn());
        // The consent is recorded as shown once it has been agreed to.
        assertTrue(CommonPrefs.getBoolean("hasShowPolicy", false));
        String stored = ContactsStore.getCurrentContacts().getName();
        // A new account comes back with a generated name that starts with "用户", which the label
        // must then show.
        assertTrue(stored.startsWith("用户"));
        // The name label updates asynchronously after the login, so the test polls instead of
        // asserting at once.
        waitFor(() -> stored.equals(name.getText().toString()));
        Intent second = shadowOf(main).getNextStartedActivity();
        // a new account has no birthday yet: the profile page asks for it; and the tap that asked
        // for the login goes on to the BaZi chart
        Intent edit = AccountEditActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        assertEquals(AccountEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("完善个人信息", edit.getStringExtra("title"));
        assertEquals(BaZiActivity.class.getName(), (edit == first ? second : first).getComponent().getClassName());
    }

    @Test
    public void signInAnswerWithoutACodeFails() throws Exception {
        // An answer built with the "short" value carries no code, so LoginActivity finishes during
        // setup, shows the failure toast and leaves the app logged out.
        Intent answer = new WkSDKResp("login", "short").encode(new Intent());
        Activity login = Robolectric.buildActivity(LoginActivity.class, answer).setup().get();
        assertTrue(login.isFinishing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountMgr.isLoggedIn());
    }

    @Test
    public void weChatShowsItIsMissingAndItsSignInReplyLogsIn() throws Exception {
        // With the consent already marked as shown, showPolicy opens the login dialog directly,
        // which is where the WeChat icon is looked up.
        CommonPrefs.putBoolean("hasShowPolicy", true);
        PolicyHelper.showPolicy(Robolectric.buildActivity(Activity.class).setup().get());
        tap(latestDialogView(R.id.img_login_wx));
        // Robolectric has no WeChat installed, so the WeChat button only shows this toast.
        assertEquals("您未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());

        // WeChat's reply to a granted sign-in, as WeChat sends it
        SendAuth.Resp resp = new SendAuth.Resp();
        // A new code each run makes the server sign up a new WeChat account.
        resp.code = "wx-" + System.nanoTime();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=app";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The extras copy what WeChat puts in a sign-in reply: the SendAuth.Resp fields plus the
        // command type, message content, SDK version and app package, so the SDK inside
        // WXEntryActivity handles it as a sign-in response.
        Intent reply = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        // WXEntryActivity logs in in the background and finishes afterwards; the login state is
        // checked only then.
        waitFor(entry::isFinishing);
        assertTrue(AccountMgr.isLoggedIn());
        assertEquals("wechat", AccountMgr.getAuthType());
    }

    /** Waits until the request pool has sent everything queued. */
    private static void waitForRequests() throws Exception {
        ThreadPoolExecutor requests = ThreadUtil.getExecutor(1);
        // Both conditions are needed: an empty queue alone misses a request still being sent, and
        // no active worker alone misses one still waiting.
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    @Test
    public void profileWithoutAvatarIsStillSent() {
        // The update request needs a logged-in account to send under.
        logIn();
        Contacts contacts = new Contacts();
        contacts.setName("赵六");
        // The profile has a name and no head image; TestEnv.run returns the request's result,
        // which must not be null for such a profile.
        assertNotNull(TestEnv.run(new UserInfoUpdateRequest(contacts)));
    }

    @Test
    public void profileEditsReachTheServerAndComeBackWithTheNextLogin() throws Exception {
        // The code is kept so the same account can log in again at the end and load the profile
        // from the server.
        String code = logIn();
        Activity edit = Robolectric.buildActivity(AccountEditActivity.class).setup().get();

        tap(edit.findViewById(R.id.profile_item_name));
        ((EditText) latestDialogView(R.id.edt_account_edit_name)).setText("王五");
        tap(latestDialogView(R.id.tv_dialog_confirm));
        tap(edit.findViewById(R.id.profile_item_gender));
        tap(latestDialogView(R.id.radioBtn_gender_female));

        // The birthday row is tapped again, each time after the 510 ms gap, until the wheel picker
        // is in the screen's layout.
        waitFor(() -> {
            tap(edit.findViewById(R.id.profile_item_birthday));
            return edit.findViewById(R.id.timepicker) != null;
        });
        ViewGroup wheels = edit.findViewById(R.id.timepicker);
        // The values are wheel positions, not dates: the final assertion reads them back as 1988,
        // May, day 10, 06:00, so position 88 on the first wheel is 1988 (1900 + 88), 4 is May, 9
        // is day 10 and 7 on the last wheel gives hour 6.
        spin(wheels, 0, 1988 - 1900);
        spin(wheels, 1, 4);
        spin(wheels, 2, 9);
        spin(wheels, 3, 6 + 1);
        tap(edit.findViewById(R.id.tv_finish));

        tap(edit.findViewById(R.id.profile_item_portrait));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // AvatarActivity is built from the intent the edit screen started, so it answers the same
        // request.
        Activity avatar = Robolectric.buildActivity(AvatarActivity.class, pick).setup().get();
        android.support.v7.widget.RecyclerView sheet = avatar.findViewById(R.id.recycler_head_portrait_xz);
        // A RecyclerView has no children until measured and laid out; the 1080 by 810 box gives it
        // room to create the seventh cell that is tapped.
        sheet.measure(0, 0);
        sheet.layout(0, 0, 1080, 810);
        tap(sheet.getChildAt(6));
        // AvatarActivity's result is handed back to the edit screen as the system would after it
        // finished.
        shadowOf(edit).receiveResult(pick, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());

        // Leaving the screen with back saves the edits to ContactsStore.
        edit.onBackPressed();
        Contacts saved = ContactsStore.getCurrentContacts();
        assertEquals("王五", saved.getName());
        assertEquals("avatar://head/?type=xz&col=2&row=1", saved.getHeadImg());

        // the update goes out in the background; once it is through, a new login brings the profile back
        waitForRequests();
        ContactsStore.setCurrentContacts(null);
        assertEquals("王五", TestEnv.login(code).getName());
        Contacts back = ContactsStore.getCurrentContacts();
        // Female was tapped, and it comes back stored as gender 0.
        assertEquals(0, back.getGender());
        assertEquals("avatar://head/?type=xz&col=2&row=1", back.getHeadImg());
        Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // clear zeroes seconds and milliseconds, so the exact millisecond comparison only depends
        // on the date and hour set next.
        birth.clear();
        birth.set(1988, Calendar.MAY, 10, 6, 0);
        assertEquals(birth.getTimeInMillis(), back.getTime());
    }

    /** Turns a wheel as a scroll does. */
    private static void spin(ViewGroup wheels, int index, int value) {
        // setValue does not call the change listener, so the test calls the listener the shadow
        // holds with the old and new value, as a scroll would.
        NumberPicker wheel = (NumberPicker) wheels.getChildAt(index);
        int old = wheel.getValue();
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        logIn();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_setting_logout));
        // Logout runs only after the confirm button in its dialog is tapped.
        tap(latestDialogView(R.id.tv_logout_confirm));
        assertFalse(AccountMgr.isLoggedIn());
        assertNull(ContactsStore.getCurrentContacts());
        // The stored token is emptied as well as the login flag and the contacts.
        assertEquals("", AccountMgr.getToken());
        assertTrue(settings.isFinishing());
        // A settings screen opened while logged out hides the logout row.
        assertEquals(View.GONE, Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.tv_setting_logout).getVisibility());
    }

    @Test
    public void closingTheAccountNeedsTheBoxTicked() throws Exception {
        String code = logIn();
        // The user id is kept so that after closing, the same WiFi code can be shown to give a
        // different user.
        String closedUser = AccountMgr.getUserId();
        Activity close = Robolectric.buildActivity(CloseAccountActivity.class).setup().get();
        tap(close.findViewById(R.id.btn_close_account_delete));
        // Without the box ticked the delete button only shows this toast and leaves the account
        // logged in.
        assertEquals("请先阅读并同意上述内容", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountMgr.isLoggedIn());

        ((CheckBox) close.findViewById(R.id.checkbox_close_account)).setChecked(true);
        tap(close.findViewById(R.id.btn_close_account_delete));
        // Closing the account goes to the server in the background; the screen finishes with
        // RESULT_OK when it is done.
        waitFor(close::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(close).getResultCode());
        assertFalse(AccountMgr.isLoggedIn());
        assertNull(ContactsStore.getCurrentContacts());
        // the server dropped the account: the same WiFi account now signs up anew
        TestEnv.login(code);
        // The server dropped the closed account, so logging in with the same code signs up a new
        // user with another id.
        assertNotEquals(closedUser, AccountMgr.getUserId());
    }

    @Test
    public void updateCheckAnswers() throws Exception {
        // A one-element array lets the anonymous listener hand its result out, since a local
        // captured by an inner class must stay effectively final.
        final UpgradeInfo[] answer = new UpgradeInfo[1];
        WKUpgrade.registUpgradeStateListener(new UpgradeStateListener() {
            @Override public void onCancelClick() {}
            @Override public void onCheckFinish(UpgradeInfo info) { answer[0] = info; }
            @Override public void onConfirmClick() {}
            @Override public void onForceConfirmClick() {}
            @Override public void onUpgradeDialogDismiss() {}
            @Override public void onUpgradeDialogShow() {}
        });
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.profile_setting_update));
        // onCheckFinish must have been called by the time the tap's looper idle ends.
        assertTrue(answer[0] != null);
    }

    private static void confirmSwitch(Activity debug, int row) throws Exception {
        // The row opens a confirm AlertDialog; its positive button is clicked directly, and the
        // idle lets the switch take effect.
        tap(debug.findViewById(row));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void debugPageOpensOnFiveQuickTapsAndSwitchesConfigAndOrderServer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is built on its own in a plain host activity; the five clicks go straight to
        // the trigger with no gap between them, unlike tap.
        View trigger = new MinePageView(host).findViewById(R.id.view_mine_debug_trigger);
        for (int i = 0; i < 5; i++) {
            trigger.performClick();
        }
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), open.getComponent().getClassName());
        Activity debug = Robolectric.buildActivity(DebugActivity.class, open).setup().get();
        CheckBox config = debug.findViewById(R.id.checkbox);
        confirmSwitch(debug, R.id.layout_checkbox);
        // The config switch applies asynchronously, so the test waits for the box to be ticked
        // before checking the stored flag and the loaded config.
        waitFor(config::isChecked);
        assertTrue(CommonPrefs.getBoolean("debug_config", false));
        // With debug config on, the loaded config reports version "test".
        assertEquals("test", ConfigManager.getConfig().toJson().optString("version"));

        CheckBox order = debug.findViewById(R.id.checkbox_order);
        assertTrue(order.isChecked()); // TestEnv's test mode
        confirmSwitch(debug, R.id.layout_order);
        assertFalse(order.isChecked());
        // Switching the order server off stores false and moves AppConfig.baseUrl off the test
        // server, as the next assertion checks by its prefix.
        assertFalse(CommonPrefs.getBoolean("debug_order", true));
        assertTrue(AppConfig.baseUrl.startsWith("https://api.fortune.example/"));
    }
}
