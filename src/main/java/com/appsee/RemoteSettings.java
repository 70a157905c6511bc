/*
 * Singleton of SDK switches: apiKey, enabled and verboseLogging can change at runtime, while every
 * other getter returns a fixed value. sessionKey is a random UUID made once per instance, so
 * getServerUrl and getSessionId return the same text for the life of the process.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

// The SDK's settings. Nothing here loads them from the SDK's server, so the values below are the ones in force.
class RemoteSettings {
    private static RemoteSettings instance;
    private final String sessionKey = UUID.randomUUID().toString();
    private String apiKey;
    /**
     * Stays true until setEnabled changes it.
     */
    private boolean enabled = true;
    // screen video recording (ScreenRecorder2)
    private boolean verboseLogging = false;

    static synchronized RemoteSettings getInstance() {
        if (instance == null) {
            instance = new RemoteSettings();
        }
        return instance;
    }

    String getApiKey() {
        return apiKey;
    }

    void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    boolean getEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean getVerboseLogging() {
        return verboseLogging;
    }

    void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    // the name the session's files are stored under
    String getServerUrl() {
        return sessionKey;
    }

    String getSessionId() {
        return sessionKey;
    }

    CaptureMode getCaptureMode() {
        // Fixed at DISABLED, so these settings never select DEBUG.
        return CaptureMode.DISABLED;
    }

    Set<EventFlag> getEnabledFlags() {
        // A new, empty EnumSet on each call, so no EventFlag is ever on.
        return EnumSet.noneOf(EventFlag.class);
    }

    int getMaxBufferBytes() {
        // 20 × 1024 × 1024 = 20,971,520 bytes, the on-disk total that FileCleaner.clean allows.
        return 20 * 1024 * 1024;
    }

    // native crash handling
    boolean getAutoUpload() {
        return false;
    }

    // saving the app icon with the session
    boolean getCrashReportingEnabled() {
        return false;
    }

    boolean getOptOut() {
        return false;
    }

    boolean getWifiOnlyUpload() {
        return false;
    }

    // seconds; 0: none
    int getSessionLimit() {
        return 0;
    }

    // screens, lists and dialogs are logged
    boolean getLogEnabled() {
        return true;
    }

    boolean isRecordingActive() {
        return true;
    }

    // touches go into the session
    boolean getCompressUploads() {
        return true;
    }

    // 0: no cap on the custom events' properties
    int getMaxRetries() {
        return 0;
    }

    JSONArray getRawConfigArray() {
        // Always null, so callers must cope with having no raw config array.
        return null;
    }

    boolean getInBackground() {
        return false;
    }

    boolean getAllowLocation() {
        return true;
    }

    List<String> getBlacklistedEvents() {
        // A new empty list on each call, so a caller that changes it affects no later call.
        return new ArrayList<String>();
    }

    // video width, height, kbit/s and frames per second
    int getTimeoutSeconds() {
        return 320;
    }

    int getMaxSessionSize() {
        return 480;
    }

    int getBatchSize() {
        return 256;
    }

    float getSampleRate() {
        return 2;
    }

    // MediaCodec encoders (name, colour format) the buffer encoder may use
    List<StatusInfo> getEventCounts() {
        // Also a new empty list on each call.
        return new ArrayList<StatusInfo>();
    }

    boolean getSdkInitialized() {
        return false;
    }
}
