/*
 * Single-method callback interface: an implementer receives an ApiException through onError.
 */
package com.meituan.passport.exception.callback;

import com.meituan.passport.exception.ApiException;

public interface ApiExceptionCallback {
    void onError(ApiException e);
}
