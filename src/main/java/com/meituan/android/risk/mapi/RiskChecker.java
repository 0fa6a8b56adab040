/*
 * Reports whether the risk service is available on the MT or MAPI channel by asking the shared
 * RiskStrategyManager.
 */
package com.meituan.android.risk.mapi;

import android.content.Context;

import com.meituan.android.risk.mapi.strategy.RiskStrategyManager;

public class RiskChecker {
    public enum RiskChannel {
        MT, MAPI
    }

    public static boolean check(Context context, RiskChannel channel) {
        return RiskStrategyManager.getInstance().isServiceAvailable(context, channel);
    }
}
