// Stand-in for the QuickBlox Android SDK's QBEntityCallback: receives a chat request's result or its errors
// (on the main thread).
package com.quickblox.core;

import java.util.List;

public interface QBEntityCallback<T> {
    void onSuccess(T result);

    void onError(List<String> errors);
}
