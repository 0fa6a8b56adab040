// Stand-in for the IM SDK's chat screen host (outside code, not served by any registry): shows the fragment
// the session's provider creates, in the session's theme.
package com.sankuai.xm.imui.session;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sankuai.xm.imui.d;

public class SessionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (d.a().getTheme() != 0) {
            setTheme(d.a().getTheme());
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SessionProvider provider = d.a().getProvider();
            SessionFragment fragment = provider == null ? new SessionFragment() : provider.createSessionFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        }
    }
}
