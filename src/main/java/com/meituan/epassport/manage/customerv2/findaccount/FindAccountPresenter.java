package com.meituan.epassport.manage.customerv2.findaccount;

/**
 * Starts account lookups and the category load for a chosen account.
 */
public interface FindAccountPresenter {
    void searchAccounts(int customerType, String customerId, String customerName);

    void searchAccountByName(int customerType, String customerName);

    void loadFindCategory(String accountId);

    /**
     * Drops the requests still running, so no answer reaches a destroyed view.
     */
    void unsubscribe();
}
