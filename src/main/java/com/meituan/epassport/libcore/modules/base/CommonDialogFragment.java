package com.meituan.epassport.libcore.modules.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.meituan.epassport.theme.ThemeManager;

/**
 * A full-screen dialog in the SDK's theme, the frame of the older login dialogs.
 */
public class CommonDialogFragment extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, ThemeManager.theme.getDialogStyle());
    }
}
