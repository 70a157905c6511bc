// Stand-in for the QuickBlox Android SDK 1.x QBRequestCanceler: the handle of a running request; the app only
// keeps it.
package com.quickblox.core;

/**
 * Unlike the SDK's, it has no cancel() to stop the request.
 */
public class QBRequestCanceler {
}
