/*
 * Creates a new park or edits an existing one by posting its name, position, radius and amenity
 * flags, then returns the park parsed from the reply. update and create are thin public entry
 * points that both delegate to the private createOrEdit, passing either the id or null. That
 * method builds the request inside a Runnable given to execute. The same parameters are sent in
 * both cases, so only the URL path distinguishes a create from an edit.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ParkCreateOrEdit extends AbstractServerControllerConnector {
    public ParkCreateOrEdit(Context ctx) {
        super(ctx);
    }

    /**
     * Edits the park with the given id. Every field is passed along, so the caller supplies the
     * full set of values, not only the changed ones.
     */
    public synchronized void update(final Integer id,
                                    final String name,
                                    final double lat,
                                    final double lng,
                                    final double radius,
                                    final Boolean hasFacilities,
                                    final Boolean hasWater,
                                    final Boolean hasFenece,
                                    final Boolean hasBench,
                                    final Boolean hasGrass,
                                    final Boolean hasShadow,
                                    final Boolean hasSand,
                                    final TAction<Park> onSuccess,
                                    final TAction<String> onFail) {
        createOrEdit(id, name, lat, lng, radius, hasFacilities, hasWater, hasFenece, hasBench, hasGrass, hasShadow, hasSand, onSuccess, onFail);
    }

    /**
     * Creates a park by passing a null id, which leaves the path as plain parks. Calling the
     * synchronized createOrEdit from this synchronized method does not block, because Java
     * monitors are reentrant.
     */
    public synchronized void create(final String name,
                                    final double lat,
                                    final double lng,
                                    final double radius,
                                    final Boolean hasFacilities,
                                    final Boolean hasWater,
                                    final Boolean hasFenece,
                                    final Boolean hasBench,
                                    final Boolean hasGrass,
                                    final Boolean hasShadow,
                                    final Boolean hasSand,
                                    final TAction<Park> onSuccess,
                                    final TAction<String> onFail) {
        createOrEdit(null, name, lat, lng, radius, hasFacilities, hasWater, hasFenece, hasBench, hasGrass, hasShadow, hasSand, onSuccess, onFail);
    }

    /**
     * Private, so callers go through create or update; both reach here with the same parameter
     * order.
     */
    private synchronized void createOrEdit(final Integer id,
                                           final String name,
                                           final double lat,
                                           final double lng,
                                           final double radius,
                                           final Boolean hasFacilities,
                                           final Boolean hasWater,
                                           final Boolean hasFenece,
                                           final Boolean hasBench,
                                           final Boolean hasGrass,
                                           final Boolean hasShadow,
                                           final Boolean hasSand,
                                           final TAction<Park> onSuccess,
                                           final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Id 12 gives the path parks/12, and a null id gives parks. lat, lng and radius
                // are primitives and always carry a value. The Boolean flags go to addBoolean as
                // given, and hasFenece is sent under the key has_fence.
                RemoteResponseString rrs = performHTTPPost("parks" + (id == null ? "" : ("/" + String.valueOf(id))),
                        new ParamBuilder()
                                .addText("name", name)
                                .addDouble("lat", lat)
                                .addDouble("lng", lng)
                                .addDouble("radius", radius)
                                .addBoolean("has_facilities", hasFacilities)
                                .addBoolean("has_water", hasWater)
                                .addBoolean("has_fence", hasFenece)
                                .addBoolean("has_bench", hasBench)
                                .addBoolean("has_grass", hasGrass)
                                .addBoolean("has_shadow", hasShadow)
                                .addBoolean("has_sand", hasSand)
                );
                // On success the reply body is parsed as one Park; on failure the raw reply
                // message goes to onFail.
                if (rrs.isSuccess())
                    onSuccess.execute(new ParkParser().parseToSingle(rrs.getMessage()));
                else
                    onFail.execute(rrs.getMessage());
            }
        });
    }
}
