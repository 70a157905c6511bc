/*
 * Action2 whose execute only calls AppseeNativeExtensions.saveMainThreadId.
 */
package com.appsee;

final class MainThreadIdSaver implements Action2 {

	@Override
	public void execute() throws Exception {
		AppseeNativeExtensions.saveMainThreadId();		
	}

}
