/*
 * Base activity that checks and requests storage and camera permissions when it is created and
 * again on each later start. It keeps the screen on while the activity is started and reports
 * visibility to ActivityVisibilityHelper, passing false on resume and true on stop. On every
 * resume it also registers itself with ActivityTracker. It adds helpers that read query parameters
 * from the launching intent's data Uri. It also offers typed read and write access to the default
 * SharedPreferences, cached in a field on first use.
 */
package com.meituan.epassport.libcore.modules.customerplatform;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.meituan.epassport.libcore.modules.customerplatform.utils.ActivityTracker;
import com.meituan.epassport.libcore.modules.customerplatform.utils.ActivityVisibilityHelper;
import com.meituan.epassport.libcore.modules.customerplatform.utils.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Subclasses that do not need the three permissions override needCheckPermission to return false.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * False until the first onStart runs, so the onStart right after onCreate does not repeat the
     * check onCreate already made; every later onStart, such as on return from another screen,
     * checks again.
     */
    private boolean isRequestPermission;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNecessaryPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Order for a new activity: onCreate checks, the first onStart skips and sets the flag,
        // and after onStop a second onStart checks again.
        if (isRequestPermission) {
            checkNecessaryPermissions();
        }
        isRequestPermission = true;
        // Added here and cleared in onStop, so the screen is held on only while the activity is
        // started.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityVisibilityHelper.updateVisibility(this, false);
        // A weak reference lets the activity still be garbage collected after it is destroyed,
        // even if the tracker keeps the reference.
        ActivityTracker.track(new WeakReference<>(this));
    }

    @Override
    protected void onStop() {
        ActivityVisibilityHelper.updateVisibility(this, true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Falls back to defValue when there is no intent or data Uri, or when the value is absent or
     * empty; for example "?id=" yields defValue.
     */
    protected String getQueryParameter(String key, String defValue) {
        Intent intent = getIntent();
        String result = defValue;
        if (intent != null && intent.getData() != null) {
            String val = intent.getData().getQueryParameter(key);
            if (!TextUtils.isEmpty(val)) {
                result = val;
            }
        }
        return result;
    }

    protected Boolean getQueryParameter(String key, Boolean defValue) {
        Intent intent = getIntent();
        Boolean result = defValue;
        if (intent != null && intent.getData() != null) {
            // Uri.getBooleanQueryParameter returns defValue when the key is absent, false for
            // "false" or "0" ignoring case, and true for any other value, including an empty one.
            result = intent.getData().getBooleanQueryParameter(key, defValue);
        }
        return result;
    }

    protected Uri getUri() {
        return getIntent() != null ? getIntent().getData() : null;
    }

    /**
     * 获取默认的{@link SharedPreferences}
     *
     * @return {@link SharedPreferences}
     */
    public SharedPreferences getSharePreferences() {

        // Created once from the application context and reused by getSPValue and saveSPValue.
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return mPreferences;
    }

    /**
     * The runtime type of defaultValue picks the getter; getSPValue("n", 5) reads getInt and boxes
     * the result. A null default reads a String with "" as fallback, and a default of any other
     * type is returned without reading. If the stored value's type differs from the default's, the
     * SharedPreferences getter throws ClassCastException.
     */
    public <T> T getSPValue(String key, T defaultValue) {

        SharedPreferences sharePreferences = getSharePreferences();

        T result;
        if (defaultValue == null) {
            result = (T) sharePreferences.getString(key, "");
        } else if (defaultValue instanceof String) {
            result = (T) sharePreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = (T) Integer.valueOf(sharePreferences.getInt(key, (int) defaultValue));
        } else if (defaultValue instanceof Long) {
            result = (T) Long.valueOf(sharePreferences.getLong(key, (long) defaultValue));
        } else if (defaultValue instanceof Float) {
            result = (T) Float.valueOf(sharePreferences.getFloat(key, (float) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            result = (T) Boolean.valueOf(sharePreferences.getBoolean(key, (boolean) defaultValue));
        } else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * A null value removes the key, while String, Integer, Boolean, Long and Float are written.
     * Each write uses apply, which updates the in-memory preferences at once and writes to disk in
     * the background, so getSPValue sees the new value right away.
     */
    public <T> void saveSPValue(String key, T obj) {
        SharedPreferences.Editor editor = getSharePreferences().edit();
        if (obj == null) {
            editor.remove(key).apply();
        } else if (obj instanceof String) {
            editor.putString(key, (String) obj).apply();
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj).apply();
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj).apply();
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj).apply();
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj).apply();
        }
    }

    /**
     * check & request the permissions returned by {@link #getNecessaryPermissions()}
     */
    private void checkNecessaryPermissions() {
        // needCheckPermission is evaluated first, so a subclass returning false triggers neither
        // the lookup nor a request; a request is made when any of the permissions is missing.
        if (needCheckPermission() && !PermissionUtils.hasPermissions(this, getNecessaryPermissions())) {
            new PermissionUtils.PermissionRequest(this)
                    .setPermissions(getNecessaryPermissions())
                    .build()
                    .request();
        }
    }

    /**
     * Permissions required by this Activity.
     *
     * @return required permissions array
     */
    private String[] getNecessaryPermissions() {
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };
    }

    /**
     * Whether check & request permissions declared in {@link #getNecessaryPermissions()}
     */
    protected boolean needCheckPermission() {
        return true;
    }
}
