/*
 * Checks the service loader after its start task runs. The loader must report itself initialized.
 * A lookup for a handler the map names but the app lacks must return an empty list and send
 * exactly one error, naming the missing class, to the handler passed to init. A lookup for an
 * interface the map does not name must return empty with no error.
 */
package com.sankuai.meituan.serviceloader;

import android.app.Application;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.meituan.mtmallbiz.initial.async.ServiceLoaderTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceLoaderTest {

    @Test
    public void startTaskLoadsTheInsertedMapAndNamedClassesTheAppLacksAreReported() {
        Application app = RuntimeEnvironment.getApplication();
        new ServiceLoaderTask("ServiceLoaderAsyncTask").a(app);
        assertTrue(ServiceLoader.isInitialized());

        List<Throwable> errors = new ArrayList<>();
        // Calling init again hands it a collector, so each lookup failure below is added to
        // errors.
        ServiceLoader.init(app, errors::add);
        // named in the map, but the app has no such handler class
        assertTrue(ServiceLoader.loadServices(BaseJsHandler.class, "getOfflineBundle").isEmpty());
        assertEquals(1, errors.size());
        // The message names GetOfflineBundleJsHandler, the class the map entry points to.
        assertTrue(errors.get(0).getMessage().contains("GetOfflineBundleJsHandler"));
        // an interface the map does not name: empty, and nothing to report
        assertTrue(ServiceLoader.loadServices(Runnable.class, "any").isEmpty());
        // Still one: the unnamed interface added no error.
        assertEquals(1, errors.size());
    }
}
