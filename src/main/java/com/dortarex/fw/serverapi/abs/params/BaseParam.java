package com.dortarex.fw.serverapi.abs.params;

/**
 * BaseParam is an interface for parameters that provide a value
 * @param <T> type of the value
 */
public interface BaseParam<T> {
    /**
     * The only member; the type parameter fixes what callers receive without a cast.
     */
    T getValue();
}
