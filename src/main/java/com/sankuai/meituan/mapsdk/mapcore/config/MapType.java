/*
 * Gson-mapped and Parcelable list of UUID entries read from the "uuid" field. getRealMapType walks
 * the entries in list order and returns the type of the first entry whose isInclude accepts the
 * given uuid. Integer.MIN_VALUE means no answer. The Parcel form holds only that list, written and
 * read as a typed list through UUID.CREATOR.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

/**
 * 此类已废弃
 * 配置中心-根据uuid获取对应的底图类型
 */
@Keep
@Deprecated
public class MapType implements Parcelable {

    @Keep
    @SerializedName("uuid")
    private List<UUID> uuids;

    public MapType() {
    }

    protected MapType(Parcel in) {
        // This must read exactly what writeToParcel writes, which is a typed list built with
        // UUID.CREATOR.
        uuids = in.createTypedArrayList(UUID.CREATOR);
    }

    public static final Creator<MapType> CREATOR = new Creator<MapType>() {
        @Override
        public MapType createFromParcel(Parcel in) {
            return new MapType(in);
        }

        @Override
        public MapType[] newArray(int size) {
            return new MapType[size];
        }
    };

    public List<UUID> getUuids() {
        return uuids;
    }

    /**
     * Returns this, so calls can be chained; the list is stored as given.
     */
    public MapType setUuids(List<UUID> uuids) {
        this.uuids = uuids;
        return this;
    }

    public int getRealMapType(final String uuid) {
        // Integer.MIN_VALUE is the sentinel for an empty uuid, a null list, or no entry that
        // matches.
        int type = Integer.MIN_VALUE;
        if (TextUtils.isEmpty(uuid) || uuids == null) {
            return type;
        }
        for (UUID temp : uuids) {
            // The first match wins, so the list order decides between entries that overlap.
            if (temp.isInclude(uuid)) {
                return temp.getType();
            }
        }
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(uuids);
    }
}
