/*
 * Checks that requests from the network client gain c_sec_* query parameters when the risk config
 * lists a white host, and lose them once a black host entry is added. Each call goes through the
 * rule's server, and the last request it recorded is inspected.
 */
package com.sankuai.meituan.mtmallbiz.net.interceptor;

import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;
import com.sankuai.mtnetwork.ApiClientCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RiskInterceptorTest {
    @Rule
    public final MerchantApiRule api = new MerchantApiRule();

    private String lastRequestAfterCall() throws Exception {
        // The client is given its own base URL, but the request is read back from the rule's
        // server, whose last recorded entry is returned.
        ApiClientCache.getClient(api.app, "thh", "https://merchant-api.example")
                .getRequest(null, "api/thh/app/merchant/v1/entry/status", null).execute();
        List<String> requests = api.server.requests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void riskyUrlGetsRiskParametersAndBlackHostDoesNot() throws Exception {
        api.login("token-risk");
        MTGuard.setRiskConfig("{\"white_host\":[\"mall.example\"]}");
        String risky = lastRequestAfterCall();
        assertTrue(risky, risky.contains("c_sec_platform=1"));
        assertTrue(risky, risky.contains("c_sec_pkgname=" + api.app.getPackageName()));
        // The version parameter must match the app's version name as the test build reports it.
        assertTrue(risky, risky.contains("c_sec_versionname=1.30.2"));

        // Same white host plus prod.mall.example as a black host; the request must now carry no
        // c_sec_platform at all.
        MTGuard.setRiskConfig("{\"white_host\":[\"mall.example\"],\"black_host\":[\"prod.mall.example\"]}");
        assertFalse(lastRequestAfterCall().contains("c_sec_platform"));
    }
}
