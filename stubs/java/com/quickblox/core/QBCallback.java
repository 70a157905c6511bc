// Stand-in for the QuickBlox Android SDK 1.x QBCallback: receives a request's result (on the main thread).
package com.quickblox.core;

import com.quickblox.core.result.Result;

public interface QBCallback {
    void onComplete(Result result);
}
