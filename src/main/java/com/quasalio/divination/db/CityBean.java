/*
 * Holds one place in a three-level province, city and area hierarchy, with its level in type and
 * each level's code and name side by side. Codes of 0 or below count as absent: getFullName,
 * getDeepestCode and isProvinceInvalid test for that, and fromJson rejects a bean whose province
 * code is not positive. The bean travels between Android components as a Parcel and is stored as a
 * short-keyed JSON object. The shared sentinels from forType stand for a place outside the list,
 * with province code -1.
 */
package com.quasalio.divination.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quasalio.util.AppLogger;

import org.json.JSONObject;

public class CityBean implements Parcelable, Cloneable {

    public int provinceCode;
    public String provinceName;
    public int cityCode;
    public String cityName;
    public int areaCode;
    public String areaName;
    /**
     * Defaults to the province level, so a bean filled with only province fields, as getProvinces
     * does, reports itself as a province.
     */
    public int type = TYPE_PROVINCE;
    public double longitude;
    public double latitude;

    public static final int TYPE_PROVINCE = 1;
    public static final int TYPE_CITY = 2;
    public static final int TYPE_AREA = 3;

    public CityBean() {
    }

    /**
     * The three sentinels are filled in by the static block below; all carry province code -1 and
     * the name "其他".
     */
    private static final CityBean OTHER_PROVINCE = new CityBean();

    private static final CityBean OTHER_CITY = new CityBean();

    private static final CityBean OTHER_AREA = new CityBean();

    /**
     * Returns the same shared instance on every call, so a change made to it is seen by all later
     * callers; any type other than TYPE_AREA or TYPE_CITY, such as 0, yields the province
     * sentinel.
     */
    public static CityBean forType(int type) {
        if (type == TYPE_AREA) {
            return OTHER_AREA;
        } else if (type == TYPE_CITY) {
            return OTHER_CITY;
        } else {
            return OTHER_PROVINCE;
        }
    }

    static {
        OTHER_PROVINCE.provinceCode = -1;
        OTHER_PROVINCE.provinceName = "其他";
        OTHER_PROVINCE.type = TYPE_PROVINCE;

        OTHER_CITY.provinceCode = -1;
        OTHER_CITY.provinceName = "其他";
        OTHER_CITY.cityCode = -1;
        OTHER_CITY.cityName = "";
        OTHER_CITY.type = TYPE_CITY;

        OTHER_AREA.provinceCode = -1;
        OTHER_AREA.provinceName = "其他";
        OTHER_AREA.cityCode = -1;
        OTHER_AREA.cityName = "";
        OTHER_AREA.areaCode = -1;
        OTHER_AREA.areaName = "";
        OTHER_AREA.type = TYPE_AREA;
    }


    /**
     * Where the place lies, sent with a profile update. The city data gives names and codes only,
     * so both stay 0, which the update's protobuf treats as unset.
     */
    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean isProvinceInvalid() {
        return provinceCode <= 0;
    }

    /**
     * Joins names from the top down and stops at the first empty one, so a city name is dropped
     * when the province name is empty; any bean with province code 0 or below, the sentinels
     * included, gives "其他".
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        if (provinceCode <= 0) {
            return "其他";
        }
        if (!TextUtils.isEmpty(provinceName)) {
            builder.append(provinceName);
            if (!TextUtils.isEmpty(cityName)) {
                builder.append(cityName);
                if (!TextUtils.isEmpty(areaName)) {
                    builder.append(areaName);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Overrides Object.clone without calling super, so no CloneNotSupportedException can arise and
     * the result is a copy() bean.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Picks the most specific positive code: areaCode -1 with cityCode 5 returns 5; with no
     * positive area or city code, the province code is returned even if it is 0 or negative.
     */
    public int getDeepestCode() {
        if (areaCode > 0) {
            return areaCode;
        }
        if (cityCode > 0) {
            return cityCode;
        }
        return provinceCode;
    }

    /**
     * Returns null for a null object, a missing or zero type, or a province code that is missing
     * or not positive, so a sentinel written by toJson with pc -1 reads back as null; missing city
     * and area codes become -1 and missing names empty strings.
     */
    public static CityBean fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            CityBean bean = new CityBean();
            bean.type = json.optInt("type");
            if (bean.type == 0) {
                return null;
            }
            bean.provinceCode = json.optInt("pc", -1);
            bean.provinceName = json.optString("pn", "");
            if (bean.provinceCode <= 0) {
                return null;
            }
            bean.cityCode = json.optInt("cc", -1);
            bean.cityName = json.optString("cn", "");
            bean.areaCode = json.optInt("ac", -1);
            bean.areaName = json.optString("an", "");
            return bean;
        } catch (Throwable e) {
            AppLogger.error(e);
            return null;
        }
    }

    /**
     * Uses the same short keys fromJson reads; org.json drops a key whose value is null, so a null
     * name reads back as an empty string.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("pc", provinceCode);
            json.put("pn", provinceName);
            json.put("cc", cityCode);
            json.put("cn", cityName);
            json.put("ac", areaCode);
            json.put("an", areaName);
        } catch (Throwable e) {

        }
        return json;
    }


    /**
     * Compares level and all three codes but no names, so beans with equal codes and different
     * names are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CityBean)) {
            return false;
        }
        CityBean other = (CityBean) o;
        return type == other.type && provinceCode == other.provinceCode
                && cityCode == other.cityCode && areaCode == other.areaCode;
    }

    @Override
    public int hashCode() {
        // the top bits mark the level, the rest holds that level's code
        if (type == TYPE_PROVINCE) {
            // For example, province code 11 gives 0x8000000B; a negative code such as the
            // sentinels' -1 sets every bit, so those hash to -1 at any level and equals still
            // tells them apart by type.
            return 0x80000000 | provinceCode;
        } else if (type == TYPE_CITY) {
            return 0xC0000000 | cityCode;
        } else if (type == TYPE_AREA) {
            return 0xE0000000 | areaCode;
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Any type other than province or city is shown as an area.
        if (type == TYPE_PROVINCE) {
            return provinceName;
        } else if (type == TYPE_CITY) {
            return cityName;
        } else {
            return areaName;
        }
    }

    /**
     * Copies level, codes and names; longitude and latitude stay 0 in the copy.
     */
    public CityBean copy() {
        CityBean bean = new CityBean();
        bean.provinceName = provinceName;
        bean.provinceCode = provinceCode;
        bean.cityName = cityName;
        bean.cityCode = cityCode;
        bean.areaName = areaName;
        bean.areaCode = areaCode;
        bean.type = type;
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor's reads exactly, since a Parcel holds no
     * field names; coordinates are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(provinceCode);
        parcel.writeString(provinceName);
        parcel.writeInt(cityCode);
        parcel.writeString(cityName);
        parcel.writeInt(areaCode);
        parcel.writeString(areaName);
        parcel.writeInt(type);
    }

    private CityBean(Parcel parcel) {
        provinceCode = parcel.readInt();
        provinceName = parcel.readString();
        cityCode = parcel.readInt();
        cityName = parcel.readString();
        areaCode = parcel.readInt();
        areaName = parcel.readString();
        type = parcel.readInt();
    }


    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel parcel) {
            return new CityBean(parcel);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

}
