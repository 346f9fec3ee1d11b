/*
 * Shows the birth-data form before a reading and hands the result to the reading screen named by
 * the "class" extra. The "type" extra picks a banner from the HeLuo or LiuYao type set, and for
 * LiuYao also a guide title and description. The form is prefilled with a copy of the current or
 * last contact. On save, the incoming intent is forwarded to the target with the edited contact
 * under "user", the activity finishes, and click events are reported. onStop reports a cancel when
 * the screen finishes without a save.
 */
package com.quasalio.divination.contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.base.BaseActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.fortune.FortuneHeLuoActivity;
import com.quasalio.divination.cesuan.detail.trigram.TrigramActivity;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.model.Type;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.AppLogger;

public class ContactsEditActivity extends BaseActivity {

    private ContactsEditLayout editLayout;
    private TextView titleText, descText;
    private boolean saved;
    private SimpleDraweeView bannerImage;
    private TitleBar titleBar;
    private Contacts contacts;
    private Class targetClass;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts_edit_activity);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);
        editLayout = findViewById(R.id.contactsEditLayout);
        bannerImage = findViewById(R.id.img_contacts_edit_banner);
        descText = findViewById(R.id.tv_contacts_edit_banner_desc);
        titleText = findViewById(R.id.tv_contacts_edit_banner_title);

        // Either extra may be absent. A null class makes saving do nothing, and a type that
        // fromType does not map falls back to YEAR or TREASURE below.
        targetClass = (Class) getIntent().getSerializableExtra("class");
        type = getIntent().getIntExtra("type", -1);
        String banner;

        if (FortuneHeLuoActivity.class.equals(targetClass)) {
            Type.HeLuo heLuo = Type.HeLuo.fromType(type);
            if (heLuo == null) {
                heLuo = Type.HeLuo.YEAR;
            }
            banner = heLuo.getBanner();
            findViewById(R.id.layout_contacts_edit_banner_heluo).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_contacts_edit_banner_liuyao).setVisibility(View.GONE);
        } else {

            // Any class other than FortuneHeLuoActivity, including none, gets the LiuYao banner
            // and its guide texts.
            findViewById(R.id.layout_contacts_edit_banner_heluo).setVisibility(View.GONE);
            findViewById(R.id.layout_contacts_edit_banner_liuyao).setVisibility(View.VISIBLE);
            Type.LiuYao liuYao = Type.LiuYao.fromType(type);
            if (liuYao == null) {
                liuYao = Type.LiuYao.TREASURE;
            }

            banner = liuYao.getBanner();
            String title = getResources().getString(R.string.contacts_edit_guide_title,
                                                    liuYao.getTitle());
            String desc = getResources().getString(R.string.contacts_edit_guide_desc,
                                                   liuYao.getTitle());
            titleText.setText(title);
            descText.setText(desc);
        }
        ImageLoader.setImageUrl(bannerImage, banner);

        // Prefill order: the current contact, then the last stored contact, then an empty
        // Contacts with no birth time. The layout edits a copy, so that the save can be compared
        // with what was loaded.
        contacts = ContactsStore.getCurrentContacts();
        if (contacts == null) {
            contacts = ContactsStore.getLastContacts();
            if (contacts == null) {
                Contacts empty = new Contacts();
                empty.setHasBirthday(false);
                editLayout.setContacts(empty);
            } else {
                editLayout.setContacts(contacts.copy());
            }
        } else {
            editLayout.setContacts(contacts.copy());
        }

        editLayout.setSaveListener(new ContactsEditLayout.SaveListener() {
            @Override
            public void onSave(Contacts contacts) {
                if (targetClass == null) {
                    return;
                }
                try {
                    // Copying the incoming intent keeps its extras, class and type included, so
                    // the target receives the same type.
                    Intent intent = new Intent(getIntent());
                    intent.setClass(ContactsEditActivity.this, targetClass);
                    intent.putExtra("user", contacts);
                    startActivity(intent);
                    // Set before finish so that onStop, which runs once the activity is finishing,
                    // does not report a cancel.
                    saved = true;
                    finish();

                    EventReporter.reportEvent("CS_CLICK");
                    if (!AccountMgr.isLoggedIn()) {
                        EventReporter.reportEvent("CS_TOURIST_CLICK");

                        // For guests the contact is kept as the last one, which the prefill in
                        // onCreate reads when no current contact exists.
                        ContactsStore.setLastContacts(contacts);
                    }

                    // Compared with the contact loaded in onCreate, not with the edited copy. When
                    // nothing was loaded that field is null, so isSameAs returns false and a save
                    // from an empty form counts as a change.
                    boolean changed = contacts != null && !contacts.isSameAs(
                            ContactsEditActivity.this.contacts);
                    if (targetClass.equals(TrigramActivity.class)) {
                        Type.LiuYao liuYao = Type.LiuYao.fromType(type);
                        if (liuYao != null) {
                            EventReporter.reportLiuYao("CLICK", liuYao);
                        }
                    } else if (targetClass.equals(
                            FortuneHeLuoActivity.class)) {
                        Type.HeLuo heLuo = Type.HeLuo.fromType(type);
                        if (heLuo != null) {
                            EventReporter.reportHeLuo("CLICK", heLuo);
                        }
                    }
                    if (changed) {
                        EventReporter.reportEvent("CS_MODIFY");
                    }

                } catch (ActivityNotFoundException e) {
                    // Reached when startActivity throws. saved stays false and no event is sent,
                    // so leaving the screen later counts as a cancel.
                    AppLogger.error(e);
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops that do not come from finishing, such as moving to the background, report nothing.
        if (!isFinishing()) {
            return;
        }

        if (!saved && targetClass != null) {
            EventReporter.reportEvent("CS_CANCEL");
        }
    }
}
