package com.meituan.epassport.libcore.modules.customerplatform.utils;

public class ROMUtils {

/**
 * Vendor system families; OTHER_ROM covers any system not listed.
 */
public enum ROM_TYPE {
    /**
     * MIUI ROM
     */
    MIUI_ROM,

    /**
     * EMUI ROM
     */
    EMUI_ROM,

    /**
     * FLYME ROM
     */
    FLYME_ROM,

    /**
     * FUNTOUCH ROM
     */
    FUNTOUCH_ROM,

    /**
     * COLOROS ROM
     */
    COLOROS_ROM,

    /**
     * OTHER ROM
     */
    OTHER_ROM
}
}
