/*
 * Models a transit section as a list of TransitLine objects, filled from JSON through the
 * transit_lines key or rebuilt from a Parcel by CREATOR. Parcel support writes and reads only that
 * one list, so writeToParcel and the Parcel constructor must stay in step.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公交路线段类, 记录了公交路段信息.
 */
public class TransitRouteSegment implements Parcelable {
    /**
     * Android uses this creator to rebuild single instances and arrays when the object crosses a
     * Parcel.
     */
    public static final Parcelable.Creator<TransitRouteSegment> CREATOR =
            new Parcelable.Creator<TransitRouteSegment>() {
                @Override
                public TransitRouteSegment createFromParcel(Parcel source) {
                    return new TransitRouteSegment(source);
                }

                @Override
                public TransitRouteSegment[] newArray(int size) {
                    return new TransitRouteSegment[size];
                }
            };
    @SerializedName("transit_lines")
    private List<TransitLine> transitLines;

    public TransitRouteSegment() {
    }

    protected TransitRouteSegment(Parcel in) {
        // Reads the list written by writeToParcel; a list written as null comes back as null, not
        // as an empty list.
        this.transitLines = in.createTypedArrayList(TransitLine.CREATOR);
    }

    /**
     * 得到公交路段上的TransitLine.
     *
     * @return 公交线路列表
     */
    public List<TransitLine> getTransitLines() {
        return transitLines;
    }

    /**
     * 设置公交路段上的公交线路
     * @param transitLines 公交线路列表
     */
    public void setTransitLines(List<TransitLine> transitLines) {
        this.transitLines = transitLines;
    }

    @Override
    public String toString() {
        return "TransitRouteSegment{" +
                "transitLines=" + transitLines +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(transitLines);
    }
}
