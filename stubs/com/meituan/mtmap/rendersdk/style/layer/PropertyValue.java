// Stand-in for the map render SDK's style property value (outside code, not served by any registry).
package com.meituan.mtmap.rendersdk.style.layer;

public class PropertyValue<T> {
    public enum ValueType { Boolean, ColorMap, ColorStr, EnumType, Express, Float, FloatArray, FloatList, LineGradient, String, StringList }

    public final String name;
    public final T value;
    public final ValueType valueType;

    public PropertyValue(String name, T value, ValueType valueType) {
        this.name = name;
        this.value = value;
        this.valueType = valueType;
    }
}
