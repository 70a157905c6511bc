// Stand-in for the Facebook Android SDK 3.x Response: the app only receives it, so it carries nothing.
package com.facebook;

/**
 * It has no getError or getGraphObject, both of which the SDK's Response offers.
 */
public class Response {
}
