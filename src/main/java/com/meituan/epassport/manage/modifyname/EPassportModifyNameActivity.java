/*
 * Hosts the contact-name change screen: it drops the window title before setting the shared
 * container layout, then places a new ModifyNameFragment into R.id.container, which handles input
 * and the network call.
 */
package com.meituan.epassport.manage.modifyname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.manage.R;

public class EPassportModifyNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,
                        ModifyNameFragment.newInstance())
                .commit();
    }

}
