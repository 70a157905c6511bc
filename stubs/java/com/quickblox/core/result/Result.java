// Stand-in for the QuickBlox Android SDK 1.x Result: success, or the errors of a failed request.
package com.quickblox.core.result;

import java.util.ArrayList;
import java.util.List;

public class Result {

    private final List<String> errors = new ArrayList<String>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
