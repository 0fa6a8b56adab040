package com.sankuai.meituan.switchtestenv;

/**
 * Hears that the selected test environment was switched or cleared.
 */
public interface EnvChangeListener {
    void onEnvSwitched(boolean restart);
}
