package com.nortetia.flyme.common.reflect;

public class BaseResourceUtils {

    /**
     * True when the named class declares the method with exactly these parameter types; false
     * also when the class cannot be loaded.
     */
    public static boolean hasMethod(String className, String methodName, Class<?>... parameterTypes) {
        try {
            Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean findMethod(String className, String methodName, Class<?>... parameterTypes) {
        return hasMethod(className, methodName, parameterTypes);
    }
}
