// Stand-in for the upgrade SDK's version answer (outside code, not served by any registry).
package com.meituan.android.uptodate.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    public boolean isUpdated;
    public long currentVersion;
    public String versionname;
    public String changeLog;
    public String appurl;
}
