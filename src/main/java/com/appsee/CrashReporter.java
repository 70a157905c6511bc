/*
 * Serves two uses chosen by captureOnly. It either stores the class name (dots turned into
 * slashes) and method name of the caller's caller in static fields, or logs around passing a new
 * ErrorReport for errorCode to CrashHandler. SignalHandlerInstaller reads the static fields right
 * after capturing.
 */
package com.appsee;

import org.jcodec.Edit;
import org.jcodec.IntObjectMap;

class CrashReporter
{
    public static String lastClassName = null;
    public static String lastMethodName = null;


    public static void captureStackOrReport(boolean captureOnly, int errorCode, boolean fatal) throws Exception
    {
        if (captureOnly)
        {
            StackTraceElement element = ReflectionUtils.getCallerOfCaller();
            if (element == null)
            {
                throw new Exception(IntObjectMap.I(""));
            }

            lastClassName = element.getClassName().replace('.', '/');
            lastMethodName = element.getMethodName();
        }
        else
        {
            AppseeLog.log(Edit.I(""), 1);
            CrashHandler.handleCrash(new ErrorReport(errorCode), fatal);
            AppseeLog.log(IntObjectMap.I(""), 1);
        }

    }
}
