package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the list of test environments.
 */
public class TestEnvListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which recreates a saved fragment that reads the registry.
        TestEnvRegistry.init(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TestEnvListFragment())
                    .commit();
        }
    }
}
