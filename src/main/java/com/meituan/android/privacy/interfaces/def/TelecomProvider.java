/*
 * Looks up the TelecomManager system service through the context inherited from BaseProvider and
 * stores it. A null context or an exception during the lookup leaves the field null. The service
 * constant exists from API 21.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;

import com.meituan.android.privacy.interfaces.TelecomApi;

public class TelecomProvider extends BaseProvider implements TelecomApi {
    private TelecomManager telecomManager;

    @RequiresApi
    public TelecomProvider(Context context, String strategy) {
        super(context, strategy);
        if (appContext != null) {
            try {
                telecomManager = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
            } catch (Exception e) {
            }
        }
    }

}
