/*
 * Holds the entries a PopListWindow shows: each Item pairs its shown text with a value of any
 * type, and both are fixed when it is made.
 */
package com.meituan.epassport.base.widgets;

/**
 * Entries of a PopListWindow.
 */
public final class PopListData {
    private PopListData() {
    }

    public static class Item<T> {
        private final String text;
        private final T value;

        public Item(String text, T value) {
            this.text = text;
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public T getValue() {
            return value;
        }
    }
}
