/*
 * Captures the caller's caller through CrashReporter and passes that class and method to native
 * signal handler setup; an Error from either step is logged, while exceptions propagate.
 */
package com.appsee;

import org.jcodec.MappedH264ES;

final class SignalHandlerInstaller implements Action2
{
    @Override
    public void execute() throws Exception
    {
        try
        {
            CrashReporter.captureStackOrReport(true, 0, true);
            AppseeNativeExtensions.installSignalHandlers(CrashReporter.lastClassName, CrashReporter.lastMethodName);
        }
        catch (Error e)
        {
            Logger.logError(e, MappedH264ES.I(""));
        }

    }
}
