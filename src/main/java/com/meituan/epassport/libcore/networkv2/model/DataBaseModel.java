package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Base of the answers that travel between screens in a Bundle.
 */
@Keep
public class DataBaseModel implements Serializable {
}
