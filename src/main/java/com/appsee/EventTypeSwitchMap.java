/*
 * Maps the ordinals of four EventType constants to the case numbers 1 to 4, so code can branch on
 * these numbers instead of on the enum; every other ordinal stays 0. Each assignment has its own
 * NoSuchFieldError catch, so a constant missing from the loaded enum leaves only its own entry
 * unset.
 */
package com.appsee;

class EventTypeSwitchMap
{
    static final int[] $SwitchMap$com$appsee$EventType = new int[EventType.values().length];


    static
    {
        try
        {
            $SwitchMap$com$appsee$EventType[EventType.SCROLL_DETECTED_BAD_PERFORMANCE.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
            ;
        }

        try
        {
            $SwitchMap$com$appsee$EventType[EventType.ACTIVITY_LIFECYCLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
            ;
        }

        try
        {
            $SwitchMap$com$appsee$EventType[EventType.SCREEN_STATE.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
            ;
        }

        try
        {
            $SwitchMap$com$appsee$EventType[EventType.EDIT_TEXT.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored)
        {
            ;
        }
    }
}
