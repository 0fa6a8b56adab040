package com.meituan.epassport.manage.customerv2.findcategory;

/**
 * Starts the category lookup for the given account id.
 */
public interface CategoryLoader {
    void loadCategory(String accountId);

    /**
     * Drops the requests still running, so no answer reaches a destroyed view.
     */
    void unsubscribe();
}
