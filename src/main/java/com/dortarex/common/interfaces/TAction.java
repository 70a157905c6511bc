/*
 * Generic callback that takes one argument of type T and returns nothing.
 */
package com.dortarex.common.interfaces;

public interface TAction<T> {
	
	public void execute(T argument);

}
