/*
 * Interface with no methods, only a source-retained marker annotation for view types.
 */
package com.meituan.msi.page;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IPage {

    /**
     * 视图类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface VIEW_TYPE {
    }
}
