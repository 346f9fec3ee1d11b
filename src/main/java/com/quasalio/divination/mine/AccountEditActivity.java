/*
 * Lets the user edit the current contact's avatar, name, gender, birthday and birth place.
 * onCreate loads the contact from ContactsStore or builds a default, fills each ProfileItemLayout
 * row, and sends row taps through onClick to a dialog, a ContactsPickerHelper picker or
 * AvatarActivity. Gender, birthday, city and avatar are written into the contacts field as soon as
 * they are picked. The name is read back from its row text only when saveContacts runs. Both the
 * title-bar back button and system back call saveContacts, which stores the contact, starts a
 * server update and broadcasts "contacts_edit".
 */
package com.quasalio.divination.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.dialog.BaseDialog;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsPickerHelper;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.contacts.ProfileItemLayout;
import com.quasalio.divination.db.CityBean;
import com.quasalio.divination.home.fortune.FortuneCache;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.date.DateUtils;
import com.quasalio.date.SolarDate;
import com.quasalio.pickerview.listener.OnTimeSelectListener;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

import java.util.Date;

public class AccountEditActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private ProfileItemLayout portraitItem;
    private ProfileItemLayout nameItem;
    private ProfileItemLayout birthdayItem;
    private ProfileItemLayout genderItem;
    private ProfileItemLayout birthPlaceItem;
    /**
     * The contact being edited; the dialogs, the picker listeners and onActivityResult all write
     * into this one object.
     */
    private Contacts contacts;
    /**
     * Each dialog is built on first use and then reused, because the show methods return early
     * once it exists.
     */
    private BaseDialog nameDialog;
    private BaseDialog genderDialog;
    private ContactsPickerHelper profilePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_edit_activity);
        AppLogger.debug(pageName, "setContentView");

        titleBar = (TitleBar) findViewById(R.id.title_profile);
        portraitItem = (ProfileItemLayout) findViewById(R.id.profile_item_portrait);
        nameItem = (ProfileItemLayout) findViewById(R.id.profile_item_name);
        genderItem = (ProfileItemLayout) findViewById(R.id.profile_item_gender);
        birthdayItem = (ProfileItemLayout) findViewById(R.id.profile_item_birthday);
        birthPlaceItem = (ProfileItemLayout) findViewById(R.id.profile_item_birth_place);
        AppLogger.debug(pageName, "findViews");

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                // Saving runs before finish() so that the edited contact is stored and broadcast
                // while the activity is still alive.
                saveContacts();
                finish();
            }
        });
        AppLogger.debug(pageName, "get Contacts");
        contacts = ContactsStore.getCurrentContacts();
        // When no contact is stored, a default is built with no birthday, marked as default, and
        // gender 1, which is shown as male.
        if (contacts == null) {
            contacts = new Contacts();
            contacts.setHasBirthday(false);
            contacts.setDefault(true);
            contacts.setGender(1);
        }
        AccountMgr.loadAvatar(portraitItem.getImagePortrait(), contacts.getHeadImg());
        // A missing birthday becomes the current moment 18 years earlier, and the flag is set.
        // This gives the birthday row and the time picker a time to start from.
        if (!contacts.hasBirthday()) {
            Date date = new Date();
            contacts.setHasBirthday(true);
            date.setYear(date.getYear() - 18);
            contacts.setTime(date.getTime());
        }
        if (TextUtils.isEmpty(contacts.getName())) {
            contacts.setName(getResources().getString(R.string.default_name));
        }

        nameItem.setValueText(contacts.getName());
        genderItem.setValueText(contacts.getGender() == 1 ? "男" : "女");
        // The first display always includes the hour, while a picked date with an unknown hour is
        // shown without it.
        birthdayItem.setValueText(DateUtils.formatDate("yyyy年MM月dd日HH点", contacts.getTime()));
        // With no city set, the row shows the full name of CityBean.forType(TYPE_PROVINCE) but
        // leaves the contact's city unset.
        birthPlaceItem.setValueText((contacts.getCity() != null ? contacts.getCity() : CityBean.forType(CityBean.TYPE_PROVINCE)).getFullName());
        portraitItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        genderItem.setOnClickListener(this);
        birthPlaceItem.setOnClickListener(this);

        profilePicker = new ContactsPickerHelper(this);
        // The picker is given this same contacts object, so its selections and the listeners below
        // act on one instance.
        profilePicker.setContacts(contacts);
        profilePicker.setCityListener(new ContactsPickerHelper.CityPickedListener() {
            @Override
            public void onCityPicked(CityBean city) {
                // A null city clears the row text and is stored as null.
                birthPlaceItem.setValueText(city != null ? city.getFullName() : "");
                contacts.setCity(city);
            }
        });
        profilePicker.setTimeSelectListener(new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(SolarDate date) {
                birthdayItem.setValueText(DateUtils.formatDate(date.isHourUnknown() ? "yyyy年MM月dd日" : "yyyy年MM月dd日HH点", date.getMillis()));
                contacts.setTime(date.getMillis());
            }
        });
        EventReporter.reportEvent("USER_INFO_PAGE_INIT");
        AppLogger.debug(pageName, "onCreate END");
    }

    private void showNameDialog() {
        if (nameDialog != null) {
            return;
        }
        nameDialog = new BaseDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.name_dialog, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The dialog is seven eighths of the screen width, so a 1080 px screen gives 945 px.
        params.width = DensityUtil.getScreenWidth() * 7 / 8;
        nameDialog.setContentView(view, params);

        final EditText nameInput = (EditText) view.findViewById(R.id.edt_account_edit_name);
        nameInput.setText(contacts.getName());
        if (!TextUtils.isEmpty(contacts.getName())) {
            // The cursor is placed after the existing name.
            nameInput.setSelection(contacts.getName().length());
        }
        view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                // A confirmed name only changes the row text, and saveContacts later copies it
                // trimmed into contacts. Empty input shows a toast and keeps the dialog open.
                // Input of only spaces passes this check, and on save it falls back to
                // default_name.
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast("姓名不能为空");
                } else {
                    nameDialog.dismiss();
                    nameItem.setValueText(name);
                }
            }
        });
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                nameDialog.dismiss();
            }
        });
    }

    private void showGenderDialog() {
        if (genderDialog != null) {
            return;
        }
        genderDialog = new BaseDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.gender_dialog, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = DensityUtil.getScreenWidth() * 7 / 8;
        genderDialog.setContentView(view, params);
        RadioGroup genderGroup = (RadioGroup) view.findViewById(R.id.radioGroup_gender);
        ((RadioButton) genderGroup.findViewById(contacts.getGender() == 1 ? R.id.radioBtn_gender_male : R.id.radioBtn_gender_female)).setChecked(true);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than male is stored as gender 0, and every change closes
                // the dialog at once.
                if (checkedId == R.id.radioBtn_gender_male) {
                    contacts.setGender(1);
                    genderItem.setValueText("男");
                } else {
                    contacts.setGender(0);
                    genderItem.setValueText("女");
                }
                genderDialog.dismiss();
            }
        });
    }

    private void saveContacts() {
        // After a save the birthday flag is always true, since onCreate filled in a time when
        // there was none.
        contacts.setHasBirthday(true);
        // The name comes from the row text, and a blank or whitespace-only name becomes
        // default_name.
        contacts.setName(nameItem.getValueText().trim());
        if (TextUtils.isEmpty(contacts.getName())) {
            contacts.setName(getResources().getString(R.string.default_name));
        }
        // An unequal contact refreshes the fortune cache once it is saved. An equal contact that is
        // also isSameAs returns without saving. An equal contact that is not isSameAs is saved
        // without a refresh.
        boolean changed = !contacts.equals(ContactsStore.getCurrentContacts());
        if (!changed && contacts.isSameAs(ContactsStore.getCurrentContacts())) {
            AppLogger.debug("Contacts no change");
            return;
        }
        AppLogger.debug("Contacts change");
        EventReporter.reportEvent("USER_INFO_MODIFY");
        ContactsStore.setCurrentContacts(contacts);
        if (changed) {
            FortuneCache.refreshFortune();
        }
        // The update runs through ThreadUtil. On success it finishes the activity; on failure it
        // only shows a toast. The broadcast below is sent right away without waiting for the
        // result.
        ServerJob request = new UserInfoUpdateRequest(contacts)
                .addListener(new JobListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToast("保存失败");
                    }
                });
        ThreadUtil.executeRequest(request);
        Intent intent = new Intent("contacts_edit");
        App.sendLocalBroadcast(intent);

    }

    @Override
    public void onClick(View v) {
        if (DeviceInfo.isRapidRepeat()) {
            return;
        }
        // The tapped row takes focus and the keyboard is hidden before any dialog or picker opens.
        v.requestFocus();
        CollectionUtils.hideKeyboard(v);
        BaseDialog dialog = null;
        switch (v.getId()) {
            case R.id.profile_item_portrait:
                Intent intent = new Intent(v.getContext(), AvatarActivity.class);
                // Request code 1 is the one onActivityResult matches for the chosen avatar.
                startActivityForResult(intent, 1);
                return;
            case R.id.profile_item_name:
                showNameDialog();
                dialog = nameDialog;
                break;
            case R.id.profile_item_gender:
                showGenderDialog();
                dialog = genderDialog;
                break;
            case R.id.profile_item_birthday:
                profilePicker.showTimePicker();
                return;
            case R.id.profile_item_birth_place:
                profilePicker.showCityPicker();
                return;
        }
        // Only the name and gender cases reach this point, because the others return early. An
        // unmatched id leaves dialog null, so nothing is shown.
        if (dialog != null) {
            // Because the dialogs are built only once, a second tap shows the same dialog in its
            // earlier state. For example, the name field keeps the text last typed there.
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 that carries data changes the avatar. The "avatar"
        // string is stored on the contact and drawn through AccountMgr.loadAvatar.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String avatar = data.getStringExtra("avatar");
                contacts.setHeadImg(avatar);
                AccountMgr.loadAvatar(portraitItem.getImagePortrait(), avatar);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is dismissed before destruction, so its window is not left on a
        // finished activity.
        if (null != nameDialog && nameDialog.isShowing()) {
            nameDialog.dismiss();
        }
        if (null != genderDialog && genderDialog.isShowing()) {
            genderDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The contact is saved before super finishes the activity.
        saveContacts();
        super.onBackPressed();
    }
}
