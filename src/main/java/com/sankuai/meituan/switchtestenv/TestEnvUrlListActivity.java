package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the URL list of the environment named by the "envId" extra.
 */
public class TestEnvUrlListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TestEnvRegistry.init(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TestEnvUrlListFragment())
                    .commit();
        }
    }
}
