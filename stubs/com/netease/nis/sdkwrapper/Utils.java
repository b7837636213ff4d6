/*
 * Stand-in for the code protector's runtime, not the protector: the method bodies it would run are
 * not part of this project and stay hidden. rL runs none of them and reads none of its arguments;
 * it answers each call in the meter SDK's own failure form for the return type of the method that
 * calls it, so every caller takes its existing error path.
 */
package com.netease.nis.sdkwrapper;

import java.lang.reflect.Method;

/** Runtime entry that the protected methods hand their calls to. */
public class Utils {

    /** The SDK's code for a call that failed for any other reason. */
    private static final int FAILED = 504;

    public static Object rL(Object[] args) {
        Class<?> type = callerReturnType();
        if (type == int.class || type == Integer.class) {
            return FAILED;
        }
        if (type == String.class) {
            return "{\"code\":" + FAILED + ",\"result\":\"null\"}";
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** Return type of the first method on the stack outside this class. */
    private static Class<?> callerReturnType() {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().equals(Utils.class.getName())) {
                continue;
            }
            String name = frame.getMethodName();
            try {
                Class<?> caller = Class.forName(frame.getClassName(), false, Utils.class.getClassLoader());
                for (Method method : caller.getDeclaredMethods()) {
                    if (method.getName().equals(name)) {
                        return method.getReturnType();
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            break;
        }
        return void.class;
    }
}
