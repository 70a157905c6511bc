/*
 * Pokes a dog by id with a GET to its poke path and passes the dog parsed from the reply to
 * onSuccess, or the server message to onFail.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class DogPoke extends AbstractServerControllerConnector {
    public DogPoke(Context context) {
        super(context);
    }

    public synchronized void poke(final Long id,
                                  final TAction<Dog> onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {
                // For id 7 the path is dogs/7/poke; a null id would be concatenated as the text
                // null.
                RemoteResponseString response = performHTTPGet("dogs/" + id +
                        "/poke");
                if (response.isSuccess()) {
                    DogParser dogObj = new DogParser();
                    Dog parsedDog = dogObj.parseToSingle(response.getMessage());
                    onSuccess.execute(parsedDog);
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}
