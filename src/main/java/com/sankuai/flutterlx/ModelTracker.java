/*
 * Contract for writing one recorded event as a view, click or edit.
 */
package com.sankuai.flutterlx;

public interface ModelTracker {
    void view();

    void click();

    void edit();
}
