/*
 * Turns raw nested coordinate lists into LatLng rings for polygon drawing. Each point is a list of
 * numbers with the longitude first and the latitude second.
 */
package com.sankuai.meituan.mapsdk.mapcore.outline;

import com.sankuai.meituan.mapsdk.mapcore.utils.MapLog;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;

public abstract class BaseGeo {

    /**
     * The levels nest as rings, then points in a ring, then the numbers of one point.
     */
    private ArrayList<ArrayList<ArrayList<Double>>> rawRings;

    BaseGeo(ArrayList<ArrayList<ArrayList<Double>>> rawRings) {
        this.rawRings = rawRings;
    }

    /**
     * A new list is built on every call, and a null rawRings gives an empty list.
     */
    public ArrayList<ArrayList<LatLng>> getPoligons() {
        ArrayList<ArrayList<LatLng>> arrayList = new ArrayList<>();
        if (rawRings != null) {
            for (ArrayList<ArrayList<Double>> line1 : rawRings) {
                ArrayList<LatLng> line2 = new ArrayList<>();
                for (ArrayList<Double> latlng : line1) {
                    // A bad point stops only the current ring and keeps the points before it.
                    // Example: [[116.4,39.9],[1.0],[117.0,40.0]] yields one LatLng, and later
                    // rings are still read.
                    if (latlng == null || latlng.size() < 2) {
                        MapLog.debug("Geometry getPolygons() error: latlng == null || latlng.size() < 2");
                        break;
                    }
                    Double lng = latlng.get(0);
                    Double lat = latlng.get(1);
                    // The stored order is longitude then latitude, so the values are swapped to
                    // fit the LatLng(lat, lng) constructor.
                    line2.add(new LatLng(lat, lng));
                }
                // A ring is added even if it ended early or has no points, so the output has one
                // entry per raw ring.
                arrayList.add(line2);
            }
        }
        return arrayList;
    }
}
