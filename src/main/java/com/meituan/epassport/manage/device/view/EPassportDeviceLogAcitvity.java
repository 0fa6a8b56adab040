/*
 * Title-less activity whose only job is to place a DeviceLogFragment into its common container
 * layout.
 */
package com.meituan.epassport.manage.device.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.manage.R;

public class EPassportDeviceLogAcitvity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // The window feature must be requested before setContentView; replace installs a fresh
        // fragment in the container, including when the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, DeviceLogFragment.newInstance()).commit();
    }
}
