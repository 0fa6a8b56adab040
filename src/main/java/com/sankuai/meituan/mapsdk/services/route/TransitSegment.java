/*
 * Describes one leg of a transit plan: an int mode plus a walking route and a transit section,
 * each of which the getter docs say may be null. Gson fills the two routes from JSON under the
 * walking_route and transit_route keys. Parcel support writes mode, then the walking route, then
 * the transit section, and the Parcel constructor reads them back in that same order, so any new
 * field must go at the same position in both methods.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 公交路线段类.
 */
public class TransitSegment implements Parcelable {
    public static final Parcelable.Creator<TransitSegment> CREATOR =
            new Parcelable.Creator<TransitSegment>() {
                @Override
                public TransitSegment createFromParcel(Parcel source) {
                    return new TransitSegment(source);
                }

                @Override
                public TransitSegment[] newArray(int size) {
                    return new TransitSegment[size];
                }
            };
    private int mode;
    @SerializedName("walking_route")
    private WalkingRoute walkingRoute;
    @SerializedName("transit_route")
    private TransitRouteSegment transitRoute;

    public TransitSegment() {
    }

    protected TransitSegment(Parcel in) {
        this.mode = in.readInt();
        // readParcelable needs the class loader of the stored type, and it yields null when
        // writeToParcel stored a null route.
        this.walkingRoute = in.readParcelable(WalkingRoute.class.getClassLoader());
        this.transitRoute = in.readParcelable(TransitRouteSegment.class.getClassLoader());
    }

    /**
     * 得到当前路线段的类型, 步行或公交
     *
     * @return 路线类型
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设置当前段类型
     *
     * @param mode 路线类型
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 得到当前段步行路线, 如果没有步行路线, 返回null.
     *
     * @return 步行路线
     */
    public WalkingRoute getWalkingRoute() {
        return walkingRoute;
    }

    /**
     * 设置当前段步行路线
     *
     * @param walkingRoute 步行路线
     */
    public void setWalkingRoute(WalkingRoute walkingRoute) {
        this.walkingRoute = walkingRoute;
    }

    /**
     * 得到当前段的公交路线, 如果当前段没有公交路线, 返回null.
     *
     * @return 公交路线
     */
    public TransitRouteSegment getTransitRoute() {
        return transitRoute;
    }

    /**
     * 设置当前段的公交路线.
     *
     * @param transitRoute 公交路线
     */
    public void setTransitRoute(TransitRouteSegment transitRoute) {
        this.transitRoute = transitRoute;
    }

    @Override
    public String toString() {
        return "TransitSegment{" +
                "mode=" + mode +
                ", walkingRoute=" + walkingRoute +
                ", transitRoute=" + transitRoute +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        // writeParcelable records the class name ahead of the data, which lets the reading side
        // pick the matching creator.
        dest.writeParcelable(this.walkingRoute, flags);
        dest.writeParcelable(this.transitRoute, flags);
    }
}
