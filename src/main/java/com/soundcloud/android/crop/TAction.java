/*
 * Single-method callback; the filter picker passes it the chosen frame's drawable id.
 */
package com.soundcloud.android.crop;

public interface TAction<T> {
    void execute(T value);
}
