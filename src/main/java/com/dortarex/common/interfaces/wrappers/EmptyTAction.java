/*
 * TAction whose execute ignores its argument and does nothing at all.
 */
package com.dortarex.common.interfaces.wrappers;

import com.dortarex.common.interfaces.TAction;

public class EmptyTAction<T> implements TAction<T> {

	@Override
	public void execute(T param) {
	}

}
