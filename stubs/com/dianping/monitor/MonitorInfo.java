// Stand-in for the monitoring SDK's request record (outside code, not served by any registry).
package com.dianping.monitor;

public class MonitorInfo {
    public long time;
    public String command;
    public int network;
    public int tunnel;
    public int code;
    public int requestBytes;
    public int responseBytes;
    public int responseTime;
    public String ip;
    public String extra;
    public int sampleRate = 100;
}
