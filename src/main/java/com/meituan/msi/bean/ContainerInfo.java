/*
 * Holds a container's name and version as public strings, plus a source-retained marker annotation
 * for container names.
 */
package com.meituan.msi.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContainerInfo {
    // 容器名称
    public String containerName;
    // 容器版本号
    public String containerVersion;

    /**
     * 可能的容器名
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContainerName {
    }
}
