/*
 * Reflection helpers that read and write fields and call methods by name on any object, plus
 * stack-trace probes. Member lookups search declared members, private ones included, from the
 * object's runtime class up through its superclasses. When nothing matches, they rethrow the
 * lookup exception from the root class. invokeWithArgs derives parameter types from the arguments
 * themselves and maps some wrapper types to primitives. The stack probes find a frame by class and
 * method name, ignoring case, and return the frame a fixed distance farther out.
 */
package com.appsee;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jcodec.Box;
import org.jcodec.CAVLCWriter;

class ReflectionUtils {

    /**
     * getDeclaredField sees private fields but only those of one class, so the search recurses
     * into each superclass. The exception from the topmost class is rethrown, so a missing field
     * throws and never yields null. A field in a subclass shadows a parent field of the same name.
     */
    private static Field findField(Class<?> type, String fieldName) throws Exception {
        Field findField;
        try {
            findField = type.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Class<?> superClass = type.getSuperclass();
            if (superClass == null) {
                throw e;
            }
            findField = findField(superClass, fieldName);
        }
        return findField;
    }

    /**
     * Depth 1 returns the frame directly after the first matching Appsee frame, which in a
     * getStackTrace array is the code that called that Appsee method.
     */
    private static StackTraceElement getCallerElement() {
        return findCallerElement(Appsee.class.getName(), Box.I(""), 1);
    }

    /**
     * Compares method names only, ignoring class and case. A blank name returns false without
     * reading the stack. Frames of this method and of Thread.getStackTrace are part of the scan.
     */
    public static boolean isMethodOnStack(String methodName) {
        boolean ret = false;
        if (!StringUtils.isBlankString(methodName)) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            int length = elements.length;
            int i = 0;
            int j = 0;
            while (i < length) {
                if (elements[j].getMethodName().equalsIgnoreCase(methodName)) {
                    ret = true;
                    break;
                }
                i = j + 1;
                j = i;
            }
        }
        return ret;
    }

    /**
     * Anchors on the first Thread frame whose method matches the given name and steps three frames
     * outward. For example, an anchor at index 1 yields the element at index 4, or null if the
     * stack is shorter than that.
     */
    public static StackTraceElement getCallerOfCaller() {
        return findCallerElement(Thread.class.getName(), CAVLCWriter.I(""), 3);
    }

    /**
     * Maps Integer, Float, Double and Boolean to int, float, double and boolean so declared
     * primitive parameters can match. Long, Short, Byte and Character come back unchanged, so
     * methods taking those primitives are not found this way. Because the test is
     * isAssignableFrom, a supertype of Integer such as Object also maps to int.
     */
    private static Class<?> toPrimitiveClass(Class<?> clazz) {
        Class<?> ret = clazz;
        if (clazz.isAssignableFrom(Integer.class)) {
            ret = Integer.TYPE;
        } else if (clazz.isAssignableFrom(Float.class)) {
            ret = Float.TYPE;
        } else if (clazz.isAssignableFrom(Double.class)) {
            ret = Double.TYPE;
        } else if (clazz.isAssignableFrom(Boolean.class)) {
            ret = Boolean.TYPE;
        }
        return ret;
    }

    /**
     * Scans from the innermost frame at index 0 outward, with both counters advancing together. A
     * match whose index plus depth runs past the end is skipped and the scan continues. Null means
     * no frame fits.
     */
    private static StackTraceElement findCallerElement(String callerPath, String callerFunction, int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack != null) {
            int length = stack.length;
            int i = 0;
            int j = 0;
            while (i < length) {
                StackTraceElement caller = stack[j];
                if (caller.getClassName().equalsIgnoreCase(callerPath) && caller.getMethodName().equalsIgnoreCase(callerFunction) && j + depth < stack.length) {
                    return stack[j + depth];
                }
                i = j + 1;
                j = i;
            }
        }
        return null;
    }

    /**
     * getDeclaredMethod needs exact parameter types, so a method declared with int is not found
     * for Integer.class. The first class up the hierarchy that declares the signature wins.
     * Method.invoke wraps anything the target throws in InvocationTargetException.
     */
    private static Object invokeInHierarchy(Class<?> type, Object target, String methodName, Class<?>[] params, Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        Method method;
        try {
            method = type.getDeclaredMethod(methodName, params);
        } catch (NoSuchMethodException e) {
            Class<?> superClass = type.getSuperclass();
            if (superClass == null) {
                throw e;
            }
            return invokeInHierarchy(superClass, target, methodName, params, args);
        }
        // Needed to call private or package-private methods found anywhere in the hierarchy.
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * The search starts at the object's runtime class; a null target throws NullPointerException
     * at getClass. Field.set rejects a value that does not fit the field's type with
     * IllegalArgumentException.
     */
    public static void setField(Object target, String fieldName, Object value) throws Exception {
        Field field = findField(target.getClass(), fieldName);
        if (field != null) {
            field.setAccessible(true);
            field.set(target, value);
        }
    }

    /**
     * The cast to T is unchecked, so a wrong expected type fails with ClassCastException where the
     * caller uses the result, not here.
     */
    public static <T> T getField(Object target, String fieldName) throws Exception {
        Object ret = null;
        Field field = findField(target.getClass(), fieldName);
        if (field != null) {
            field.setAccessible(true);
            ret = field.get(target);
        }
        return (T) ret;
    }

    /**
     * Only the first argsCount arguments shape the lookup, and argsCount larger than args.length
     * throws ArrayIndexOutOfBoundsException. A null argument is typed as Object. For example, args
     * (5, 2.5f) with argsCount 2 give types {int, float}, so a method declared f(int, float) is
     * found.
     */
    public static Object invokeWithArgs(Object target, String methodName, int argsCount, Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        Object[] values = new Object[argsCount];
        Class<?>[] types = new Class[argsCount];
        int i = 0;
        int j = 0;
        while (i < argsCount) {
            values[j] = args[j];
            types[j] = args[j] == null ? Object.class : toPrimitiveClass(args[j].getClass());
            i = j + 1;
            j = i;
        }
        return invokeInHierarchy(target.getClass(), target, methodName, types, args);
    }

    /**
     * The caller supplies the exact parameter types, as ProxyHandler does with the proxied
     * Method's own types.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] params, Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        return invokeInHierarchy(target.getClass(), target, methodName, params, args);
    }

    /**
     * getMethods lists public methods, inherited ones included. Each entry is the return type
     * name, a separator, the method name, a separator, the parameters and a closing separator.
     * Each parameter is written as its type name, a separator and its zero-based index.
     */
    public static String describeMethods(Class<?> clazz) {
        Method[] methods = clazz.getMethods();
        StringBuilder builder = new StringBuilder(methods.length);
        int length = methods.length;
        int j = 0;
        int k = 0;
        while (j < length) {
            Method method = methods[k];
            Class[] params = method.getParameterTypes();
            String paramsSignature = "";
            int l = 0;
            int m = 0;
            while (l < params.length) {
                if (m > 0) {
                    // Puts a separator before every parameter except the first.
                    paramsSignature = new StringBuilder().insert(0, paramsSignature).append(CAVLCWriter.I("")).toString();
                }
                paramsSignature = new StringBuilder().insert(0, paramsSignature).append(params[m].getName()).append(Box.I("")).append(m).toString();
                l = m + 1;
                m = l;
            }
            builder.append(new StringBuilder().insert(0, method.getReturnType().getName()).append(CAVLCWriter.I("")).append(method.getName()).append(Box.I("")).append(paramsSignature).append(CAVLCWriter.I("")).toString());
            j = k + 1;
            k = j;
        }
        return builder.toString();
    }

    /**
     * True when the frame just outside the first matching Appsee frame belongs to a subclass of
     * Application. A missing frame (NullPointerException), an unloadable class or any other
     * exception gives false.
     */
    public static boolean isInApplication() {
        boolean ret = false;
        try {
            ret = Application.class.isAssignableFrom(Class.forName(getCallerElement().getClassName()));
        } catch (Exception e) {
        }
        return ret;
    }
}
