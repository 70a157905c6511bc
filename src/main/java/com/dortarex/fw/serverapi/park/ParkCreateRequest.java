/*
 * Submits a proposed new park, with its name, position, radius, address and amenity flags, to the
 * approvals path and returns the Park parsed from the reply. The parameters are built and posted
 * inside a Runnable handed to execute, and the result goes to onSuccess or onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ParkCreateRequest extends AbstractServerControllerConnector {
    public ParkCreateRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Unlike ParkCreateOrEdit, the coordinates and radius here are boxed Doubles, and an address
     * is included.
     */
    public synchronized void create(final String name,
                                    final Double lat,
                                    final Double lng,
                                    final Double radius,
                                    final String address,
                                    final Boolean hasFacilities,
                                    final Boolean hasWater,
                                    final Boolean hasFence,
                                    final Boolean hasBench,
                                    final Boolean hasGrass,
                                    final Boolean hasShadow,
                                    final Boolean hasSand,
                                    final TAction<Park> onSuccess,
                                    final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamBuilder pm = new ParamBuilder();
                // Each add call returns the builder, so the chain fills the same pm that is posted
                // below.
                pm.addText("name", name)
                        .addDouble("lat", lat)
                        .addDouble("lng", lng)
                        .addDouble("radius", radius)
                        .addText("address", address)
                        .addBoolean("has_facilities", hasFacilities)
                        .addBoolean("has_water", hasWater)
                        .addBoolean("has_fence", hasFence)
                        .addBoolean("has_bench", hasBench)
                        .addBoolean("has_grass", hasGrass)
                        .addBoolean("has_shadow", hasShadow)
                        .addBoolean("has_sand", hasSand);

                // The post goes to approvals/parks rather than parks, so the park is sent as a
                // request under the approvals path.
                RemoteResponseString rrs = performHTTPPost("approvals/parks",pm);

                // On success the reply body is parsed as a single Park; otherwise the reply
                // message goes to onFail.
                if (rrs.isSuccess())
                    onSuccess.execute(new ParkParser().parseToSingle(rrs.getMessage()));
                else
                    onFail.execute(rrs.getMessage());
            }
        });
    }
}
