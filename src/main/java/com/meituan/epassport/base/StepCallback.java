package com.meituan.epassport.base;

/**
 * The host of a flow shown one step at a time; the steps call it when they are done.
 */
public interface StepCallback {
    void nextStep();

    default void closeFlow() {
    }
}
