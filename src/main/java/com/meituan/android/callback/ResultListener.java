/*
 * Callback interface that receives an Event through onResult.
 */
package com.meituan.android.callback;

public interface ResultListener {
    
    void onResult(Event event);
}
