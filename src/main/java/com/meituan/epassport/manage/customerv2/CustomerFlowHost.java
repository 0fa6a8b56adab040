package com.meituan.epassport.manage.customerv2;

/**
 * The screen holding the customer find-account steps: find the account, prove who you are, change
 * the phone.
 */
public interface CustomerFlowHost {
    void nextStep();

    void previousStep();

    default void goBack() {
        previousStep();
    }

    /**
     * A verification screen shown inside the verification step passed (code 2002): the flow
     * leaves that step for the phone change.
     */
    default void exitFlow() {
        nextStep();
    }

    default void restartFlow() {
        exitFlow();
    }

    default void resetFlow() {
        exitFlow();
    }

    /**
     * The phone was changed; the last step closes the flow after its result dialog.
     */
    default void onFinish() {
    }
}
