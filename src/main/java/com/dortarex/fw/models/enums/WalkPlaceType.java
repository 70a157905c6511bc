/*
 * Walk places, each tied to the integer code in a walk JSON's place_of_walk field.
 */
package com.dortarex.fw.models.enums;

public enum WalkPlaceType {

    WALK_PLACE_NONE(0),
    WALK_PLACE_PARK(1),
    WALK_PLACE_BEACH(2),
    WALK_PLACE_STREET(3),
    WALK_PLACE_YARD(4),
    WALK_PLACE_OUT_OF_TOWN(5);

    int value = -1;

    WalkPlaceType(int val) {
        this.value = val;
    }

    /**
     * Scans values(): 5 gives WALK_PLACE_OUT_OF_TOWN, while an unknown code such as 9 gives
     * WALK_PLACE_NONE.
     */
    public static WalkPlaceType fromInteger(int x) {
        for (WalkPlaceType type : values()) {

            if (type.value == x)
                return type;
        }

        return WALK_PLACE_NONE;
    }
}
