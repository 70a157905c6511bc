// Stand-in for the Facebook Android SDK 3.x SessionState.
package com.facebook;

public enum SessionState {
    /**
     * Lacks the SDK's OPENED_TOKEN_UPDATED and CLOSED states.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED
}
