/*
 * Point of latitude, longitude and altitude with value equality and no setters; the shorter
 * constructors fill the missing parts with 0.
 */
package com.meituan.android.common.locate.model;

public class LatLngAlt {
    private double lat;
    private double lng;
    private double alt;

    public LatLngAlt(){
        this(0,0);
    }
    public LatLngAlt(double lat, double lng) {
        this(lat,lng,0);
    }
    public LatLngAlt(double lat, double lng,double alt) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
    }
    public double getLat() {
        return lat;
    }
    public double getLng() {
        return lng;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0. This
     * keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LatLngAlt latLngAlt = (LatLngAlt) o;

        if (Double.compare(latLngAlt.lat, lat) != 0)
            return false;
        if (Double.compare(latLngAlt.lng, lng) != 0)
            return false;
        if (Double.compare(latLngAlt.alt, alt) != 0)
            return false;

        return true;
    }

    /**
     * Folds each double's 64 bits into 32 with a shift and XOR, then combines the three with the
     * multiplier 31.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(alt);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LatLngAlt [lat=" + lat + ", lng=" + lng + ", alt=" + alt + "]";
    }
}
