// Stand-in for the keep-alive SDK's setting guide entry (outside code, not served by any registry): a is the guide's
// code ("100" battery optimisation, "101" power saving, "102" wifi sleep, "107" sound, "109" charging, "110" auto
// start, "113" do not disturb).
package com.sankuai.meituan.keepalive.product;

public class SettingGuide {
    public String a;
    public String title;
    public String content;

    @Override
    public String toString() {
        return a + " " + title;
    }
}
