// Stand-in for the Facebook Android SDK 3.x internal SessionTracker: the app only declares a field of this type.
package com.facebook.internal;

/**
 * Empty here; the SDK's tracker follows the active Session.
 */
public class SessionTracker {
}
