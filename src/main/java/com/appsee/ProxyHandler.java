/*
 * Proxy invocation handler: each call first reports its method name and arguments to the
 * ChangeNotifier via ThreadUtils.runInline, then runs the same-named method on the target and
 * returns its result.
 */
package com.appsee;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ProxyHandler implements InvocationHandler {
    final Object target;
    final ChangeNotifier owner;

    ProxyHandler(ChangeNotifier notifier, Object target) {
        owner = notifier;
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        ThreadUtils.runInline(new MethodCallTask(this, method, args));
        // The lookup uses the proxied method's exact parameter types, starting at the target's
        // runtime class and moving up through its superclasses.
        return ReflectionUtils.invokeMethod(target, method.getName(), method.getParameterTypes(), args);
    }
}
