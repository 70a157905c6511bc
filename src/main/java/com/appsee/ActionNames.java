/*
 * Kinds of session action that EventBus records; TEXT marks the entries made by recordMessage.
 */
package com.appsee;

enum ActionNames {
    SESSION_START, BACK, STATE_ON, STATE_OFF, TEXT
}
