/*
 * Offers two buttons that show or hide the privacy debug window, which is shared across the app.
 */
package com.meituan.debug;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

/**
 * Shows or hides the privacy debug window; asks for the overlay permission first when it is missing.
 */
public class PrivacyDebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_debug);

        findViewById(R.id.btn_privacy_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without overlay permission, the press only opens the system overlay settings for
                // this package. The user has to press again after granting it.
                if (!Settings.canDrawOverlays(PrivacyDebugActivity.this)) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                    return;
                }
                // The application context is passed in, so the window is not tied to this
                // activity.
                PrivacyDebugView.getInstance(getApplicationContext()).show2();
            }
        });

        findViewById(R.id.btn_privacy_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding does not check the overlay permission.
                PrivacyDebugView.getInstance(getApplicationContext()).hide();
            }
        });
    }
}
