/*
 * JUnit rule shared by the network tests. Before each test it switches the app's network config to
 * mock mode aimed at the server's address, then runs three init tasks in order. After each test it
 * turns mock mode off, resets the risk config to empty and stops the server. Tests call login to
 * store a token and waitFor to poll for asynchronous results while pumping the main looper.
 */
package com.sankuai.meituan.mtmallbiz.net;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.initial.async.ServiceLoaderTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.MtGuardTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.NetworkInitializer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.MerchantApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the merchant API stand-in, points the app's mock setting at it and runs the network init tasks. */
public class MerchantApiRule extends ExternalResource {
    public final MerchantApiServer server = new MerchantApiServer();
    public Application app;

    @Override
    protected void before() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The server is started first because start() returns the address that the mock base URL
        // is set to.
        AppEnv.NetworkConfig.setMockBaseUrl(server.start());
        AppEnv.NetworkConfig.setMockEnabled(true);
        new ServiceLoaderTask("ServiceLoaderAsyncTask").a(app);
        new MtGuardTask("MTGuardUITask").a(app);
        new NetworkInitializer("NetworkUITask").a(app);
    }

    @Override
    protected void after() {
        AppEnv.NetworkConfig.setMockEnabled(false);
        // Resetting the risk config keeps a value set by one test, such as the white and black
        // hosts in RiskInterceptorTest, from reaching the next.
        MTGuard.setRiskConfig("");
        server.stop();
    }

    public void login(String token) {
        // Builds the token model from lenient JSON with single quotes and unquoted keys, nesting
        // the string as accessToken.accessToken; a token containing a single quote would break
        // this JSON.
        TokenStore.saveToken(new Gson().fromJson("{accessToken:{accessToken:'" + token + "'}}", TokenBaseModel.class));
    }

    /** Answers come on worker threads and are handed to the main thread: run it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep, about 10 seconds, before failing; the condition is
        // checked before each sleep, so one that already holds returns at once.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }
}
