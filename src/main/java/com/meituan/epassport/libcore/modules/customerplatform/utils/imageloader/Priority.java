/*
 * Declares an empty annotation type, PriorityType, nested in an empty class.
 */
package com.meituan.epassport.libcore.modules.customerplatform.utils.imageloader;

public class Priority {
    public @interface PriorityType {
    }
}
