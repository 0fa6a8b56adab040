/*
 * Gathers one Wi-Fi and cell snapshot with an optional location, and turns the Wi-Fi part into a
 * JSON array. The Wi-Fi list can come from Android ScanResult objects or from WifiEntry objects.
 * Either way, each item is copied into a new WifiEntry, so later changes to the caller's list do
 * not reach this one. The cell list is kept as given.
 */
package com.meituan.android.common.locate.model;

import android.net.wifi.ScanResult;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.gears.DebugLog;
import com.meituan.android.common.locate.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GearsInfo {
    public   static class WifiEntry {
        public String ssid;
        public String bssid;
        public int level;
        public int frequency;
        public WifiEntry(String ssid, String bssid, int level, int frequency) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.level = level;
            this.frequency = frequency;
        }

        @Override
        public String toString() {
            return "MyScanResult{" +
                    "SSID='" + ssid + '\'' +
                    ", BSSID='" + bssid + '\'' +
                    ", level=" + level +
                    ", frequency=" + frequency +
                    '}';
        }
    }

    private List<WifiEntry>  wifiEntries = new ArrayList<>();
    private final List<MTCellInfo> cellInfos;
    private MtLocation location;
    public MtLocation getLocation() {
        return location;
    }
    public void setLocation(MtLocation location) {
        this.location = location;
    }

    /**
     * t picks how the list is read: ScanResult.class or WifiEntry.class. Any other class, or a
     * null list, leaves the Wi-Fi list empty. The items must really be of type t, since both loops
     * cast each one.
     */
    public <T> GearsInfo(List<T> scanResults, List<MTCellInfo> cellInfos, Class t) {
        if(ScanResult.class == t&&scanResults!=null){
            for (ScanResult scanResult : (List<ScanResult>)scanResults) { //此处强转，有风险
            String ssid = WifiUtils.getSsid(scanResult);
                this.wifiEntries.add(new WifiEntry(ssid, scanResult.BSSID, scanResult.level, scanResult.frequency));
            }
        }
        if(WifiEntry.class == t&&scanResults!=null){
            for (T  o : scanResults) { //此处强转，有风险
                WifiEntry w=(WifiEntry)o;
                this.wifiEntries.add(new WifiEntry(w.ssid, w.bssid, w.level, w.frequency));
            }
        }
        this.cellInfos = cellInfos;
    }

    /**
     * Entries without a BSSID are skipped, level is written as rssi, and age is always 0; an empty
     * list yields "[]". If one object fails to build, it is logged and only that entry is lost.
     */
    public String toWifiJson() {
        JSONArray array = new JSONArray();
        if (wifiEntries == null || wifiEntries.isEmpty()) {
            return array.toString();
        }

        for (WifiEntry wifiEntry : wifiEntries) {
            if (wifiEntry.bssid == null) {
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bssid", wifiEntry.bssid);
                jsonObject.put("ssid", wifiEntry.ssid);
                jsonObject.put("rssi", wifiEntry.level);
                jsonObject.put("age", 0);
                array.put(jsonObject);
            } catch (Exception e) {
                DebugLog.log("GearsInfo getWifiJson exception: " + e.getMessage());
            }
        }
        return array.toString();
    }
    public List<WifiEntry> getWifiEntries() {
        return wifiEntries;
    }


    public List<MTCellInfo> getCellInfos() {
        return cellInfos;
    }
}
