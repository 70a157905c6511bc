/*
 * Walk moods, each tied to the integer code read from a walk's JSON.
 */
package com.dortarex.fw.models.enums;

public enum MoodType
{
    WALK_MOOD_NONE(0),
    WALK_MOOD_ANGEL(1),
    WALK_MOOD_SATAN(2),
    WALK_MOOD_TIRED(3),
    WALK_MOOD_SPORTY(4);

    int value = -1;

    MoodType(int val)
    {
        this.value = val;
    }

    /**
     * Scans values(): 4 gives WALK_MOOD_SPORTY, while any unmatched code gives WALK_MOOD_NONE
     * instead of null.
     */
    public static MoodType fromInteger(int x)
    {
        for(MoodType type : values())
        {

            if(type.value == x)
                return type;
        }

        return WALK_MOOD_NONE;
    }
}
