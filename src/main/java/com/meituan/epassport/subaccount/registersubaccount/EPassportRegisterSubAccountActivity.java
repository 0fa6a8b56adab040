/*
 * Hosts RegisterSubAccountFragment in a screen with no title bar, using the shared container
 * layout.
 */
package com.meituan.epassport.subaccount.registersubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.subaccount.R;

public class EPassportRegisterSubAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // The fragment is placed into R.id.container, so the layout must supply a view with that
        // id.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, RegisterSubAccountFragment.newInstance())
                .commit();
    }

}
