/*
 * An action that may throw, run through ThreadUtils.runInline by the SDK's task classes.
 */
package com.appsee;

interface Action2 {
    void execute() throws Exception;
}
