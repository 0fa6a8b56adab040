/*
 * Host activity for phone binding. It chooses the rebind fragment or the first-bind fragment from
 * the EXTRA_IS_REBIND intent extra, which counts as false when absent. It then places that
 * fragment in the container with no title bar.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.CountryCodes;

public class EPassportBindPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseFragment bindPhoneFragment;
        if (getIntent().getBooleanExtra(CountryCodes.EXTRA_IS_REBIND, false)) {
            bindPhoneFragment = EPassportReBindPhoneFragment.newInstance();
        } else {
            bindPhoneFragment = EPassportBindPhoneFragment.newInstance();
        }
        // Window features must be requested before setContentView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_bind_mobile);
        // The transaction runs synchronously. On recreation, onCreate replaces any restored
        // fragment with a fresh instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, bindPhoneFragment)
                .commitNowAllowingStateLoss();
    }
}
