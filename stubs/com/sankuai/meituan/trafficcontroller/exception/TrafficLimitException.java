// Stand-in for the traffic-controller SDK's throttled-request error (outside code, not served by any registry).
package com.sankuai.meituan.trafficcontroller.exception;

import java.io.IOException;

public class TrafficLimitException extends IOException {
    public TrafficLimitException() {
        super("Requests are too frequent");
    }
}
