/*
 * Looks up the telephony SubscriptionManager through the context inherited from BaseProvider and
 * keeps it in a field. A null context or a lookup exception leaves the field null. The service
 * constant used here exists only from API 22.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.telephony.SubscriptionManager;

import com.meituan.android.privacy.interfaces.SubscriptionApi;

public class SubscriptionProvider extends BaseProvider implements SubscriptionApi {
    private SubscriptionManager subscriptionManager;
    @RequiresApi
    public SubscriptionProvider(Context context, String strategy) {
        super(context, strategy);
        if (appContext != null) {
            try {
                subscriptionManager = (SubscriptionManager) appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            } catch (Exception e) {
            }
        }
    }

}
