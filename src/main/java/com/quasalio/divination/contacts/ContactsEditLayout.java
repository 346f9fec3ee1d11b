/*
 * Vertical form for entering a contact's name, gender, birth date and birth place. setContacts
 * binds the Contacts object the form writes into and fills the fields. It must be called before
 * any gender or save tap, since both call setters on that object. The picker helper reports chosen
 * dates and cities through listeners that keep birthDate and birthCity. The save button checks the
 * inputs, copies them into the bound contact and passes it to the SaveListener.
 */
package com.quasalio.divination.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalio.date.DateUtils;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.db.CityBean;
import com.quasalio.pickerview.listener.OnTimeSelectListener;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ToastUtil;

import java.util.Date;

public class ContactsEditLayout extends LinearLayout {

    private Button saveButton;
    private View birthdayContainer, birthPlaceContainer;
    private TextView maleButton;
    private TextView femaleButton;
    private ContactsPickerHelper pickerHelper;
    private TextView birthdayText, birthPlaceText;
    private EditText nameInput;
    private Contacts contacts;
    private Date birthDate;
    private CityBean birthCity;
    private SaveListener saveListener;

    /**
     * One listener serves all five tappable views and dispatches on the view id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DeviceInfo.isRapidRepeat()) {
                return;
            }
            CollectionUtils.recordClick(v);

            v.requestFocus();
            switch (v.getId()) {
                case R.id.layout_contacts_edit_birth_place:
                    pickerHelper.showCityPicker();
                    break;
                case R.id.layout_contacts_edit_birthday:
                    pickerHelper.showTimePicker();
                    break;
                case R.id.btn_contacts_edit_save:
                    // Checks run in the order name, gender, birth date. The first missing value
                    // shows its toast, and nothing is written to the contact. The name is trimmed,
                    // so a name of only spaces counts as empty.
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showToast("请输入测算人姓名!");
                        break;
                    }
                    int gender;
                    if (maleButton.isSelected()) {
                        gender = 1;
                    } else if (femaleButton.isSelected()) {
                        gender = 0;
                    } else {
                        ToastUtil.showToast("请选择性别!");
                        return;
                    }
                    if (birthDate == null) {
                        ToastUtil.showToast("请选择生辰！");
                        break;
                    }
                    contacts.setGender(gender);
                    contacts.setName(name);
                    // birthDate is known to be set at this point, so a saved contact is always
                    // marked as having a birthday.
                    contacts.setHasBirthday(true);
                    contacts.setTime(birthDate.getTime());
                    // birthCity can still be null if no city was picked or prefilled; in that case
                    // the contact's city is cleared.
                    contacts.setCity(birthCity);

                    if (saveListener != null) {
                        saveListener.onSave(contacts);
                    }
                    break;
                case R.id.tv_contacts_edit_male: {
                    updateGender(1);
                }
                break;
                case R.id.tv_contacts_edit_female: {
                    updateGender(0);
                }
                break;
            }
        }
    };

    /**
     * Writes the gender into the bound contact at once, before any save. The chosen button is
     * selected at full opacity and the other drops to 0.3. Only 0 selects female; any other value,
     * such as the default 1, selects male.
     */
    private void updateGender(int gender) {
        contacts.setGender(gender);
        if (gender == 0) {
            femaleButton.setSelected(true);
            maleButton.setSelected(false);
            maleButton.setAlpha(0.3f);
            femaleButton.setAlpha(1f);
        } else {
            femaleButton.setSelected(false);
            maleButton.setSelected(true);
            maleButton.setAlpha(1f);
            femaleButton.setAlpha(0.3f);
        }
    }

    public ContactsEditLayout(Context context) {
        super(context);
        initView(context);
    }

    public ContactsEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactsEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.contacts_edit_merge, this);
        saveButton = findViewById(R.id.btn_contacts_edit_save);
        birthdayContainer = findViewById(R.id.layout_contacts_edit_birthday);
        birthPlaceContainer = findViewById(R.id.layout_contacts_edit_birth_place);
        birthdayText = findViewById(R.id.tv_contacts_edit_birthday);
        birthPlaceText = findViewById(R.id.tv_contacts_edit_birth_place);
        femaleButton = findViewById(R.id.tv_contacts_edit_female);
        nameInput = findViewById(R.id.edt_contacts_edit_name);
        maleButton = findViewById(R.id.tv_contacts_edit_male);
        // setCompoundDrawables needs bounds already set on the drawable, so both icons are sized
        // to a 14dp square first.
        int size = DensityUtil.dp2px(14);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_male);

        drawable.setBounds(0, 0, size, size);
        maleButton.setCompoundDrawables(drawable, null, null, null);

        drawable = getResources().getDrawable(R.drawable.icon_female);
        drawable.setBounds(0, 0, size, size);
        femaleButton.setCompoundDrawables(drawable, null, null, null);

        femaleButton.setOnClickListener(clickListener);
        maleButton.setOnClickListener(clickListener);
        birthPlaceContainer.setOnClickListener(clickListener);
        birthdayContainer.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        pickerHelper = new ContactsPickerHelper(context);

        pickerHelper.setTimeSelectListener(new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(SolarDate date) {
                // birthDate is what save checks. It stays null until a time is picked or a contact
                // with a known birthday is bound.
                birthDate = new Date(date.getMillis());
                // When isHourUnknown() is true the hour is dropped from the shown date. Otherwise the
                // hour is included.
                if (date.isHourUnknown()) {
                    birthdayText.setText(
                            DateUtils.formatDate("yyyy年MM月dd日", birthDate));
                } else {
                    birthdayText.setText(
                            DateUtils.formatDate("yyyy年MM月dd日HH点", birthDate));
                }
            }
        });
        pickerHelper.setCityListener(new ContactsPickerHelper.CityPickedListener() {
            @Override
            public void onCityPicked(CityBean city) {
                // A null city clears both the stored city and the shown text.
                birthCity = city;
                if (city != null) {
                    birthPlaceText.setText(city.getFullName());
                } else {
                    birthPlaceText.setText("");
                }
            }
        });
    }

    /**
     * Returning true consumes touches that no child handled, so they do not reach views behind the
     * form.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setButtonText(String text) {
        saveButton.setText(text);
    }

    /**
     * The picker helper gets the same object, not a copy. City and birthday are filled only when
     * present. A contact with hasBirthday false therefore leaves birthDate null, and the user must
     * pick a date before saving. A stored birthday is always shown with its hour, because the
     * contact keeps no hour-unknown flag.
     */
    public void setContacts(Contacts contacts) {
        pickerHelper.setContacts(contacts);
        this.contacts = contacts;
        updateGender(contacts.getGender());
        nameInput.setText(contacts.getName());
        // Moving the cursor to the end needs a non-empty name; this check also skips a null name.
        if (!TextUtils.isEmpty(contacts.getName())) {
            nameInput.setSelection(contacts.getName().length());
        }

        if (contacts.getCity() != null) {
            birthPlaceText.setText(contacts.getCity().getFullName());
            birthCity = contacts.getCity();
        }
        if (contacts.hasBirthday()) {
            birthdayText.setText(
                    DateUtils.formatDate("yyyy年MM月dd日HH点", contacts.getTime()));
            birthDate = new Date(contacts.getTime());
        }
    }

    /**
     * Without a listener, save still writes the inputs into the bound contact but goes no further.
     */
    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public interface SaveListener {
        void onSave(Contacts contacts);
    }
}
