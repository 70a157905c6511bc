// Stand-in for the QuickBlox Android SDK 1.x QueriesTask: a task of several requests that ends with one result
// handed to its callback.
package com.quickblox.core.task;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBRequestCanceler;
import com.quickblox.core.result.Result;

public abstract class QueriesTask {

    private final QBCallback callback;
    protected QBRequestCanceler canceler;

    public QueriesTask(QBCallback callback, Object context) {
        this.callback = callback;
    }

    protected abstract Class<? extends Result> getErrorResultClass();

    public abstract QBRequestCanceler performTask();

    protected void setCanceler(QBRequestCanceler canceler) {
        this.canceler = canceler;
    }

    protected void completeTask(Result result) {
        callback.onComplete(result);
    }
}
