/*
 * Callback that takes no arguments, returns nothing, and is run through execute.
 */
package com.dortarex.common.interfaces;

public interface Action {
	
	public void execute();

}
