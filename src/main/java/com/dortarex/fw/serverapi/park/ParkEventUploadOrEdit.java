/*
 * Creates or edits an event in a park, with an optional title, visibility, invited dogs and time,
 * and returns the event parsed from the reply. create and edit both delegate to createOrEdit. That
 * method builds the invited-dog CSV, adds only the non-null fields and posts inside a Runnable
 * given to execute.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.parsers.ParkEventParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.Date;
import java.util.Set;

public class ParkEventUploadOrEdit extends AbstractServerControllerConnector {
    public ParkEventUploadOrEdit(Context ctx) {
        super(ctx);
    }

    /**
     * Takes invitedDogs before timeOfEvent, unlike createOrEdit, and reorders them when
     * delegating. The null event marks the request as a new event.
     */
    public synchronized void create(final Set<Dog> invitedDogs,
                                    final Date timeOfEvent,
                                    final Park park,
                                    final String title,
                                    final Boolean isPublic,
                                    final TAction<ParkEvent> onSuccess,
                                    final TAction<String> onFail)
    {
        createOrEdit(null, timeOfEvent, invitedDogs, park, title, isPublic, onSuccess, onFail);
    }

    /**
     * The event's id selects the event path to post to.
     */
    public synchronized void edit(final ParkEvent event,
                                    final Date timeOfEvent,
                                    final Set<Dog> invitedDogs,
                                    final Park park,
                                    final String title,
                                    final Boolean isPublic,
                                    final TAction<ParkEvent> onSuccess,
                                    final TAction<String> onFail)
    {
        createOrEdit(event, timeOfEvent, invitedDogs, park, title, isPublic, onSuccess, onFail);
    }

    public synchronized void createOrEdit(final ParkEvent event,
                                          final Date timeOfEvent,
                                          final Set<Dog> invitedDogs,
                                          final Park park,
                                          final String title,
                                          final Boolean isPublic,
                                          final TAction<ParkEvent> onSuccess,
                                          final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                String csvDogs = "";
                StringBuilder sb = new StringBuilder();
                // Dogs that are null or have a null id are skipped. Each id is appended after a
                // comma, so dogs 4 and 9 build ,4,9.
                for(Dog dog : invitedDogs)
                {
                    if(dog != null && dog.getId() != null)
                    {
                        sb.append(",").append(dog.getId());
                    }
                }

                // Dropping the leading comma turns ,4,9 into 4,9. With no usable dogs the CSV
                // stays empty.
                if(sb.length() > 0)
                    csvDogs = sb.substring(1);

                // title, is_public and time_of_event are added only when they are non-null;
                // otherwise they are left out of the request.
                ParamBuilder pb = new ParamBuilder();
                if(title != null) pb.addText("title", title);
                if(isPublic != null) pb.addBoolean("is_public", isPublic);
                // The invited list is sent when isPublic is non-null or when usable dogs were
                // given.
                if(isPublic != null || sb.length() > 0) pb.addText("csv_invited_dogs", csvDogs);
                if(timeOfEvent != null) pb.addDate("time_of_event", timeOfEvent);

                // Park 3 with no event posts to parks/3/events, and event 8 in that park posts to
                // parks/3/events/8.
                RemoteResponseString rrs = performHTTPPost("parks/"+park.getId()+"/events" + (event == null ? "" : ("/" + event.getId())), pb);

                // A 201 status is also accepted as success, and in either case the reply body is
                // parsed as one ParkEvent.
                if(rrs.isSuccess() || rrs.getStatus() == 201)
                    onSuccess.execute(new ParkEventParser().parseToSingle(rrs.getMessage()));
                else
                    onFail.execute(rrs.getMessage());
            }
        });
    }
}
