/*
 * Base activity that sends the hardware volume-up and volume-down keys to the shared
 * AudioVolumeHelper instance and returns whatever it reports as handled; every other key goes to
 * the normal AppCompatActivity handling.
 */
package com.sankuai.meituan.mtmallbiz.base;

import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.sankuai.meituan.mtmallbiz.utils.AudioVolumeHelper;

@Keep
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return AudioVolumeHelper.getInstance().handleVolumeKey(this, true);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return AudioVolumeHelper.getInstance().handleVolumeKey(this, false);
        }
        return super.onKeyDown(keyCode, event);
    }
}
