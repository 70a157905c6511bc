// Stand-in for the QuickBlox Android SDK 1.x QBCallbackImpl: base class for anonymous callbacks.
package com.quickblox.core;

public abstract class QBCallbackImpl implements QBCallback {
}
