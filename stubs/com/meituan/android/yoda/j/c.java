// Stand-in for the verification SDK's network environment plugin (outside code, not served by any registry).
package com.meituan.android.yoda.j;

public interface c {
    int getNetEnv();
}
