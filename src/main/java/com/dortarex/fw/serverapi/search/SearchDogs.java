/*
 * Runs a dog search against "search/dogs" with a required text and optional breed, city and sex
 * filters, and parses the reply into a list. It removes the current user's dog from that list
 * before handing it to onSuccess. The short overload passes every filter as null, so only the text
 * is sent.
 */
package com.dortarex.fw.serverapi.search;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.models.City;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class SearchDogs extends AbstractServerControllerConnector {

    public SearchDogs(Context context) {
        super(context);
    }

    /**
     * isMale is a boxed Boolean so that null can mean either sex; only a non-null value adds
     * is_male.
     */
    public synchronized void search(final String text, final Breed breed, final City city, final Boolean isMale, final TAction<List<Dog>> onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {

                ParamBuilder pm = new ParamBuilder();
                // text is added unconditionally, unlike the three filters below, which are skipped
                // when null.
                pm.addText("text", text);

                if (breed != null)
                    pm.addLong("breed_id", breed.getId());

                if (city != null)
                    pm.addLong("city_id", city.getId());

                if (isMale != null)
                    pm.addBoolean("is_male", isMale);

                RemoteResponseString remoteResponseString = performHTTPGet("search/dogs", pm);

                if (remoteResponseString.isSuccess()) {
                    List<Dog> result = new DogParser().parseToList(remoteResponseString.getMessage());
                    // Both indexOf and remove use Dog equality, so the current dog is filtered
                    // only when a parsed element compares equal to the instance held by
                    // UserManager. remove takes out just the first equal element.
                    if (result.indexOf(UserManager.getInstance().getCurrentDog()) != -1)
                        result.remove(UserManager.getInstance().getCurrentDog());
                    onSuccess.execute(result);
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }

    public synchronized void search(final String text, final TAction<List<Dog>> onSuccess, final TAction<String> onFail) {
        search(text, null, null, null, onSuccess, onFail);
    }
}
