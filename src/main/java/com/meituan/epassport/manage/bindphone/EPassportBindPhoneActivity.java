/*
 * Hosts one bind-phone fragment in a common container, picking BindPhoneFragment2 when the
 * intent's "current_account_already_binded" extra is true and BindPhoneFragment otherwise,
 * including when the extra is missing.
 */
package com.meituan.epassport.manage.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.manage.R;

public class EPassportBindPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EPassportBaseFragment fragment;
        if (getIntent().getBooleanExtra("current_account_already_binded", false)) {
            fragment = BindPhoneFragment2.newInstance();
        } else {
            fragment = BindPhoneFragment.newInstance();
        }
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }


}
