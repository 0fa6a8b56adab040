// Stand-in for the IM SDK's server environment (outside code, not served by any registry).
package com.sankuai.xm.network.f;

public enum e {
    ENV_TEST,
    ENV_STAGING,
    ENV_RELEASE
}
