/*
 * Debug switches; RemoteSettings.getEnabledFlags always returns none of them.
 */
package com.appsee;

enum EventFlag {
    LOGCAT, ENCODER_DEBUG, H264
}
