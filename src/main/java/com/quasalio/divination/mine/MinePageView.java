/*
 * Builds the profile page: avatar, name, a BaZi entry, and rows for history, about-us and
 * settings, all handled by this view's onClick. The header is filled from the current contact in
 * ContactsStore. A local broadcast receiver refreshes the header on contact edits, logout and
 * login. If the user is not logged in, the avatar, name, edit and BaZi entries show the policy
 * notice and record in AccountMgr which action to resume. After a login broadcast, the BaZi entry
 * is clicked again if it was the pending action. The receiver stays registered until
 * unregisterReceiver is called.
 */
package com.quasalio.divination.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.bazi.ui.BaZiActivity;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.contacts.ProfileItemLayout;
import com.quasalio.divination.order.OrderListActivity;
import com.quasalio.divination.web.WebActivity;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;

public class MinePageView extends RelativeLayout implements View.OnClickListener {
    private SimpleDraweeView portraitView;
    private TextView nameText;
    private ImageView editIcon;
    private ProfileItemLayout historyItem;
    private ProfileItemLayout aboutUsItem;
    private ProfileItemLayout settingItem;
    private Contacts contacts;
    private View baziItem;
    /**
     * Tap count and start time of the current burst on the hidden debug trigger.
     */
    private int debugClickCount;
    private long firstDebugClickTime;


    public MinePageView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.mine_fragment , this);
        nameText = (TextView) findViewById(R.id.tv_mine_name);
        editIcon = (ImageView) findViewById(R.id.img_mine_edit);
        historyItem = (ProfileItemLayout) findViewById(R.id.profile_user_history);
        aboutUsItem = (ProfileItemLayout) findViewById(R.id.profile_user_about_us);
        settingItem = (ProfileItemLayout)findViewById(R.id.profile_user_setting);
        portraitView = (SimpleDraweeView) findViewById(R.id.img_mine_portrait);
        historyItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        findViewById(R.id.layout_mine_avatar).setOnClickListener(this);
        nameText.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        baziItem = findViewById(R.id.layout_mine_bazi);
        baziItem.setOnClickListener(this);


        // The about-us row shows the app version, formatted into the about_us_version string.
        aboutUsItem.setValueText(getResources().getString(R.string.about_us_version, DeviceInfo.getVersionName()));
        // Fills the header once now; later changes arrive through userInfoReceiver, registered
        // just below.
        refreshUserInfo();
        IntentFilter infoIntentFilter = new IntentFilter("contacts_edit");
        infoIntentFilter.addAction("account_logout");
        infoIntentFilter.addAction("account_login");
        App.registerLocalReceiver(userInfoReceiver, infoIntentFilter);
        EventReporter.reportEvent("USER_PAGE_INIT");

        // Five taps within one second open the debug screen.
        findViewById(R.id.view_mine_debug_trigger).setOnClickListener(new OnClickListener() {@Override public void onClick(View v){
            // The first tap of a burst records the start time. On taps two to four, if more than
            // 1000 ms have passed, the burst restarts with this tap counted as tap one. The fifth
            // tap always resets the count to 0, and opens DebugActivity only under 1000 ms. For
            // example, taps at 0, 200, 400, 600 and 800 ms open it, while a fifth tap at 1200 ms
            // only resets.
            if(debugClickCount == 0) {
                firstDebugClickTime = System.currentTimeMillis();
            }
            debugClickCount++;
            if(debugClickCount > 1) {
                long time = System.currentTimeMillis() - firstDebugClickTime;
                if(debugClickCount >= 5) {
                    debugClickCount = 0;
                    if(time < 1000) {
                        Intent intent = new Intent(v.getContext(), DebugActivity.class);
                        v.getContext().startActivity(intent);
                    }
                }else {
                    if(time > 1000) {
                        firstDebugClickTime = System.currentTimeMillis();
                        debugClickCount = 1;
                    }
                }
            }
            AppLogger.debug("MinePage", "goToDebug:" + (System.currentTimeMillis() - firstDebugClickTime) + " " + debugClickCount);
        }});
    }

    private void refreshUserInfo() {
        // A null current contact is shown as logged out: a placeholder portrait, a login prompt
        // instead of a name, and the login background.
        contacts = ContactsStore.getCurrentContacts();
        if (contacts != null) {
            nameText.setText(contacts.getName());
            nameText.setBackgroundResource(R.color.transparent);
            AccountMgr.loadAvatar(portraitView, contacts.getHeadImg());
        } else {
            nameText.setText("登录体验更多");
            portraitView.setActualImageResource(R.drawable.portrait_place_holder);
            nameText.setBackgroundResource(R.drawable.mine_login_bg);
        }
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Deliveries without a context, an intent or an action are ignored.
            if(context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            if (StringUtil.isEqual(action, "contacts_edit") || StringUtil.isEqual(action, "account_logout")){
                refreshUserInfo();
            }else if(StringUtil.isEqual(action, "account_login")) {
                refreshUserInfo();
                // Resumes a BaZi click that onClick deferred for login; performClick re-enters
                // onClick, whose login check now passes.
                if(AccountMgr.getCallBackType() == AccountMgr.CallBackType.BAZI) {
                    baziItem.performClick();
                }
            }

        }
    };

    /**
     * Any Throwable raised while unregistering is caught and discarded, so callers never see a
     * failure from this method.
     */
    public void unregisterReceiver() {
        try {
            App.unregisterLocalReceiver(userInfoReceiver);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View v) {
        if(DeviceInfo.isRapidRepeat()) {
            return;
        }
        // The intent stays null only on paths that return before the final startActivity.
        Intent intent = null;
        String eventId = "";
        switch (v.getId()) {
            case R.id.img_mine_edit:
            case R.id.tv_mine_name:
            case R.id.layout_mine_avatar:
                // Login gate: the policy notice is shown and the target is recorded as the
                // callback type so the login broadcast can resume it; nothing is started now.
                if(!AccountMgr.isLoggedIn()) {
                    PolicyHelper.showPolicy(getContext());
                    AccountMgr.setCallBackType(AccountMgr.CallBackType.ACCOUNT);
                    return;
                }
                eventId = "USER_INFO_CLICK";
                EventReporter.reportEvent(eventId);
                intent = new Intent(getContext(), AccountEditActivity.class);
                break;
            case R.id.layout_mine_bazi:
                if(!AccountMgr.isLoggedIn()) {
                    PolicyHelper.showPolicy(getContext());
                    AccountMgr.setCallBackType(AccountMgr.CallBackType.BAZI);
                    return;
                }
                eventId = "CS_BAZIPP_CLICK";
                EventReporter.reportEvent(eventId);
                intent = new Intent(getContext(), BaZiActivity.class);
                break;
            // About-us and settings start their activity and report their event themselves, then
            // return, skipping the shared startActivity below; history reports no event.
            case R.id.profile_user_about_us:
                eventId = "USER_ABOUT_CLICK";
                intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "https://img.app.example/www/index.html");
                intent.putExtra("title", getResources().getString(R.string.about_us));
                getContext().startActivity(intent);
                EventReporter.reportEvent(eventId);
                return;
            case R.id.profile_user_history:
                intent = new Intent(getContext(), OrderListActivity.class);
                break;
            case R.id.profile_user_setting:
                eventId = "USER_SETTING_CLICK";
                intent = new Intent(getContext(), SettingActivity.class);
                getContext().startActivity(intent);
                EventReporter.reportEvent(eventId);
                return;
            default:
                return;
        }
        getContext().startActivity(intent);
    }
}
