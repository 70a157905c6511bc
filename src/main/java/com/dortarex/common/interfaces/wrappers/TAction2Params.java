/*
 * Generic callback that takes two arguments, of types T1 and T2, and returns nothing.
 */
package com.dortarex.common.interfaces.wrappers;

public interface TAction2Params<T1,T2> {
	
	public void execute(T1 param1, T2 param2);

}
