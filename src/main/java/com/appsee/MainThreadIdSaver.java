package com.appsee;

final class MainThreadIdSaver implements Action2 {

	@Override
	public void run() throws Exception {
		AppseeNativeExtensions.saveMainThreadId();		
	}

}
