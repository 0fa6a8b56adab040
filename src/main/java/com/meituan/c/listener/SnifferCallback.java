/*
 * Single-method callback interface whose handle method receives an EventSource.Event.
 */
package com.meituan.c.listener;

public interface SnifferCallback {

	void handle(EventSource.Event event);
}
