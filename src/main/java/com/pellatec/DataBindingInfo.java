/*
 * Empty class kept at runtime by the @Keep annotation.
 */
package com.pellatec;

import androidx.annotation.Keep;

/**
 * Databinding information class
 *
 */
@Keep
public class DataBindingInfo {

    public DataBindingInfo() {
    }

}
