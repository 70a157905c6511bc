/*
 * Singleton that samples Clock.currentRotation on each refresh and compares it with the previous
 * sample.
 */
package com.appsee;

// The display rotation seen at the last refresh, and whether it changed then.
class OrientationTracker {
    private static OrientationTracker instance;
    private Property rotation = Property.DEFAULT;
    private boolean changed;

    static synchronized OrientationTracker getInstance() {
        if (instance == null) {
            instance = new OrientationTracker();
        }
        return instance;
    }

    void refresh() {
        Property current = Clock.currentRotation();
        // changed reflects only the latest refresh: DEFAULT to ROTATED_90 sets it true, and a
        // second refresh without turning sets it false again.
        changed = current != rotation;
        rotation = current;
    }

    boolean isChanged() {
        return changed;
    }

    Property getRotation() {
        return rotation;
    }
}
