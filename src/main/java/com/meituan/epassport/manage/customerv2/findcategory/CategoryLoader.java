package com.meituan.epassport.manage.customerv2.findcategory;

/**
 * Starts the category lookup for the given account id.
 */
public interface CategoryLoader {
    void loadCategory(String accountId);
}
