// Stand-in for the MSI API framework's @MsiSupport marker (outside code, not served by any registry).
package com.meituan.msi.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MsiSupport {
}
