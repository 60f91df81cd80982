// Stand-in for the Xposed framework's XposedHelpers (the Xposed API is not served by a registry).
// Plain reflection: members are searched in the class and its superclasses and made accessible.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class XposedHelpers {

    private static final Map<Object, Map<String, Object>> additionalFields = new WeakHashMap<>();

    private XposedHelpers() {
    }

    /** Thrown by findClass when the class is missing. */
    public static final class ClassNotFoundError extends Error {
        public ClassNotFoundError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Thrown by callMethod, callStaticMethod and newInstance when the called code throws. */
    public static final class InvocationTargetError extends Error {
        public InvocationTargetError(Throwable cause) {
            super(cause);
        }
    }

    // ---- classes

    /**
     * Loads a class through the class loader (this class's own loader when null). A nested class
     * may be named with '.' instead of '$'.
     */
    public static Class<?> findClass(String className, ClassLoader classLoader) {
        // A null loader falls back to the loader that loaded this class. The framework's findClass
        // uses the boot class loader instead.
        if (classLoader == null) classLoader = XposedHelpers.class.getClassLoader();
        String name = className;
        ClassNotFoundException first = null;
        while (true) {
            try {
                return Class.forName(name, false, classLoader);
            } catch (ClassNotFoundException e) {
                if (first == null) first = e;
            }
            // Only the '.'-to-'$' retry is done, from the last dot leftwards: a.B.C, then a.B$C,
            // then a$B$C, then ClassNotFoundError. A primitive name such as int or an array name
            // such as java.lang.String[] therefore fails here, while the framework resolves both.
            int dot = name.lastIndexOf('.');
            if (dot < 0) throw new ClassNotFoundError(className, first);
            name = name.substring(0, dot) + '$' + name.substring(dot + 1);
        }
    }

    /** Like findClass, but null when the class is missing. */
    public static Class<?> findClassIfExists(String className, ClassLoader classLoader) {
        try {
            return findClass(className, classLoader);
        } catch (ClassNotFoundError e) {
            return null;
        }
    }

    // ---- hooks

    /**
     * Hooks the method that the class itself declares with this name and these parameter types
     * (Class objects or class names); the last element is the callback.
     */
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        if (parameterTypesAndCallback.length == 0
                || !(parameterTypesAndCallback[parameterTypesAndCallback.length - 1] instanceof XC_MethodHook)) {
            throw new IllegalArgumentException("no callback defined");
        }
        XC_MethodHook callback = (XC_MethodHook) parameterTypesAndCallback[parameterTypesAndCallback.length - 1];
        Class<?>[] types = new Class<?>[parameterTypesAndCallback.length - 1];
        for (int i = 0; i < types.length; i++) {
            Object type = parameterTypesAndCallback[i];
            if (type instanceof Class) {
                types[i] = (Class<?>) type;
            } else if (type instanceof String) {
                types[i] = findClass((String) type, clazz.getClassLoader());
            } else {
                throw new IllegalArgumentException("parameter type must be a Class or a class name: " + type);
            }
        }
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + '#' + methodName + Arrays.toString(types));
        }
        // The framework's findAndHookMethod returns an Unhook for the hook it placed; this one
        // returns nothing.
        XposedBridge.hookMethod(method, callback);
    }

    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
                                         Object... parameterTypesAndCallback) {
        findAndHookMethod(findClass(className, classLoader), methodName, parameterTypesAndCallback);
    }

    // ---- calls

    public static Object callMethod(Object obj, String methodName, Object... args) {
        return invoke(findCallable(obj.getClass(), methodName, args, false), obj, args);
    }

    public static Object callStaticMethod(Class<?> clazz, String methodName, Object... args) {
        return invoke(findCallable(clazz, methodName, args, true), null, args);
    }

    public static Object newInstance(Class<?> clazz, Object... args) {
        Constructor<?> best = null;
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)
                    && (best == null || moreSpecific(constructor.getParameterTypes(), best.getParameterTypes()))) {
                best = constructor;
            }
        }
        if (best == null) throw new NoSuchMethodError(clazz.getName() + argTypes(args));
        try {
            best.setAccessible(true);
            return best.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new InvocationTargetError(e.getCause());
        } catch (InstantiationException | IllegalAccessException e) {
            // Instantiation and access failures come out as a RuntimeException wrapping the
            // exception. The framework throws InstantiationError or IllegalAccessError for these.
            throw new RuntimeException(e);
        }
    }

    private static Method findCallable(Class<?> clazz, String methodName, Object[] args, boolean isStatic) {
        // The search stops at the first class, going up from the given one, that has any matching
        // method. So a looser overload in a subclass wins over an exact one in a superclass. The
        // framework's best-match search weighs candidates across the whole hierarchy.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Method best = null;
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(methodName)
                        || Modifier.isStatic(method.getModifiers()) != isStatic
                        || !accepts(method.getParameterTypes(), args)) continue;
                if (best == null || moreSpecific(method.getParameterTypes(), best.getParameterTypes())) best = method;
            }
            if (best != null) return best;
        }
        throw new NoSuchMethodError(clazz.getName() + '#' + methodName + argTypes(args));
    }

    private static Object invoke(Method method, Object obj, Object[] args) {
        try {
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (InvocationTargetException e) {
            throw new InvocationTargetError(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // Arguments are only matched by boxing, never widened. An Integer fits an int or Integer
        // parameter but not a long one, so callMethod(obj, "m", 5) finds no m(long) here, while
        // the framework's assignability check allows that widening.
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) return false;
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** True when each type of a is assignable to the type of b at the same place. */
    private static boolean moreSpecific(Class<?>[] a, Class<?>[] b) {
        // When neither list is more specific, the candidate that getDeclaredMethods listed first
        // stays chosen, an order Java leaves unspecified. For example, (Object, String) against
        // (String, Object) with two String arguments keeps whichever came first.
        for (int i = 0; i < a.length; i++) {
            if (!wrap(b[i]).isAssignableFrom(wrap(a[i]))) return false;
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    private static String argTypes(Object[] args) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(args[i] == null ? "null" : args[i].getClass().getName());
        }
        return sb.append(')').toString();
    }

    // ---- fields

    private static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldError(clazz.getName() + '#' + fieldName);
    }

    public static Object getObjectField(Object obj, String fieldName) {
        try {
            return findField(obj.getClass(), fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static boolean getBooleanField(Object obj, String fieldName) {
        try {
            return findField(obj.getClass(), fieldName).getBoolean(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static int getIntField(Object obj, String fieldName) {
        try {
            return findField(obj.getClass(), fieldName).getInt(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static void setObjectField(Object obj, String fieldName, Object value) {
        try {
            findField(obj.getClass(), fieldName).set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static void setBooleanField(Object obj, String fieldName, boolean value) {
        try {
            findField(obj.getClass(), fieldName).setBoolean(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static void setIntField(Object obj, String fieldName, int value) {
        try {
            findField(obj.getClass(), fieldName).setInt(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static Object getStaticObjectField(Class<?> clazz, String fieldName) {
        try {
            return findField(clazz, fieldName).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static void setStaticObjectField(Class<?> clazz, String fieldName, Object value) {
        try {
            findField(clazz, fieldName).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static void setStaticBooleanField(Class<?> clazz, String fieldName, boolean value) {
        try {
            findField(clazz, fieldName).setBoolean(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static boolean getStaticBooleanField(Class<?> clazz, String fieldName) {
        try {
            return findField(clazz, fieldName).getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static int getStaticIntField(Class<?> clazz, String fieldName) {
        try {
            return findField(clazz, fieldName).getInt(null);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    // ---- values kept beside an object

    /** Keeps a value under a name for the object; returns the previous one. */
    public static Object setAdditionalInstanceField(Object obj, String key, Object value) {
        if (obj == null) throw new NullPointerException("object must not be null");
        synchronized (additionalFields) {
            Map<String, Object> fields = additionalFields.get(obj);
            if (fields == null) {
                fields = new HashMap<>();
                additionalFields.put(obj, fields);
            }
            return fields.put(key, value);
        }
    }

    public static Object getAdditionalInstanceField(Object obj, String key) {
        if (obj == null) throw new NullPointerException("object must not be null");
        synchronized (additionalFields) {
            Map<String, Object> fields = additionalFields.get(obj);
            return fields == null ? null : fields.get(key);
        }
    }
}
