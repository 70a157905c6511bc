/*
 * Action that ProxyHandler creates for each proxied call; running it fires an event on the
 * handler's ChangeNotifier named after the method, passing the call's arguments.
 */
package com.appsee;

import java.lang.reflect.Method;

class MethodCallTask implements Action2 {
    final Method method;
    final Object[] args;
    final ProxyHandler owner;

    MethodCallTask(ProxyHandler handler, Method method, Object[] args) {
        owner = handler;
        this.method = method;
        this.args = args;
    }

    @Override
    public void execute() throws Exception {
        owner.owner.fireEvent(method.getName(), args);
    }
}
