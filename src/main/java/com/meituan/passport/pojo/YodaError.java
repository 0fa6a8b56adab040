package com.meituan.passport.pojo;

import java.io.Serializable;

/**
 * The error part of a verification answer.
 */
public class YodaError implements Serializable {

    public int code;
}
