/*
 * Capture modes; RemoteSettings.getCaptureMode always returns DISABLED.
 */
package com.appsee;

enum CaptureMode {
    DISABLED, DEBUG
}
