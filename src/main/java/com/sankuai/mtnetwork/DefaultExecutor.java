package com.sankuai.mtnetwork;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultExecutor {

    /**
     * Requests run side by side, a few at a time.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(4);
}
