/*
 * Holds a static, mutable set of trusted domain suffixes, each starting with a dot, filled once by
 * the static initializer when the class loads.
 */
package com.meituan.debug;

import java.util.HashSet;
import java.util.Set;

public class DomainWhitelist {

    static Set<String> trustedDomains = new HashSet<String>();
    private static final Set<Object> pendingHosts;

    static {
        trustedDomains.add(".sankuai.com");
        trustedDomains.add(".51ping.com");
        trustedDomains.add(".test.meituan.com");
        pendingHosts = new HashSet<Object>();
    }

}
