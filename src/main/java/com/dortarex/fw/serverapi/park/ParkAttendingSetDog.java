/*
 * Records that a dog attends a park on a given date by posting the date and dog id to that park's
 * attending path. It then calls onSuccess with no data, or onFail with the reply message.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.Date;

public class ParkAttendingSetDog extends AbstractServerControllerConnector {
    public ParkAttendingSetDog(Context ctx) {
        super(ctx);
    }

    public synchronized void update(final Park park, final Date date, final Dog dog, final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The path is built from the park id, so a park with id 7 posts to
                // parks/7/attending. Park and dog are dereferenced here, so neither may be null.
                RemoteResponseString rrs = performHTTPPost("parks/"+ park.getId() +"/attending",
                        new ParamBuilder()
                                .addDate("date", date)
                                .addLong("dog_id", dog.getId())
                );
                if (rrs.isSuccess())
                    onSuccess.execute();
                else
                    onFail.execute(rrs.getMessage());
            }
        });
    }
}
