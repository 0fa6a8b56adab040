package com.meituan.epassport.base.widgets.dropdown;

/**
 * A choice of a drop-down: its shown name and the code it stands for (e.g. "+86" and 86).
 */
public class DropDownItem {
    private final String name;
    private final int code;

    public DropDownItem(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public String getText() {
        return name;
    }

    public int getValue() {
        return code;
    }

    public int getInterCode() {
        return code;
    }
}
