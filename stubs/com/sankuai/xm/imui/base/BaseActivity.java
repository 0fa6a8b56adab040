// Stand-in for the IM SDK's screen base (outside code, not served by any registry).
package com.sankuai.xm.imui.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.imui.theme.Theme;

public abstract class BaseActivity extends AppCompatActivity {
    /** Applies the current theme; call after setContentView. */
    protected void initTheme() {
        applyTheme(Theme.current());
    }

    public void applyTheme(Theme theme) {
    }

    protected View getRootLayout() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }
}
