// Stand-in for the Baidu search SDK's PoiInfo: one place (from the stand-in's place table).
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo implements Parcelable {
    /** The kind of place; the place table holds points only. */
    public enum POITYPE {
        /**
         * Only POINT is defined here, so valueOf on any other type name read from a parcel throws;
         * the Baidu SDK's POITYPE also names bus and subway stations and lines.
         */
        POINT(0);

        private final int value;

        POITYPE(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    public String uid;
    public String name;
    public String address;
    public String province;
    public String city;
    public String area;
    public LatLng location;
    public String phoneNum;
    public String postCode;
    public boolean hasCaterDetails;
    public boolean isPano;
    public POITYPE type;

    public PoiInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeParcelable(location, flags);
        dest.writeString(phoneNum);
        dest.writeString(postCode);
        dest.writeInt(hasCaterDetails ? 1 : 0);
        dest.writeInt(isPano ? 1 : 0);
        dest.writeString(type == null ? null : type.name());
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            PoiInfo p = new PoiInfo();
            p.uid = in.readString();
            p.name = in.readString();
            p.address = in.readString();
            p.province = in.readString();
            p.city = in.readString();
            p.area = in.readString();
            p.location = in.readParcelable(LatLng.class.getClassLoader());
            p.phoneNum = in.readString();
            p.postCode = in.readString();
            p.hasCaterDetails = in.readInt() == 1;
            p.isPano = in.readInt() == 1;
            String type = in.readString();
            p.type = type == null ? null : POITYPE.valueOf(type);
            return p;
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
