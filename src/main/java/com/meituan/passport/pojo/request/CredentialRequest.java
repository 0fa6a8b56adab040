/*
 * Holds three credential strings, each wrapped with FieldWrapper at construction, and implements
 * the BaseRequest completeness and clearing hooks over all three.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.wrapper.FieldWrapper;

public class CredentialRequest extends BaseRequest {

    public FieldWrapper<String> primary;
    public FieldWrapper<String> secondary;
    public FieldWrapper<String> tertiary;

    public CredentialRequest(String credential1, String credential2, String credential3) {
        this.primary = FieldWrapper.wrap(credential1);
        this.secondary = FieldWrapper.wrap(credential2);
        this.tertiary = FieldWrapper.wrap(credential3);
    }

    @Override
    public boolean isComplete() {
        // Checks only that the three wrapper references are non-null, not the strings they hold.
        return primary != null && secondary != null && tertiary != null;
    }

    @Override
    protected void clearAll() {
        primary.clear();
        secondary.clear();
        tertiary.clear();
    }
}
