/*
 * Keeps plugs by name in registration order and invokes their annotated methods reflectively. find
 * chooses the candidate plugs and the argument list under the lock, then scans methods outside it.
 * The sync entry returns the result or null; the async entry answers through an OptCallBack.
 * Lifecycle callbacks fan out over a snapshot of the plugs.
 */
package com.melleria.sdk.framework.plug;

import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls plug functions by name. When the first name is a registered plug, the next argument is
 * the function and the rest are its arguments; otherwise the name is a function searched in every
 * plug. A method matches by its @APlugFunc name and by the count and types of the arguments.
 */
public class PlugRouter {
    private static final String TAG = "PlugRouter";
    private static final PlugRouter ROUTER = new PlugRouter();
    /**
     * Registration order decides which plug wins when several declare the same function name and
     * the name is searched across all plugs.
     */
    private final Map<String, Plug> mPlugs = new LinkedHashMap<>();

    public static PlugRouter getRouter() {
        return ROUTER;
    }

    private static String plugName(Class<?> clazz) {
        APlug aPlug = clazz.getAnnotation(APlug.class);
        // A class ShopPlug without @APlug, or with an empty name, registers as "ShopPlug".
        return aPlug == null || aPlug.name().isEmpty() ? clazz.getSimpleName() : aPlug.name();
    }

    /** Registers the plug under its name, replacing one registered before under that name. */
    public synchronized void register(Plug plug) {
        mPlugs.put(plugName(plug.getClass()), plug);
    }

    /**
     * Returns a copy, so callers iterate without holding the lock and without seeing later
     * registrations.
     */
    public synchronized Collection<Plug> getPlugs() {
        return new ArrayList<>(mPlugs.values());
    }

    public synchronized boolean isSupportPlug(String name) {
        return mPlugs.containsKey(name);
    }

    /**
     * Runs the method on the calling thread. It returns null when nothing matches, when the method
     * throws, or when it returns void or null, so null alone cannot tell these apart.
     */
    public Object executeSDKFuncSync(String name, Object... args) {
        try {
            Object[] target = find(name, args, null);
            if (target == null) {
                MLog.w(TAG, "no SDK function: " + name + " " + Arrays.toString(args));
                return null;
            }
            // target[2] is the argument list find chose; for a method taking OptCallBack first,
            // that slot holds null here because no callback is passed.
            return ((Method) target[1]).invoke(target[0], (Object[]) target[2]);
        } catch (InvocationTargetException e) {
            MLog.e(TAG, "SDK function failed: " + name, e.getCause());
        } catch (Exception e) {
            MLog.e(TAG, "SDK function failed: " + name, e);
        }
        return null;
    }

    /**
     * A method whose first parameter is an OptCallBack gets the callback and answers through it;
     * any other method's return value goes to callBack.onComplete.
     */
    public void executeSDKFuncAsync(OptCallBack callBack, String name, Object... args) {
        try {
            Object[] target = find(name, args, callBack);
            if (target == null) {
                MLog.w(TAG, "no SDK function: " + name + " " + Arrays.toString(args));
                if (callBack != null) {
                    callBack.onError(new NoSuchMethodException(name));
                }
                return;
            }
            Method method = (Method) target[1];
            // The invocation runs on the caller's thread; only the answering is left to the method
            // or done below.
            Object result = method.invoke(target[0], (Object[]) target[2]);
            // Uses exact equality with OptCallBack.class, the same test find uses, so a parameter
            // typed as a subinterface counts as a plain argument.
            boolean answersItself = method.getParameterTypes().length > 0 && method.getParameterTypes()[0] == OptCallBack.class;
            if (!answersItself && callBack != null) {
                callBack.onComplete(result);
            }
        } catch (Exception e) {
            // Unwraps the reflection wrapper so onError gets the plug's exception. An exception
            // thrown inside callBack.onComplete above is also caught here and reaches onError.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            MLog.e(TAG, "SDK function failed: " + name, cause);
            if (callBack != null) {
                callBack.onError(cause);
            }
        }
    }

    /** Returns {plug, method, arguments} or null. */
    private Object[] find(String name, Object[] args, OptCallBack callBack) {
        // A null varargs array becomes empty.
        args = args == null ? new Object[0] : args;
        List<Plug> plugs = new ArrayList<>();
        String function = name;
        synchronized (this) {
            Plug plug = mPlugs.get(name);
            // The plug-addressed form needs a registered plug and a String next. For example
            // ("Pay", "buy", 5), with plug Pay registered, searches only Pay for "buy" with (5).
            // If the next argument is not a String, the name is searched as a function across all
            // plugs.
            if (plug != null && args.length > 0 && args[0] instanceof String) {
                plugs.add(plug);
                function = (String) args[0];
                args = Arrays.copyOfRange(args, 1, args.length);
            } else {
                plugs.addAll(mPlugs.values());
            }
        }
        // A second candidate list with the callback prepended, for methods whose first parameter
        // is OptCallBack.
        Object[] withCallBack = new Object[args.length + 1];
        withCallBack[0] = callBack;
        System.arraycopy(args, 0, withCallBack, 1, args.length);
        for (Plug plug : plugs) {
            // Methods are tried in getMethods order, which reflection does not fix, so when two
            // overloads under one name both match, either may be chosen.
            for (Method method : plug.getClass().getMethods()) {
                APlugFunc func = method.getAnnotation(APlugFunc.class);
                if (func == null || !function.equals(func.value().isEmpty() ? method.getName() : func.value())) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                // A method taking OptCallBack first is matched only against the callback list,
                // never against the plain one.
                if (types.length > 0 && types[0] == OptCallBack.class) {
                    if (matches(types, withCallBack)) {
                        return new Object[]{plug, method, withCallBack};
                    }
                } else if (matches(types, args)) {
                    return new Object[]{plug, method, args};
                }
            }
        }
        return null;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        // The counts must be equal; there is no varargs expansion.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference type but no primitive. A non-null value is tested
            // against the boxed type, so an Integer fits int but not long.
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a primitive class to its wrapper so isInstance can test boxed arguments; reference
     * types pass through unchanged.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        // The remaining parameter primitives are char, short and byte, so Byte is the last case.
        return type == char.class ? Character.class : type == short.class ? Short.class : Byte.class;
    }

    /**
     * Iterates a snapshot, so a plug may register others during the loop without a concurrent
     * modification.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plug plug : getPlugs()) {
            plug.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Plug plug : getPlugs()) {
            plug.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Plug plug : getPlugs()) {
            plug.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
