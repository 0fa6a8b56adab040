package com.meituan.passport.field;

/**
 * Holds one request value; requests share the holder and clear it once the value is sent.
 */
public class FieldWrapper<T> {

    private T value;

    private FieldWrapper(T value) {
        this.value = value;
    }

    public static <T> FieldWrapper<T> of(T value) {
        return new FieldWrapper<>(value);
    }

    public T get() {
        return value;
    }

    public void clear() {
        value = null;
    }
}
