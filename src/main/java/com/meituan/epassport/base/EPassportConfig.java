package com.meituan.epassport.base;

/**
 * What the host app tells the SDK at install. Values the app leaves out keep their defaults: no
 * WeChat or carrier ids, business line 0, no service hotline.
 */
public class EPassportConfig {
    private final String appId = "";
    private final String orgId = "";
    private final int partType = 0;
    private final String partKey = "";
    private final String hotline = "";
    private final String customerServiceLink = "";
    private final int passwordPolicy = 0;
    private final String yodaUuid;
    private final boolean debug;

    private EPassportConfig(Builder b) {
        yodaUuid = b.yodaUuid;
        debug = b.debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getOrgId() {
        return orgId;
    }

    /**
     * The business line the accounts belong to; sent with every sub-account request.
     */
    public int getPartType() {
        return partType;
    }

    public String getPartKey() {
        return partKey;
    }

    /**
     * Service phone offered in the locked-account and unbound-phone dialogs; empty offers none.
     */
    public String getHotline() {
        return hotline;
    }

    /**
     * Page of the customer service the find-password screens link to; empty links nowhere.
     */
    public String getCustomerServiceLink() {
        return customerServiceLink;
    }

    /**
     * 0: the default password rule; other values ask for the stricter input of the weak-password page.
     */
    public int getPasswordPolicy() {
        return passwordPolicy;
    }

    public String getYodaUuid() {
        return yodaUuid;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private String yodaUuid = "";
        private boolean debug;

        public Builder yodaUuid(String yodaUuid) {
            this.yodaUuid = yodaUuid;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public EPassportConfig build() {
            return new EPassportConfig(this);
        }
    }
}
