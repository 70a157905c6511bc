/*
 * Poop types for a walk, each tied to the integer code found in walk JSON.
 */
package com.dortarex.fw.models.enums;

public enum KakiType
{
    KAKI_TYPE_NONE(0),
    KAKI_TYPE_BIG(1),
    KAKI_TYPE_SMALL(2),
    KAKI_TYPE_SHILSHUL(3),
    KAKI_TYPE_NOTHING(4);

    int value = -1;

    KakiType(int val)
    {
        this.value = val;
    }

    /**
     * Scans values(): 3 gives KAKI_TYPE_SHILSHUL, while an unmatched code such as 7 gives
     * KAKI_TYPE_NONE, never null.
     */
    public static KakiType fromInteger(int x)
    {
        for(KakiType type : values())
        {

            if(type.value == x)
                return type;
        }

        return KAKI_TYPE_NONE;
    }
}
