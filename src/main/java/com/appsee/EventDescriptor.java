/*
 * Holds an event name, an event type and a list of property names built from a JSON array at
 * construction. Each entry is read with optString. A null or empty array leaves an empty list
 * rather than null. getProperties returns the internal list itself, so callers can change it.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class EventDescriptor
{
    private String eventName;
    private String eventType;
    private List<String> properties;


    public EventDescriptor(String eventName, String eventType, JSONArray properties)
    {
        this.eventName = eventName;
        this.eventType = eventType;
        this.properties = new ArrayList<>();
        if (properties != null && properties.length() > 0)
        {
            for (int index = 0; index < properties.length(); ++index)
            {
                this.properties.add(properties.optString(index));
            }
        }

    }

    public List<String> getProperties()
    {
        return this.properties;
    }

    public String getEventType()
    {
        return this.eventType;
    }

    public String getEventName()
    {
        return this.eventName;
    }
}
