/*
 * Samples this app's traffic before Android O by parsing the per-UID counters in
 * /proc/net/xt_qtaguid/stats. As with the NetworkStats sampler, the constructor loads the stored
 * baseline and reads the file once if the baseline is empty. Each sample reads a fresh snapshot
 * and passes it to accumulate, so only growth since the previous snapshot reaches today's totals.
 * Rows are kept only for this UID with tag 0x0 and a non-loopback interface. They are then split
 * by interface into Wi-Fi or mobile and by counter set into foreground or background.
 */
package com.meituan.metrics.traffic;

import android.text.TextUtils;

import com.meituan.android.common.kitefly.ThrottledReporter;
import com.meituan.metrics.util.TrafficStats;
import com.sankuai.common.utils.NumberUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ProcTrafficSampler extends TrafficSampler {
    private final String procPath = "/proc/net/xt_qtaguid/stats";
    private final ThrottledReporter logger = new ThrottledReporter("SystemTrafficV25", 1, 5 * 60 * 1000L);

    /**
     * Volatile so sample does nothing until the constructor has set the baseline.
     */
    private volatile boolean initialized;

    public ProcTrafficSampler() {
        super();

        TrafficStats.initFromCIP(lastTrafficStatsKey, lastStats);
        // A zero baseline would make the first delta equal the whole counter. Reading the file now
        // makes that delta start from this point.
        if (lastStats.rxBytes == 0 && lastStats.txBytes == 0) {
            readProcStats(lastStats);
        }

        initialized = true;
    }

    @Override
    public void sample(final TrafficStats newStats) {
        if (!initialized) {
            return;
        }

        // 字段依次为：
        // idx: The number of the line
        // iface: The interface by which the packets have traversed through
        // acct_tag_hex: The accounting tag
        // uid_tag_int : Owner UID of the traffic
        // cnt_set : The facility that has tracked the count.
        // rx_bytes : Number of received bytes.
        // rx_packets : Number of received packets.
        // tx_bytes : Number of transmitted bytes.
        // tx_packets : Number of transmitted packets.

        TrafficStats tmpStats = new TrafficStats();
        // A fresh object is needed because readProcStats adds into it.
        readProcStats(tmpStats);
        accumulate(tmpStats, newStats);
    }

    private void readProcStats(TrafficStats newStats) {
        BufferedReader bufferedReader = null;
        try {
            // If opening fails, the outer catch reports the error and the stats are left
            // unchanged.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(procPath), "UTF-8"), 4096);

            // The first line is the column header, so it is consumed here and never parsed. Each
            // loop pass reads the next line before parsing it. At end of file readLine returns
            // null, split throws, the inner catch swallows it, and the loop condition stops on the
            // null. An empty line also stops reading.
            String line = bufferedReader.readLine();
            while (!TextUtils.isEmpty(line)) {
                line = bufferedReader.readLine();

                try {
                    String[] lines = line.split(" ");

                    // 只统计本应用uid且acct_tag_hex为0x0的行
                    if (Integer.parseInt(lines[3]) != uid || !TextUtils.equals(lines[2], "0x0")) {
                        continue;
                    }

                    String iface = lines[1];
                    // Loopback traffic never leaves the device, so "lo" rows are dropped, as are
                    // rows with an empty interface.
                    if (TextUtils.isEmpty(iface) | TextUtils.equals(iface, "lo")) {
                        continue;
                    }

                    // Columns 5 and 7 are rx_bytes and tx_bytes in the order listed in sample. An
                    // unparsable number counts as 0 instead of dropping the row.
                    long rx = NumberUtils.parseLong(lines[5], 0L);
                    long tx = NumberUtils.parseLong(lines[7], 0L);
                    long sum = tx + rx;

                    // Only p2p0 and wlan0 count as Wi-Fi. Every other interface, for example
                    // rmnet0, lands in mobileBytes.
                    switch (iface) {
                        case "p2p0":
                        case "wlan0":
                            newStats.wifiBytes += sum;
                            break;
                        default:
                            newStats.mobileBytes += sum;
                            break;
                    }

                    newStats.rxBytes += rx;
                    newStats.txBytes += tx;
                    newStats.total += sum;

                    // cnt_set 1 counts as foreground; any other value counts as background.
                    if (TextUtils.equals(lines[4], "1")) {
                        newStats.foregroundBytes += sum;
                    } else {
                        newStats.backgroundBytes += sum;
                    }
                } catch (Throwable e) {
                    // 无法解析的行直接跳过
                }
            }
        } catch (Throwable e) {
            // Sums from rows read before the failure are kept.
            logger.report(e);

        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }
}
