/*
 * Callback that receives either the loaded resource or the failure cause for a given model.
 */
package com.meituan.epassport.manage.utils.imageloader.callback;

public interface LoadCallback {
    void onSuccess(Object model, Object resource);

    void onFailure(Object model, Exception cause);
}
