package com.meituan.epassport.manage.customerv2;

/**
 * The screen holding the customer find-account steps: find the account, prove who you are, change
 * the phone.
 */
public interface CustomerFlowHost {
    void nextStep();

    void previousStep();

    /**
     * The phone was changed; the last step closes the flow after its result dialog.
     */
    default void onFinish() {
    }
}
