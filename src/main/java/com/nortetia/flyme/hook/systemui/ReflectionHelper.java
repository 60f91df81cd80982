package com.nortetia.flyme.hook.systemui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectionHelper {

    /**
     * Names of the static fields declared by cls whose type is type.
     */
    public static List<String> findFieldNamesByType(Class<?> cls, Class<?> type) {
        List<String> names = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType().equals(type)) {
                names.add(field.getName());
            }
        }
        return names;
    }
}
