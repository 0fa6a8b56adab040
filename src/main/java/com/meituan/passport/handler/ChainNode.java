package com.meituan.passport.handler;

/**
 * A link of a handler chain: each node knows the node after it.
 */
public abstract class ChainNode<T> {

    protected T next;

    public T getNext() {
        return next;
    }
}
