/*
 * Holds one person's profile for a reading: name, gender, birth timestamp, a known-date flag,
 * avatar, default flag, id and birth city. It moves between screens as a Parcelable and is stored
 * and restored as JSON. It can be deep-copied, so an edit screen can work on a copy and later
 * compare it with the original through isSameAs. equals and hashCode use only birth time and
 * gender.
 */
package com.quasalio.divination.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quasalio.divination.db.CityBean;
import com.quasalio.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Contacts implements Parcelable, Cloneable {

    private String headImg;
    private boolean isDefault;
    private CityBean city;
    private String name;
    /**
     * Defaults to 1; the edit layout treats 1 as male and 0 as female.
     */
    private int gender = 1;
    // 生日，时间戳
    private long time;
    private long uuid;
    // 是否知道确切日期
    private boolean hasBirthday = true;

    public Contacts() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * without the other misreads every later field. The two booleans come back from ints, and any
     * non-zero value means true.
     */
    private Contacts(Parcel parcel) {
        uuid = parcel.readLong();
        name = parcel.readString();
        headImg = parcel.readString();
        time = parcel.readLong();
        gender = parcel.readInt();
        hasBirthday = parcel.readInt() != 0;
        isDefault = parcel.readInt() != 0;
        city = parcel.readParcelable(CityBean.class.getClassLoader());
    }

    public Contacts copy() {
        Contacts user = new Contacts();
        user.uuid = uuid;
        user.name = name;
        user.time = time;
        user.hasBirthday = hasBirthday;
        user.gender = gender;
        user.headImg = headImg;
        user.isDefault = isDefault;
        // The city is copied through CityBean.copy rather than shared; a null city stays null.
        if (city != null) {
            user.city = city.copy();
        }
        return user;
    }

    public static Contacts fromJson(String json) {

        // Both null and empty input yield null, the same result as a parse failure in the catch
        // below.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jUser = new JSONObject(json);
            Contacts user = new Contacts();
            user.uuid = jUser.optLong("uuid");
            user.name = jUser.optString("name", "");
            user.headImg = jUser.optString("headImg", "");
            // Missing keys fall back to the opt defaults. Gender becomes 0 rather than the field
            // default 1, hasBirthday becomes false, and uuid and time become 0.
            user.gender = jUser.optInt("gender");
            user.hasBirthday = jUser.optBoolean("hasBirthday");
            // isDefault is read with getBoolean, which throws when the key is absent, so such JSON
            // ends in the catch and the method returns null.
            user.isDefault = jUser.getBoolean("isDefault");
            user.time = jUser.optLong("time");
            user.city = CityBean.fromJson(jUser.optJSONObject("city"));

            return user;
        } catch (Throwable e) {

        }

        return null;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCity(CityBean city) {
        this.city = city;
    }

    public void setHasBirthday(boolean hasBirthday) {
        this.hasBirthday = hasBirthday;
    }

    public boolean hasBirthday() {
        return hasBirthday;
    }

    /**
     * Compares name, birth time, the known-date flag, gender, avatar and city; uuid and isDefault
     * are not looked at. A null argument is never the same.
     */
    public boolean isSameAs(Contacts user) {
        if (user == null) {
            return false;
        }

        if (!StringUtil.isEqual(user.name, name)) {
            return false;
        }

        if (user.time != time || user.hasBirthday != hasBirthday) {
            return false;
        }

        if (user.gender != gender) {
            return false;
        }

        if (!StringUtil.isEqualIgnoreEmpty(headImg, user.headImg, true)) {
            return false;
        }

        // Cities match when both are null or when this city equals the other; one null and one set
        // counts as different.
        if (city != null) {
            if (!city.equals(user.city)) {
                return false;
            }
        } else if (user.city != null) {
            return false;
        }
        return true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefault(boolean isDef) {
        this.isDefault = isDef;
    }

    public long getTime() {
        return time;
    }

    @Override
    public Object clone() {

        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uuid);
        dest.writeString(name);
        dest.writeString(headImg);
        dest.writeLong(time);
        dest.writeInt(gender);
        // Booleans go out as 1 or 0 ints, and the Parcel constructor reads them back in the same
        // position.
        if (hasBirthday) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (isDefault) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeParcelable(city, flags);
    }

    /**
     * createFromParcel goes through fromParcel to the private Parcel constructor.
     */
    public static final Creator<Contacts> CREATOR = new Creator() {
        public Contacts fromParcel(Parcel p) {
            return new Contacts(p);
        }

        public Contacts[] newContactsArray(int size) {
            return new Contacts[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newContactsArray(size);
        }
    };

    public int getGender() {
        return gender;
    }

    /**
     * Two contacts are equal when birth time and gender match, whatever their names, ids or
     * cities.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Contacts)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        Contacts user = (Contacts) o;
        return time == user.getTime() && gender == user.getGender();
    }

    public CityBean getCity() {
        return city;
    }

    /**
     * The city key is left out when city is null. A JSONException is only printed, and the partly
     * filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("uuid", uuid);
            jo.put("name", name);
            jo.put("headImg", headImg);
            jo.put("time", time);
            jo.put("hasBirthday", hasBirthday);
            jo.put("gender", gender);
            jo.put("isDefault", isDefault);
            if (city != null) {
                jo.put("city", city.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Built from the same two fields as equals, so equal contacts hash alike. The compound +=
     * narrows the long sum back to int; for gender 1 and time 1000 the result is 1001.
     */
    @Override
    public int hashCode() {
        int result = gender;
        result += time;
        return result;
    }

    @Override
    public String toString() {
        JSONObject jo = toJson();
        return jo.toString();
    }
}
