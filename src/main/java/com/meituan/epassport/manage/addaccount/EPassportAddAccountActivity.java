/*
 * Hosts AddAccountFragment in a title-less common layout. The fragment is added only on a fresh
 * start. When savedInstanceState is non-null the fragment manager restores the existing fragment,
 * and adding again would stack a second copy.
 */
package com.meituan.epassport.manage.addaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.meituan.epassport.manage.R;

public class EPassportAddAccountActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, AddAccountFragment.newInstance()).commit();
        }
    }
}
