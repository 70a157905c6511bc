/*
 * Because it extends ViewVisitor, the same sink also receives the tappable views each InputHandler
 * collects.
 */
package com.appsee;

// What WindowViewTracker reports to the session: windows found, dialog texts and rotation.
interface EventSink extends ViewVisitor {
    void attachProperty(Property property);

    void enqueueEvent(InputHandler inputHandler) throws Exception;

    void flushPending() throws Exception;

    void logMessage(String message);
}
