// Stand-in for the statistics SDK's environment provider (outside code, not served by any registry): the values
// stamped on every event.
package com.meituan.android.common.statistics.Interface;

public abstract class AbsEnvironment {
    public abstract String getUid();

    public abstract String getLocateCityId();

    public abstract String getUUID();

    public abstract String getAPP();

    public abstract String getCh();

    public abstract String getLat();

    public abstract String getLng();

    public abstract String getAppName();

    public abstract String getLch();

    public abstract String getLoginType();
}
